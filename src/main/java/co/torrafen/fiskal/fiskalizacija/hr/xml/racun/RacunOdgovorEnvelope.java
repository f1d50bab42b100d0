/*
 * Does the same mapping for invoices: RacunOdgovor under Body is required and becomes the result
 * of getOdgovor, and other content is skipped.
 */
package co.torrafen.fiskal.fiskalizacija.hr.xml.racun;

import co.torrafen.fiskal.fiskalizacija.hr.xml.BaseOdgovorEnvelope;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "Envelope", strict = false)
public class RacunOdgovorEnvelope extends BaseOdgovorEnvelope {

    @Path("Body")
    @Element(name = "RacunOdgovor")
    private RacunOdgovor odgovor;

    @Override
    public RacunOdgovor getOdgovor() {
        return odgovor;
    }
}
