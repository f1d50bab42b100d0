/*
 * Imports article rows: each non-header row becomes an Artikli entity, which is merged into the
 * table by sifra or by id. importRows drives the loop and the merge, while buildArtikli fills the
 * entity from the cells through the header mapping and alias matching of UvozGD. Row failures are
 * collected, the loop stops once twenty of them are reached, and all of them are thrown together
 * at the end.
 */
package co.torrafen.fiskal.uvoz_izvoz.gd;

import android.database.sqlite.SQLiteConstraintException;
import android.text.TextUtils;
import android.util.Log;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.ArtikliDao;

import java.util.Iterator;
import java.util.List;

import com.google.api.services.sheets.v4.model.ValueRange;

import de.greenrobot.dao.AbstractDao;

public class UvozGDartikli<T, K> extends UvozGD<T, K> {

    @Override
    public void importRows() throws Exception {
        // Zero-based index of the current row, with the header at 0; it is incremented at the end
        // of the loop body, after the try.
        long lineNumber = 0;
        for (List<Object> r : rows.getValues()) {

            Artikli artikli = null;
            try {
                //ako nije header prebaci u artikl
                if (lineNumber != 0) {
                    artikli = buildArtikli(r);

                    // A row without an id cell is rejected; a missing sifra falls back to the id
                    // text, e.g. id 42 gives sifra "42".
                    if (artikli.getId() == null) {
                        throw new IllegalArgumentException(FiskalApplicationBase.getStringResource(R.string.errId_artikla_je_obavezan_) + artikli.getNaziv());
                    } else if (TextUtils.isEmpty(artikli.getSifra())) {
                        artikli.setSifra(artikli.getId() + "");
                    }

                    Long found = null;

                    // look up an existing row by sifra first, then by id
                    List<T> existing = this.dao.queryBuilder().where(ArtikliDao.Properties.Sifra.eq(artikli.getSifra())).orderAsc(ArtikliDao.Properties.Id).limit(1).list();

                    // The query orders by id and takes one row, so among rows sharing a sifra the
                    // lowest id is used.
                    if (!existing.isEmpty()) {
                        found = ((Artikli) existing.get(0)).getId();
                    }

                    if (found == null && artikli.getId() != null) {
                        Artikli a = (Artikli) this.dao.load((K) artikli.getId());
                        if (a != null) {
                            found = a.getId();
                        }
                    }

                    // On update the row takes the found id and is always undeleted, so a Deleted
                    // cell only affects newly inserted rows.
                    if (found != null) {
                        try {
                            artikli.setId(found);
                            artikli.setDeleted(false);
                            this.dao.update((T) artikli);

                        } catch (SQLiteConstraintException sqliteEx) {
                            // update failed on a constraint: mark the existing row deleted and insert this one as new
                            Log.i("FiskalPhone", sqliteEx.getMessage());
                            Artikli existingArtikl = (Artikli) this.dao.loadByRowId(found);
                            existingArtikl.setDeleted(true);
                            this.dao.update((T) existingArtikl);

                            // Clearing the id gives the insert a fresh key instead of colliding
                            // with the row just marked deleted; if this insert fails too, the
                            // outer catch records a row error.
                            artikli.setId(null);
                            this.dao.insert((T) artikli);
                        }
                    } else {
                        this.dao.insert((T) artikli);
                    }
                }
            } catch (Exception e) {
                // Adding one turns the zero-based index into the spreadsheet row, so the first
                // data row reports 2.
                errors.add(new GdGreska(lineNumber + 1, e.getMessage()));

                // The break skips the increment and all remaining rows; the errors collected so
                // far are still thrown below.
                if (errors.size() >= 20) {
                    break;
                }
            }

            lineNumber++;
        }

        if (!errors.isEmpty()) {
            throw new UvozGdException(errors);
        }
    }

    /**
     * Starts from defaults, so blank or missing cells leave naziv "?", price 0, and group and tax
     * group 1. Each header is tried against the properties in turn and the first match sets its
     * field; if two headers map to the same property, HashMap order decides which value stays.
     */
    Artikli buildArtikli(List<Object> r) {
        Iterator<String> iter = columnIndexes.keySet().iterator();

        Artikli artikli = new Artikli();
        artikli.setNaziv("?");
        artikli.setCijena(0L);
        artikli.setRedoslijed(0L);
        artikli.setFavoritRedoslijed(0);
        artikli.setDeleted(false);
        artikli.setIdGrupe(1L);
        artikli.setIdPorezneGrupe(1L);

        while(iter.hasNext()) {
            String columnName = iter.next();

            String cellValue = getCellValue(r, columnName);
            if (matchesColumn(columnName, ArtikliDao.Properties.Id, cellValue)) {
                artikli.setId(parseLong(cellValue));
            } else if (matchesColumn(columnName, ArtikliDao.Properties.Usluga, cellValue)) {
                // matchesColumn only passes non-empty cells, so any text, even "0", sets true,
                // while a blank cell keeps the default.
                artikli.setUsluga(cellValue != null && cellValue.length() > 0);
            } else if (matchesColumn(columnName, ArtikliDao.Properties.Naziv, cellValue)) {
                artikli.setNaziv(cellValue);
            } else if (matchesColumn(columnName, ArtikliDao.Properties.NazivZaTipku, cellValue)) {
                artikli.setNazivZaTipku(cellValue);
            } else if (matchesColumn(columnName, ArtikliDao.Properties.Cijena, cellValue)) {
                // Prices are stored in hundredths: "12,5" parses to 12.5 and is stored as 1250.
                artikli.setCijena(Math.round(parseFloat(cellValue) * 100));
            } else if (matchesColumn(columnName, ArtikliDao.Properties.PovratnaNaknada, cellValue)) {
                artikli.setPovratnaNaknada(Math.round(parseFloat(cellValue) * 100));
            } else if (matchesColumn(columnName, ArtikliDao.Properties.Jmj, cellValue)) {
                artikli.setJmj(cellValue);
            } else if (matchesColumn(columnName, ArtikliDao.Properties.Sifra, cellValue)) {
                artikli.setSifra(cellValue);
            } else if (matchesColumn(columnName, ArtikliDao.Properties.FavoritRedoslijed, cellValue)) {
                artikli.setFavoritRedoslijed((int) parseLong(cellValue));
            } else if (matchesColumn(columnName, ArtikliDao.Properties.Deleted, cellValue)) {
                artikli.setDeleted(cellValue != null && cellValue.length() > 0);
            } else if (matchesColumn(columnName, ArtikliDao.Properties.UvijekUnosKolicine, cellValue)) {
                artikli.setUvijekUnosKolicine(cellValue != null && cellValue.length() > 0);
            } else if (matchesColumn(columnName, ArtikliDao.Properties.Redoslijed, cellValue)) {
                artikli.setRedoslijed((int) parseLong(cellValue));
            } else if (matchesColumn(columnName, ArtikliDao.Properties.BojaTeksta, cellValue)) {
                // Colours are read as hexadecimal; see parseHexLong for how eight-digit values
                // wrap.
                artikli.setBojaTeksta((int)parseHexLong(cellValue));
            } else if (matchesColumn(columnName, ArtikliDao.Properties.BojaPozadine, cellValue)) {
                artikli.setBojaPozadine((int)parseHexLong(cellValue));
            } else if (matchesColumn(columnName, ArtikliDao.Properties.IdGrupe, cellValue)) {
                artikli.setIdGrupe(parseLong(cellValue));
            } else if (matchesColumn(columnName, ArtikliDao.Properties.IdPorezneGrupe, cellValue)) {
                artikli.setIdPorezneGrupe(parseLong(cellValue));
            } else if (matchesColumn(columnName, ArtikliDao.Properties.IdPrinteri, cellValue)) {
                artikli.setIdPrinteri(parseLong(cellValue));
            } else if (matchesColumn(columnName, ArtikliDao.Properties.PocetnoStanje, cellValue)) {
                artikli.setPocetnoStanje(parseFloat(cellValue));
            }
        }

        Log.v("FiskalPhone", "Artikl "+artikli.getId()+" "+artikli.getNaziv());
        return artikli;
    }

    public UvozGDartikli(AbstractDao<T, K> dao, ValueRange rows) {
        super(dao, rows);
    }
}
