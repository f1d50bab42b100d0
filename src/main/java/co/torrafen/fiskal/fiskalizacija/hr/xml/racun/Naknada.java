/*
 * One fee entry of an invoice, written as a Naknada element with NazivN and then IznosN. Both
 * values are fixed at construction and always passed to writeElement, even when null.
 */
package co.torrafen.fiskal.fiskalizacija.hr.xml.racun;

import co.torrafen.fiskal.fiskalizacija.hr.xml.BaseXml;

import java.io.IOException;

/**
 * Naknada na računu (npr. povratna naknada za ambalažu).
 */
public class Naknada extends BaseXml {
    private final String naziv;
    private final Double iznos;

    public Naknada(String naziv, Double iznos) {
        super(NAMESPACE);
        this.naziv = naziv;
        this.iznos = iznos;
    }

    @Override
    public void writeXml(StringBuilder builder) throws IOException {
        builder.append(String.format("<%s:Naknada>", NAMESPACE_PREFIX));
        writeElement(naziv, "NazivN", builder);
        writeElement(iznos, "IznosN", builder);
        builder.append(String.format("</%s:Naknada>", NAMESPACE_PREFIX));
    }
}
