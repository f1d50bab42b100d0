// Stand-in for the Croatian tax authority's fiscalization service (CIS, SOAP over HTTP): echo,
// invoice (JIR) and business-premises registration, on the JDK's HttpServer.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the SOAP request, checks its XML signature against the certificate in KeyInfo and the
 * OIB's check digit (ISO 7064 MOD 11,10), and answers with a new JIR (invoice) or the request's
 * message id (premises), or with the error list CIS sends (HTTP 500). Echo answers the text sent.
 * Run: mvn -B -o -q compile && java -cp target/classes standin.CisServer 8449
 */
public class CisServer {
    static final String F73 = "http://www.apis-it.hr/fin/2012/types/f73";
    static final String DSIG = "http://www.w3.org/2000/09/xmldsig#";

    private final HttpServer server;
    /** Requests accepted so far: "Racun <JIR> <NakDost>" or "PoslovniProstor <OznPoslProstora>". */
    public final List<String> accepted = new ArrayList<>();

    public CisServer(int port) throws IOException {
        // Listens over plain HTTP and only on the loopback address, while CIS itself is served
        // over HTTPS.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        try {
            Document doc = parse(ex.getRequestBody().readAllBytes());
            Element zahtjev = firstChildElement((Element) doc.getElementsByTagNameNS("*", "Body").item(0));
            String name = zahtjev.getLocalName();
            if (name.equals("EchoRequest")) {
                body = "<tns:EchoResponse xmlns:tns=\"" + F73 + "\">" + escape(zahtjev.getTextContent()) + "</tns:EchoResponse>";
            } else {
                String odgovor = name.replace("Zahtjev", "Odgovor");
                String idPoruke = text(zahtjev, "IdPoruke");
                String greska = checkSignature(zahtjev);
                if (greska == null && !isValidOib(text(zahtjev, "Oib"))) {
                    greska = "s005 OIB nije ispravan";
                }
                StringBuilder sb = new StringBuilder("<tns:" + odgovor + " xmlns:tns=\"" + F73 + "\">");
                sb.append("<tns:Zaglavlje><tns:IdPoruke>").append(escape(idPoruke)).append("</tns:IdPoruke><tns:DatumVrijeme>")
                        .append(new SimpleDateFormat("dd.MM.yyyy'T'HH:mm:ss").format(new Date())).append("</tns:DatumVrijeme></tns:Zaglavlje>");
                if (greska != null) {
                    status = 500;
                    String[] dio = greska.split(" ", 2);
                    sb.append("<tns:Greske><tns:Greska><tns:SifraGreske>").append(dio[0]).append("</tns:SifraGreske><tns:PorukaGreske>")
                            .append(escape(dio[1])).append("</tns:PorukaGreske></tns:Greska></tns:Greske>");
                } else if (name.equals("RacunZahtjev")) {
                    // A random UUID is returned as the JIR; CIS issues its own JIR for each
                    // invoice it accepts.
                    String jir = UUID.randomUUID().toString();
                    sb.append("<tns:Jir>").append(jir).append("</tns:Jir>");
                    synchronized (accepted) {
                        accepted.add("Racun " + jir + " " + text(zahtjev, "NakDost"));
                    }
                } else {
                    // Every other request whose signature verifies and whose OIB is valid is
                    // recorded and answered here as a business-premises registration; CIS answers
                    // only the request types it defines.
                    synchronized (accepted) {
                        accepted.add("PoslovniProstor " + text(zahtjev, "OznPoslProstora"));
                    }
                }
                body = sb.append("</tns:").append(odgovor).append(">").toString();
            }
        } catch (Exception e) {
            status = 400;
            body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
                    + "</faultstring></soap:Fault>";
        }
        byte[] out = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + body
                + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml;charset=UTF-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Null when the enveloped signature verifies against the certificate it carries. */
    private static String checkSignature(Element zahtjev) {
        try {
            zahtjev.setIdAttribute("Id", true);
            NodeList potpis = zahtjev.getElementsByTagNameNS(DSIG, "Signature");
            if (potpis.getLength() == 0) {
                return "s004 Potpis nedostaje";
            }
            DOMValidateContext ctx = new DOMValidateContext(new KeySelector() {
                @Override
                public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method, XMLCryptoContext context)
                        throws KeySelectorException {
                    try {
                        Element cert = (Element) zahtjev.getElementsByTagNameNS(DSIG, "X509Certificate").item(0);
                        X509Certificate x509 = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                                new ByteArrayInputStream(Base64.getMimeDecoder().decode(cert.getTextContent())));
                        Key key = x509.getPublicKey();
                        return () -> key;
                    } catch (Exception e) {
                        throw new KeySelectorException(e);
                    }
                }
            }, potpis.item(0));
            ctx.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE);
            XMLSignature signature = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(ctx);
            return signature.validate(ctx) ? null : "s004 Neispravan digitalni potpis";
        } catch (Exception e) {
            return "s004 Neispravan digitalni potpis: " + e.getMessage();
        }
    }

    static boolean isValidOib(String oib) {
        if (oib == null || !oib.matches("\\d{11}")) {
            return false;
        }
        int a = 10;
        for (int i = 0; i < 10; i++) {
            int b = (a + oib.charAt(i) - '0') % 10;
            a = (b == 0 ? 10 : b) * 2 % 11;
        }
        return (11 - a) % 10 == oib.charAt(10) - '0';
    }

    private static Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    private static Element firstChildElement(Element parent) {
        for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("prazno tijelo poruke");
    }

    private static String text(Element parent, String localName) {
        NodeList l = parent.getElementsByTagNameNS(F73, localName);
        return l.getLength() == 0 ? null : l.item(0).getTextContent();
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static void main(String[] args) throws IOException {
        CisServer s = new CisServer(args.length > 0 ? Integer.parseInt(args[0]) : 8449);
        System.out.println("CIS stand-in on http://127.0.0.1:" + s.getPort());
    }
}
