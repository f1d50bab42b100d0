/*
 * Maps Envelope/Body/PoslovniProstorOdgovor onto odgovor; that element is required, so parsing
 * fails without it, while a Header or other siblings are skipped because strict is off.
 */
package co.torrafen.fiskal.fiskalizacija.hr.xml.poslovni_prostor;

import co.torrafen.fiskal.fiskalizacija.hr.xml.BaseOdgovorEnvelope;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "Envelope", strict = false)
public class PoslovniProstorOdgovorEnvelope extends BaseOdgovorEnvelope {

    @Path("Body")
    @Element(name = "PoslovniProstorOdgovor")
    private PoslovniProstorOdgovor odgovor;

    @Override
    public PoslovniProstorOdgovor getOdgovor() {
        return odgovor;
    }
}
