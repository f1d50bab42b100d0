package co.torrafen.fiskal.fiskalizacija.si.JWS;

import android.util.Base64;

/**
 * Base64url bez paddinga i bez prijeloma reda, kako ga traži kompaktni JWS (RFC 7515).
 */
public class Base64URL {

    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, FLAGS);
    }

    /**
     * Prima tekst sa ili bez paddinga.
     */
    public static byte[] decode(String text) {
        return Base64.decode(text, FLAGS);
    }
}
