/*
 * Builds an OkHttpClient whose TLS setup trusts the CA certificates in a BKS keystore read from
 * the app assets, and presents the client keys held by a FiskalCertificate. The test flag picks
 * which asset keystore is loaded. The keystore, trust managers and TLS context are built in one
 * pass, and the resulting socket factory is attached to the client only as the last step.
 */
package co.torrafen.fiskal.fiskalizacija.si;

import android.content.Context;

import co.torrafen.fiskal.fiskalizacija.FiskalCertificate;

import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class MySSLTrust {

    public static OkHttpClient createHttpClient(final boolean test, Context context, FiskalCertificate fiskalCertificate) {

        final OkHttpClient client;

        client = new OkHttpClient();

        try {
            // Load the trusted CA certificates from the bundled BKS keystore

            final KeyStore trustStore;
            final TrustManagerFactory trustManagerFactory;
            final KeyManagerFactory keyManagerFactory;

            final TrustManager[] trustManagers;

            final SSLContext sslContext;


            // BKS is the Bouncy Castle keystore type that Android supports, so both asset files
            // must be in that format.
            trustStore = KeyStore.getInstance("BKS");

            // The test flag chooses between the two asset keystores, and both are opened with the
            // same password.
            trustStore.load(
                    context.getAssets().open(
                            test ?
                                    "mykeystoretest.bks" :
                                    "mykeystore.bks"),
                    "lozinka".toCharArray());


            // Trust managers built from this keystore decide which server certificates the TLS
            // handshake accepts.
            trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(trustStore);

            keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(trustStore, "lozinka".toCharArray());

            trustManagers = trustManagerFactory.getTrustManagers();


            // Client keys come from the fiscal certificate
            sslContext = SSLContext.getInstance("TLSv1.2");
            // Key managers from the fiscal certificate supply the client certificate, and a null
            // SecureRandom makes SSLContext use its default source.
            sslContext.init(fiskalCertificate.getKeyManagers(), trustManagers, null);

            // This is set last, so a failure in any earlier step leaves the client's socket
            // factory unchanged.
            client.setSslSocketFactory(sslContext.getSocketFactory());

        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException | KeyManagementException | UnrecoverableKeyException e) {
            // Any loading or TLS setup failure is only printed, and the method still returns the
            // client.
            e.printStackTrace();

        }


        return client;
    }
}
