package co.torrafen.fiskal.fiskalizacija.events;

/**
 * Objavljuje se kad država ne traži prijavu poslovnog prostora: čarobnjak se odmah završava.
 */
public class PrijavaPoslovnogProstoraResponseEventHrBezPrijavePp extends PrijavaPoslovnogProstoraResponseEvent {

    public PrijavaPoslovnogProstoraResponseEventHrBezPrijavePp() {
        super(null);
    }
}
