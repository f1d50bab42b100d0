package co.torrafen.fiskal;

/**
 * Radnja nije dozvoljena s trenutnom licencom (npr. ispis na pisač koji licenca ne pokriva).
 */
public class LicencaException extends Exception {

    public LicencaException(String message) {
        super(message);
    }
}
