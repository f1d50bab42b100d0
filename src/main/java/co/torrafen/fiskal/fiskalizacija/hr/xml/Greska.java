/*
 * One error entry of a CIS response: code and message are both optional and stay null when
 * missing, and unknown children are skipped.
 */
package co.torrafen.fiskal.fiskalizacija.hr.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Greška iz odgovora CIS-a.
 */
@Root(strict = false)
public class Greska {

    @Element(name = "SifraGreske", required = false)
    public String sifraGreske;

    @Element(name = "PorukaGreske", required = false)
    public String porukaGreske;
}
