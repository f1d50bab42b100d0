/*
 * Builds and stores the next cash-register closing (Z). createNextZReport finds the receipt span
 * since the last Z that has receipt ids, by id and date, and passes it to buildZReport.
 * buildZReport runs one transaction. In it, the new Z is inserted, its id is written on receipts
 * in the date range that have no Z yet, and when stock tracking is on, each article's stock is
 * reduced for those receipts. A DaoException from the transaction is rethrown as FiskalException.
 */
package co.torrafen.fiskal.reports;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalException;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.dao.RacuniDao;
import co.torrafen.fiskal.dao.RacuniStavke;
import co.torrafen.fiskal.dao.Z;
import co.torrafen.fiskal.dao.ZDao;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import de.greenrobot.dao.DaoException;

/**
 * Obrada zakljucka blagajne
 */
public class ZakljucakBlagajne {

    private final DaoSession daoSession;

    public ZakljucakBlagajne(DaoSession session) {
        super();
        daoSession = session;
    }

    /**
     * Sprema zaključak blagajne i upisuje ga na račune iz razdoblja.
     *
     * @param odDate
     * @param doDate
     * @throws FiskalException
     */
    private Z buildZReport(final Date odDate, final Date doDate, final Long idFrom, final Long idTo) throws FiskalException {
        final Z report = new Z();

        Calendar todayc = Calendar.getInstance();

        // The Z's date is midnight of doDate's day, or of today when doDate is null. For example,
        // 14:30 gives 00:00:00.000 of the same day.
        if (doDate != null) {
            todayc.setTimeInMillis(doDate.getTime());
        } else {
            todayc.setTimeInMillis(System.currentTimeMillis());
        }

        todayc.set(Calendar.HOUR, 0);
        todayc.set(Calendar.MINUTE, 0);
        todayc.set(Calendar.SECOND, 0);
        todayc.set(Calendar.AM_PM, Calendar.AM);
        todayc.set(Calendar.MILLISECOND, 0);

        report.setZaDatum(todayc.getTime());
        // Missing bounds fall back to that midnight, so a Z with no receipts covers a single
        // instant.
        report.setOdDatum(odDate == null ? todayc.getTime() : odDate);
        report.setDoDatum(doDate == null ? todayc.getTime() : doDate);
        report.setOdRacunId(idFrom);
        report.setDoRacunId(idTo);

        try {

            // The insert comes first so that report.getId() is assigned before it is written on
            // receipts.
            daoSession.runInTx(new Runnable() {
                @Override
                public void run() {
                    daoSession.getZDao().insert(report);

                    // The range is by date and inclusive at both ends, not by receipt id.
                    List<Racuni> racuni = daoSession.getRacuniDao().queryBuilder()
                            .where(RacuniDao.Properties.DatumVrijeme.ge(report.getOdDatum()),
                                    RacuniDao.Properties.DatumVrijeme.le(report.getDoDatum())).listLazy();

                    boolean prati_zalihe = FiskalApplicationBase.getPrefs().getBoolean(R.string.key_zalihe_prati, false);

                    //.. upiši id zaključka blagajne na račune
                    for (Racuni r: racuni) {
                        //.. moguće je samo jedanput da uđemo kroz ovakav račun.
                        if (r.getZId() == 0) {
                            // A receipt already tied to an earlier Z keeps that Z's id.
                            r.setZId(report.getId());
                        }

                        // Stock is reduced only for receipts that now belong to this Z, so a
                        // receipt counted by an earlier Z is not deducted again.
                        if (prati_zalihe && r.getZId() == report.getId()) {
                            //.. skini prodane količine sa zaliha, samo za račune ovog zaključka
                            for (RacuniStavke stavka : r.getItems()) {
                                Artikli artikl = stavka.getArticle();
                                // Quantities are stored in hundredths, so a stored 150 takes 1.5
                                // units off the stock.
                                artikl.setPocetnoStanje(artikl.getPocetnoStanje() - stavka.getKolicina()/100d);
                                daoSession.getArtikliDao().update(artikl);
                            }
                        }
                    }
                    // Writes back every receipt in the range, changed or not, inside the same
                    // transaction.
                    daoSession.getRacuniDao().updateInTx(racuni);

                }
            });

        } catch (DaoException e) {
            throw new FiskalException(e);
        }

        return report;
    }

    /**
     * priprema sljedeći zaključak blagajne
     *
     * @return
     * @throws FiskalException
     */
    public Z createNextZReport() throws FiskalException {

        // Null here means no bound. buildZReport then substitutes dates, while ids stay null.
        Date doDate = null;
        Long idFrom = null;
        Long idTo = null;
        Date odDate = null;

        //.. zadnji račun
        List<Racuni> newest = daoSession.getRacuniDao().queryBuilder().orderDesc(RacuniDao.Properties.DatumVrijeme).limit(1).list();
        if (newest.size() > 0) {
            idTo = newest.get(0).getId();
            doDate = newest.get(0).getDate();
        }

        // Only a Z with both receipt ids counts, so one stored with null ids never becomes the
        // starting point.
        List<Z> lastZ = daoSession.getZDao().queryBuilder().where(ZDao.Properties.OdRacunId.isNotNull(), ZDao.Properties.DoRacunId.isNotNull())
                .orderDesc(ZDao.Properties.Id).limit(1).list();
        if (lastZ.size() > 0) {
            //.. prvi račun nakon zadnjeg zaključka blagajne
            List<Racuni> firstAfterZ = daoSession.getRacuniDao().queryBuilder().where(RacuniDao.Properties.Id.gt(lastZ.get(0).getDoRacunId())).orderAsc(RacuniDao.Properties.DatumVrijeme).limit(1).list();
            if (firstAfterZ.size() > 0) {
                idFrom = firstAfterZ.get(0).getId();
                odDate = firstAfterZ.get(0).getDate();
            } else {
                //.. nema novih računa od zadnjeg zaključka
                doDate = null;
                idTo = null;
            }
        } else {
            //.. prvi račun
            List<Racuni> oldest = daoSession.getRacuniDao().queryBuilder().orderAsc(RacuniDao.Properties.DatumVrijeme).limit(1).list();
            if (oldest.size() > 0) {
                idFrom = oldest.get(0).getId();
                odDate = oldest.get(0).getDate();
            }
        }

        return buildZReport(odDate, doDate, idFrom, idTo);
    }

}
