package co.torrafen.fiskal.db;

import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.PorezneGrupe;

/**
 * Zajednicko stavkama narudzbe (Narudzbe) i stavkama racuna (RacuniStavke).
 * Kolicina je u stotinkama, cijena u centima, popust u postotcima.
 */
public interface Stavke {

    Artikli getArticle();

    PorezneGrupe getPorezneGrupe();

    long getKolicina();

    long getUnitPrice();

    String getNote();

    Long getIdArtikli();

    double getDiscountPercent();

    /**
     * Jedinica mjere stavke. Stavka bez vlastite jedinice uzima jedinicu svog artikla.
     */
    default String getJedinica() {
        Artikli artikl = getArticle();
        return artikl != null ? artikl.getJmj() : null;
    }
}
