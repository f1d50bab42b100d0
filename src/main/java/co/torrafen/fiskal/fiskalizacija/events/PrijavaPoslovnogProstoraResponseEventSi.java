package co.torrafen.fiskal.fiskalizacija.events;

import co.torrafen.fiskal.dao.PrijavePp;
import co.torrafen.fiskal.fiskalizacija.si.json.BusinessPremiseResponse;

/**
 * Odgovor FURS-a na prijavu (ili zatvaranje) poslovnog prostora.
 */
public class PrijavaPoslovnogProstoraResponseEventSi extends PrijavaPoslovnogProstoraResponseEvent {

    private final PrijavePp prijavaPp;
    private final BusinessPremiseResponse response;
    private final boolean zatvaranje;

    public PrijavaPoslovnogProstoraResponseEventSi(PrijavePp prijavaPp, BusinessPremiseResponse response, boolean zatvaranje) {
        super(null);
        this.prijavaPp = prijavaPp;
        this.response = response;
        this.zatvaranje = zatvaranje;
    }

    public PrijavaPoslovnogProstoraResponseEventSi(PrijavePp prijavaPp, Exception error) {
        super(error);
        this.prijavaPp = prijavaPp;
        this.response = null;
        this.zatvaranje = false;
    }

    public BusinessPremiseResponse getResponse() {
        return response;
    }
}
