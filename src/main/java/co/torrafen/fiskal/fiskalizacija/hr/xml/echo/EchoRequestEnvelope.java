/*
 * Builds the SOAP envelope for the echo call. The root declares both the SOAP prefix and this
 * class's namespace prefix, and the body holds one EchoRequest element with the setText value,
 * which is null if setText is never called.
 */
package co.torrafen.fiskal.fiskalizacija.hr.xml.echo;

import co.torrafen.fiskal.fiskalizacija.hr.xml.BaseXml;
import co.torrafen.fiskal.fiskalizacija.hr.xml.ZahtjevEnvelope;

import java.io.IOException;

/**
 * Echo zahtjev: servis vraća poslani tekst.
 */
public class EchoRequestEnvelope extends BaseXml {

    private String text;

    public EchoRequestEnvelope() {
        super(NAMESPACE);
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void writeXml(StringBuilder builder) throws IOException {
        builder.append(String.format("<soapenv:Envelope xmlns:soapenv=\"%s\" xmlns:%s=\"%s\"><soapenv:Body>",
                ZahtjevEnvelope.SOAP_NAMESPACE, NAMESPACE_PREFIX, NAMESPACE));
        writeElement(text, "EchoRequest", builder);
        builder.append("</soapenv:Body></soapenv:Envelope>");
    }
}
