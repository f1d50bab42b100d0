/*
 * Builds the body of a business premise registration as a PoslovniProstor element from public
 * fields the caller fills in, and writeContent writes them in fixed order. The address block holds
 * either a single OstaliTipoviPP or a full Adresa, never both. KucniBrojDodatak and
 * OznakaZatvaranja appear only when non-empty.
 */
package co.torrafen.fiskal.fiskalizacija.hr.xml.poslovni_prostor;

import android.text.TextUtils;

import co.torrafen.fiskal.fiskalizacija.hr.xml.BaseZahtjev;
import co.torrafen.fiskal.fiskalizacija.hr.xml.Zaglavlje;

import java.io.IOException;

import org.joda.time.LocalDate;

/**
 * Zahtjev za prijavu poslovnog prostora. Adresa se piše samo kad nije zadan ostali tip prostora.
 */
public class PoslovniProstorZahtjev extends BaseZahtjev {
    public String oib;
    public String oznPoslProstora;
    public String ulica;
    public String kucniBroj;
    public String kucniBrojDodatak;
    public String brojPoste;
    public String naselje;
    public String opcina;
    public String ostaliTipoviPP;
    public String radnoVrijeme;
    public LocalDate datumPocetkaPrimjene;
    public String oznakaZatvaranja;
    public String specNamj;

    public PoslovniProstorZahtjev(final Zaglavlje zaglavlje) {
        super(zaglavlje);
    }

    @Override
    protected void writeContent(StringBuilder sb) throws IOException {
        sb.append(String.format("<%s:PoslovniProstor>", NAMESPACE_PREFIX));
        writeElement(oib, "Oib", sb);
        writeElement(oznPoslProstora, "OznPoslProstora", sb);
        sb.append(String.format("<%s:AdresniPodatak>", NAMESPACE_PREFIX));
        // TextUtils.isEmpty is true for both null and empty text, so either one falls through to
        // the street address; for example, an empty ostaliTipoviPP writes Adresa with Ulica,
        // KucniBroj, BrojPoste, Naselje and Opcina.
        if (!TextUtils.isEmpty(ostaliTipoviPP)) {
            writeElement(ostaliTipoviPP, "OstaliTipoviPP", sb);
        } else {
            sb.append(String.format("<%s:Adresa>", NAMESPACE_PREFIX));
            writeElement(ulica, "Ulica", sb);
            writeElement(kucniBroj, "KucniBroj", sb);
            if (!TextUtils.isEmpty(kucniBrojDodatak)) {
                writeElement(kucniBrojDodatak, "KucniBrojDodatak", sb);
            }
            writeElement(brojPoste, "BrojPoste", sb);
            writeElement(naselje, "Naselje", sb);
            writeElement(opcina, "Opcina", sb);
            sb.append(String.format("</%s:Adresa>", NAMESPACE_PREFIX));
        }
        sb.append(String.format("</%s:AdresniPodatak>", NAMESPACE_PREFIX));
        writeElement(radnoVrijeme, "RadnoVrijeme", sb);
        writeElement(datumPocetkaPrimjene, "DatumPocetkaPrimjene", sb);
        // Written only when non-empty, like KucniBrojDodatak above; every other field is passed to
        // writeElement whatever its value.
        if (!TextUtils.isEmpty(oznakaZatvaranja)) {
            writeElement(oznakaZatvaranja, "OznakaZatvaranja", sb);
        }
        writeElement(specNamj, "SpecNamj", sb);
        sb.append(String.format("</%s:PoslovniProstor>", NAMESPACE_PREFIX));
    }
}
