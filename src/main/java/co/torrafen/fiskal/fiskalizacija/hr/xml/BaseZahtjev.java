/*
 * Base for signed requests: subclasses supply the body through writeContent, and this class wraps
 * it in a root element named after the concrete class. The header comes before the body and the
 * signature after it. sign serializes the request and takes a SHA-1 digest of it. It then signs
 * the serialized SignedInfo with the certificate and attaches the certificate details, giving a
 * Signature that writeXml emits. The signature element appears only after sign has succeeded.
 */
package co.torrafen.fiskal.fiskalizacija.hr.xml;

import android.util.Base64;

import co.torrafen.fiskal.FiskalException;
import co.torrafen.fiskal.fiskalizacija.FiskalCertificate;
import co.torrafen.fiskal.fiskalizacija.hr.xml.signature.KeyInfo;
import co.torrafen.fiskal.fiskalizacija.hr.xml.signature.Signature;
import co.torrafen.fiskal.fiskalizacija.hr.xml.signature.SignedInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public abstract class BaseZahtjev extends BaseXml {
    private static final String CHARSET = "UTF-8";
    private static final String DIGEST_ALGORYTHM = "SHA-1";

    /**
     * Stays null until sign succeeds; while it is null, writeXml leaves the element out.
     */
    @Element(name = "Signature")
    private Signature signature = null;

    /**
     * The simple class name serves as the root Id attribute and, prefixed with '#', as the
     * reference inside SignedInfo.
     */
    @Attribute(name = "Id")
    private final String id = this.getClass().getSimpleName();

    @Element(name = "Zaglavlje")
    private final Zaglavlje zaglavlje;


    public BaseZahtjev(final Zaglavlje zaglavlje) {
        super(NAMESPACE);
        this.zaglavlje = zaglavlje;
    }

    /**
     * Base64.DEFAULT ends the text with a newline, which is why sign trims the digest.
     */
    private String getDigestValue(final String content) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        final MessageDigest sha1 = MessageDigest.getInstance(DIGEST_ALGORYTHM);
        return new String(Base64.encode(sha1.digest(content.getBytes(CHARSET)), Base64.DEFAULT), CHARSET);
    }

    private String getSignatureValue(final FiskalCertificate certificate, final String content) throws UnsupportedEncodingException, SignatureException, InvalidKeyException, FiskalCertificate.FiskalCertificateException {
        return new String(Base64.encode(certificate.sign(content.getBytes(CHARSET)), Base64.DEFAULT), CHARSET);
    }


    /**
     * The steps must run in this order because the signature value covers SignedInfo, which
     * already holds the digest. The digest covers writeXml output as it stands, so a signature set
     * by an earlier call would be part of it. Any failure is wrapped in FiskalException and leaves
     * the signature field unchanged.
     */
    public BaseZahtjev sign(final FiskalCertificate certificate) throws FiskalException {
        final Signature signature = new Signature();
        // calculate hash of payload
        try {
            final StringBuilder sb = new StringBuilder();
            this.writeXml(sb);
            final String digestValue = getDigestValue(sb.toString()).trim();
            signature.setSignedInfo(new SignedInfo(digestValue, "#" + id));
        } catch (Exception e) {
            throw new FiskalException(e);
        }
        // sign the SignedInfo
        try {
            final StringBuilder sb = new StringBuilder();
            signature.getSignedInfo().writeXml(sb);
            signature.setSignatureValue(getSignatureValue(certificate, sb.toString()));
        } catch (Exception e) {
            throw new FiskalException(e);
        }
        // add certificate info
        try {
            // The DER-encoded certificate in Base64, the issuer name and the serial number as a
            // decimal string go into KeyInfo.
            final String publicKey = new String(Base64.encode(certificate.getCertificate().getEncoded(), Base64.DEFAULT), CHARSET);
            final String issuer = certificate.getCertificate().getIssuerDN().getName();
            final String serialNumber = "" + certificate.getCertificate().getSerialNumber();
            signature.setKeyInfo(new KeyInfo(publicKey, issuer, serialNumber));
        } catch (Exception e) {
            throw new FiskalException(e);
        }
        this.signature = signature;
        return this;
    }

    /**
     * The f73 namespace is declared only on this root element, which is what the prefixed child
     * elements resolve against; header, body and signature always follow in that order.
     */
    @Override
    public void writeXml(StringBuilder stringBuilder) throws IOException {
        stringBuilder.append(String.format("<%s:%s xmlns:%s=\"%s\" Id=\"%s\">",
                NAMESPACE_PREFIX,
                this.getClass().getSimpleName(),
                NAMESPACE_PREFIX,
                NAMESPACE,
                id));

        writeElement(zaglavlje, stringBuilder);
        writeContent(stringBuilder);
        writeElement(signature, stringBuilder);
        stringBuilder.append(String.format("</%s:%s>", NAMESPACE_PREFIX, this.getClass().getSimpleName()));
    }

    protected abstract void writeContent(StringBuilder sb) throws IOException;


}
