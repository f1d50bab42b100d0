/*
 * Same shape as the Croatian event, for FURS replies. prijavaPp and zatvaranje are passed in, but
 * only the response is kept, so a closing reply and a registration reply look alike to listeners.
 */
package co.torrafen.fiskal.fiskalizacija.events;

import co.torrafen.fiskal.dao.PrijavePp;
import co.torrafen.fiskal.fiskalizacija.si.json.BusinessPremiseResponse;

/**
 * Odgovor FURS-a na prijavu (ili zatvaranje) poslovnog prostora.
 */
public class PrijavaPoslovnogProstoraResponseEventSi extends PrijavaPoslovnogProstoraResponseEvent {

    private final BusinessPremiseResponse response;

    public PrijavaPoslovnogProstoraResponseEventSi(PrijavePp prijavaPp, BusinessPremiseResponse response, boolean zatvaranje) {
        super(null);
        this.response = response;
    }

    public PrijavaPoslovnogProstoraResponseEventSi(PrijavePp prijavaPp, Exception error) {
        super(error);
        this.response = null;
    }

    public BusinessPremiseResponse getResponse() {
        return response;
    }
}
