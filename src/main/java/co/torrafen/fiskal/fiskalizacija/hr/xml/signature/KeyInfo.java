/*
 * Holds the signer's certificate data for a signature. The Simple XML annotations read
 * X509Certificate, plus the issuer name and serial under X509IssuerSerial. writeXml writes the
 * same tree back without declaring a namespace of its own.
 */
package co.torrafen.fiskal.fiskalizacija.hr.xml.signature;

import co.torrafen.fiskal.fiskalizacija.hr.xml.BaseXml;

import java.io.IOException;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * Certifikat potpisnika (X509Data) s izdavateljem i serijskim brojem.
 */
@Root
public class KeyInfo extends BaseXml {

	@Path("X509Data")
	@Element(name = "X509Certificate")
	private String certificate;

	@Path("X509Data/X509IssuerSerial")
	@Element(name = "X509IssuerName")
	private String issuerName;

	@Path("X509Data/X509IssuerSerial")
	@Element(name = "X509SerialNumber")
	private String serialNumber;

	/**
	 * Za Simple XML.
	 */
	public KeyInfo() {
	}

	/**
	 * All three values go out as given; the no-argument constructor leaves them null for Simple
	 * XML to fill.
	 */
	public KeyInfo(final String certificate, final String issuerName, final String serialNumber) {
		this.certificate = certificate;
		this.issuerName = issuerName;
		this.serialNumber = serialNumber;
	}

	@Override public void writeXml(final StringBuilder sb) throws IOException {
		sb.append("<KeyInfo><X509Data>");
		writeElement(certificate, "X509Certificate", sb);
		sb.append("<X509IssuerSerial>");
		writeElement(issuerName, "X509IssuerName", sb);
		writeElement(serialNumber, "X509SerialNumber", sb);
		sb.append("</X509IssuerSerial>");
		sb.append("</X509Data></KeyInfo>");
	}
}
