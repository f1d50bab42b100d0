/*
 * Carries only whether a FURS echo check succeeded. The exception constructor records failure and
 * keeps no error details.
 */
package co.torrafen.fiskal.fiskalizacija.events;

/**
 * Ishod provjere dostupnosti (echo) FURS servisa.
 */
public class EchoResponseEventSi {

    private final boolean ok;

    public EchoResponseEventSi(boolean ok) {
        this.ok = ok;
    }

    public EchoResponseEventSi(Exception error) {
        this.ok = false;
    }

    public boolean isOk() {
        return ok;
    }
}
