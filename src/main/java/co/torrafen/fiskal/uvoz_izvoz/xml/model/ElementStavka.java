/*
 * Maps one invoice line from XML, with every element optional so absent values stay null. Only the
 * nested article, quantity, price and discount have getters.
 */
package co.torrafen.fiskal.uvoz_izvoz.xml.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Stavka racuna. Kolicina je zapisana kao u bazi, cijene u centima, stope u stotinkama postotka.
 */
@Root(name = "stavka")
public class ElementStavka {

    @Element(required = false)
    String sifra;

    @Element(required = false)
    Long kolicina;

    @Element(required = false)
    Long cijena;

    @Element(required = false)
    Long povratna_naknada;

    @Element(required = false)
    Integer stopa_pdv;

    @Element(required = false)
    Integer stopa_pnp;

    @Element(required = false)
    Float popust;

    /**
     * The line may embed its own artikl element, which is parsed into an ElementArtikl; it is null
     * when absent.
     */
    @Element(required = false)
    ElementArtikl artikl;

    public ElementArtikl getArtikl() {
        return artikl;
    }

    public Long getKolicina() {
        return kolicina;
    }

    public Long getCijena() {
        return cijena;
    }

    public Float getPopust() {
        return popust;
    }
}
