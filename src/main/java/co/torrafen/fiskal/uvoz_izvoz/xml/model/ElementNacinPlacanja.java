/*
 * Maps one payment method element and upserts it into NaciniPlacanja. The lookup key comes from
 * sifra_id, or from the id as text when sifra_id is empty, and it is matched against the Sifra
 * column. The XML's own sifra element is stored as oznakaf instead. Constraint exceptions are not
 * caught here and go back to readImport.
 */
package co.torrafen.fiskal.uvoz_izvoz.xml.model;

import android.text.TextUtils;
import android.util.Log;

import co.torrafen.fiskal.dao.NaciniPlacanja;
import co.torrafen.fiskal.dao.NaciniPlacanjaDao;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class ElementNacinPlacanja {

    @Element(required = false)
    Long id;

    /**
     * oznaka and sifra are required, so a payment method lacking either fails the whole XML read.
     */
    @Element(name = "oznaka")
    String oznaka;

    @Element(name = "sifra")
    String sifra;

    @Element(name = "payment_processor", required = false)
    String paymentProcessor;

    public String getPaymentProcessor() {
        return paymentProcessor;
    }

    public String getOznaka() {
        return oznaka;
    }

    /**
     * Returns the sifra element, which updateNaciniPlacanja stores as oznakaf.
     */
    public String getOznakaf() {
        return sifra;
    }

    public Long getId() {
        return id;
    }

    @Element(required = false)
    String sifra_id;

    @Element(required = false)
    private boolean deleted;

    @Attribute(required = false)
    private boolean inserted;

    @Attribute(required = false)
    private boolean changed;

    public static void updateNaciniPlacanja(NaciniPlacanjaDao npDao, ElementNacinPlacanja nP) {
        Log.v("FiskalPhone", nP.getOznaka());
        NaciniPlacanja nacinplacanja = null;
        // sifra_id "3" gives "3", an empty sifra_id with id 5 gives "5", and with neither the key
        // stays empty, so no lookup runs.
        String idStr = TextUtils.isEmpty(nP.sifra_id) && nP.id != null ? nP.id.toString() : nP.sifra_id;
        if (!TextUtils.isEmpty(idStr)) {
            // If several rows share the key, the first one returned is updated.
            List<NaciniPlacanja> npList = npDao.queryBuilder().where(NaciniPlacanjaDao.Properties.Sifra.eq(idStr)).list();
            if (npList.size() > 0) {
                nacinplacanja = npList.get(0);
            }
        }
        if (nacinplacanja == null) {
            nacinplacanja = new NaciniPlacanja();
        }
        nacinplacanja.setDeleted(false);
        nacinplacanja.setSifra(idStr);
        // The payment processor is only overwritten when non-empty, so an import without it keeps
        // the stored one.
        if (!TextUtils.isEmpty(nP.paymentProcessor)) {
            nacinplacanja.setPaymentProcessor(nP.paymentProcessor);
        }
        nacinplacanja.setOznaka(nP.oznaka);
        nacinplacanja.setOznakaf(nP.sifra);
        nacinplacanja.setInserted(false);
        nacinplacanja.setChanged(false);
        // Only an entity found by sifra has an id here. That one goes through update; a new one goes
        // through insert.
        if (nacinplacanja.getId() == null) {
            nacinplacanja.setDeleted(false);
            npDao.insert(nacinplacanja);
        } else {
            npDao.update(nacinplacanja);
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
