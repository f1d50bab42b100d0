/*
 * Builds the invoice body as a Racun element in fixed order: identity and date, the BrRac triple,
 * tax groups, optional amounts, fees, total, payment and operator data, protective code and the
 * late-delivery flag. The three tax lists and the fee list are final and filled by the caller.
 * writeList wraps a non-empty list in a group tag and omits it when empty.
 */
package co.torrafen.fiskal.fiskalizacija.hr.xml.racun;

import co.torrafen.fiskal.fiskalizacija.hr.xml.BaseXml;
import co.torrafen.fiskal.fiskalizacija.hr.xml.BaseZahtjev;
import co.torrafen.fiskal.fiskalizacija.hr.xml.Zaglavlje;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDateTime;

/**
 * Zahtjev za fiskalizaciju računa. Neobavezni iznosi koji su null i prazni popisi se ne pišu.
 */
public class RacunZahtjev extends BaseZahtjev {
    public String oib;
    public boolean uSustPdv;
    public LocalDateTime datVrijeme;
    public String oznSlijed;
    public String brOznRac;
    public String oznPosPr;
    public String oznNapUr;
    public final List<Porez> pdv = new ArrayList<Porez>();
    public final List<Porez> pnp = new ArrayList<Porez>();
    public final List<Porez> ostaliPor = new ArrayList<Porez>();
    public Double iznosOslobPdv;
    public Double iznosMarza;
    public Double iznosNePodlOpor;
    public final List<Naknada> naknade = new ArrayList<Naknada>();
    public Double iznosUkupno;
    public String nacinPlac;
    public String oibOper;
    public String zastKod;
    public boolean nakDost;

    public RacunZahtjev(final Zaglavlje zaglavlje) {
        super(zaglavlje);
    }

    @Override
    protected void writeContent(StringBuilder sb) throws IOException {
        sb.append(String.format("<%s:Racun>", NAMESPACE_PREFIX));
        writeElement(oib, "Oib", sb);
        // Both boolean flags are primitives, so they are always written, false included.
        writeElement(uSustPdv, "USustPdv", sb);
        writeElement(datVrijeme, "DatVrijeme", sb);
        writeElement(oznSlijed, "OznSlijed", sb);
        // BrOznRac, OznPosPr and OznNapUr are grouped under BrRac and written whatever their
        // values.
        sb.append(String.format("<%s:BrRac>", NAMESPACE_PREFIX));
        writeElement(brOznRac, "BrOznRac", sb);
        writeElement(oznPosPr, "OznPosPr", sb);
        writeElement(oznNapUr, "OznNapUr", sb);
        sb.append(String.format("</%s:BrRac>", NAMESPACE_PREFIX));
        writeList(pdv, "Pdv", sb);
        writeList(pnp, "Pnp", sb);
        writeList(ostaliPor, "OstaliPor", sb);
        // The three optional amounts are omitted when null, while iznosUkupno below is always
        // passed on, even if null.
        if (iznosOslobPdv != null) {
            writeElement(iznosOslobPdv, "IznosOslobPdv", sb);
        }
        if (iznosMarza != null) {
            writeElement(iznosMarza, "IznosMarza", sb);
        }
        if (iznosNePodlOpor != null) {
            writeElement(iznosNePodlOpor, "IznosNePodlOpor", sb);
        }
        writeList(naknade, "Naknade", sb);
        writeElement(iznosUkupno, "IznosUkupno", sb);
        writeElement(nacinPlac, "NacinPlac", sb);
        writeElement(oibOper, "OibOper", sb);
        writeElement(zastKod, "ZastKod", sb);
        writeElement(nakDost, "NakDost", sb);
        sb.append(String.format("</%s:Racun>", NAMESPACE_PREFIX));
    }

    /**
     * Each item writes its own element inside the group, so two VAT entries give a Pdv element
     * holding two Porez elements; an empty list writes nothing, not an empty group.
     */
    private void writeList(List<? extends BaseXml> items, String tagName, StringBuilder sb) throws IOException {
        if (items.isEmpty()) {
            return;
        }
        sb.append(String.format("<%s:%s>", NAMESPACE_PREFIX, tagName));
        for (BaseXml item : items) {
            writeElement(item, sb);
        }
        sb.append(String.format("</%s:%s>", NAMESPACE_PREFIX, tagName));
    }
}
