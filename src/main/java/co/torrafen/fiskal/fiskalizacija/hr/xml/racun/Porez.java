/*
 * One tax line written as a Porez element: an optional Naziv, then Stopa, Osnovica and Iznos in
 * that order, with all values fixed at construction.
 */
package co.torrafen.fiskal.fiskalizacija.hr.xml.racun;

import co.torrafen.fiskal.fiskalizacija.hr.xml.BaseXml;

import java.io.IOException;

/**
 * Stavka poreza (Pdv, Pnp, OstaliPor). Naziv se piše samo za ostale poreze.
 */
public class Porez extends BaseXml {
    private final String naziv;
    private final Double stopa;
    private final Double osnovica;
    private final Double iznos;

    public Porez(String naziv, Double stopa, Double osnovica, Double iznos) {
        super(NAMESPACE);
        this.naziv = naziv;
        this.stopa = stopa;
        this.osnovica = osnovica;
        this.iznos = iznos;
    }

    @Override
    public void writeXml(StringBuilder builder) throws IOException {
        builder.append(String.format("<%s:Porez>", NAMESPACE_PREFIX));
        // Only a null naziv drops the element; an empty string still produces an empty Naziv, so
        // pass null for entries that carry no name.
        if (naziv != null) {
            writeElement(naziv, "Naziv", builder);
        }
        writeElement(stopa, "Stopa", builder);
        writeElement(osnovica, "Osnovica", builder);
        writeElement(iznos, "Iznos", builder);
        builder.append(String.format("</%s:Porez>", NAMESPACE_PREFIX));
    }
}
