/*
 * Holds one article group read from XML by Simple XML and exposes it through read-only getters.
 * Every element is optional, so an absent boxed value stays null.
 */
package co.torrafen.fiskal.uvoz_izvoz.xml.model;

import org.simpleframework.xml.Element;

/**
 * Grupa artikla unutar elementa artikl.
 */
public class ElementGrupa {

    @Element(required = false)
    Long id;

    @Element(required = false)
    String sifra;

    @Element(required = false)
    String naziv;

    @Element(required = false)
    Long boja_pozadine;

    @Element(required = false)
    Long boja_teksta;

    /**
     * Unlike the boxed fields, a missing redoslijed element leaves this primitive at 0 rather than
     * null.
     */
    @Element(required = false)
    long redoslijed;

    public Long getId() {
        return id;
    }

    public String getSifra() {
        return sifra;
    }

    public String getNaziv() {
        return naziv;
    }

    public Long getBoja_pozadine() {
        return boja_pozadine;
    }

    public Long getBoja_teksta() {
        return boja_teksta;
    }

    public long getRedoslijed() {
        return redoslijed;
    }
}
