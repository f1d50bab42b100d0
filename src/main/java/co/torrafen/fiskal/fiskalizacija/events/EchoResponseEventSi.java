package co.torrafen.fiskal.fiskalizacija.events;

/**
 * Ishod provjere dostupnosti (echo) FURS servisa.
 */
public class EchoResponseEventSi {

    private final boolean ok;
    private final Exception error;

    public EchoResponseEventSi(boolean ok) {
        this.ok = ok;
        this.error = null;
    }

    public EchoResponseEventSi(Exception error) {
        this.ok = false;
        this.error = error;
    }

    public boolean isOk() {
        return ok;
    }
}
