/*
 * Carries the CIS reply to a premises registration, or the exception that stopped it. Success and
 * error come from the base event.
 */
package co.torrafen.fiskal.fiskalizacija.events;

import co.torrafen.fiskal.dao.PrijavePp;
import co.torrafen.fiskal.fiskalizacija.hr.xml.poslovni_prostor.PoslovniProstorOdgovor;

/**
 * Odgovor CIS-a na prijavu poslovnog prostora.
 */
public class PrijavaPoslovnogProstoraResponseEventHr extends PrijavaPoslovnogProstoraResponseEvent {

    private final PoslovniProstorOdgovor response;

    public PrijavaPoslovnogProstoraResponseEventHr(PrijavePp prijavaPp, PoslovniProstorOdgovor response) {
        // Any returned reply makes isSuccess true. The reply's content is not inspected, and
        // prijavaPp is not kept.
        super(null);
        this.response = response;
    }

    public PrijavaPoslovnogProstoraResponseEventHr(PrijavePp prijavaPp, Exception error) {
        super(error);
        this.response = null;
    }

    public PoslovniProstorOdgovor getResponse() {
        return response;
    }
}
