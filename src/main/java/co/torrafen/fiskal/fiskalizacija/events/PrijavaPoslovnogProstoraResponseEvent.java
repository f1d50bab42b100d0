package co.torrafen.fiskal.fiskalizacija.events;

/**
 * Ishod prijave poslovnog prostora, objavljen na EventBus. Bez greške prijava je uspjela.
 */
public class PrijavaPoslovnogProstoraResponseEvent {

    private final Exception error;

    public PrijavaPoslovnogProstoraResponseEvent(Exception error) {
        this.error = error;
    }

    public boolean isSuccess() {
        return error == null;
    }

    public Exception getError() {
        return error;
    }
}
