/*
 * Maps the root element of the master-data XML onto four optional lists: articles, payment
 * methods, operators and partners. Simple XML fills them from wrapper elements, and the getters
 * return them as stored.
 */
package co.torrafen.fiskal.uvoz_izvoz.xml.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Korijen XML datoteke maticnih podataka. Svaki odjeljak je neobavezan; odjeljak koji nedostaje
 * ostaje null i uvoz ga preskace.
 */
@Root(name = "maticni")
public class ElementMaticni {

    /**
     * Each list is read from a wrapper element holding repeated entries, for example artikli
     * containing artikl elements. Because required is false, an absent wrapper leaves the field
     * null, so callers must check before iterating.
     */
    @ElementList(name = "artikli", entry = "artikl", required = false)
    private List<ElementArtikl> artikli;

    @ElementList(name = "nacini_placanja", entry = "nacin_placanja", required = false)
    private List<ElementNacinPlacanja> nacini_placanja;

    @ElementList(name = "operateri", entry = "operater", required = false)
    private List<ElementOperater> operateri;

    @ElementList(name = "partneri", entry = "partner", required = false)
    private List<ElementPartner> partneri;

    public List<ElementArtikl> getArtikli() {
        return artikli;
    }

    public List<ElementNacinPlacanja> getNaciniPlacanja() {
        return nacini_placanja;
    }

    public List<ElementOperater> getOperateri() {
        return operateri;
    }

    public List<ElementPartner> getPartneri() {
        return partneri;
    }
}
