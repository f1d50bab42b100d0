/*
 * Sends Moneta requests by HTTP POST and returns the raw response XML as a string. init loads a
 * PKCS#12 client certificate into a static socket factory shared by all instances. Each Service
 * reads its base URL from preferences when built. send opens a new connection per request, writes
 * the request XML, reads the body and always disconnects.
 */
package co.torrafen.fiskal.moneta;

import android.content.Context;

import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.moneta.request.MonetaRequest;
import co.torrafen.fiskal.util.Common;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Klijent Moneta servisa. Veza se ostvaruje certifikatom blagajne (PKCS#12) koji učitava init.
 */
public class Service {

    /**
     * Null until init succeeds; send then uses the platform default for HTTPS, so init must run
     * before the first request to add the client certificate.
     */
    private static SSLSocketFactory socketFactory;

    private final String url;

    /**
     * Učitava certifikat blagajne za TLS s klijentskim certifikatom.
     */
    public static synchronized void init(Context context, String certPath, String password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream is = new FileInputStream(certPath);
        try {
            // The finally closes the file even when the password is wrong and load throws.
            keyStore.load(is, password.toCharArray());
        } finally {
            is.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password.toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null trust managers and a null random source make JSSE use its defaults, so only the
        // client key is customised.
        sslContext.init(kmf.getKeyManagers(), null, null);
        socketFactory = sslContext.getSocketFactory();
    }

    public Service(Context context) {
        url = FiskalPreferences.getInstance(context).getString(R.string.key_moneta_url,
                context.getString(R.string.moneta_url_default));
    }

    /**
     * Šalje zahtjev i vraća XML odgovora (i kod HTTP greške, ako servis pošalje tijelo).
     */
    public String send(MonetaRequest request) throws IOException {
        // For a LoginRequest this posts to the base URL plus "/Login".
        HttpURLConnection connection = (HttpURLConnection) new URL(url + "/" + request.getOperation()).openConnection();
        try {
            if (connection instanceof HttpsURLConnection && socketFactory != null) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(socketFactory);
            }
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");

            OutputStream os = connection.getOutputStream();
            os.write(request.toXml().getBytes(StandardCharsets.UTF_8));
            os.close();

            // Codes below 400 read the normal stream. For 400 and up the error body is returned as
            // if it were a reply, and only a missing error body becomes an IOException carrying
            // the code.
            InputStream is = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (is == null) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Common.copyStream(is, out);
            is.close();
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
