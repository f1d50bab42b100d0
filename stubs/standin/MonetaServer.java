/*
 * Stand-in for the Moneta mobile-payment service: answers the XML operations moneta.Service posts
 * to <address>/<operation> (Login, GetToken, GetTransactionStatus, CancelTransaction, Reverse).
 * A token opens a transaction for the requested amount; its status is pending at the first status
 * request and approved after that, cancelled after a cancel, reversed after a reverse.
 * Run by hand: java standin.MonetaServer <port>
 */
package standin;

import static co.torrafen.fiskal.moneta.response.GetTransactionStatusResponse.STATUS_CANCELLED;
import static co.torrafen.fiskal.moneta.response.GetTransactionStatusResponse.STATUS_COMPLETED;
import static co.torrafen.fiskal.moneta.response.GetTransactionStatusResponse.STATUS_CREATED;
import static co.torrafen.fiskal.moneta.response.GetTransactionStatusResponse.STATUS_INPROGRESS;
import static co.torrafen.fiskal.moneta.response.GetTransactionStatusResponse.STATUS_REVERSED;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MonetaServer {
    private final HttpServer server;
    private final Map<String, Transakcija> transakcije = new ConcurrentHashMap<>();
    private final Random random = new Random();

    private static class Transakcija {
        long iznos;
        String referenceId;
        int upita;
        int status = STATUS_CREATED;
    }

    public MonetaServer(int port) throws IOException {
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

    private static String value(String xml, String tag) {
        Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    private static String time(long millis) {
        String s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'0000'XXX").format(new Date(millis));
        return s.endsWith("Z") ? s.substring(0, s.length() - 1) + "+00:00" : s;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String operation = exchange.getRequestURI().getPath().substring(1);
        String xml;
        try (InputStream is = exchange.getRequestBody()) {
            xml = new String(is.readAllBytes(), StandardCharsets.UTF_8);
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<" + operation + "Response>\n");
        if (operation.equals("Login")) {
            String pin = value(xml, "Pin");
            sb.append("<ErrorCode>0</ErrorCode>\n<Mid>1</Mid>\n<Pid>1</Pid>\n<Name>Blagajna</Name>\n")
                    .append("<CustomName>Blagajna ").append(pin == null ? "bez PIN-a" : "s PIN-om").append("</CustomName>\n")
                    .append("<UniqueId>").append(UUID.randomUUID()).append("</UniqueId>\n");
        } else if (operation.equals("GetToken")) {
            Transakcija t = new Transakcija();
            t.iznos = Long.parseLong(value(xml, "Amount"));
            t.referenceId = value(xml, "ReferenceId");
            String id = UUID.randomUUID().toString();
            transakcije.put(id, t);
            sb.append("<ErrorCode>0</ErrorCode>\n<TransactionId>").append(id).append("</TransactionId>\n")
                    .append("<Token>").append(100000 + random.nextInt(900000)).append("</Token>\n")
                    .append("<ValidMinutes>5</ValidMinutes>\n<ValidUntil>").append(time(System.currentTimeMillis() + 5 * 60000)).append("</ValidUntil>\n");
        } else {
            String id = value(xml, "TransactionId");
            Transakcija t = id == null ? null : transakcije.get(id);
            if (t == null) {
                sb.append("<ErrorCode>1</ErrorCode>\n<ErrorDescription>Nepoznata transakcija</ErrorDescription>\n");
            } else {
                if (operation.equals("CancelTransaction")) {
                    t.status = STATUS_CANCELLED;
                } else if (operation.equals("Reverse")) {
                    t.status = STATUS_REVERSED;
                } else if (t.status == STATUS_CREATED || t.status == STATUS_INPROGRESS) {
                    t.status = t.upita++ == 0 ? STATUS_INPROGRESS : STATUS_COMPLETED;
                }
                sb.append("<ErrorCode>0</ErrorCode>\n<TransactionId>").append(id).append("</TransactionId>\n")
                        .append("<Status>").append(t.status).append("</Status>\n");
                if (operation.equals("GetTransactionStatus")) {
                    sb.append("<ReferenceId>").append(t.referenceId).append("</ReferenceId>\n")
                            .append(String.format("<Amount>%d.%02d</Amount>\n", t.iznos / 100, t.iznos % 100))
                            .append("<LastAccess>").append(time(System.currentTimeMillis())).append("</LastAccess>\n")
                            .append("<TID>").append(10000 + Math.abs(id.hashCode() % 90000)).append("</TID>\n")
                            .append("<CardType>Moneta</CardType>\n<IssuerName>Moneta</IssuerName>\n<AcquirerName>Moneta</AcquirerName>\n");
                }
            }
        }
        sb.append("</").append(operation).append("Response>");
        byte[] bytes = sb.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        MonetaServer server = new MonetaServer(Integer.parseInt(args[0]));
        System.out.println("Moneta stand-in on http://127.0.0.1:" + server.getPort());
    }
}
