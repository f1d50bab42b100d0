/*
 * Builds a per-article sales report for one device label (npu), limited to either services or
 * goods. queryData groups receipt items by article and sums quantity, list-price amount and
 * discount. fillLines turns each row into an ArtikliReportLine and accumulates the grand totals.
 * buildFooter prints the net total from those totals, so fillLines must run first. Money and
 * quantity are stored in hundredths and divided by 100 only for display.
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

public class ArtikliReport extends ReportSql {
    /**
     * Filled by fillLines and null before it, which buildFooter relies on.
     */
    private ArtikliReportLine totals;
    private final boolean isService;

    public ArtikliReport(boolean isService, String title, Context context, DaoSession session, Npu npu, long dateFrom, long dateTo) {
        super(title, context, session, npu, dateFrom, dateTo);
        this.isService = isService;
    }

    @Override
    public List<ReportLineBase> buildFooter(long dateTo) {
        List<ReportLineBase> list = new LinkedList<>();
        String str = resources.getString(R.string.report_ukupno);
        ReportLineItem li1 = new ReportLineItem(str, str.length(), ReportLineItem.Alignement.left, ReportLineItem.Style.bold);
        // Pads the total so that label plus value span 32 columns; for a 6-character label the
        // value is right-aligned in 26.
        int pdw = 32 - str.length();
        // Net total is amount minus discount, in hundredths; for example 12345 - 345 = 12000
        // prints as 120.00.
        ReportLineItemDecimal li2 = new ReportLineItemDecimal((totals.amount - totals.discount) / 100.0, 2, pdw, ReportLineItem.Alignement.right, ReportLineItem.Style.bold);
        list.add(new ReportLineCrta('='));
        list.add(new ReportDataLine(li1, li2));
        return list;
    }

    @Override
    public List<ReportLineBase> buildHeader(boolean isPdvRegistered) {
        List<ReportLineBase> list = new LinkedList<>();
        ReportLineItem li1 = new ReportLineItem(resources.getString(R.string.report_naziv), 32, ReportLineItem.Alignement.left, ReportLineItem.Style.normal);
        // Empty 10-column spacer, which keeps the quantity and amount headings above the columns
        // of the data lines.
        ReportLineItem li2 = new ReportLineItem("", 10, ReportLineItem.Alignement.left, ReportLineItem.Style.normal);
        ReportLineItem li3 = new ReportLineItem(resources.getString(R.string.report_kolicina), 11, ReportLineItem.Alignement.right, ReportLineItem.Style.normal);
        ReportLineItem li4 = new ReportLineItem(resources.getString(R.string.report_iznos), 11, ReportLineItem.Alignement.right, ReportLineItem.Style.normal);
        list.add(new ReportDataLine(li1, li2, li3, li4));
        list.add(new ReportLineCrta('-'));
        return list;
    }

    @Override
    Cursor queryData() {
        // Column order used by fillLines: 3 anaziv, 4 kolicina, 5 iznos, 7 sifra, 8 iznosPopusta.
        // The discount is the list-to-actual price gap plus the combined item and receipt
        // percentage applied to price minus povratna_naknada. For example, 10% and 10% give
        // 1-(0.9*0.9) = 19%. Without a date range, only receipts not linked to an existing z row
        // count. Otherwise the two placeholders take queryArgs.
        return session.getDatabase().rawQuery("select  min(racuni.datum_vrijeme) as minVrijeme, max(racuni.datum_vrijeme) as maxVrijeme, " +
                "artikli._id _id, artikli.naziv anaziv, sum(racuni_stavke.kolicina) kolicina, " +
                "sum(round( racuni_stavke.kolicina*racuni_stavke.list_cijena/100.0 )) iznos, " +
                " artikli.jmj jmj, artikli.sifra, " +
                "sum(round(racuni_stavke.kolicina*(racuni_stavke.list_cijena-racuni_stavke.cijena)/100.0 + racuni_stavke.kolicina*(racuni_stavke.cijena-racuni_stavke.povratna_naknada) * (1-(1-racuni_stavke.popust_posto/100.0)*(1-racuni.popust_posto/100.0))/100.0)) iznosPopusta " +
                "from (( racuni_stavke join artikli on racuni_stavke.ID_ARTIKLI=artikli._id )" +
                "join racuni on (racuni._id = racuni_stavke.ID_RACUNI)) left join z on (racuni.id_Z = z._id) " +
                "where racuni.oznaka_npu_string = '" + npu.getOznakaNpu() + "' and " + (noDateRange ? " z._id is null " : " racuni.datum_vrijeme between ? and ?  ") +
                "and artikli.usluga="+(isService?1:0)+" group by artikli._id order by anaziv ", queryArgs);
    }

    @Override
    public void fillLines(Cursor cursor) {

        // Totals restart at zero on each call, so a second fill does not add to the previous sums.
        totals = new ArtikliReportLine("","",0,0,0);
        while (cursor.moveToNext()) {
            // Quantity, amount and discount come straight from the summed SQL columns, still in
            // hundredths.
            ArtikliReportLine dataLine = new ArtikliReportLine(cursor.getString(3), cursor.getString(7), cursor.getLong(4), cursor.getLong(5), cursor.getLong(8));
            totals.quantity+=dataLine.quantity;
            totals.amount+=dataLine.amount;
            totals.discount+=dataLine.discount;
            dataLines.add(dataLine);
        }
    }

    public static class ArtikliReportLine extends ReportDataLine {
        public String name;
        public String code;
        public long quantity;
        public long amount;
        public long discount;

        public ArtikliReportLine(String name, String code, long quantity, long amount, long discount) {
            super();
            this.name = name;
            // A null code becomes empty, so that the width calculation below can call length on
            // it.
            this.code = code!=null?code:"";
            this.quantity = quantity;
            this.amount = amount;
            this.discount=discount;

            ReportLineItem[] li = new ReportLineItem[4];
            int i = 0;
            // Rounds the name width up to the next multiple of 32 past its length: a 10-character
            // name gets 32 and a 32-character name gets 64.
            li[i++] = new ReportLineItem(name, (name.length()/32+1)*32, ReportLineItem.Alignement.left, ReportLineItem.Style.normal);
            // The width is the code length plus one column, which leaves a single separating
            // space.
            li[i++] = new ReportLineItem(this.code, this.code.length()+1, ReportLineItem.Alignement.left, ReportLineItem.Style.normal);
            li[i++] = new ReportLineItemDecimal(quantity / 100.0, 2, 11, ReportLineItem.Alignement.right, ReportLineItem.Style.normal);
            li[i++] = new ReportLineItemDecimal((amount-discount) / 100.0, 2, 11, ReportLineItem.Alignement.right, ReportLineItem.Style.normal);
            for (ReportLineItem l : li) {
                items.add(l);
            }
        }
    }
}
