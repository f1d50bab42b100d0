/*
 * Imports operator rows into the Operateri table. buildOperateri fills an entity from the cells,
 * checking the tax number through the country helper and requiring a digits-only password.
 * importRows then checks the required fields and merges the row by sifra or id, with the same
 * constraint fallback as the other importers. A validation failure thrown while building aborts
 * only that row, and all row errors are thrown together after the last row.
 */
package co.torrafen.fiskal.uvoz_izvoz.gd;

import android.database.sqlite.SQLiteConstraintException;
import android.text.TextUtils;
import android.util.Log;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Operateri;
import co.torrafen.fiskal.dao.OperateriDao;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import com.google.api.services.sheets.v4.model.ValueRange;

import de.greenrobot.dao.AbstractDao;

public class UvozGDoperateri<T, K> extends UvozGD<T, K> {

    @Override
    public void importRows() throws Exception {
        long lineNumber = 0;
        for (List<Object> r : rows.getValues()) {
            // Incrementing here makes lineNumber the spreadsheet row number in error reports.
            if (lineNumber++ == 0) {
                continue;
            }

            Operateri operateri = null;
            try {
                operateri = buildOperateri(r);

                // OIB is checked before id; buildOperateri defaults it to "", so a sheet without
                // an OIB column rejects every row.
                if (TextUtils.isEmpty(operateri.getOib())) {
                    throw new IllegalArgumentException(FiskalApplicationBase.getStringResource(R.string.errOib_operatera_je_obavezan_) + operateri.getOznaka());
                } else if (operateri.getId() == null) {
                    throw new IllegalArgumentException(FiskalApplicationBase.getStringResource(R.string.errId_operatera_je_obavezan_) + operateri.getOznaka());
                } else if (TextUtils.isEmpty(operateri.getSifra())) {
                    // A missing sifra becomes the id text, e.g. id 7 gives "7".
                    operateri.setSifra(operateri.getId() + "");
                }

                Long found = null;

                // look up an existing row by sifra first, then by id
                List<T> existing = this.dao.queryBuilder().where(OperateriDao.Properties.Sifra.eq(operateri.getSifra())).orderAsc(OperateriDao.Properties.Id).limit(1).list();
                // The query orders by id with a limit of one, so it picks the lowest id among
                // operators sharing the sifra.
                if (!existing.isEmpty()) {
                    found = ((Operateri) existing.get(0)).getId();
                }

                if (found == null && operateri.getId() != null) {
                    Operateri op = (Operateri) this.dao.load((K) operateri.getId());
                    if (op != null) {
                        found = op.getId();
                    }
                }

                if (found != null) {
                    try {
                        operateri.setId(found);
                        // An update always undeletes the row, so a Deleted cell affects inserted
                        // rows only.
                        operateri.setDeleted(false);
                        this.dao.update((T) operateri);
                    } catch (SQLiteConstraintException sqliteEx) {
                        // update failed on a constraint: mark the existing row deleted and insert this one as new
                        Log.i("FiskalPhone", sqliteEx.getMessage());
                        Operateri exOper = (Operateri) this.dao.loadByRowId(found);
                        exOper.setDeleted(true);
                        this.dao.update((T) exOper);
                        // The cleared id gives the insert a fresh key; if that insert fails, the
                        // outer catch records the row.
                        operateri.setId(null);
                        this.dao.insert((T) operateri);
                    }
                } else {
                    this.dao.insert((T) operateri);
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
     * Starts with every permission false, OIB empty and oznaka "?", and blank cells never reach
     * the setters, so they keep these defaults. Headers are iterated in HashMap order, so when
     * both the OIB and the password are invalid, either error may be the one reported.
     */
    Operateri buildOperateri(List<Object> r) {
        Iterator<String> iter = columnIndexes.keySet().iterator();
        Operateri operateri = new Operateri();
        operateri.setDeleted(false);
        operateri.setOib("");
        operateri.setOznaka("?");
        operateri.setAdmin(false);
        operateri.setMozeX(false);
        operateri.setMozeZ(false);
        operateri.setMozeUnosCijene(false);
        operateri.setMozeStorno(false);
        operateri.setDeleted(false);

        while (iter.hasNext()) {
            String columnName = iter.next();

            String cellValue = getCellValue(r, columnName);

            if (matchesColumn(columnName, OperateriDao.Properties.Id, cellValue)) {
                operateri.setId(parseLong(cellValue));

            } else if (matchesColumn(columnName, OperateriDao.Properties.Oib, cellValue)) {
                // The cell is parsed as a long first, so leading zeros are dropped before
                // formatNumber, and non-digit text throws NumberFormatException.
                String oib = FiskalApplicationBase.mCountry.formatNumber(parseLong(cellValue));
                // Only a formatted number accepted by the country rules is stored; otherwise the
                // row fails with the formatted value in its message.
                if (FiskalApplicationBase.mCountry.isValidTaxNumber(oib)) {
                    operateri.setOib(oib);
                } else {
                    throw new IllegalArgumentException(FiskalApplicationBase.getStringResource(R.string.errNeispravan_oib) + " " + oib);
                }

            } else if (matchesColumn(columnName, OperateriDao.Properties.Oznaka, cellValue)) {
                operateri.setOznaka(cellValue);

            } else if (matchesColumn(columnName, OperateriDao.Properties.Admin, cellValue)) {
                // Any non-empty text, even "0", grants the permission; only a blank cell keeps it
                // off.
                operateri.setAdmin(cellValue != null && cellValue.length() > 0);

            } else if (matchesColumn(columnName, OperateriDao.Properties.MozeX, cellValue)) {
                operateri.setMozeX(cellValue != null && cellValue.length() > 0);

            } else if (matchesColumn(columnName, OperateriDao.Properties.Sifra, cellValue)) {
                operateri.setSifra(cellValue);

            } else if (matchesColumn(columnName, OperateriDao.Properties.MozeZ, cellValue)) {
                operateri.setMozeZ(cellValue != null && cellValue.length() > 0);

            } else if (matchesColumn(columnName, OperateriDao.Properties.Deleted, cellValue)) {
                operateri.setDeleted(cellValue != null && cellValue.length() > 0);

            } else if (matchesColumn(columnName, OperateriDao.Properties.MozeStorno, cellValue)) {
                operateri.setMozeStorno(cellValue != null && cellValue.length() > 0);

            } else if (matchesColumn(columnName, OperateriDao.Properties.Lozinka, cellValue)) {
                // The pattern also accepts an empty string, but empty cells never get here, so a
                // stored password has at least one digit; letters or spaces in the cell fail the
                // whole row.
                if (Pattern.matches("[0-9]*", cellValue)) {
                    operateri.setLozinka(cellValue);
                } else {
                    throw new IllegalArgumentException(FiskalApplicationBase.getStringResource(R.string.errLozinka_se_moze_sastojati_samo_od_brojeva_0_9));
                }

            } else if (matchesColumn(columnName, OperateriDao.Properties.MozeUnosCijene, cellValue)) {
                operateri.setMozeUnosCijene(cellValue != null && cellValue.length() > 0);
            }
        }

        Log.v("FiskalPhone", "Operater " + operateri.getId() + " " + operateri.getOib() + " " + operateri.getOznaka());
        return operateri;
    }

    public UvozGDoperateri(AbstractDao<T, K> dao, ValueRange rows) {
        super(dao, rows);
    }
}
