/*
 * Serializes database entities to XML through one serializer bound to the stream in the
 * constructor. Each public write method emits one complete document (master data, one Z report
 * with its invoices, or all invoices) and flushes without closing the stream. The private writers
 * nest. writeRacun embeds the operator, partner, payment method, tax lists and items, and each
 * item carries its article with its group and tax group. An invoice with a storno reference
 * recursively embeds the referenced invoice. Small helpers fix how text, numbers and dates appear.
 */
package co.torrafen.fiskal.uvoz_izvoz.xml;

import android.util.Xml;

import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.ArtikliDao;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Grupe;
import co.torrafen.fiskal.dao.NaciniPlacanja;
import co.torrafen.fiskal.dao.NaciniPlacanjaDao;
import co.torrafen.fiskal.dao.Operateri;
import co.torrafen.fiskal.dao.OperateriDao;
import co.torrafen.fiskal.dao.Partneri;
import co.torrafen.fiskal.dao.PartneriDao;
import co.torrafen.fiskal.dao.PorezneGrupe;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.dao.RacuniDao;
import co.torrafen.fiskal.dao.RacuniStavke;
import co.torrafen.fiskal.dao.Z;
import co.torrafen.fiskal.db.RacuniPoreziBase;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlSerializer;

/**
 * Zapisuje podatke iz baze u XML s imenima elemenata iz xml.model (ElementMaticni, ElementRacun),
 * tako da se zapisani maticni podaci mogu ponovo ucitati kroz SyncXmlNative.readImport. Tekst ide
 * u CDATA, prazna vrijednost kao prazan element, a broj koji nema vrijednost se izostavlja.
 */
public class Dao2Xml {
    private final XmlSerializer serializer;
    /**
     * SimpleDateFormat is not thread-safe, so an instance must stay on one thread. XXX writes the
     * zone offset in the form +01:00.
     */
    private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public Dao2Xml(OutputStream stream) throws IOException {
        // This only binds the stream; each public write method starts its own document.
        serializer = Xml.newSerializer();
        serializer.setOutput(stream, "UTF-8");
    }

    /**
     * Artikli (s grupom i poreznom grupom), nacini placanja, operateri i partneri koji nisu obrisani.
     */
    public void writeMaticni(DaoSession daoSession) throws IOException {
        // Sections are written in fixed order: articles, payment methods, operators, partners.
        // Within each section rows are ordered by id.
        serializer.startDocument("UTF-8", true);
        serializer.startTag(null, "maticni");

        serializer.startTag(null, "artikli");
        // Deleted.eq(false) leaves out soft-deleted rows, such as partners flagged by the partner
        // list.
        for (Artikli artikl : daoSession.getArtikliDao().queryBuilder().where(ArtikliDao.Properties.Deleted.eq(false)).orderAsc(ArtikliDao.Properties.Id).list()) {
            writeArtikl(artikl);
        }
        serializer.endTag(null, "artikli");

        serializer.startTag(null, "nacini_placanja");
        for (NaciniPlacanja np : daoSession.getNaciniPlacanjaDao().queryBuilder().where(NaciniPlacanjaDao.Properties.Deleted.eq(false)).orderAsc(NaciniPlacanjaDao.Properties.Id).list()) {
            writeNacinPlacanja(np);
        }
        serializer.endTag(null, "nacini_placanja");

        serializer.startTag(null, "operateri");
        for (Operateri operater : daoSession.getOperateriDao().queryBuilder().where(OperateriDao.Properties.Deleted.eq(false)).orderAsc(OperateriDao.Properties.Id).list()) {
            writeOperater(operater);
        }
        serializer.endTag(null, "operateri");

        serializer.startTag(null, "partneri");
        for (Partneri partner : daoSession.getPartneriDao().queryBuilder().where(PartneriDao.Properties.Deleted.eq(false)).orderAsc(PartneriDao.Properties.Id).list()) {
            writePartner(partner);
        }
        serializer.endTag(null, "partneri");

        serializer.endTag(null, "maticni");
        serializer.endDocument();
        // Flushed but not closed, so the caller still owns and closes the stream.
        serializer.flush();
    }

    /**
     * Z izvjestaj sa svim racunima koji mu pripadaju, svaki u obliku ElementRacun.
     */
    public void writeZ(Z z, DaoSession daoSession) throws IOException {
        serializer.startDocument("UTF-8", true);
        serializer.startTag(null, "z");
        // A missing id omits its element, while a missing date still yields an empty one.
        value("id", z.getId());
        date("za_datum", z.getZaDatum(), dateFormat);
        date("od_datum", z.getOdDatum(), dateTimeFormat);
        date("do_datum", z.getDoDatum(), dateTimeFormat);

        serializer.startTag(null, "racuni");
        // Only invoices linked to this Z through IdZ are included, in id order.
        for (Racuni racun : daoSession.getRacuniDao().queryBuilder().where(RacuniDao.Properties.IdZ.eq(z.getId())).orderAsc(RacuniDao.Properties.Id).list()) {
            writeRacun("racun", racun);
        }
        serializer.endTag(null, "racuni");

        serializer.endTag(null, "z");
        serializer.endDocument();
        serializer.flush();
    }

    /**
     * Svi racuni, za izvoz poreznoj upravi (FURS).
     */
    public void writeRacuni(DaoSession daoSession) throws IOException {
        serializer.startDocument("UTF-8", true);
        serializer.startTag(null, "racuni");
        // Unlike writeMaticni, there is no filter here: every invoice row is written, in id order.
        for (Racuni racun : daoSession.getRacuniDao().queryBuilder().orderAsc(RacuniDao.Properties.Id).list()) {
            writeRacun("racun", racun);
        }
        serializer.endTag(null, "racuni");
        serializer.endDocument();
        serializer.flush();
    }

    private void writeRacun(String tag, Racuni racun) throws IOException {
        serializer.startTag(null, tag);
        value("id", racun.getId());
        text("uuid", racun.getUuid());
        text("jir", racun.getJir());
        text("zki", racun.getZki());
        value("ozn_racuna", racun.getInvoiceNumber());
        text("ozn_pp", racun.getLocationCode());
        text("ozn_npu", racun.getElectronicDeviceId());
        date("datum_vrijeme", racun.getDate(), dateTimeFormat);
        date("datum_vrijeme_fiskalizacije", racun.getVrijemeFiskalizacije(), dateTimeFormat);
        // Derived from whether a storno reference exists rather than from a stored flag, so it is
        // always written as true or false.
        value("storniran", racun.getStornoRacunId() != null);
        // The referenced invoice is written in full, including its own reference, so a chain of
        // references nests one level per link.
        if (racun.getStornoRacun() != null) {
            writeRacun("stornirani_racun", racun.getStornoRacun());
        }
        // Null values for this and the following number fields omit their elements.
        value("naknadno_dostavljen", racun.getNaknadnaFiskalizacija());
        value("u_sustavu_pdv", racun.isVatRegistered());
        value("r1_r2", racun.getInvoiceType());
        value("oslobodjeno_pdv", racun.getExemptVatAmount());
        value("ne_podlijeze", racun.getNontaxableAmount());
        value("marza", racun.getSpecialTaxAmount());
        // The discount is cast to float and boxed as Float, so it is written with float precision.
        value("popust", (float) racun.getDiscountPercent());
        value("odgoda_placanja", racun.getPaymentDueDays());
        // All three tax lists are always present as elements, possibly empty.
        writePorezi("porezi_pdv", racun.getPdvList());
        writePorezi("porezi_pnp", racun.getPnpList());
        writePorezi("porezi_ostali", racun.getPoreziList());
        // Linked entities are embedded only when they resolve to a row; otherwise no element is
        // written for them.
        if (racun.getOperateri() != null) {
            writeOperater(racun.getOperateri());
        }
        if (racun.getPartner() != null) {
            writePartner(racun.getPartner());
        }
        if (racun.getPaymentMethod() != null) {
            writeNacinPlacanja(racun.getPaymentMethod());
        }
        serializer.startTag(null, "stavke");
        // Each item becomes a stavka element with its prices and rates. The embedded article
        // carries its full master data, flags included.
        for (RacuniStavke stavka : racun.getItems()) {
            serializer.startTag(null, "stavka");
            text("sifra", stavka.getSifra());
            value("kolicina", stavka.getQuantity());
            value("cijena", stavka.getUnitPrice());
            // The value of getRebate is written under the element name povratna_naknada.
            value("povratna_naknada", stavka.getRebate());
            value("stopa_pdv", stavka.getTaxPercent());
            value("stopa_pnp", stavka.getSurchargePercent());
            value("popust", (float) stavka.getDiscountPercent());
            if (stavka.getArticle() != null) {
                writeArtikl(stavka.getArticle());
            }
            serializer.endTag(null, "stavka");
        }
        serializer.endTag(null, "stavke");
        serializer.endTag(null, tag);
    }

    private void writePorezi(String tag, List<? extends RacuniPoreziBase> porezi) throws IOException {
        serializer.startTag(null, tag);
        for (RacuniPoreziBase porez : porezi) {
            serializer.startTag(null, "porez");
            value("stopa", porez.getTaxRate());
            value("osnovica", porez.getBaseAmount());
            value("iznos", porez.getTaxAmount());
            serializer.endTag(null, "porez");
        }
        serializer.endTag(null, tag);
    }

    /**
     * A null value gives an empty element. Any non-null value, even an empty string, goes into a
     * CDATA section, so a null sifra yields <sifra/> while an empty name yields an empty CDATA.
     */
    private void text(String tag, String value) throws IOException {
        serializer.startTag(null, tag);
        if (value != null) {
            serializer.cdsect(value);
        }
        serializer.endTag(null, tag);
    }

    private void value(String tag, Object value) throws IOException {
        // Null omits the element entirely, so a reader must treat absence as no value. Numbers and
        // booleans are written with String.valueOf, for example 1250 or true.
        if (value == null) return;
        serializer.startTag(null, tag);
        serializer.text(String.valueOf(value));
        serializer.endTag(null, tag);
    }

    private void date(String tag, Date date, SimpleDateFormat format) throws IOException {
        // A null date still writes an empty element, unlike value(), which omits null numbers.
        serializer.startTag(null, tag);
        if (date != null) {
            serializer.text(format.format(date));
        }
        serializer.endTag(null, tag);
    }

    /**
     * The serializer accepts attributes only right after startTag and before any child, so every
     * writer calls flags before its first child element.
     */
    private void flags(boolean inserted, boolean changed) throws IOException {
        serializer.attribute(null, "inserted", String.valueOf(inserted));
        serializer.attribute(null, "changed", String.valueOf(changed));
    }

    private void writeArtikl(Artikli artikl) throws IOException {
        serializer.startTag(null, "artikl");
        flags(artikl.getInserted(), artikl.getChanged());
        value("id", artikl.getId());
        text("sifra", artikl.getSifra());
        // A null name is written as an empty CDATA, so naziv always has content, unlike optional
        // texts such as sifra.
        text("naziv", artikl.getNaziv() == null ? "" : artikl.getNaziv());
        text("naziv_za_tipku", artikl.getNazivZaTipku());
        value("cijena", artikl.getCijena());
        value("povratna_naknada", artikl.getPovratnaNaknada());
        text("jmj", artikl.getJmj());
        value("redoslijed", artikl.getRedoslijed());
        value("favorit_redoslijed", artikl.getFavoritRedoslijed());
        value("boja_pozadine", artikl.getBojaPozadine());
        value("boja_teksta", artikl.getBojaTeksta());
        value("usluga", artikl.getUsluga());
        value("uvijek_unos_kolicine", artikl.getUvijekUnosKolicine());
        value("pocetno_stanje", artikl.getPocetnoStanje());
        value("deleted", artikl.getDeleted());
        // Both the foreign key and the loaded entity must be non-null; an id without a matching
        // row writes nothing.
        if (artikl.getIdGrupe() != null && artikl.getGrupe() != null) {
            writeGrupa(artikl.getGrupe());
        }
        if (artikl.getIdPorezneGrupe() != null && artikl.getPorezneGrupe() != null) {
            writePoreznaGrupa(artikl.getPorezneGrupe());
        }
        serializer.endTag(null, "artikl");
    }

    private void writeGrupa(Grupe grupa) throws IOException {
        serializer.startTag(null, "grupa");
        value("id", grupa.getId());
        text("sifra", grupa.getSifra());
        text("naziv", grupa.getNaziv());
        value("boja_pozadine", grupa.getBojaPozadine());
        value("boja_teksta", grupa.getBojaTeksta());
        value("redoslijed", grupa.getRedoslijed());
        serializer.endTag(null, "grupa");
    }

    private void writePoreznaGrupa(PorezneGrupe poreznaGrupa) throws IOException {
        serializer.startTag(null, "porezna_grupa");
        text("naziv", poreznaGrupa.getNaziv());
        value("stopa_pdv", poreznaGrupa.getStopaPdv());
        value("stopa_pnp", poreznaGrupa.getStopaPnp());
        value("pdv0razlog", poreznaGrupa.getPdv0razlog());
        serializer.endTag(null, "porezna_grupa");
    }

    private void writeNacinPlacanja(NaciniPlacanja np) throws IOException {
        serializer.startTag(null, "nacin_placanja");
        flags(np.getInserted(), np.getChanged());
        value("id", np.getId());
        text("sifra_id", np.getSifra());
        text("payment_processor", np.getPaymentProcessor());
        // The element names do not follow the getters: getSifra goes to sifra_id, while the sifra
        // element carries getOznakaf, with null replaced by an empty string.
        text("sifra", np.getOznakaf() == null ? "" : np.getOznakaf());
        text("oznaka", np.getOznaka() == null ? "" : np.getOznaka());
        value("deleted", np.getDeleted());
        serializer.endTag(null, "nacin_placanja");
    }

    private void writeOperater(Operateri operater) throws IOException {
        serializer.startTag(null, "operater");
        flags(operater.getInserted(), operater.getChanged());
        value("id", operater.getId());
        text("sifra", operater.getSifra());
        text("oznaka", operater.getOznaka() == null ? "" : operater.getOznaka());
        text("oib", operater.getOib());
        // The password is written exactly as stored in the operator row.
        text("lozinka", operater.getLozinka());
        value("admin", operater.getAdmin());
        value("moze_storno", operater.getMozeStorno());
        value("moze_unos_cijene", operater.getMozeUnosCijene());
        value("moze_samo_x", operater.getMozeSamoX());
        value("moze_z", operater.getMozeZ());
        value("deleted", operater.getDeleted());
        serializer.endTag(null, "operater");
    }

    private void writePartner(Partneri partner) throws IOException {
        serializer.startTag(null, "partner");
        flags(partner.getInserted(), partner.getChanged());
        value("id", partner.getId());
        text("sifra", partner.getSifra());
        text("naziv", partner.getNaziv() == null ? "" : partner.getNaziv());
        text("oib", partner.getOib());
        text("adresa", partner.getAdresa());
        text("email", partner.getEmail());
        text("mobitel", partner.getMobitel());
        value("status", partner.getStatus());
        // The discount is cast to float as for invoices, while the remaining numbers keep their
        // own types.
        value("popust", (float) partner.getPopust());
        value("odgoda_placanja", partner.getOdgodaPlacanja());
        value("deleted", partner.getDeleted());
        serializer.endTag(null, "partner");
    }
}
