/*
 * Models an XML digital signature element for Simple XML mapping and builds its markup by hand.
 * writeXml opens the root tag with the namespace, then writes the signed info, signature value and
 * key info children in that order through BaseXml's writeElement helpers, and closes the tag.
 */
package co.torrafen.fiskal.fiskalizacija.hr.xml.signature;

import co.torrafen.fiskal.fiskalizacija.hr.xml.BaseXml;

import java.io.IOException;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * xmlns="http://www.w3.org/2000/09/xmldsig#"
 */
@Namespace(reference = Signature.NAMESPACE)
@Root
public class Signature extends BaseXml {
	public static final String NAMESPACE = "http://www.w3.org/2000/09/xmldsig#";

	@Element(name = "SignedInfo")
	private SignedInfo signedInfo;

	@Element(name = "SignatureValue")
	private String signatureValue;

	@Element(name = "KeyInfo")
	private KeyInfo keyInfo;

	@Override public void writeXml(final StringBuilder sb) throws IOException {
		// The namespace is declared as the default on the root tag, so the unprefixed child
		// elements written below fall inside it without declaring it again.
		sb.append(String.format("<Signature xmlns=\"%s\">", Signature.NAMESPACE));
		writeElement(signedInfo, sb);
		writeElement(signatureValue, "SignatureValue", sb);
		writeElement(keyInfo, sb);
		sb.append("</Signature>");
	}

	public SignedInfo getSignedInfo() {
		return signedInfo;
	}

	public void setKeyInfo(final KeyInfo keyInfo) {
		this.keyInfo = keyInfo;
	}

	public void setSignatureValue(final String signatureValue) {
		this.signatureValue = signatureValue;
	}

	public void setSignedInfo(final SignedInfo signedInfo) {
		this.signedInfo = signedInfo;
	}
}
