/*
 * Holds the reference URI and digest of a signed document and writes the SignedInfo block that
 * gets signed. The block uses exclusive canonicalization and an RSA-SHA1 signature, plus a
 * Reference with enveloped-signature and canonicalization transforms and a SHA-1 digest. Only the
 * URI and digest vary, and Simple XML reads those two back from Reference.
 */
package co.torrafen.fiskal.fiskalizacija.hr.xml.signature;

import co.torrafen.fiskal.fiskalizacija.hr.xml.BaseXml;

import java.io.IOException;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * Potpisani dio XML potpisa (enveloped, exc-c14n, rsa-sha1). writeXml piše kanonski oblik, jer se
 * potpisuje upravo taj tekst.
 */
@Root
public class SignedInfo extends BaseXml {
	static final String C14N = "http://www.w3.org/2001/10/xml-exc-c14n#";
	static final String RSA_SHA1 = "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
	static final String ENVELOPED = "http://www.w3.org/2000/09/xmldsig#enveloped-signature";
	static final String SHA1 = "http://www.w3.org/2000/09/xmldsig#sha1";

	@Path("Reference")
	@Element(name = "DigestValue")
	private String digestValue;

	@Path("Reference")
	@Attribute(name = "URI")
	private String referenceUri;

	/**
	 * Za Simple XML.
	 */
	public SignedInfo() {
	}

	public SignedInfo(final String digestValue, final String referenceUri) {
		this.digestValue = digestValue;
		this.referenceUri = referenceUri;
	}

	@Override public void writeXml(final StringBuilder sb) throws IOException {
		// Empty elements are written as start and end tag pairs rather than self-closing tags, as
		// canonical XML requires, so the written text matches its canonical form.
		sb.append(String.format("<SignedInfo xmlns=\"%s\">", Signature.NAMESPACE));
		sb.append(String.format("<CanonicalizationMethod Algorithm=\"%s\"></CanonicalizationMethod>", C14N));
		sb.append(String.format("<SignatureMethod Algorithm=\"%s\"></SignatureMethod>", RSA_SHA1));
		sb.append(String.format("<Reference URI=\"%s\">", referenceUri));
		sb.append("<Transforms>");
		// The enveloped transform comes first, then canonicalization; swapping them changes the
		// signed bytes.
		writeElement(new Transform(ENVELOPED), sb);
		writeElement(new Transform(C14N), sb);
		sb.append("</Transforms>");
		sb.append(String.format("<DigestMethod Algorithm=\"%s\"></DigestMethod>", SHA1));
		writeElement(digestValue, "DigestValue", sb);
		sb.append("</Reference>");
		sb.append("</SignedInfo>");
	}
}
