/*
 * Abstract base for the import and export formats. create chooses the subclass from a FileSetType
 * and the partner flavour. importData runs the subclass's readImport inside one database
 * transaction. The find-or-create helpers let importers reuse existing article, group and
 * tax-group rows, or add new ones, and reset their deleted and changed flags.
 */
package co.torrafen.fiskal.uvoz_izvoz;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.ArtikliDao;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Grupe;
import co.torrafen.fiskal.dao.GrupeDao;
import co.torrafen.fiskal.dao.PorezneGrupe;
import co.torrafen.fiskal.dao.PorezneGrupeDao;
import co.torrafen.fiskal.dao.Z;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.uvoz_izvoz.xml.SyncXmlNative;
import co.torrafen.fiskal.versions.Flavours;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import de.greenrobot.dao.AbstractDao;

import de.greenrobot.dao.query.WhereCondition;

public abstract class SyncData {

    public enum FileSetType {
        FISKALPHONE_NATIVE_XML,
        SYNESIS
    }

    abstract public String mimeType();
    abstract public String fileExtension();
    abstract public String baseFileName();
    /**
     * Combines the subclass's base name and extension, for example "export_..._1700000000000" plus
     * ".xml".
     */
    public String fileName() { return baseFileName() + fileExtension(); }

    protected DaoSession daoSession;
    public SyncData(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    /**
     * For FISKALPHONE_NATIVE_XML, the cekincek partner flavour gets SyncCekincek and every other
     * flavour gets SyncXmlNative. A null type makes the switch throw NullPointerException.
     */
    public static SyncData create(FileSetType type, DaoSession daoSession) {
        switch(type) {
            case FISKALPHONE_NATIVE_XML:
                if (FiskalApplicationBase.flavourPartner == Flavours.Partner.cekincek) {
                    return new SyncCekincek(daoSession);
                }
                return new SyncXmlNative(daoSession);
            case SYNESIS:
                return new SyncSynesis(daoSession);
        }
        throw new UnsupportedOperationException();
    }
    public abstract void exportData(Z zIzvjestaj, OutputStream os) throws IOException;
    protected abstract void readImport(InputStream is, boolean readBlagajnik) throws Exception;
    /**
     * If readImport throws, setTransactionSuccessful is skipped, endTransaction rolls back, and
     * the exception reaches the caller. The first-import preference is then left unsaved. On
     * success, clearing the session drops cached entities so later reads see the imported rows.
     */
    public void importData(InputStream is, boolean readBlagajnik) throws Exception {
        SQLiteDatabase db = daoSession.getDatabase();
        try {
            db.beginTransaction();
            readImport(is, readBlagajnik);
            FiskalApplicationBase.getPrefs().saveBoolean(R.string.key_prvi_xml_import_uspjesan, true);
            db.setTransactionSuccessful();
            daoSession.clear();
        }
        catch (Exception e) {
            throw e;
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * When several articles share a sifra, the one with the lowest Id is kept and the rest are
     * marked deleted in the database. An empty or null sifra always creates a new article. The
     * flags set at the end change only the returned object, so the caller must save it.
     */
    public Artikli findOrCreateArticle(String sifra) {
        AbstractDao aDao = daoSession.getArtikliDao();
        Artikli a = null;
        if (!TextUtils.isEmpty(sifra)) {
            List<Artikli> list = aDao.queryBuilder().where(ArtikliDao.Properties.Sifra.eq(sifra)).orderAsc(ArtikliDao.Properties.Id).list();
            if (list.size() > 0) a = list.get(0);
            // ovo je radi pocisc ostatka
            for (int i = 1; i < list.size(); i++) {
                Artikli duplicate = list.get(i);
                duplicate.setDeleted(true);
                aDao.update(duplicate);
            }
        }
        if (a == null) {
            a = new Artikli();
            a.setSifra(sifra);
            a.setNaziv("");
            aDao.insert(a);
        }
        a.setDeleted(false);
        a.setChanged(false);
        return a;
    }

    /**
     * Unlike findOrCreateArticle, this leaves duplicate groups alone and takes the first row of an
     * unordered query. The flag changes are not written here.
     */
    public Grupe findOrCreateGroup(String sifra) {
        AbstractDao gDao = daoSession.getGrupeDao();
        Grupe g = null;
        if (!TextUtils.isEmpty(sifra)) {
            List<Grupe> list = gDao.queryBuilder().where(GrupeDao.Properties.Sifra.eq(sifra)).list();
            if (list.size() > 0) g = list.get(0);
        }
        if (g == null) {
            g = new Grupe();
            g.setSifra(sifra);
            g.setNaziv("");
            gDao.insert(g);
        }
        g.setDeleted(false);
        g.setChanged(false);
        return g;
    }

    /**
     * Finds a non-deleted tax group that matches the VAT rate, the pnp rate and the zero-VAT
     * reason, or inserts one. It returns the id of the found or inserted row.
     */
    public Long findOrCreateTaxGroup(String opis, int pdv, int pnp, Integer pdv0Razlog) {
        AbstractDao ptDao = daoSession.getPorezneGrupeDao();
        Long idPorezneGrupe;
        // A null reason is matched with IS NULL, because an SQL equality test never matches NULL.
        WhereCondition razlog = (pdv0Razlog == null) ? PorezneGrupeDao.Properties.Pdv0razlog.isNull() :
                PorezneGrupeDao.Properties.Pdv0razlog.eq(pdv0Razlog);

        List<PorezneGrupe> porezneGrupe = ptDao.queryBuilder()
                .where(razlog, PorezneGrupeDao.Properties.StopaPdv.eq(pdv),
                        PorezneGrupeDao.Properties.StopaPnp.eq(pnp),
                        PorezneGrupeDao.Properties.Deleted.notEq(Boolean.TRUE)).list();

        PorezneGrupe porezna;

        if (porezneGrupe.size() == 0) {
            porezna = new PorezneGrupe();
            porezna.setStopaPdv(pdv);
            porezna.setStopaPnp(pnp);
            porezna.setPdv0razlog(pdv0Razlog);
            // Without opis and reason, pdv 25 and pnp 0 give "pdvList 25 pnpList 0". With a
            // reason, the text is the Pdv0Razlozi constant at that index.
            if (opis == null)
                if (pdv0Razlog == null) porezna.setOpis("pdvList " + pdv + " pnpList " + pnp);
                else porezna.setOpis(Common.Pdv0Razlozi.values()[pdv0Razlog].toString());
            else porezna.setOpis(opis);
            porezna.setNaziv(porezna.getOpis());
            idPorezneGrupe = ptDao.insert(porezna);
        } else {
            porezna = porezneGrupe.get(0);
            idPorezneGrupe = porezna.getId();
        }
        porezna.setDeleted(false);
        porezna.setChanged(false);
        // This writes the cleared flags for an existing group, and writes a newly inserted one a
        // second time.
        ptDao.update(porezna);

        return idPorezneGrupe;
    }
}
