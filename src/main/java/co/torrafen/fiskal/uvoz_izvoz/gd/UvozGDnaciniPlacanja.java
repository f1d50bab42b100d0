/*
 * Imports payment method rows into the NaciniPlacanja table. buildNaciniPlacanja fills an entity
 * from the cells, and importRows merges it by sifra, then by id. When an update hits a constraint,
 * importRows marks the old row deleted and inserts the new one instead. Row errors are collected
 * without a limit and thrown together after the last row.
 */
package co.torrafen.fiskal.uvoz_izvoz.gd;

import android.database.sqlite.SQLiteConstraintException;
import android.text.TextUtils;
import android.util.Log;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.NaciniPlacanja;
import co.torrafen.fiskal.dao.NaciniPlacanjaDao;
import co.torrafen.fiskal.util.Common;

import java.util.Iterator;
import java.util.List;

import com.google.api.services.sheets.v4.model.ValueRange;

import de.greenrobot.dao.AbstractDao;

public class UvozGDnaciniPlacanja<T, K> extends UvozGD<T, K> {

    @Override
    public void importRows() throws Exception {
        long lineNumber = 0;
        for (List<Object> r : rows.getValues()) {
            // Incrementing here makes lineNumber the spreadsheet row number used in error reports.
            if (lineNumber++ == 0) {
                continue;
            }

            NaciniPlacanja nprc = null;
            try {
                nprc = buildNaciniPlacanja(r);

                // The id is required, and an empty sifra becomes the id text, e.g. id 3 gives "3".
                if (nprc.getId() == null) {
                    throw new IllegalArgumentException(FiskalApplicationBase.getStringResource(R.string.errId_nacina_placanja_je_obavezan_) + nprc.getOznaka());
                } else if (TextUtils.isEmpty(nprc.getSifra())) {
                    nprc.setSifra(nprc.getId() + "");
                }

                Long found = null;

                // look up an existing row by sifra first, then by id
                List<T> existing = this.dao.queryBuilder().where(NaciniPlacanjaDao.Properties.Sifra.eq(nprc.getSifra())).orderAsc(NaciniPlacanjaDao.Properties.Id).limit(1).list();
                // The query's ordering by id with a limit of one picks the lowest id among rows
                // sharing the sifra.
                if (!existing.isEmpty()) {
                    found = ((NaciniPlacanja) existing.get(0)).getId();
                }

                if (found == null && nprc.getId() != null) {
                    NaciniPlacanja np = (NaciniPlacanja) this.dao.load((K) nprc.getId());
                    if (np != null) {
                        found = np.getId();
                    }
                }

                if (found != null) {
                    try {
                        nprc.setId(found);
                        // An update always undeletes the row, so a Deleted cell only matters for
                        // inserted rows.
                        nprc.setDeleted(false);
                        this.dao.update((T) nprc);
                    } catch (SQLiteConstraintException sqliteEx) {
                        // update failed on a constraint: mark the existing row deleted and insert this one as new
                        Log.i("FiskalPhone", sqliteEx.getMessage());
                        NaciniPlacanja existingNacin = (NaciniPlacanja) this.dao.loadByRowId(found);
                        existingNacin.setDeleted(true);
                        this.dao.update((T) existingNacin);

                        // The cleared id gives the insert a new key; an exception here is recorded
                        // as a row error by the outer catch.
                        nprc.setId(null);
                        this.dao.insert((T) nprc);
                    }
                } else {
                    this.dao.insert((T) nprc);
                }

            } catch (Exception e) {
                errors.add(new GdGreska(lineNumber, e.getMessage()));
            }
        }

        if (errors.size() > 0) {
            throw new UvozGdException(errors);
        }
    }

    /**
     * Defaults are oznaka "?", oznakaf Common.NACINP_TIP_OSTALO and not deleted, and blank cells
     * keep them; text cells are stored exactly as given.
     */
    NaciniPlacanja buildNaciniPlacanja(List<Object> r) {
        Iterator<String> iter = columnIndexes.keySet().iterator();
        NaciniPlacanja nprc = new NaciniPlacanja();
        nprc.setOznaka("?");
        nprc.setOznakaf(Common.NACINP_TIP_OSTALO);
        nprc.setDeleted(false);

        while (iter.hasNext()) {
            String columnName = iter.next();

            String cellValue = getCellValue(r, columnName);
            if (matchesColumn(columnName, NaciniPlacanjaDao.Properties.Id, cellValue)) {
                nprc.setId(parseLong(cellValue));

            } else if (matchesColumn(columnName, NaciniPlacanjaDao.Properties.PaymentProcessor, cellValue)) {
                nprc.setPaymentProcessor(cellValue);

            } else if (matchesColumn(columnName, NaciniPlacanjaDao.Properties.Oznaka, cellValue)) {
                nprc.setOznaka(cellValue);
            } else if (matchesColumn(columnName, NaciniPlacanjaDao.Properties.Oznakaf, cellValue)) {
                nprc.setOznakaf(cellValue);
            } else if (matchesColumn(columnName, NaciniPlacanjaDao.Properties.Deleted, cellValue)) {
                nprc.setDeleted(cellValue != null && cellValue.length() > 0);
            } else if (matchesColumn(columnName, NaciniPlacanjaDao.Properties.Sifra, cellValue)) {
                nprc.setSifra(cellValue);
            } else if (matchesColumn(columnName, NaciniPlacanjaDao.Properties.Moneta, cellValue)) {
                // Any non-empty text, including "0", sets moneta to true.
                nprc.setMoneta(cellValue != null && cellValue.length() > 0);
            }
        }

        Log.v("FiskalPhone", "Način plaćanja " + nprc.getId() + " " + nprc.getOznaka());
        return nprc;
    }

    public UvozGDnaciniPlacanja(AbstractDao<T, K> dao, ValueRange rows) {
        super(dao, rows);
    }
}
