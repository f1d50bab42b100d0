/*
 * Imports tax groups from spreadsheet rows into their table through the inherited DAO. importRows
 * skips the first row and builds each object with buildPorezneGrupe. It then updates the record
 * with the same primary key or inserts a new one, matching by id only. Every failing row is
 * recorded in the shared errors list with its sheet row number, with no limit, and all errors are
 * thrown together at the end.
 */
package co.torrafen.fiskal.uvoz_izvoz.gd;

import android.util.Log;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.PorezneGrupe;
import co.torrafen.fiskal.dao.PorezneGrupeDao;
import co.torrafen.fiskal.util.Common;

import java.util.Iterator;
import java.util.List;

import com.google.api.services.sheets.v4.model.ValueRange;

import de.greenrobot.dao.AbstractDao;

public class UvozGDporezneGrupe<T,K> extends UvozGD<T,K> {

    @Override
    public void importRows() throws Exception {
        // Counted before the header check, so error numbers match sheet rows, starting at 2 for
        // the first data row.
        long rowNumber = 0;
        for (List<Object> row : rows.getValues()) {
            try {
                rowNumber++;
                if (rowNumber == 1) {
                    continue; // ovo je ipak_uvijek header
                }
                PorezneGrupe obj = buildPorezneGrupe(row);
                if (obj.getId() == null) {
                    throw new IllegalArgumentException(
                            FiskalApplicationBase.getStringResource(R.string.errId_porezne_grupe_je_obavezan_)+
                                    obj.getNaziv());
                }

                // jel postoji grupa s tim id-om?
                Long id = null;
                if (obj.getId()!=null)
                {
                    // The sheet id is the only key used to find an existing group; unlike
                    // partners, there is no lookup by another field.
                    PorezneGrupe current = (PorezneGrupe) dao.load((K) obj.getId());
                    id = current!=null ? current.getId() : null;
                }

                if (id == null) {
                    dao.insert((T) obj);
                }
                else {
                    // Clearing the deleted flag overrides any Deleted value read from the row, so
                    // an updated group always ends up not deleted; only inserted rows keep the
                    // sheet's flag.
                    obj.setId(id);
                    obj.setDeleted(false);
                    dao.update((T) obj);
                }
            }
            catch (Exception ert) {
                // Errors are not capped here, so every row is attempted before the exception is
                // thrown.
                errors.add(new GdGreska(rowNumber, ert.getMessage()));
            }
        }

        if (errors.size()>0) {
            throw new UvozGdException(errors);
        }
    }

    /**
     * Builds one group from a row, starting from defaults: both names "?", both rates 0, not
     * deleted and no zero-rate reason. Columns that matchesColumn assigns to no property are
     * ignored.
     */
    PorezneGrupe buildPorezneGrupe(List<Object> row) {
        Iterator<String> it = columnIndexes.keySet().iterator();

        PorezneGrupe obj = new PorezneGrupe();
        obj.setNaziv("?");
        obj.setNazivKratko("?");
        obj.setStopaPdv(0);
        obj.setStopaPnp(0);
        obj.setDeleted(false);
        obj.setPdv0razlog(null);

        while (it.hasNext()) {
            String col = it.next();
            String val = getCellValue(row, col);
            if (matchesColumn(col, PorezneGrupeDao.Properties.Id, val)) {
                obj.setId(parseLong(val));
            }
            else if (matchesColumn(col, PorezneGrupeDao.Properties.Naziv, val)) {
                obj.setNaziv(val);
            }
            else if (matchesColumn(col, PorezneGrupeDao.Properties.NazivKratko, val)) {
                obj.setNazivKratko(val);
            }
            else if (matchesColumn(col, PorezneGrupeDao.Properties.StopaPdv, val)) {
                // Rates are stored in hundredths and rounded to an integer: a cell of 25 becomes
                // 2500 and 13.5 becomes 1350.
                obj.setStopaPdv(Math.round(100*parseFloat(val)));
            }
            else if (matchesColumn(col, PorezneGrupeDao.Properties.StopaPnp, val)) {
                obj.setStopaPnp(Math.round(100*parseFloat(val)));
            }
            else if (matchesColumn(col, PorezneGrupeDao.Properties.Deleted, val)) {
                obj.setDeleted(val!=null && val.length()>0);
            }
            else if (matchesColumn(col, PorezneGrupeDao.Properties.Pdv0razlog, val)) {
                // A reason is kept only in the range 1 to the number of Pdv0Razlozi values, so
                // codes are 1-based; 0 or a number past the end leaves the field null.
                int razlog = (int) parseLong(val);
                if (razlog>0 && razlog<=Common.Pdv0Razlozi.values().length) {
                    obj.setPdv0razlog(razlog);
                }
            }
        }

        Log.v("FiskalPhone","Porezna grupa "+ obj.getId()+" "+ obj.getNaziv());
        return obj;
    }


    public UvozGDporezneGrupe(AbstractDao<T, K> dao, ValueRange rows) {
        super(dao, rows);
    }
}
