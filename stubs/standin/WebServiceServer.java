// Stand-in for the app's own version web service (co.torrafen.fiskal.webservice.WebService, address
// in the preference webservice_url): "version" answers with the newest APK it holds for the app
// asked, "download/<file>" serves that APK. On the JDK's HttpServer.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The APKs are the files named &lt;app&gt;-&lt;version&gt;.apk in its folder.
 * Run: mvn -B -o -q compile exec:java -Dexec.mainClass=standin.WebServiceServer -Dexec.args="8450 /path/to/apks"
 */
public class WebServiceServer {
    private final HttpServer server;
    private final File apkDir;

    public WebServiceServer(int port, File apkDir) throws IOException {
        this.apkDir = apkDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/version", this::version);
        server.createContext("/download/", this::download);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** {success, version, severity, urlDownload} of the newest APK of the app asked; success false when none. */
    private void version(HttpExchange exchange) throws IOException {
        String app = query(exchange, "app");
        int newest = 0;
        String file = null;
        File[] files = apkDir.listFiles();
        for (File f : files != null ? files : new File[0]) {
            Matcher m = Pattern.compile(Pattern.quote(app) + "-(\\d+)\\.apk").matcher(f.getName());
            if (m.matches() && Integer.parseInt(m.group(1)) > newest) {
                newest = Integer.parseInt(m.group(1));
                file = f.getName();
            }
        }
        String json = file == null ? "{\"success\":false}"
                : "{\"success\":true,\"version\":" + newest + ",\"severity\":0,\"urlDownload\":\"http://"
                + exchange.getRequestHeaders().getFirst("Host") + "/download/" + file + "\"}";
        send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
    }

    private void download(HttpExchange exchange) throws IOException {
        File file = new File(apkDir, new File(exchange.getRequestURI().getPath()).getName());
        if (file.isFile()) {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static String query(HttpExchange exchange, String name) {
        String q = exchange.getRequestURI().getRawQuery();
        for (String pair : q != null ? q.split("&") : new String[0]) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        WebServiceServer server = new WebServiceServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Web servis na http://127.0.0.1:" + server.getPort() + "/");
    }
}
