/*
 * Produces a stock listing for goods that are not deleted. Each line shows the initial stock, the
 * outflow from receipts still having id_z 0, and the remaining stock. The report needs neither an
 * npu nor a date range, so its query passes no arguments. fillLines maps each row into an
 * ArtikliStanjeReportLine, and values are printed with four decimals.
 */
package co.torrafen.fiskal.reports.fiskalreports;

import android.content.Context;
import android.database.Cursor;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.reports.ReportDataLine;
import co.torrafen.fiskal.reports.ReportLineBase;
import co.torrafen.fiskal.reports.ReportLineCrta;
import co.torrafen.fiskal.reports.ReportLineItem;
import co.torrafen.fiskal.reports.ReportLineItemDecimal;

import java.util.LinkedList;
import java.util.List;

public class ArtikliStanjeReport extends ReportSql {

    public ArtikliStanjeReport(String title, Context context, DaoSession session) {
        // A null npu and zero dates, because queryData uses neither a device filter nor a date
        // range.
        super(title, context, session, null, 0, 0);
        this.session = session;
    }

    @Override
    public List<ReportLineBase> buildHeader(boolean isPdvRegistered) {
        List<ReportLineBase> list = new LinkedList<>();
        ReportLineItem li1 = new ReportLineItem(resources.getString(R.string.report_naziv), 32, ReportLineItem.Alignement.left, ReportLineItem.Style.normal);
        ReportLineItem li2 = new ReportLineItem(resources.getString(R.string.report_pocetno_stanje), 11, ReportLineItem.Alignement.right, ReportLineItem.Style.normal);
        ReportLineItem li3 = new ReportLineItem(resources.getString(R.string.report_izlaz), 10, ReportLineItem.Alignement.right, ReportLineItem.Style.normal);
        ReportLineItem li4 = new ReportLineItem(resources.getString(R.string.report_stanje), 11, ReportLineItem.Alignement.right, ReportLineItem.Style.normal);
        list.add(new ReportDataLine(li1, li2, li3, li4));
        list.add(new ReportLineCrta('-'));
        return list;
    }

    @Override
    Cursor queryData() {
        // The subquery sums quantity/100.0 per article over receipts with id_z=0. The left join
        // keeps articles with no such sales, and ifnull turns their outflow into 0. The having
        // clause drops articles whose initial stock and outflow are both zero. Columns: 1 naziv, 2
        // pocetno_stanje, 3 sum_izlaz, 5 sifra.
        return session.getDatabase().rawQuery
                        (
                                "select  artikli._id, artikli.naziv, artikli.pocetno_stanje, sum(ifnull(x.izlaz,0)) sum_izlaz, artikli.jmj, artikli.sifra " +
                                        "from artikli " +
                                        "left join (select racuni_stavke.ID_ARTIKLI, sum(racuni_stavke.kolicina/100.0) izlaz from racuni_stavke join racuni  " +
                                            "on (racuni._id = racuni_stavke.ID_RACUNI) where racuni.id_z=0 " +
                                            "group by racuni_stavke.ID_ARTIKLI ) x on artikli._id = x.id_artikli " +
                                        "where artikli.usluga=0 and artikli.deleted=0 " +
                                        "group by artikli._id " +
                                        "having pocetno_stanje<>0 or sum_izlaz<>0 " +
                                        "order by naziv "
        , null);
    }

    @Override
    public void fillLines(Cursor cursor) {
        while (cursor.moveToNext()) {
            // Read as doubles: the outflow is already scaled down in SQL, and the initial stock is
            // used as stored.
            ArtikliStanjeReportLine dataLine = new ArtikliStanjeReportLine(cursor.getString(1), cursor.getString(5), cursor.getDouble(2), cursor.getDouble(3));
            dataLines.add(dataLine);
        }
    }
    @Override
    public List<ReportDataLine> getDataLines() {
        // Returns the report's own list, not a copy, so changes by the caller affect the report.
        return dataLines;
    }

    public static class ArtikliStanjeReportLine extends ReportDataLine {
        public String name;
        public String code;
        public double initialStock;
        public double outflow;

        public ArtikliStanjeReportLine(String name, String code, double initialStock, double outflow) {
            super();
            this.name = name;
            // A null code is stored as an empty string.
            this.code = code!=null?code:"";
            this.initialStock = initialStock;
            this.outflow = outflow;
            ReportLineItem[] li = new ReportLineItem[4];
            int i = 0;
            // The name width is rounded up to the next multiple of 32, the same way as in the
            // article report.
            li[i++] = new ReportLineItem(name, (name.length()/32+1)*32, ReportLineItem.Alignement.left, ReportLineItem.Style.normal);
            li[i++] = new ReportLineItemDecimal(initialStock, 4, 11, ReportLineItem.Alignement.right, ReportLineItem.Style.normal);
            li[i++] = new ReportLineItemDecimal(outflow, 4, 10, ReportLineItem.Alignement.right, ReportLineItem.Style.normal);
            // Remaining stock is initial minus outflow, in bold; for example 10.0 - 3.5 prints as
            // 6.5000.
            li[i++] = new ReportLineItemDecimal(initialStock - outflow, 4, 11, ReportLineItem.Alignement.right, ReportLineItem.Style.bold);
            for (ReportLineItem l : li) {
                items.add(l);
            }
        }
    }
}
