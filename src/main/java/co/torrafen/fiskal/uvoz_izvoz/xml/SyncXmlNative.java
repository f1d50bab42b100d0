/*
 * Imports and exports master data as XML on top of the SyncData base class. readImport parses the
 * whole stream with Simple XML's Persister into one ElementMaticni, then handles articles, payment
 * methods, operators and partners in that order. A section is processed only when the XML contains
 * it. For each section it asks DeleteStoMozes to clear the matching tables, passing deleteAll
 * through, then clears the DaoSession cache and upserts each element through that model class's
 * static update method. Constraint failures are gathered per element and raised together only
 * after all sections have run; export goes through Dao2Xml.
 */
package co.torrafen.fiskal.uvoz_izvoz.xml;

import android.database.sqlite.SQLiteConstraintException;
import android.text.TextUtils;
import android.util.Log;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.ArtikliDao;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Grupe;
import co.torrafen.fiskal.dao.NaciniPlacanjaDao;
import co.torrafen.fiskal.dao.OperateriDao;
import co.torrafen.fiskal.dao.PartneriDao;
import co.torrafen.fiskal.dao.Z;
import co.torrafen.fiskal.db.DeleteStoMozes;
import co.torrafen.fiskal.uvoz_izvoz.SyncData;
import co.torrafen.fiskal.uvoz_izvoz.gd.UvozGD;
import co.torrafen.fiskal.uvoz_izvoz.xml.model.ElementArtikl;
import co.torrafen.fiskal.uvoz_izvoz.xml.model.ElementGrupa;
import co.torrafen.fiskal.uvoz_izvoz.xml.model.ElementMaticni;
import co.torrafen.fiskal.uvoz_izvoz.xml.model.ElementNacinPlacanja;
import co.torrafen.fiskal.uvoz_izvoz.xml.model.ElementOperater;
import co.torrafen.fiskal.uvoz_izvoz.xml.model.ElementPartner;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.core.Persister;

import de.greenrobot.dao.AbstractDao;

public class SyncXmlNative extends SyncData {

    /**
     * Resolves the group by sifra, falling back to the numeric id as text when sifra is empty and
     * an id exists. For example, sifra "" with id 7 looks up "7", while sifra "G1" looks up "G1"
     * whatever the id. The row is written with update, and its id is returned so updateArtikli can
     * store it as the article's group reference.
     */
    public Long saveGrupa(ElementGrupa grupa) {
        AbstractDao grupeDao = daoSession.getGrupeDao();
        Grupe grupe = super.findOrCreateGroup(TextUtils.isEmpty(grupa.getSifra()) && grupa.getId() != null ? grupa.getId().toString() : grupa.getSifra());
        if (grupa.getBoja_pozadine() != null) {
            // The (int) cast keeps only the low 32 bits, so 4294901760 (0xFFFF0000) becomes
            // -65536. Unlike articles, a missing colour here clears the stored colour instead of
            // keeping it.
            grupe.setBojaPozadine((int)grupa.getBoja_pozadine().longValue());
        } else {
            grupe.setBojaPozadine(null);
        }
        if (grupa.getBoja_teksta() != null) {
            grupe.setBojaTeksta((int)grupa.getBoja_teksta().longValue());
        } else {
            grupe.setBojaTeksta(null);
        }
        grupe.setNaziv(grupa.getNaziv());
        grupe.setRedoslijed(grupa.getRedoslijed());
        grupeDao.update(grupe);
        return grupe.getId();
    }

    public SyncXmlNative(DaoSession daoSession) {
        super(daoSession);
    }

    @Override
    public String fileExtension() {
        return ".xml";
    }

    @Override
    public String mimeType() {
        return "text/xml";
    }

    /**
     * Unlike exportData, this leaves the stream open, so the caller must close it.
     */
    public void writeMaticni(OutputStream stream) throws IOException {
        Dao2Xml dao2Xml = new Dao2Xml(stream);
        dao2Xml.writeMaticni(daoSession);
    }

    @Override
    public void exportData(Z closing, OutputStream stream) throws IOException {
        Dao2Xml dao2Xml = new Dao2Xml(stream);
        dao2Xml.writeZ(closing, daoSession);
        // exportData closes the caller's stream itself once the Z closing is written.
        stream.close();
    }

    public String getFileBaseName() {
        return "maticni";
    }

    public String getDefaultExtension() {
        return ".xml";
    }

    @Override
    public String baseFileName() {
        // Millisecond time makes repeated exports get different names, for example "export
        // 1700000000000".
        return "export " + String.valueOf(System.currentTimeMillis());
    }

    @Override
    public void readImport(InputStream is, boolean deleteAll) throws Exception {
        Persister serializer = new Persister();
        ElementMaticni maticni = serializer.read(ElementMaticni.class, is);
        DeleteStoMozes deleteStoMozes = new DeleteStoMozes(daoSession);
        
        ArrayList<UvozGD.GdGreska> errList = new ArrayList<>();
        if (maticni.getArtikli() != null) {
            // Articles are cleared before the tax groups and groups they point to by id.
            deleteStoMozes.deleteArtikli(deleteAll);
            deleteStoMozes.deletePorezneGrupe(deleteAll);
            deleteStoMozes.deleteGrupe(deleteAll);
            // Clearing the session drops cached entities, so the lookups below read the table
            // state left by the deletions.
            daoSession.clear();
            Log.v("FiskalPhone", "učitavam iz XML (updateArtikli)");
            ArtikliDao artDao = daoSession.getArtikliDao();
            for (ElementArtikl artikl : maticni.getArtikli()) {
                try {
                    // A constraint failure on one article is recorded with its id and name, and
                    // the loop goes on with the next article.
                    ElementArtikl.updateArtikli(this, artDao, artikl);
                } catch (SQLiteConstraintException exs) {
                    errList.add(new UvozGD.GdGreska(artikl.getId(), FiskalApplicationBase.getStringResource(R.string.errNije_dozvoljena_izmjena_podatka) + "/" + artikl.getNaziv()));
                }
            }
        }
        if (maticni.getNaciniPlacanja() != null) {
            deleteStoMozes.deleteNaciniPlacanja(deleteAll);
            daoSession.clear();
            Log.v("FiskalPhone", "učitavam iz XML (updateNaciniPlacanja)");
            NaciniPlacanjaDao npDao = daoSession.getNaciniPlacanjaDao();
            for (ElementNacinPlacanja nP : maticni.getNaciniPlacanja()) {
                try {
                    ElementNacinPlacanja.updateNaciniPlacanja(npDao, nP);
                }  catch (SQLiteConstraintException exs) {
                    errList.add(new UvozGD.GdGreska(nP.getId(), FiskalApplicationBase.getStringResource(R.string.errNije_dozvoljena_izmjena_podatka) + "/" + nP.getOznaka()));
                }
            }
        }
        if (maticni.getOperateri() != null) {
            // The operators table is wiped only when deleteAll is set and at least one imported
            // operator is admin. As a result, deleteOperateri is only ever called here with true.
            boolean deleteAdmin = false;
            if (deleteAll) {
                for(ElementOperater operater : maticni.getOperateri()) {
                    if (operater.isAdmin()) {
                        deleteAdmin = true;
                        break;
                    }
                }
            }
            if (deleteAdmin) {
                deleteStoMozes.deleteOperateri(deleteAll);
                daoSession.clear();
            }
            Log.v("FiskalPhone", "učitavam iz XML (updateOperateri)");
            OperateriDao operDao = daoSession.getOperateriDao();
            for (ElementOperater operater : maticni.getOperateri()) {
                try {
                    ElementOperater.updateOperateri(operDao, operater);
                } catch (SQLiteConstraintException exs) {
                    errList.add(new UvozGD.GdGreska(operater.getId(), FiskalApplicationBase.getStringResource(R.string.errNije_dozvoljena_izmjena_podatka) + "/" + operater.getOznaka()));
                }
            }
        }
        if (maticni.getPartneri() != null) {
            deleteStoMozes.deletePartneri(deleteAll);
            daoSession.clear();
            Log.v("FiskalPhone", "učitavam iz XML (updatePartneri)");
            PartneriDao partnDao = daoSession.getPartneriDao();
            for (ElementPartner partner : maticni.getPartneri()) {
                try {
                    ElementPartner.updatePartneri(partnDao, partner);
                }  catch (SQLiteConstraintException exs) {
                    errList.add(new UvozGD.GdGreska(partner.getId(), FiskalApplicationBase.getStringResource(R.string.errNije_dozvoljena_izmjena_podatka) + "/" + partner.getNaziv()));
                }
            }
        }
        // Errors only surface after every section has been written. The cache is cleared first so
        // no entity left over from a failed write stays in the session.
        if (errList.size() > 0) {
            daoSession.clear();
            throw new UvozGD.UvozGdException(errList);
        }
    }
}
