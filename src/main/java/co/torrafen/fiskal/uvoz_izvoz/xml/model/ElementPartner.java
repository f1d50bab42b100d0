/*
 * Maps one partner element and upserts it into Partneri. The lookup key is sifra, or the id as
 * text when sifra is empty, matched against the Sifra column. Missing address, e-mail and mobile
 * become empty strings, and the status is derived from the privatni flag. When updating an
 * existing row fails on a constraint, the data goes into a new row and the old row is flagged
 * deleted, the same way as for operators.
 */
package co.torrafen.fiskal.uvoz_izvoz.xml.model;

import android.database.sqlite.SQLiteConstraintException;
import android.text.TextUtils;
import android.util.Log;

import co.torrafen.fiskal.dao.Partneri;
import co.torrafen.fiskal.dao.PartneriDao;
import co.torrafen.fiskal.util.Common;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class ElementPartner {

    @Element(required = false)
    String adresa;

    @Element(required = false)
    String email;

    @Element(required = false)
    Long id;

    @Element(required = false)
    String mobitel;

    /**
     * naziv is the one required element. It is also logged and used in readImport's error text.
     */
    @Element
    String naziv;

    @Element(required = false)
    String oib;

    @Element(required = false)
    float popust;

    @Element(required = false)
    boolean privatni;

    @Element(required = false)
    String sifra;

    @Element(required = false)
    int status;

    @Element(required = false)
    int odgoda_placanja;

    @Element(required = false)
    private boolean deleted;

    @Attribute(required = false)
    private boolean inserted;

    @Attribute(required = false)
    private boolean changed;

    public String getAdresa() {
        return adresa;
    }

    public String getEmail() {
        return email;
    }

    public Long getId() {
        return id;
    }

    public String getMobitel() {
        return mobitel;
    }

    public String getNaziv() {
        return naziv;
    }

    public String getOib() {
        return oib;
    }

    public float getPopust() {
        return popust;
    }

    public boolean isPrivatni() {
        return privatni;
    }

    public static void updatePartneri(PartneriDao partnDao, ElementPartner partner) {
        Log.v("FiskalPhone", partner.getNaziv());
        Partneri partn = null;
        // sifra "P9" gives "P9", and an empty sifra with id 8 gives "8". If the key ends up empty,
        // the lookup is skipped and a new partner is inserted.
        String idStr = TextUtils.isEmpty(partner.sifra) && partner.id != null ? partner.id.toString() : partner.sifra;
        if (!TextUtils.isEmpty(idStr)) {
            List<Partneri> partnList = partnDao.queryBuilder().where(PartneriDao.Properties.Sifra.eq(idStr)).list();
            if (partnList.size() > 0) {
                partn = partnList.get(0);
            }
        }
        if (partn == null) {
            partn = new Partneri();
        }
        partn.setSifra(idStr);
        partn.setDeleted(false);
        // Address, e-mail and mobile are stored as empty strings when missing, so these columns
        // never receive null from an import.
        if (partner.adresa == null) {
            partn.setAdresa("");
        } else {
            partn.setAdresa(partner.adresa);
        }
        if (partner.email == null) {
            partn.setEmail("");
        } else {
            partn.setEmail(partner.email);
        }
        if (partner.mobitel == null) {
            partn.setMobitel("");
        } else {
            partn.setMobitel(partner.mobitel);
        }
        partn.setNaziv(partner.naziv);
        // Unlike for operators, the OIB is stored as given, so a missing OIB is written as null.
        partn.setOib(partner.oib);
        // Discount, payment delay and status are primitives, so missing elements store 0. A partner
        // marked privatni is stored with the private status.
        partn.setPopust(partner.popust);
        partn.setOdgodaPlacanja(partner.odgoda_placanja);
        partn.setStatus(partner.privatni ? Common.PartnerStatus.Privatni.ordinal() : partner.status);
        partn.setInserted(false);
        partn.setChanged(false);
        // A failed insert for a new partner is not caught here and reaches readImport.
        if (partn.getId() == null) {
            partn.setDeleted(false);
            partnDao.insert(partn);
        } else {
            try {
                partnDao.update(partn);
            } catch (SQLiteConstraintException exs) {
                // partner se unosi kao novi zapis, a postojeći zapis se označava obrisanim
                long localPartnerId = partn.getId();
                // The copy gets a new id on insert. The old id is then restored so the object can
                // be detached and written back as the old row with deleted set to true.
                partn.setId(null);
                partnDao.insert(partn);
                partn.setId(localPartnerId);
                partnDao.detach(partn);
                partn.setDeleted(true);
                partnDao.update(partn);
            }
        }
    }

    public boolean isChanged() {
        return changed;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isInserted() {
        return inserted;
    }
}
