// Stand-in for Google's servers the app talks to: the OAuth authorization and token endpoints
// (key_google_auth_endpoint, key_google_token_endpoint) and the Drive v3, Sheets v4 and Gmail v1
// calls the code makes (root URL key_google_api_url): files list/create/get (with resumable and
// multipart uploads), spreadsheets get, values get/update/append, messages send. It keeps what it
// is sent (files, sheet rows, mails) and answers from that. Plain JDK HttpServer on 127.0.0.1; with
// "https" it serves TLS with a key made at start by keytool (AppAuth talks to https endpoints only).
// By hand: java -cp target/classes:<dependencies> standin.GoogleServer 8090 [https] (README gives the command)
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class GoogleServer {

    /** A file on the stand-in's Drive (a spreadsheet is a file whose sheets are kept beside it). */
    public static class DriveFile {
        public String id, name, mimeType, description;
        public List<String> parents = new ArrayList<>();
        public byte[] content = new byte[0];
    }

    public final Map<String, DriveFile> files = Collections.synchronizedMap(new LinkedHashMap<String, DriveFile>());
    /** spreadsheet id -> sheet title -> rows */
    public final Map<String, Map<String, List<List<Object>>>> sheets = Collections.synchronizedMap(new HashMap<String, Map<String, List<List<Object>>>>());
    /** raw RFC 822 messages sent through Gmail */
    public final List<byte[]> sentMails = Collections.synchronizedList(new ArrayList<byte[]>());
    /** authorization codes given out -> the client id that asked */
    private final Map<String, String> codes = Collections.synchronizedMap(new HashMap<String, String>());
    private final Map<String, DriveFile> uploads = Collections.synchronizedMap(new HashMap<String, DriveFile>());

    private final Gson gson = new Gson();
    private final HttpServer server;
    private SSLContext sslContext;
    private int nextId = 1;

    public GoogleServer(int port, boolean https) throws Exception {
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
        if (https) {
            sslContext = makeSslContext();
            HttpsServer s = HttpsServer.create(address, 0);
            s.setHttpsConfigurator(new HttpsConfigurator(sslContext));
            server = s;
        } else {
            server = HttpServer.create(address, 0);
        }
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        GoogleServer s = new GoogleServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090, args.length > 1 && "https".equals(args[1]));
        System.out.println("Google stand-in on " + s.url());
    }

    /** Base address, ending with "/": the value for key_google_api_url. */
    public String url() {
        return (sslContext != null ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The TLS context of an https server; it also trusts its own key, so clients can use it. */
    public SSLContext sslContext() {
        return sslContext;
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized DriveFile addFile(String name, String mimeType, String parent, byte[] content) {
        DriveFile f = new DriveFile();
        f.id = "f" + (nextId++);
        f.name = name;
        f.mimeType = mimeType;
        f.parents.add(parent);
        f.content = content;
        files.put(f.id, f);
        return f;
    }

    /** A Google spreadsheet on Drive with the given sheets (title -> rows). */
    public DriveFile addSpreadsheet(String name, String parent, Map<String, List<List<Object>>> content) {
        DriveFile f = addFile(name, "application/vnd.google-apps.spreadsheet", parent, new byte[0]);
        sheets.put(f.id, new LinkedHashMap<>(content));
        return f;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            // the Drive client downloads content from <root>download/drive/v3/files/<id>?alt=media
            String path = ex.getRequestURI().getRawPath().replaceFirst("^/download/drive/", "/drive/");
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            boolean gzip = "gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"));
            byte[] body = (gzip ? new GZIPInputStream(ex.getRequestBody()) : ex.getRequestBody()).readAllBytes();
            // No handler reads the Authorization header, so every call succeeds without a token,
            // whereas Google's APIs answer 401 to a missing or invalid bearer token.
            String method = ex.getRequestMethod();
            if (path.equals("/auth")) {
                authorize(ex, query);
            } else if (path.equals("/token")) {
                token(ex, parseForm(new String(body, StandardCharsets.UTF_8)));
            } else if (path.startsWith("/upload/drive/v3/files")) {
                upload(ex, query, body);
            } else if (path.startsWith("/drive/v3/files")) {
                drive(ex, method, path.substring("/drive/v3/files".length()), query, body);
            } else if (path.startsWith("/v4/spreadsheets/")) {
                spreadsheets(ex, method, path.substring("/v4/spreadsheets/".length()), body);
            } else if (path.matches("/gmail/v1/users/[^/]+/messages/send")) {
                JsonObject msg = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                byte[] raw = Base64.getUrlDecoder().decode(msg.get("raw").getAsString());
                sentMails.add(raw);
                // The raw message is only stored, neither delivered nor checked, while Gmail
                // rejects a message that has no recipient.
                send(ex, 200, "{\"id\":\"m" + sentMails.size() + "\",\"threadId\":\"t" + sentMails.size() + "\",\"labelIds\":[\"SENT\"]}");
            } else {
                error(ex, 404, "Not found: " + path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            error(ex, 400, String.valueOf(e));
        }
    }

    /** The consent screen's answer: straight back to the redirect URI with a code and the state. */
    private void authorize(HttpExchange ex, Map<String, String> q) throws IOException {
        // This stub shows no consent screen and checks neither client_id nor redirect_uri; the
        // code comes straight from a hash of the request. Google shows consent and rejects
        // unregistered clients and redirect URIs.
        String code = "code-" + Integer.toHexString((q.get("client_id") + q.get("state") + q.get("code_challenge")).hashCode());
        codes.put(code, q.get("client_id"));
        String location = q.get("redirect_uri") + "?code=" + code + "&state=" + q.get("state");
        ex.getResponseHeaders().add("Location", location);
        ex.sendResponseHeaders(302, -1);
        ex.close();
    }

    private void token(HttpExchange ex, Map<String, String> form) throws IOException {
        String grant = form.get("grant_type");
        String access;
        String refresh;
        // The PKCE code_verifier and the client credentials are never checked, and any refresh
        // token is accepted as it stands, unlike Google's token endpoint, which verifies the
        // verifier against the challenge and rejects unknown or revoked refresh tokens.
        if ("authorization_code".equals(grant) && codes.remove(form.get("code")) != null) {
            access = "at-" + form.get("code");
            refresh = "rt-" + form.get("code");
        } else if ("refresh_token".equals(grant) && form.get("refresh_token") != null) {
            refresh = form.get("refresh_token");
            access = "at-" + refresh + "-" + System.nanoTime();
        } else {
            send(ex, 400, "{\"error\":\"invalid_grant\"}");
            return;
        }
        send(ex, 200, "{\"access_token\":\"" + access + "\",\"token_type\":\"Bearer\",\"expires_in\":3600,\"refresh_token\":\"" + refresh
                + "\",\"scope\":\"" + (form.get("scope") == null ? "" : form.get("scope")) + "\"}");
    }

    private void drive(HttpExchange ex, String method, String rest, Map<String, String> q, byte[] body) throws IOException {
        if (rest.isEmpty() && method.equals("GET")) {
            List<Map<String, Object>> list = new ArrayList<>();
            // Only the three clause kinds that matches knows are applied, all as if joined by
            // "and". Other terms, "or", "not", trashed and the fields, pageSize and pageToken
            // parameters are ignored, and every match comes back in one page with parents and
            // description.
            String filter = q.get("q") == null ? "" : q.get("q");
            synchronized (files) {
                for (DriveFile f : files.values()) {
                    if (matches(f, filter)) list.add(json(f));
                }
            }
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("files", list);
            send(ex, 200, gson.toJson(r));
        } else if (rest.isEmpty() && method.equals("POST")) {
            DriveFile f = fromMetadata(body);
            files.put(f.id, f);
            send(ex, 200, gson.toJson(json(f)));
        } else if (rest.startsWith("/") && method.equals("GET")) {
            DriveFile f = files.get(URLDecoder.decode(rest.substring(1), "UTF-8"));
            if (f == null) {
                error(ex, 404, "File not found");
            } else if ("media".equals(q.get("alt"))) {
                // A spreadsheet gives empty content here, whereas Google refuses alt=media for its
                // own document types, which must be exported instead.
                ex.sendResponseHeaders(200, f.content.length == 0 ? -1 : f.content.length);
                ex.getResponseBody().write(f.content);
                ex.close();
            } else {
                send(ex, 200, gson.toJson(json(f)));
            }
        } else {
            error(ex, 405, method + " " + rest);
        }
    }

    /** Resumable (metadata first, then the bytes to the session address) and multipart uploads. */
    private void upload(HttpExchange ex, Map<String, String> q, byte[] body) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if ("resumable".equals(q.get("uploadType")) && q.get("upload_id") == null) {
            DriveFile f = fromMetadata(body);
            uploads.put(f.id, f);
            ex.getResponseHeaders().add("Location", url() + "upload/drive/v3/files?uploadType=resumable&upload_id=" + f.id);
            ex.sendResponseHeaders(200, -1);
            ex.close();
        } else if (q.get("upload_id") != null) {
            DriveFile f = uploads.remove(q.get("upload_id"));
            f.content = body;
            files.put(f.id, f);
            send(ex, 200, gson.toJson(json(f)));
        } else if (type != null && type.startsWith("multipart/related")) {
            String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            String all = new String(body, StandardCharsets.ISO_8859_1);
            String[] parts = all.split(Pattern.quote(boundary));
            DriveFile f = fromMetadata(partBody(parts[1]).getBytes(StandardCharsets.ISO_8859_1));
            f.content = partBody(parts[2]).getBytes(StandardCharsets.ISO_8859_1);
            files.put(f.id, f);
            send(ex, 200, gson.toJson(json(f)));
        } else {
            error(ex, 400, "Unknown upload");
        }
    }

    private static String partBody(String part) {
        String b = part.substring(part.indexOf("\r\n\r\n") + 4);
        return b.endsWith("\r\n") ? b.substring(0, b.length() - 2) : b;
    }

    private synchronized DriveFile fromMetadata(byte[] body) {
        DriveFile f = gson.fromJson(new String(body, StandardCharsets.UTF_8), DriveFile.class);
        if (f == null) f = new DriveFile();
        f.id = "f" + (nextId++);
        if (f.parents == null || f.parents.isEmpty()) f.parents = new ArrayList<>(Collections.singletonList("root"));
        if (f.content == null) f.content = new byte[0];
        return f;
    }

    private static Map<String, Object> json(DriveFile f) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", f.id);
        m.put("name", f.name);
        m.put("mimeType", f.mimeType);
        m.put("parents", f.parents);
        if (f.description != null) m.put("description", f.description);
        return m;
    }

    /** The parts of a Drive query the code writes: "'X' in parents", "name='N'", "mimeType='M'". */
    private static boolean matches(DriveFile f, String q) {
        Matcher m = Pattern.compile("'((?:[^'\\\\]|\\\\.)*)' in parents|(name|mimeType)\\s*=\\s*'((?:[^'\\\\]|\\\\.)*)'").matcher(q);
        while (m.find()) {
            if (m.group(1) != null && !f.parents.contains(unescape(m.group(1)))) return false;
            if ("name".equals(m.group(2)) && !unescape(m.group(3)).equals(f.name)) return false;
            if ("mimeType".equals(m.group(2)) && !unescape(m.group(3)).equals(f.mimeType)) return false;
        }
        return true;
    }

    private static String unescape(String s) {
        return s.replaceAll("\\\\(.)", "$1");
    }

    private void spreadsheets(HttpExchange ex, String method, String rest, byte[] body) throws IOException {
        String[] p = rest.split("/", 3);
        Map<String, List<List<Object>>> book = sheets.get(p[0]);
        if (book == null) {
            error(ex, 404, "Requested entity was not found.");
            return;
        }
        synchronized (book) {
            if (p.length == 1) {
                List<Object> list = new ArrayList<>();
                int i = 0;
                for (String title : book.keySet()) {
                    Map<String, Object> props = new LinkedHashMap<>();
                    props.put("sheetId", i++);
                    props.put("title", title);
                    list.add(Collections.singletonMap("properties", props));
                }
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("spreadsheetId", p[0]);
                r.put("sheets", list);
                send(ex, 200, gson.toJson(r));
                return;
            }
            String range = URLDecoder.decode(p[2], "UTF-8");
            boolean append = range.endsWith(":append");
            if (append) range = range.substring(0, range.length() - ":append".length());
            String title = book.keySet().iterator().next();
            String cell = range;
            if (range.contains("!")) {
                title = range.substring(0, range.indexOf('!')).replace("'", "");
                cell = range.substring(range.indexOf('!') + 1);
            } else if (!range.matches("[A-Z]+[0-9]+(:[A-Z]+[0-9]*)?")) {
                title = range;
                cell = "A1";
            }
            List<List<Object>> rows = null;
            for (Map.Entry<String, List<List<Object>>> e : book.entrySet()) {
                if (e.getKey().equalsIgnoreCase(title)) {
                    rows = e.getValue();
                    title = e.getKey();
                }
            }
            if (rows == null) {
                error(ex, 400, "Unable to parse range: " + range);
                return;
            }
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("spreadsheetId", p[0]);
            if (method.equals("GET")) {
                r.put("range", title);
                r.put("majorDimension", "ROWS");
                // The whole sheet comes back whatever cells the range names. Google returns only
                // the requested cells, with the range in A1 form that includes cell bounds.
                r.put("values", rows);
                send(ex, 200, gson.toJson(r));
                return;
            }
            List<List<Object>> values = valuesOf(body);
            // Only the row number of the start cell is used, and values replace whole rows from
            // column A. valueInputOption is ignored, whereas Google writes just the addressed
            // cells and requires valueInputOption on update and append.
            int start = append ? rows.size() : Integer.parseInt(cell.replaceAll("^[A-Z]+([0-9]+).*", "$1")) - 1;
            for (int i = 0; i < values.size(); i++) {
                while (rows.size() <= start + i) rows.add(new ArrayList<>());
                rows.set(start + i, values.get(i));
            }
            Map<String, Object> updates = new LinkedHashMap<>();
            updates.put("spreadsheetId", p[0]);
            updates.put("updatedRange", title + "!A" + (start + 1));
            updates.put("updatedRows", values.size());
            if (append) {
                r.put("tableRange", title + "!A1");
                r.put("updates", updates);
            } else {
                r.putAll(updates);
            }
            send(ex, 200, gson.toJson(r));
        }
    }

    @SuppressWarnings("unchecked")
    private List<List<Object>> valuesOf(byte[] body) {
        Map<String, Object> vr = gson.fromJson(new String(body, StandardCharsets.UTF_8), Map.class);
        List<List<Object>> values = (List<List<Object>>) vr.get("values");
        return values == null ? new ArrayList<List<Object>>() : values;
    }

    private void error(HttpExchange ex, int code, String message) throws IOException {
        send(ex, code, "{\"error\":{\"code\":" + code + ",\"message\":" + gson.toJson(message) + ",\"errors\":[{\"message\":"
                + gson.toJson(message) + "}]}}");
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    /** The pairs of a query string or form body, decoded. */
    static Map<String, String> parseForm(String s) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    /** A self-signed key for 127.0.0.1, made by the JDK's keytool into a temporary PKCS#12 file. */
    private static SSLContext makeSslContext() throws Exception {
        File ks = File.createTempFile("standin", ".p12");
        ks.delete();
        Process p = new ProcessBuilder(Arrays.asList(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "standin",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "standin", "-keypass", "standin"))
                .redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(ks)) {
            store.load(in, "standin".toCharArray());
        }
        ks.delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "standin".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(store);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return ctx;
    }
}
