/*
 * Maps one operator element and upserts it into Operateri. The lookup key is sifra, or the id as
 * text when sifra is empty, matched against the Sifra column. Rights, password, OIB and label are
 * copied onto the found or new row. When updating an existing row fails on a constraint, the data
 * is inserted as a new row and the old row is flagged deleted. readImport reads the public admin
 * field to decide whether the operators table may be wiped.
 */
package co.torrafen.fiskal.uvoz_izvoz.xml.model;

import android.database.sqlite.SQLiteConstraintException;
import android.text.TextUtils;
import android.util.Log;

import co.torrafen.fiskal.dao.Operateri;
import co.torrafen.fiskal.dao.OperateriDao;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class ElementOperater {

    @Element(required = false)
    Long id;

    @Element(required = false)
    String lozinka;

    @Element(required = false)
    public boolean admin;

    @Element(required = false)
    boolean moze_storno;

    @Element(required = false)
    boolean moze_unos_cijene;

    @Element(required = false)
    boolean moze_samo_x;

    @Element(required = false)
    boolean moze_z;

    @Element(required = false)
    String oib;

    /**
     * oznaka is the one required element, and it is also logged and used in readImport's error
     * text.
     */
    @Element
    String oznaka;

    @Element(required = false)
    String sifra;

    @Element(required = false)
    private boolean deleted;

    @Attribute(required = false)
    private boolean inserted;

    @Attribute(required = false)
    private boolean changed;

    public static void updateOperateri(OperateriDao operDao, ElementOperater operater) {
        Log.v("FiskalPhone", operater.getOznaka());
        Operateri oper = null;
        // sifra "OP1" gives "OP1", and an empty sifra with id 4 gives "4". When the key is empty,
        // no lookup is made and a new row is created.
        String idStr = TextUtils.isEmpty(operater.getSifra()) && operater.getId() != null ? operater.getId().toString() : operater.getSifra();
        if (!TextUtils.isEmpty(idStr)) {
            List<Operateri> operList = operDao.queryBuilder().where(OperateriDao.Properties.Sifra.eq(idStr)).list();
            if (operList.size() > 0) {
                oper = operList.get(0);
            }
        }
        if (oper == null) {
            oper = new Operateri();
        }
        oper.setDeleted(false);
        oper.setSifra(idStr);
        oper.setLozinka(operater.getLozinka());
        oper.setAdmin(operater.isAdmin());
        oper.setMozeStorno(operater.isMoze_storno());
        oper.setMozeUnosCijene(operater.isMoze_unos_cijene());
        oper.setMozeSamoX(operater.isMoze_samo_x());
        oper.setMozeZ(operater.isMoze_z());
        // A missing OIB is stored as an empty string, never null.
        oper.setOib(operater.getOib() == null ? "" : operater.getOib());
        oper.setOznaka(operater.getOznaka());
        oper.setInserted(false);
        oper.setChanged(false);
        // A failed insert for a new operator is not caught here and reaches readImport.
        if (oper.getId() == null) {
            oper.setDeleted(false);
            operDao.insert(oper);
        } else {
            try {
                operDao.update(oper);
            } catch (SQLiteConstraintException exs) {
                // operater se unosi kao novi zapis, a postojeći zapis se označava obrisanim
                long localOperId = oper.getId();
                // The copy is inserted first with a null id, so it gets a new id. The old id is
                // then put back so the same object can be detached and written again as the old
                // row, now flagged deleted.
                oper.setId(null);
                operDao.insert(oper);
                oper.setId(localOperId);
                operDao.detach(oper);
                oper.setDeleted(true);
                operDao.update(oper);
            }
        }
    }

    public boolean isChanged() {
        return changed;
    }

    public Long getId() {
        return id;
    }

    public String getLozinka() {
        return lozinka;
    }

    public String getOib() {
        return oib;
    }

    public String getOznaka() {
        return oznaka;
    }

    public String getSifra() {
        return sifra;
    }

    public boolean isAdmin() {
        return admin;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isInserted() {
        return inserted;
    }

    public boolean isMoze_samo_x() {
        return moze_samo_x;
    }

    public boolean isMoze_storno() {
        return moze_storno;
    }

    public boolean isMoze_unos_cijene() {
        return moze_unos_cijene;
    }

    public boolean isMoze_z() {
        return moze_z;
    }
}
