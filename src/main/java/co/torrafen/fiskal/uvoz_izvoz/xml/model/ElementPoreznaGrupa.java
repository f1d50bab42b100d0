package co.torrafen.fiskal.uvoz_izvoz.xml.model;

import org.simpleframework.xml.Element;

/**
 * Porezna grupa artikla. Stope su u stotinkama postotka (2500 je 25%), pdv0razlog je redni broj
 * razloga iz Common.Pdv0Razlozi.
 */
public class ElementPoreznaGrupa {

    @Element(required = false)
    String naziv;

    @Element(required = false)
    int stopa_pdv;

    @Element(required = false)
    int stopa_pnp;

    @Element(required = false)
    Integer pdv0razlog;

    public String getNaziv() {
        return naziv;
    }

    public int getStopaPdv() {
        return stopa_pdv;
    }

    public int getStopaPnp() {
        return stopa_pnp;
    }

    public Integer getPdv0Razlog() {
        return pdv0razlog;
    }
}
