// Stand-in for the licence and version web service that webservice.WebService calls at the address
// in the setting key_webservice_url (licence?, version?, register? with JSON answers). It refuses
// every licence. Run by hand:
// mvn -B -o -q compile exec:java -Dexec.mainClass=standin.LicencaServer -Dexec.args="8080 10000"
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LicencaServer {

    private final HttpServer server;
    private final int zadnjaVerzija;
    /** Putanje i upiti primljenih zahtjeva, redom. */
    public final List<String> zahtjevi = Collections.synchronizedList(new ArrayList<String>());

    /** port 0 uzima slobodni port; zadnjaVerzija je verzija koju servis nudi za preuzimanje. */
    public LicencaServer(int port, int zadnjaVerzija) throws IOException {
        this.zadnjaVerzija = zadnjaVerzija;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::obradi);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void obradi(HttpExchange ex) throws IOException {
        String putanja = ex.getRequestURI().getPath();
        Map<String, String> p = parametri(ex.getRequestURI().getRawQuery());
        zahtjevi.add(putanja + "?" + ex.getRequestURI().getRawQuery());
        String odgovor;
        if (putanja.endsWith("/licence")) {
            // licenca se nikad ne izdaje
            odgovor = "{\"success\":false,\"tip\":0,\"oib\":\"" + json(p.get("oib"))
                    + "\",\"poruka\":\"Nema licence za " + json(p.get("oib")) + " " + json(p.get("pp")) + "/" + json(p.get("npu")) + "\"}";
        } else if (putanja.endsWith("/version")) {
            int verzija = Math.max(zadnjaVerzija, broj(p.get("version")));
            odgovor = "{\"success\":true,\"version\":" + verzija + ",\"severity\":0,\"urlDownload\":\"\"}";
        } else if (putanja.endsWith("/register")) {
            odgovor = "{\"success\":" + (p.get("oib") != null && p.get("oib").matches("\\d{11}")) + "}";
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] tijelo = odgovor.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, tijelo.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(tijelo);
        }
    }

    private static Map<String, String> parametri(String upit) {
        Map<String, String> p = new HashMap<>();
        if (upit != null) {
            for (String par : upit.split("&")) {
                int i = par.indexOf('=');
                if (i > 0) {
                    p.put(par.substring(0, i), URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return p;
    }

    private static int broj(String s) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String json(String s) {
        return s == null ? "" : s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public static void main(String[] args) throws IOException {
        LicencaServer s = new LicencaServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Licencni servis: " + s.getUrl());
    }
}
