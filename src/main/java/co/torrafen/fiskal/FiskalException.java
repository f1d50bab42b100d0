package co.torrafen.fiskal;

/**
 * Greška u radu aplikacije (izračun, fiskalizacija, ispis, uvoz) s porukom za korisnika.
 */
public class FiskalException extends Exception {

    public FiskalException(String message) {
        super(message);
    }

    public FiskalException(Throwable cause) {
        super(cause);
    }

    public FiskalException(String message, Throwable cause) {
        super(message, cause);
    }
}
