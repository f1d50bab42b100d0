/*
 * Builds an hourly receipt report for the receipts whose oznaka_npu_string matches npu. queryData
 * groups those receipts by the local hour of their timestamp. fillLines turns each hour row into a
 * labelled line and adds it to a running total. The header and footer frame these lines with
 * column titles and the totals. The total field is only created in fillLines, so buildFooter has
 * to run after it. Amounts are stored in hundredths and shown divided by 100.
 */
package co.torrafen.fiskal.reports.fiskalreports;

import android.content.Context;
import android.database.Cursor;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Npu;
import co.torrafen.fiskal.reports.ReportDataLine;
import co.torrafen.fiskal.reports.ReportLineBase;
import co.torrafen.fiskal.reports.ReportLineCrta;
import co.torrafen.fiskal.reports.ReportLineItem;
import co.torrafen.fiskal.reports.ReportLineItem.Alignement;
import co.torrafen.fiskal.reports.ReportLineItem.Style;
import co.torrafen.fiskal.reports.ReportLineItemDecimal;

import java.util.LinkedList;
import java.util.List;

public class SatiReport extends ReportSql {

    /**
     * Running sum of counts and amounts across all hour rows; its label is empty and it is never
     * added to dataLines.
     */
    SatiReportLine total;

    public SatiReport(String title, Context context, DaoSession session, Npu npu, long fromTimestamp, long toTimestamp) {
        super(title, context, session, npu, fromTimestamp, toTimestamp);
    }

    @Override
    protected List<ReportLineBase> buildFooter(long timestamp) {
        List<ReportLineBase> lines = new LinkedList<>();
        ReportLineItem naslov = new ReportLineItem(resources.getString(R.string.report_ukupno), 10, Alignement.left, Style.bold);
        ReportLineItem kolicina = new ReportLineItemDecimal(total.count, 2, 11, Alignement.right, Style.bold);
        ReportLineItem iznos = new ReportLineItemDecimal(total.amount / 100d, 2, 11, Alignement.right, Style.bold);
        // The '=' rule is drawn only when some receipts were counted, but the totals line is
        // always added, so an empty report still ends with zero totals.
        if (total.count != 0) {
            lines.add(new ReportLineCrta('='));
        }
        lines.add(new ReportDataLine(naslov, kolicina, iznos));
        return lines;
    }

    @Override
    protected List<ReportLineBase> buildHeader(boolean isPdvRegistered) {
        List<ReportLineBase> linije = new LinkedList<>();
        // ispis header stupaca
        ReportLineItem headerOd_Do = new ReportLineItem(resources.getString(R.string.SatiReport_report_od_do), 10, Alignement.left, Style.normal);
        ReportLineItem brojRacuna = new ReportLineItem(resources.getString(R.string.SatiReport_broj_racuna), 11, Alignement.right, Style.normal);
        ReportLineItem ukupno = new ReportLineItem(resources.getString(R.string.report_iznos), 11, Alignement.right, Style.normal);
        linije.add(new ReportDataLine(headerOd_Do, brojRacuna, ukupno));
        linije.add(new ReportLineCrta('-'));
        return linije;

    }

    @Override
    Cursor queryData() {
        // fillLines reads columns by position: 0 and 1 are the earliest and latest timestamps, 2
        // is the two-digit local hour taken from the millisecond timestamp divided by 1000, 3 is
        // the receipt count and 4 is the summed amount. The "group by 3" and "order by 3" clauses
        // refer to that hour column. The left join keeps receipts with no Z row, and without a
        // date range only those receipts are selected.
        final String rawQueryGrouped = "select min(racuni.datum_vrijeme) as minVrijeme, max(racuni.datum_vrijeme) as maxVrijeme, strftime('%H', datum_vrijeme/1000, 'unixepoch', 'localtime') as _id, count(racuni._id) as kolicina, sum(UKUPAN_IZNOS) iznos from racuni left join z on (racuni.id_Z = z._id) where racuni.oznaka_npu_string =  '" + npu.getOznakaNpu() +
                "' and " + (noDateRange ? " z._id is null " : " racuni.datum_vrijeme between ? and ? ") +
                "group by 3 order by 3";
        return session.getDatabase().rawQuery(rawQueryGrouped, queryArgs);
    }

    @Override
    public void fillLines(Cursor c) {
        // Reset on each call so that refilling the report does not add to an earlier total.
        total = new SatiReportLine("", 0, 0);
        while (c.moveToNext()) {
            int sati = Integer.parseInt(c.getString(2));
            // Hour 9 becomes the label 09-10 and hour 23 becomes 23-24.
            String grupa = String.format("%02d-%02d", sati, sati + 1);
            long brojRacuna = c.getLong(3);
            long iznos = c.getLong(4);
            SatiReportLine line = new SatiReportLine(grupa, brojRacuna, iznos);
            total.amount += line.amount;
            total.count += line.count;
            dataLines.add(line);
        }
    }

    public static class SatiReportLine extends ReportDataLine {
        public long amount;
        public long count;
        public String label;

        public SatiReportLine(String label, long count, long amount) {
            this.label = label;
            this.count = count;
            this.amount = amount;
            ReportLineItem dan = new ReportLineItem(label, 10, Alignement.left, Style.normal);
            ReportLineItem brojRacuna = new ReportLineItemDecimal(count, 2, 11, Alignement.right, Style.normal);
            ReportLineItem ukupno = new ReportLineItemDecimal(amount / 100d, 2, 11, Alignement.right, Style.normal);
            items.add(dan);
            items.add(brojRacuna);
            items.add(ukupno);
        }
    }
}
