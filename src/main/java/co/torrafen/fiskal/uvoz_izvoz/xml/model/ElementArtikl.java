/*
 * Maps one article element of the import XML and copies it onto a stored Artikli row through
 * updateArtikli. The row is found or created by SyncXmlNative.findOrCreateArticle using sifra, or
 * the id as text when sifra is empty. The nested group goes through saveGrupa and the tax group
 * through findOrCreateTaxGroup, and their ids are set on the article before it is written.
 * Optional primitives missing from the XML keep Java defaults (0 or false), and those defaults are
 * written to the row.
 */
package co.torrafen.fiskal.uvoz_izvoz.xml.model;

import android.database.sqlite.SQLiteConstraintException;
import android.text.TextUtils;
import android.util.Log;

import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.ArtikliDao;
import co.torrafen.fiskal.uvoz_izvoz.xml.SyncXmlNative;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class ElementArtikl {

    @Element(required = false)
    Long boja_pozadine;

    @Element(required = false)
    Long boja_teksta;

    /**
     * cijena and naziv are the only elements without required=false, so Simple XML rejects an
     * article that lacks either of them.
     */
    @Element
    long cijena;

    @Element(required = false)
    int favorit_redoslijed;

    @Element(required = false)
    ElementGrupa grupa;

    @Element(required = false)
    String jmj;

    @Element(required = false)
    Long id;

    @Element
    String naziv;

    @Element(required = false)
    String naziv_za_tipku;

    @Element(required = false)
    Double pocetno_stanje;

    @Element(required = false)
    ElementPoreznaGrupa porezna_grupa;

    @Element(required = false)
    long redoslijed;

    @Element(required = false)
    String sifra;

    @Element(required = false)
    boolean uvijek_unos_kolicine;

    @Element(required = false)
    boolean usluga;

    @Element(required = false)
    private long povratna_naknada;

    @Element(required = false)
    private boolean deleted;

    /**
     * inserted and changed are read from XML attributes of the article element, not from child
     * elements.
     */
    @Attribute(required = false)
    private boolean inserted;

    @Attribute(required = false)
    private boolean changed;

    public static void updateArtikli(SyncXmlNative sxn, ArtikliDao artDao, ElementArtikl artikl) {
        Log.v("FiskalPhone", artikl.getNaziv());
        // Lookup key: sifra "A1" gives "A1", an empty sifra with id 12 gives "12", and an empty
        // sifra with no id passes sifra itself through unchanged.
        Artikli artikli = sxn.findOrCreateArticle(TextUtils.isEmpty(artikl.getSifra()) && artikl.getId() != null ? artikl.getId().toString() : artikl.getSifra());
        // The colours are overwritten only when present, so a missing colour keeps the one already
        // stored. The (int) cast keeps the low 32 bits.
        if (artikl.getBoja_pozadine() != null) {
            artikli.setBojaPozadine((int) artikl.getBoja_pozadine().longValue());
        }
        if (artikl.getBoja_teksta() != null) {
            artikli.setBojaTeksta((int)artikl.getBoja_teksta().longValue());
        }
        artikli.setCijena(artikl.getCijena());
        artikli.setFavoritRedoslijed(artikl.getFavorit_redoslijed());
        artikli.setJmj(artikl.getJmj());
        artikli.setNaziv(artikl.getNaziv());
        artikli.setNazivZaTipku(artikl.getNaziv_za_tipku());
        artikli.setRedoslijed(artikl.getRedoslijed());
        artikli.setUvijekUnosKolicine(artikl.isUvijek_unos_kolicine());
        artikli.setPovratnaNaknada(artikl.getPovratna_naknada());
        artikli.setUsluga(artikl.isUsluga());
        // saveGrupa writes the group first, so its id exists before the article stores it. Without
        // a group element, the stored group id is left as it is.
        if (artikl.getGrupa() != null) {
            artikli.setIdGrupe(sxn.saveGrupa(artikl.getGrupa()));
        }
        if (artikl.getPorezna_grupa() != null) {
            artikli.setIdPorezneGrupe(sxn.findOrCreateTaxGroup(artikl.getPorezna_grupa().getNaziv(),
                    artikl.getPorezna_grupa().getStopaPdv(),
                    artikl.getPorezna_grupa().getStopaPnp(),
                    artikl.getPorezna_grupa().getPdv0Razlog()));
        }
        // A missing starting stock is stored as 0.0, never null, and replaces any stored value.
        if (artikl.getPocetno_stanje() != null) {
            artikli.setPocetnoStanje(artikl.getPocetno_stanje());
        } else {
            artikli.setPocetnoStanje(0.0);
        }
        // On a constraint failure, the stored row is flagged deleted and written, then passed to
        // detach. After that the entity, with deleted false and no id, goes through insert. A second
        // constraint failure propagates to readImport, which records it for this article.
        try {
            artDao.update(artikli);
        } catch (SQLiteConstraintException exs) {
            // The first failure is reported to Crashlytics and logged before the fallback runs.
            FirebaseCrashlytics.getInstance().recordException(exs);
            Log.i("FiskalPhone", exs.getMessage());
            artikli.setDeleted(true);
            artDao.update(artikli);
            artDao.detach(artikli);
            artikli.setDeleted(false);
            artikli.setId(null);
            artDao.insert(artikli);
        }
    }

    public boolean isChanged() {
        return changed;
    }

    public Long getBoja_pozadine() {
        return boja_pozadine;
    }

    public Long getBoja_teksta() {
        return boja_teksta;
    }

    public long getCijena() {
        return cijena;
    }

    public int getFavorit_redoslijed() {
        return favorit_redoslijed;
    }

    public ElementGrupa getGrupa() {
        return grupa;
    }

    public Long getId() {
        return id;
    }

    public String getJmj() {
        return jmj;
    }

    public String getNaziv() {
        return naziv;
    }

    public String getNaziv_za_tipku() {
        return naziv_za_tipku;
    }

    public Double getPocetno_stanje() {
        return pocetno_stanje;
    }

    public ElementPoreznaGrupa getPorezna_grupa() {
        return porezna_grupa;
    }

    public long getPovratna_naknada() {
        return povratna_naknada;
    }

    public long getRedoslijed() {
        return redoslijed;
    }

    public String getSifra() {
        return sifra;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isInserted() {
        return inserted;
    }

    public boolean isUsluga() {
        return usluga;
    }

    public boolean isUvijek_unos_kolicine() {
        return uvijek_unos_kolicine;
    }
}
