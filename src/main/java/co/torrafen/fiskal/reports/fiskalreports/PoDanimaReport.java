/*
 * Prints one summary per local calendar day for one npu: the total amount plus PDV and PNP base
 * and tax. queryData groups receipts by day. fillLines turns each cursor row into a
 * PodanimaReportLine, which appends two printed rows to dataLines, and adds the row's amounts into
 * the ukupna accumulator. buildFooter then prints those accumulated totals, so fillLines must run
 * before buildFooter because ukupna is null until then. The country's usesTaxRateTable() decides
 * whether a PNP column appears in the header, rows and footer.
 */
package co.torrafen.fiskal.reports.fiskalreports;

import android.content.Context;
import android.database.Cursor;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Npu;
import co.torrafen.fiskal.reports.ReportDataLine;
import co.torrafen.fiskal.reports.ReportLineBase;
import co.torrafen.fiskal.reports.ReportLineCrta;
import co.torrafen.fiskal.reports.ReportLineItem;
import co.torrafen.fiskal.reports.ReportLineItemDecimal;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class PoDanimaReport extends ReportSql {

    /**
     * Holds one day's amounts as longs, each shown divided by 100 with two decimals. When given a
     * list, it writes that day as two printed rows: date and total first, then base, PDV and,
     * where applicable, PNP.
     */
    public static class PodanimaReportLine
            extends ReportDataLine {
        public long date, total, pdvTax, pnpTax, pdvBase, pnpBase;

        public PodanimaReportLine(List<ReportDataLine> reportLines, long day, long total,
                                  long pdvTax, long pnpTax,
                                  long pdvBase, long pnpBase, ReportLineItem... lineItems) {
            super(lineItems);
            date = day;
            this.total = total;
            this.pdvTax = pdvTax;
            this.pnpTax = pnpTax;
            this.pdvBase = pdvBase;
            this.pnpBase = pnpBase;
            // Column widths match buildHeader: 9 and 23 in the first row, and 12, 11 and 9 in the
            // second, so values line up under their headings.
            ReportLineItem datum = new ReportLineItem(
                    FiskalApplicationBase.mCountry.getShortDateFormat().format(new Date(day)), 9, ReportLineItem.Alignement.left, ReportLineItem.Style.normal);
            ReportLineItemDecimal iznos = new ReportLineItemDecimal(total / 100.0, 2, 23,
                    ReportLineItem.Alignement.right, ReportLineItem.Style.normal);
            ReportLineItemDecimal osnovica = new ReportLineItemDecimal(pdvBase / 100.0, 2, 12,
                    ReportLineItem.Alignement.right, ReportLineItem.Style.normal);
            ReportLineItemDecimal iznosPdv = new ReportLineItemDecimal(pdvTax / 100.0, 2, 11,
                    ReportLineItem.Alignement.right, ReportLineItem.Style.normal);
            ReportLineItemDecimal iznosPnp = new ReportLineItemDecimal(pnpTax / 100.0, 2, 9,
                    ReportLineItem.Alignement.right, ReportLineItem.Style.normal);
            // A null list is used for the totals line, which is not printed as a data row
            if (reportLines != null) {
                // Only these plain rows are added, not the PodanimaReportLine itself, so the
                // object can also act as a value holder for the totals.
                reportLines.add(new ReportDataLine(datum, iznos));
                if (FiskalApplicationBase.mCountry.usesTaxRateTable()) {
                    reportLines.add(new ReportDataLine(osnovica, iznosPdv, iznosPnp));
                } else
                    reportLines.add(new ReportDataLine(osnovica, iznosPdv));

            }


        }

    }

    /**
     * Running totals of all days, replaced with a fresh zero line on each fillLines call and read
     * by buildFooter.
     */
    private PodanimaReportLine ukupna;

    public PoDanimaReport(String reportTitle, Context appContext, DaoSession oSession,
                        Npu npu, long dateFrom, long dateTo) {
        super(reportTitle, appContext, oSession, npu, dateFrom, dateTo);
    }

    /**
     * Prints the accumulated totals in bold after an '=' rule. Unlike the two-row daily entries,
     * every amount goes into a single row, using the same widths as the columns above.
     */
    @Override
    public List<ReportLineBase> buildFooter(long timestamp) {
        List<ReportLineBase> result = new LinkedList<ReportLineBase>();
        ReportLineItem ukupno = new ReportLineItem(resources.getString(R.string.report_ukupno), 9,
                                                     ReportLineItem.Alignement.left, ReportLineItem.Style.bold);

        ReportLineItemDecimal iznos = new ReportLineItemDecimal(ukupna.total / 100.0,
                2, 23,
                ReportLineItem.Alignement.right, ReportLineItem.Style.bold);
        ReportLineItemDecimal osnovica = new ReportLineItemDecimal(ukupna.pdvBase / 100.0,
                2, 12,
                ReportLineItem.Alignement.right, ReportLineItem.Style.bold);
        ReportLineItemDecimal iznosPdv = new ReportLineItemDecimal(ukupna.pdvTax / 100.0,
                2, 11,
                ReportLineItem.Alignement.right, ReportLineItem.Style.bold);
        ReportLineItemDecimal iznosPnp = new ReportLineItemDecimal(ukupna.pnpTax / 100.0,
                2, 9,
                ReportLineItem.Alignement.right, ReportLineItem.Style.bold);
        result.add(new ReportLineCrta('='));
        if (FiskalApplicationBase.mCountry.usesTaxRateTable())
            result.add(new ReportDataLine(ukupno, iznos, osnovica, iznosPdv, iznosPnp));
        else
            result.add(new ReportDataLine(ukupno, iznos, osnovica, iznosPdv));

        return result;

    }

    /**
     * Column titles mirror the two-row layout of each day: date and amount, then base, PDV and,
     * when usesTaxRateTable() is true, PNP, closed by a '-' rule.
     */
    @Override
    public List<ReportLineBase> buildHeader(boolean isPdvRegistered) {
        List<ReportLineBase> result = new LinkedList<ReportLineBase>();
        ReportLineItem datum = new ReportLineItem(resources.getString(R.string.po_danima_datum), 9,
                                                     ReportLineItem.Alignement.left, ReportLineItem.Style.normal);
        ReportLineItem iznos = new ReportLineItem(resources.getString(R.string.po_danima_iznos), 23,
                                                   ReportLineItem.Alignement.right, ReportLineItem.Style.normal);
        ReportLineItem osnovica = new ReportLineItem(resources.getString(R.string.po_danima_osnovica), 12,
                                                     ReportLineItem.Alignement.right, ReportLineItem.Style.normal);
        ReportLineItem pdv = new ReportLineItem(resources.getString(R.string.po_danima_pdv), 11,
                                                ReportLineItem.Alignement.right, ReportLineItem.Style.normal);
        ReportLineItem pnp = new ReportLineItem(resources.getString(R.string.po_danima_pnp), 9,
                                                ReportLineItem.Alignement.right, ReportLineItem.Style.normal);
        result.add(new ReportDataLine(datum, iznos));
        if (FiskalApplicationBase.mCountry.usesTaxRateTable())
            result.add(new ReportDataLine(osnovica, pdv, pnp));
        else
            result.add(new ReportDataLine(osnovica, pdv));
        result.add(new ReportLineCrta('-'));
        return result;
    }

    /**
     * date(..., 'localtime') turns the millisecond timestamp into a local date string, and
     * strftime('%s') on that string gives the seconds at 00:00 of that date read as UTC. All
     * receipts of one local day therefore share one key; for example, a receipt at 23:30 local
     * time is keyed to that same day.
     */
    @Override
    Cursor queryData() {
        // Each tax table is first summed per receipt in a subquery, so each receipt meets at most
        // one row from each. Joining racuni_pdv and racuni_pnp directly would multiply rows: two
        // PDV rows times two PNP rows would give four and double every sum. Left joins keep
        // receipts without tax rows in the day's total. Result columns are 0 day, 1 total, 2 and 3
        // PDV base and tax, 4 and 5 PNP base and tax, 6 and 7 racuni_porezi base and tax.
        String selectSql = "select \n" +
                "strftime('%s', date(racuni.DATUM_VRIJEME/1000, \"unixepoch\", \"localtime\")) as dan,\n" +
                "sum(racuni.UKUPAN_IZNOS),\n" +
                "sum(rpdv.osnovica) as osnovica_pdv, sum(rpdv.porez) as iznos_pdv, " +
                "sum(rpnp.osnovica) as osnovica_pnp, sum(rpnp.porez) as iznos_pnp, " +
                "sum(rporezi.osnovica) as osnovica_porezi, sum(rporezi.porez) as iznos_porezi from \n" +
                "(((racuni left join " +
                        "(select racuni_porezi.ID_RACUNI, sum(racuni_porezi.OSNOVICA) as osnovica, sum(round(racuni_porezi.OSNOVICA*racuni_porezi.STOPA/100.0/100.0)) as porez " +
                        "from racuni_porezi group by racuni_porezi.ID_RACUNI) " +
                        "rporezi on racuni._id = rporezi.id_racuni) " +
                        "left join (select racuni_pdv.ID_RACUNI, sum(racuni_pdv.OSNOVICA) as osnovica, sum(round(racuni_pdv.OSNOVICA*racuni_pdv.STOPA/100.0/100.0)) as porez " +
                        "from racuni_pdv group by racuni_pdv.ID_RACUNI) " +
                        "rpdv on racuni._id = rpdv.id_racuni ) " +
                "left join (select racuni_pnp.ID_RACUNI, sum(racuni_pnp.OSNOVICA) as osnovica, sum(round(racuni_pnp.OSNOVICA*racuni_pnp.STOPA/100.0/100.0)) as porez " +
                        "from racuni_pnp group by racuni_pnp.ID_RACUNI) " +
                "rpnp on racuni._id = rpnp.id_racuni ) " +
                "left join z on (racuni.id_Z = z._id) \nwhere racuni.oznaka_npu_string =  '" + npu.getOznakaNpu() + "' and " +
                (noDateRange ? " z._id is null " : " racuni.datum_vrijeme between ? and ? ") +
                "group by 1\norder by dan";
        
        // With noDateRange, only receipts without a matching z row are counted; otherwise
        // datum_vrijeme must lie between the two bound arguments.
        return session.getDatabase().rawQuery(selectSql, queryArgs);
    }

    /**
     * Cursor columns are passed in the constructor's order: day, total, PDV tax (3), PNP tax (5),
     * PDV base (2), PNP base (4). Columns 6 and 7 are not read.
     */
    @Override
    public void fillLines(Cursor readLines) {
        // The totals line gets a null list, so it adds no printed rows of its own.
        ukupna = new PoDanimaReport.PodanimaReportLine(null, 0, 0, 0, 0, 0, 0);
        while (readLines.moveToNext()) {
            // the day column is in seconds, the line expects milliseconds
            PodanimaReportLine red = new PodanimaReportLine(dataLines, 1000*readLines.getLong(0),
                    readLines.getLong(1), readLines.getLong(3), readLines.getLong(5),
                    readLines.getLong(2), readLines.getLong(4));
            // Adds this day's amounts, read back from the fields the constructor just set, into
            // the running totals. pnpBase is summed even though the footer does not print it.
            ukupna.total += red.total;
            ukupna.pdvTax += red.pdvTax;
            ukupna.pnpTax += red.pnpTax;
            ukupna.pdvBase += red.pdvBase;
            ukupna.pnpBase += red.pnpBase;
        }
        
    }

}
