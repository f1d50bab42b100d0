/*
 * Adds the optional Jir to the shared header and error list; jir stays null when the response has
 * none.
 */
package co.torrafen.fiskal.fiskalizacija.hr.xml.racun;

import co.torrafen.fiskal.fiskalizacija.hr.xml.BaseOdgovor;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Odgovor na račun: JIR ili greške.
 */
@Root(name = "RacunOdgovor", strict = false)
public class RacunOdgovor extends BaseOdgovor {

    @Element(name = "Jir", required = false)
    public String jir;
}
