/*
 * Lists open orders per operator and table, with each group's count of order items and their
 * discounted value. It has no date or point-of-sale filter: queryData passes no arguments, and the
 * constructor gives null for npu. fillLines turns each row into a four-column line and sums item
 * counts and amounts into totalLine. No footer is built here.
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
import co.torrafen.fiskal.reports.ReportLineItem.Style;
import co.torrafen.fiskal.reports.ReportLineItemDecimal;

import java.util.LinkedList;
import java.util.List;

public class OtvoreniStoloviReport extends ReportSql {

	/**
	 * Widths 16+3+4+9 add up to 32, matching the four header titles. Table number and item count
	 * are centred.
	 */
	public static class OtvoreniStoloviReportLine extends ReportDataLine {
		public String waiterName;
		public long amount;
		public long tableNumber;
		public long itemCount;
		
		public OtvoreniStoloviReportLine (String oznakaOperatera, long brojStola, long brStavki, long iznos){
			super();
			
			waiterName = oznakaOperatera;
			amount = iznos;
			itemCount = brStavki;
			tableNumber = brojStola;
			
			items.add(new ReportLineItem(waiterName, 16, ReportLineItem.Alignement.left, Style.normal));
			// The table number is printed as a decimal string and centred in 3 columns.
			items.add(new ReportLineItem(String.valueOf(tableNumber), 3, ReportLineItem.Alignement.center, Style.normal));
			items.add(new ReportLineItem(String.valueOf(itemCount), 4, ReportLineItem.Alignement.center, Style.normal));
			items.add(new ReportLineItemDecimal(amount/100.0, 2, 9, ReportLineItem.Alignement.right, Style.normal));
		}
	}
	
	OtvoreniStoloviReportLine totalLine;

	public OtvoreniStoloviReport(String naslov, Context context, DaoSession session,  long fromMillis, long toMillis) {
		super(naslov, context, session, null, fromMillis, toMillis);
	}

	@Override
	Cursor queryData() {
		// The first column joins operator id and table, for example operator 3 at table 12 gives
		// "3-12", and is named _id. An item's value is quantity*price reduced by the item and
		// header percentages, divided by 100 and rounded. For example, 200*500 with 10% and 0%
		// gives round(90000/100.0) = 900. Inner joins leave out orders whose operator or header
		// row does not exist.
		return session.getDatabase().rawQuery("select narudzbe_hdr.id_operateri || '-' || narudzbe_hdr.broj_stola as _id"
		 +", narudzbe_hdr.id_operateri, operateri.oznaka, narudzbe_hdr.broj_stola, count(narudzbe._id), "
		 + "sum(round(kolicina*cijena*(1-narudzbe.popust_posto/100.0)*(1-narudzbe_hdr.popust_posto/100.0)/100.0)) "
		 +"from (narudzbe join operateri on (narudzbe.id_operateri=operateri._id)) join narudzbe_hdr on (narudzbe.id_narudzbe_hdr=narudzbe_hdr._id) "
		 +"group by 1,2,3 order by narudzbe_hdr.broj_stola", null);	
	}
	
	@Override
	protected List<ReportLineBase> buildHeader(boolean isPdvRegistered) {
		List<ReportLineBase> ret = new LinkedList<ReportLineBase>();
		ret.add(new ReportDataLine(
				new ReportLineItem(resources.getString(R.string.OtvoreniStoloviReport_operater), 16, ReportLineItem.Alignement.left, Style.normal),
				new ReportLineItem("#", 3, ReportLineItem.Alignement.center, Style.normal),
				new ReportLineItem(resources.getString(R.string.OtvoreniStoloviReport_broj_stavki), 4, ReportLineItem.Alignement.center, Style.normal),
				new ReportLineItem(resources.getString(R.string.report_iznos), 9, ReportLineItem.Alignement.right, Style.normal)
				));	
		ret.add(new ReportLineCrta('-'));

		return ret;
	}

	

	@Override
	public void fillLines(Cursor c) {
		// Starts the running totals at zero; table number stays 0 because it is never summed.
		totalLine = new OtvoreniStoloviReportLine("", 0, 0, 0);
		OtvoreniStoloviReportLine currnetLine;
		while (c.moveToNext()){
			// Reads columns 2 to 5 by position: operator code, table, item count and amount.
			// Columns 0 and 1 are only used for grouping.
			currnetLine= new OtvoreniStoloviReportLine(c.getString(2) , c.getLong(3), c.getLong(4), c.getLong(5));
			totalLine.itemCount+=currnetLine.itemCount;
			totalLine.amount+=currnetLine.amount;
			dataLines.add(currnetLine);
		}
		
	}

}
