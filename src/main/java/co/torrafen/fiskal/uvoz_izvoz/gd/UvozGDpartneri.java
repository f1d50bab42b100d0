/*
 * Imports partner records from spreadsheet rows into the partner table through the inherited DAO.
 * importRows skips the first row and turns each later row into a Partneri with buildPartner. It
 * then looks for an existing record, first by sifra and then by primary key, and either updates
 * that record or inserts a new one. Per-row exceptions are collected in the shared errors list
 * with the sheet row number. Once processing stops, they are thrown together as one
 * UvozGdException.
 */
package co.torrafen.fiskal.uvoz_izvoz.gd;

import android.database.sqlite.SQLiteConstraintException;
import android.text.TextUtils;
import android.util.Log;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Partneri;
import co.torrafen.fiskal.dao.PartneriDao.Properties;
import co.torrafen.fiskal.util.Common;

import java.util.Iterator;
import java.util.List;

import com.google.api.services.sheets.v4.model.ValueRange;

import de.greenrobot.dao.AbstractDao;

/**
 * Works on the DAO's generic T and K but casts loaded entities to Partneri, so it must be given
 * the partner DAO.
 */
public class UvozGDpartneri<T,K> extends UvozGD<T,K> {

    @Override
    public void importRows() throws Exception {
        // Counted before the header check, so the numbers stored in GdGreska match 1-based sheet
        // rows: the first data row is 2.
        long rowNumber = 0;
        for (List<Object> row : rows.getValues()) {
            try {
                rowNumber++;
                if (rowNumber == 1) {
                    continue; // ovo je ipak_uvijek header
                }
                Partneri partner = buildPartner(row);
                // A partner without an id is rejected even when it has a sifra; the name is
                // appended so the user can find the row.
                if (partner.getId() == null) {
                    throw new IllegalArgumentException(
                            FiskalApplicationBase.getStringResource(R.string.errId_partnera_je_obavezan_)+
                                    partner.getNaziv());
                }

                // Without a sifra the id's text is used as the sifra, e.g. id 42 gets sifra "42",
                // so the lookup below always has a value to match.
                if (TextUtils.isEmpty(partner.getSifra())) {
                    partner.setSifra(""+partner.getId());
                }

                // jel postoji partner s tom šifrom?
                List<T> existing = dao.queryBuilder().where(
                        Properties.Sifra.eq(partner.getSifra())
                ).orderAsc(Properties.Id).limit(1).list();
                // A match by sifra takes precedence: if several records share it, ordering by Id
                // with limit 1 picks the lowest id, and that record is updated even when the sheet
                // gives a different id.
                Long id = existing.isEmpty() ? null : ((Partneri)existing.get(0)).getId();

                if (id==null && partner.getId()!=null)
                {
                    // The sheet id is tried as the primary key only when no sifra matched; a null
                    // result means the row will be inserted.
                    Partneri current = (Partneri) dao.load((K) partner.getId());
                    id = current!=null ? current.getId() : null;
                }

                if (id != null) {
                    // promijeni partnera, ne ubaci novog
                    try {
                        // The imported object takes over the found id. Setting deleted to false
                        // overrides any Deleted value read from the row, so an updated partner
                        // always ends up visible again.
                        partner.setId(id);
                        partner.setDeleted(false);
                        dao.update((T) partner);
                    }
                    catch (SQLiteConstraintException sqe)
                    {
                        Log.i("FiskalPhone", sqe.getMessage());
                        // hide the existing partner with this ID
                        {
                            // The record is reloaded by row id because partner already holds the
                            // imported values; only the reloaded copy is flagged deleted, so the
                            // old data stays as it was.
                            Partneri partner1 = (Partneri) dao.loadByRowId(id);
                            partner1.setDeleted(true);
                            dao.update((T) partner1);
                        }

                        // insert the imported partner as a new one
                        partner.setId(null);
                        // Clearing the id makes the insert create a separate row instead of
                        // reusing the hidden record's key.
                        dao.insert((T)partner);
                    }
                }
                else {
                    dao.insert((T) partner);
                }
            }
            catch (Exception ert) {
                // Any exception, including validation errors thrown by buildPartner, only skips
                // this row; rows processed earlier stay written.
                errors.add(new GdGreska(rowNumber, ert.getMessage()));
                // The count covers every error so far, so the 20th failing row stops the loop and
                // later rows are never read.
                if (errors.size() >= 20) {
                    break;
                }
            }
        }

        // Thrown only after the loop, so rows that succeeded have already been inserted or updated
        // by this point.
        if (errors.size()>0) {
            throw new UvozGdException(errors);
        }
    }

    /**
     * Maps one row onto a new Partneri by walking the configured column names and letting
     * matchesColumn pick the property each belongs to; a column that matches none is ignored.
     * Defaults are set first, so fields without a column still get values.
     */
    Partneri buildPartner(List<Object> row) {
        Iterator<String> it = columnIndexes.keySet().iterator();

        Partneri partner = new Partneri();
        partner.setDeleted(false);
        partner.setOib("");
        partner.setNaziv("?");
        partner.setAdresa("");          // adresa i ostalo kao prazni stringovi
        partner.setEmail("");
        partner.setMobitel("");

        // Status defaults to the Privatni ordinal, the only status that the check after the loop
        // lets through without an OIB.
        partner.setStatus(Common.PartnerStatus.Privatni.ordinal());
        partner.setPopust(0D);
        partner.setDeleted(false);
        partner.setOdgodaPlacanja(0);

        while (it.hasNext()) {
            String col = it.next();
            String val = getCellValue(row, col);
            if (matchesColumn(col, Properties.Id, val)) {
                partner.setId(parseLong(val));
            }
            else if (matchesColumn(col, Properties.Oib, val)) {
                // An OIB is validated only when its column is present, using the current country's
                // tax number rule.
                if (!FiskalApplicationBase.mCountry.isValidTaxNumber(val)) {
                    throw new IllegalArgumentException(FiskalApplicationBase.getStringResource(R.string.errNeispravanOib)+" "+val);
                }
                partner.setOib(val);
            }
            else if (matchesColumn(col, Properties.Naziv, val)) {
                partner.setNaziv(val);
            }
            else if (matchesColumn(col, Properties.Adresa, val)) {
                partner.setAdresa(val);
            }
            else if (matchesColumn(col, Properties.Email, val)) {
                partner.setEmail(val);
            }
            else if (matchesColumn(col, Properties.Mobitel, val)) {
                partner.setMobitel(val);
            }
            else if (matchesColumn(col, Properties.Deleted, val)) {
                // Any non-empty text, including "0", marks the partner deleted.
                partner.setDeleted(val!=null && val.length()>0);
            }
            else if (matchesColumn(col, Properties.Status, val)) {
                partner.setStatus((int) parseLong(val));
            }
            else if (matchesColumn(col, Properties.Popust, val)) {
                // The discount is cast to long, so the fraction is dropped: 12.7 is stored as 12.
                partner.setPopust((long) parseFloat(val));
            }
            else if (matchesColumn(col, Properties.OdgodaPlacanja, val)) {
                partner.setOdgodaPlacanja((int) parseLong(val));
            }
            else if (matchesColumn(col, Properties.Sifra, val)) {
                partner.setSifra(val);
            }
        }

        // Checked after all columns are read because status and OIB can come in any column order;
        // a non-private status with no OIB column fails here.
        if (TextUtils.isEmpty(partner.getOib()) && partner.getStatus()!=Common.PartnerStatus.Privatni.ordinal()) {
            throw new IllegalArgumentException(FiskalApplicationBase.getStringResource(R.string.errNeispravanOib));
        }

        Log.v("FiskalPhone","Partner "+ partner.getId()+" "+partner.getNaziv()+" OIB "+partner.getOib());
        return partner;
    }


    /**
     * Only hands the DAO and the sheet values to UvozGD; nothing is imported until importRows is
     * called.
     */
    public UvozGDpartneri(AbstractDao<T, K> dao, ValueRange rows) {
        super(dao, rows);
    }
}
