/*
 * Imports group rows into the Grupe table: buildGrupa fills an entity from the cells through the
 * header mapping of UvozGD, and importRows either inserts it or updates the group it finds by
 * sifra or by id. Every failing row is recorded, and all failures are thrown together after the
 * last row.
 */
package co.torrafen.fiskal.uvoz_izvoz.gd;

import android.util.Log;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Grupe;
import co.torrafen.fiskal.dao.GrupeDao;

import java.util.Iterator;
import java.util.List;

import com.google.api.services.sheets.v4.model.ValueRange;

import de.greenrobot.dao.AbstractDao;

public class UvozGDgrupe<T, K> extends UvozGD<T, K> {

    @Override
    public void importRows() throws Exception {
        long lineNumber = 0;
        for (List<Object> r : rows.getValues()) {
            // Incrementing before the header check makes lineNumber equal the spreadsheet row
            // number inside the loop, e.g. 2 for the first data row.
            if (lineNumber++ == 0) {continue;}

            Grupe grupe = null;
            try {
                grupe = buildGrupa(r);

                if (grupe.getId() == null) {
                    throw new IllegalArgumentException(FiskalApplicationBase.getStringResource(R.string.errId_grupe_je_obavezan_) + grupe.getNaziv());
                }

                // No sifra is derived from the id here, so groups without a sifra are matched by
                // id only.
                Long found = null;

                // look up an existing row by sifra first, then by id
                if (grupe.getSifra() != null) {
                    List<T> existing = this.dao.queryBuilder().where(GrupeDao.Properties.Sifra.eq(grupe.getSifra())).list();
                    // The query has no ordering, so when several rows share a sifra, the first one
                    // returned is used.
                    found = existing.size() > 0 ? ((Grupe) existing.get(0)).getId() : null;
                }

                if (found == null && grupe.getId() != null) {
                    Grupe g = (Grupe) this.dao.load((K) grupe.getId());
                    found = g == null ? null : g.getId();
                }

                if (found == null) {
                    this.dao.insert((T) grupe);

                } else {
                    grupe.setId(found);
                    grupe.setDeleted(false);
                    // A failing insert or update has no fallback here and becomes an error for
                    // this row.
                    this.dao.update((T) grupe);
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
     * Defaults are not deleted, naziv "?" and redoslijed 0; blank cells never overwrite them.
     */
    Grupe buildGrupa(List<Object> r) {
        Iterator<String> iter = columnIndexes.keySet().iterator();

        Grupe grupe = new Grupe();
        grupe.setDeleted(false);
        grupe.setNaziv("?");
        grupe.setRedoslijed(0L);

        while(iter.hasNext()) {
            String columnName = iter.next();

            String cellValue = getCellValue(r, columnName);

            if (matchesColumn(columnName, GrupeDao.Properties.Id, cellValue)) {
                grupe.setId(parseLong(cellValue));

            } else if (matchesColumn(columnName, GrupeDao.Properties.Naziv, cellValue)) {
                grupe.setNaziv(cellValue);

            } else if (matchesColumn(columnName, GrupeDao.Properties.Deleted, cellValue)) {
                grupe.setDeleted(cellValue != null && cellValue.length() > 0);
            } else if (matchesColumn(columnName, GrupeDao.Properties.Redoslijed, cellValue)) {
                grupe.setRedoslijed((int) parseLong(cellValue));
            } else if (matchesColumn(columnName, GrupeDao.Properties.BojaTeksta, cellValue)) {
                grupe.setBojaTeksta((int) parseHexLong(cellValue));
            } else if (matchesColumn(columnName, GrupeDao.Properties.BojaPozadine, cellValue)) {
                grupe.setBojaPozadine((int) parseHexLong(cellValue));
            } else if (matchesColumn(columnName, GrupeDao.Properties.Sifra, cellValue)) {
                grupe.setSifra(cellValue);
            }
        }

        Log.v("FiskalPhone", "Grupa "+grupe.getId()+" "+grupe.getNaziv());
        return grupe;
    }

    public UvozGDgrupe(AbstractDao<T, K> dao, ValueRange rows) {
        super(dao, rows);
    }
}
