/*
 * Builds a sales report grouped by article group for one device label (npu), using the same amount
 * and discount formulas as the per-article report. queryData joins receipt items through articles
 * to groups. fillLines creates one GrupeReportLine per group and accumulates totals, which
 * buildFooter then prints, so it needs fillLines to have run. Columns are 22, 11 and 11 wide, and
 * hundredths are divided by 100 for display.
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
import co.torrafen.fiskal.reports.ReportLineItemDecimal;

import java.util.LinkedList;
import java.util.List;

public class GrupeReport extends ReportSql  {


		/**
		 * Null until fillLines runs; holds the summed quantity, amount and discount in hundredths.
		 */
		GrupeReportLine totals;


    @Override
    protected List<ReportLineBase> buildFooter(long dateTo) {
        List<ReportLineBase> list = new LinkedList<ReportLineBase> ();
        String str = resources.getString(R.string.report_ukupno);
        // The label is 22 wide, matching the name column, so the totals align under quantity and
        // amount.
        ReportLineItem  li01 = new ReportLineItem( str, 22, ReportLineItem.Alignement.left, ReportLineItem.Style.bold);
        // Total quantity in hundredths; for example 250 prints as 2.50.
        ReportLineItem  li02 = new ReportLineItemDecimal( totals.quantity/100.0, 2, 11,ReportLineItem.Alignement.right, ReportLineItem.Style.bold);
        // Net total is amount minus discount, like each data line.
        ReportLineItem  li03 = new ReportLineItemDecimal( (totals.amount-totals.discount)/100.0, 2, 11,ReportLineItem.Alignement.right, ReportLineItem.Style.bold);
        list.add(new ReportLineCrta('='));
        list.add(new ReportDataLine(li01, li02, li03));
        return list;
    }

    @Override
    protected List<ReportLineBase> buildHeader(boolean isPdvRegistered) {
        List<ReportLineBase> list = new LinkedList<ReportLineBase> ();
        ReportLineItem li1 = new ReportLineItem(resources.getString(R.string.report_naziv), 22, ReportLineItem.Alignement.left, ReportLineItem.Style.normal);
        ReportLineItem li2 = new ReportLineItem(resources.getString(R.string.report_kolicina), 11, ReportLineItem.Alignement.right, ReportLineItem.Style.normal);
        ReportLineItem li3 = new ReportLineItem(resources.getString(R.string.report_iznos), 11, ReportLineItem.Alignement.right, ReportLineItem.Style.normal);
        list.add(new ReportDataLine( li1, li2, li3));
        list.add(new ReportLineCrta('-'));
        return list;
    }

    @Override
    Cursor queryData() {
        // The inner join on grupe leaves out articles without a matching group, and there is no
        // usluga filter, so goods and services both count. Columns: 3 gnaziv, 4 kolicina, 5 iznos,
        // 6 iznosPopusta. Without a date range, only receipts with no existing z row count.
        // Otherwise queryArgs bind the two placeholders.
        return session.getDatabase().rawQuery
                (
                        "select min(racuni.datum_vrijeme) as minVrijeme,max(racuni.datum_vrijeme) as maxVrijeme, grupe._id _id, grupe.naziv gnaziv, sum(racuni_stavke.kolicina) kolicina, " +
                                "sum(round(racuni_stavke.kolicina*racuni_stavke.list_cijena/100.0 )) iznos, " +
                                "sum(round(racuni_stavke.kolicina*(racuni_stavke.list_cijena-racuni_stavke.cijena)/100.0 + " +
                                "racuni_stavke.kolicina * (racuni_stavke.cijena-racuni_stavke.povratna_naknada) * (1-(1-racuni_stavke.popust_posto/100.0)*(1-racuni.popust_posto/100.0))/100.0)) iznosPopusta " +
                                "from " +
                                "((( racuni_stavke join artikli on racuni_stavke.ID_ARTIKLI=artikli._id ) " +
                                "\t\t\tjoin racuni on (racuni._id = racuni_stavke.ID_RACUNI)) join grupe on grupe._id=artikli.id_grupe)  " +
                                " left join z on (racuni.id_Z = z._id) where racuni.oznaka_npu_string =  '" + npu.getOznakaNpu() + "' and " + (noDateRange ? " z._id is null " : " racuni.datum_vrijeme between ? and ? ") +
                                "\t\t\tgroup by grupe._id           order by gnaziv"
                        , queryArgs);

    }

    @Override
    void fillLines(Cursor cursor) {
        // Totals restart at zero on each fill, so sums from an earlier run are not carried over.
        totals=new GrupeReportLine("",0,0,0);
        while (cursor.moveToNext()) {
            // Values stay in hundredths until GrupeReportLine divides them for display.
            GrupeReportLine dataLine = new GrupeReportLine (cursor.getString(3),cursor.getLong(4),cursor.getLong(5), cursor.getLong(6));
            totals.quantity+=dataLine.quantity;
            totals.amount+=dataLine.amount;
            totals.discount+=dataLine.discount;
            dataLines.add(dataLine);
        }

    }
    public static class GrupeReportLine extends ReportDataLine {
        public String name;
        public long quantity;
        public long amount;
        public long discount;

        /**
         * Keeps the raw values for totaling and builds three items: a fixed 22-column name, then
         * quantity and net amount with two decimals.
         */
        public GrupeReportLine(String name, long quantity, long amount, long discount) {
            super();
            this.name=name;
            this.quantity = quantity;
            this.amount=amount;
            this.discount=discount;
            ReportLineItem[] li = new ReportLineItem[3]; int i = 0;
            li[i++] = new ReportLineItem( name, 22, ReportLineItem.Alignement.left, ReportLineItem.Style.normal);
			li[i++] = new ReportLineItemDecimal( quantity/100.0, 2, 11,ReportLineItem.Alignement.right, ReportLineItem.Style.normal);
			// Net amount is amount minus discount; for example 5000 - 500 prints as 45.00.
			li[i++] = new ReportLineItemDecimal( (amount-discount)/100.0, 2, 11,ReportLineItem.Alignement.right, ReportLineItem.Style.normal);

				for (ReportLineItem l:li) {
                items.add(l);
            }
        }
    }

    /**
     * Passes all arguments to ReportSql, which supplies the session, npu, the date-range flag and
     * queryArgs used by queryData.
     */
    public GrupeReport(String title, Context context, DaoSession session, Npu npu, long dateFrom, long dateTo) {
        super(title, context, session, npu, dateFrom, dateTo);
    }





}
