/*
 * Stand-in for the Slovenian tax authority's cash-register service (FURS): echo, invoice and
 * business-premise requests on the paths FuService posts to. Signed requests are verified against
 * the cash register's certificate; each answer is a JWS token built from the request.
 * Run by hand: java standin.FursServer <port> <certificate file, DER or PEM>
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.UUID;

public class FursServer {
    private final HttpServer server;
    private final X509Certificate certificate;
    private final KeyPair serverKeys;

    public FursServer(int port, X509Certificate certificate) throws IOException, GeneralSecurityException {
        this.certificate = certificate;
        // Each start makes a new RSA key pair for signing answers, so answer tokens cannot be
        // checked against any fixed certificate, whereas the real service signs its answers with
        // its own certificate.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        serverKeys = generator.generateKeyPair();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v1/cash_registers/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject body;
        try (InputStream is = exchange.getRequestBody()) {
            body = JsonParser.parseString(new String(is.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        JsonObject answer = new JsonObject();
        // Any path under the context that ends in /echo, /invoices or /invoices/register is
        // answered, whatever the HTTP method; the real service takes these requests by POST on
        // fixed paths.
        if (path.endsWith("/echo")) {
            answer.add("EchoResponse", body.get("EchoRequest"));
        } else if (path.endsWith("/invoices") || path.endsWith("/invoices/register")) {
            boolean invoice = path.endsWith("/invoices");
            String[] parts = body.get("token").getAsString().split("\\.");
            JsonObject payload = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject request = payload.getAsJsonObject(invoice ? "InvoiceRequest" : "BusinessPremiseRequest");

            JsonObject response = new JsonObject();
            JsonObject header = new JsonObject();
            header.addProperty("MessageID", request.getAsJsonObject("Header").get("MessageID").getAsString());
            header.addProperty("DateTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
            response.add("Header", header);
            // Only the signature is checked here and the request content is never validated, while
            // the real service also rejects invalid content with other error codes.
            if (!verify(parts)) {
                JsonObject error = new JsonObject();
                error.addProperty("ErrorCode", "S002");
                error.addProperty("ErrorMessage", "Neispravan potpis");
                response.add("Error", error);
            } else if (invoice) {
                response.addProperty("UniqueInvoiceID", UUID.randomUUID().toString());
            }
            JsonObject replyPayload = new JsonObject();
            replyPayload.add(invoice ? "InvoiceResponse" : "BusinessPremiseResponse", response);
            answer.addProperty("token", sign(replyPayload.toString()));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** RS256 over "header.payload" with the cash register's certificate. */
    private boolean verify(String[] parts) {
        try {
            JsonObject header = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[0]), StandardCharsets.UTF_8)).getAsJsonObject();
            if (parts.length != 3 || !"RS256".equals(header.get("alg").getAsString())) return false;
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(certificate.getPublicKey());
            signature.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
            return signature.verify(Base64.getUrlDecoder().decode(parts[2]));
        } catch (Exception e) {
            return false;
        }
    }

    private String sign(String payload) throws IOException {
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        String text = encoder.encodeToString("{\"alg\":\"RS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(payload.getBytes(StandardCharsets.UTF_8));
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(serverKeys.getPrivate());
            signature.update(text.getBytes(StandardCharsets.US_ASCII));
            return text + "." + encoder.encodeToString(signature.sign());
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        X509Certificate certificate;
        try (InputStream is = new FileInputStream(args[1])) {
            certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(is);
        }
        FursServer server = new FursServer(Integer.parseInt(args[0]), certificate);
        System.out.println("FURS stand-in on http://127.0.0.1:" + server.getPort());
    }
}
