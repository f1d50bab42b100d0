// Stand-in for the app's own licence, version and registration web service that webservice.WebService
// calls at the address in the setting key_webservice_url (licence?, version?, register? with JSON
// answers). It refuses every licence; "version" answers with the newest <app>-<version>.apk in its
// folder and "download/<file>" serves it. Run by hand:
// mvn -B test-compile exec:java -Dexec.mainClass=standin.LicencaServer -Dexec.args="8080 /path/to/apks"
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LicencaServer {

    private final HttpServer server;
    private final File apkDir;
    /** Putanje i upiti primljenih zahtjeva, redom. */
    public final List<String> zahtjevi = Collections.synchronizedList(new ArrayList<String>());

    /** port 0 uzima slobodni port; apkDir drzi APK-ove &lt;app&gt;-&lt;verzija&gt;.apk koje servis nudi (null: nijedan). */
    public LicencaServer(int port, File apkDir) throws IOException {
        this.apkDir = apkDir;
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
        Map<String, String> p = GoogleServer.parseForm(ex.getRequestURI().getRawQuery());
        zahtjevi.add(putanja + "?" + ex.getRequestURI().getRawQuery());
        String odgovor;
        if (putanja.endsWith("/licence")) {
            // licenca se nikad ne izdaje
            odgovor = "{\"success\":false,\"tip\":0,\"oib\":\"" + json(p.get("oib"))
                    + "\",\"poruka\":\"Nema licence za " + json(p.get("oib")) + " " + json(p.get("pp")) + "/" + json(p.get("npu")) + "\"}";
        } else if (putanja.endsWith("/version")) {
            // najnoviji APK trazene aplikacije; bez njega success false
            int verzija = 0;
            String datoteka = null;
            File[] datoteke = apkDir != null ? apkDir.listFiles() : null;
            for (File f : datoteke != null ? datoteke : new File[0]) {
                Matcher m = Pattern.compile(Pattern.quote(String.valueOf(p.get("app"))) + "-(\\d+)\\.apk").matcher(f.getName());
                if (m.matches() && Integer.parseInt(m.group(1)) > verzija) {
                    verzija = Integer.parseInt(m.group(1));
                    datoteka = f.getName();
                }
            }
            odgovor = datoteka == null ? "{\"success\":false}" : "{\"success\":true,\"version\":" + verzija
                    + ",\"severity\":0,\"urlDownload\":\"" + getUrl() + "download/" + datoteka + "\"}";
        } else if (putanja.contains("/download/") && apkDir != null && new File(apkDir, new File(putanja).getName()).isFile()) {
            byte[] apk = Files.readAllBytes(new File(apkDir, new File(putanja).getName()).toPath());
            ex.sendResponseHeaders(200, apk.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(apk);
            }
            return;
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


    private static String json(String s) {
        return s == null ? "" : s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public static void main(String[] args) throws IOException {
        LicencaServer s = new LicencaServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? new File(args[1]) : null);
        System.out.println("Licencni servis: " + s.getUrl());
    }
}
