/*
 * Wraps one BaseZahtjev in a SOAP Envelope and Body and declares only the SOAP prefix on the root;
 * the request's own markup is delegated to writeElement.
 */
package co.torrafen.fiskal.fiskalizacija.hr.xml;

import java.io.IOException;

/**
 * SOAP omotnica oko potpisanog zahtjeva. Zahtjev se piše istim writeXml kojim je potpisan.
 */
public class ZahtjevEnvelope extends BaseXml {
    public static final String SOAP_NAMESPACE = "http://schemas.xmlsoap.org/soap/envelope/";

    private final BaseZahtjev zahtjev;

    public ZahtjevEnvelope(final BaseZahtjev zahtjev) {
        this.zahtjev = zahtjev;
    }

    @Override
    public void writeXml(StringBuilder builder) throws IOException {
        builder.append(String.format("<soapenv:Envelope xmlns:soapenv=\"%s\"><soapenv:Body>", SOAP_NAMESPACE));
        writeElement(zahtjev, builder);
        builder.append("</soapenv:Body></soapenv:Envelope>");
    }
}
