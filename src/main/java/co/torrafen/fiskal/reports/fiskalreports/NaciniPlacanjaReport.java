/*
 * Builds a report of sales totals per payment method for one point of sale. queryData sums the
 * gross amount and the discount of each method's invoice lines. fillLines turns each cursor row
 * into a formatted line and adds it to a running total. buildFooter then prints that total with
 * the discount taken off. Amounts stay in hundredths as longs and are divided by 100.0 only for
 * display. fillLines must run before buildFooter, because the footer reads totalLine.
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
import co.torrafen.fiskal.reports.ReportLineItem.Style;
import co.torrafen.fiskal.reports.ReportLineItemDecimal;

import java.util.LinkedList;
import java.util.List;

public class NaciniPlacanjaReport extends ReportSql {

	/**
	 * One printed row: the method name in a 19-column left field and the gross amount in a
	 * 13-column right field. When there is a discount, it adds the plus-minus sign and the negated
	 * discount, sized so the two together fill 32 columns.
	 */
	public static class NaciniPlacanjaReportLine extends ReportDataLine {
		public long discount;
		public String paymentMethod;
		public long amount;
		
		public NaciniPlacanjaReportLine (String oznakaNacinaPlacanja, long iznos, long popust){
			super();
			
			paymentMethod = oznakaNacinaPlacanja;
			amount = iznos;
			discount = popust;

			items.add(new ReportLineItem(paymentMethod, 19, ReportLineItem.Alignement.left, Style.normal));
			items.add(new ReportLineItemDecimal(amount/100.0, 2, 13, ReportLineItem.Alignement.right, Style.normal));
			if (discount!=0) {
				items.add(new ReportLineItem(plusMinusSign, plusMinusSign.length(), ReportLineItem.Alignement.left, Style.normal));
				// Example: with a one-character sign, the discount field is 31 wide, so sign and
				// value span all 32 columns.
				int discountInvSize = 32-plusMinusSign.length();
				items.add(new ReportLineItemDecimal(-discount/100.0, 2, discountInvSize, ReportLineItem.Alignement.right, Style.normal));
			}
		}
	}
	
	/**
	 * Set from a string resource in the constructor. Being static, it is shared by all instances
	 * and must be set before any line with a discount is built.
	 */
	static String plusMinusSign;
	
	NaciniPlacanjaReportLine totalLine;

	public NaciniPlacanjaReport(String naslov, Context context, DaoSession session,  Npu npu, long fromMillis, long toMillis) {
		super(naslov, context, session, npu, fromMillis, toMillis);
		plusMinusSign = context.getString(R.string.plus_minus);
	}

	@Override
	Cursor queryData() {
		// Sums are in hundredths. Quantity 250 at list price 1200 gives round(250*1200/100.0) =
		// 3000. The discount adds the gap between list price and price to the compound item and
		// receipt percentages applied to price minus return fee. For example, 10% and 5% give
		// 1-(0.9*0.95) = 0.145. With noDateRange, only receipts with no matching z row count;
		// otherwise queryArgs binds the two date bounds.
		return session.getDatabase().rawQuery("select nacini_placanja.oznaka, sum(round (racuni_stavke.kolicina*racuni_stavke.list_cijena/100.0)) iznos, "
					+"sum(round(racuni_stavke.kolicina*(racuni_stavke.list_cijena-racuni_stavke.cijena)/100.0 "
					+"+ racuni_stavke.kolicina * (racuni_stavke.cijena-racuni_stavke.povratna_naknada) "
					+"*(1-(1-racuni_stavke.popust_posto/100.0)*(1-racuni.popust_posto/100.0))/100.0)) iznosPopusta "
					+"\tfrom "
					+"\t((racuni join racuni_stavke on racuni._id = racuni_stavke.id_racuni) "
					+"left join nacini_placanja on racuni.ID_NACINI_PLACANJA=nacini_placanja._id)    left join z on (racuni.id_Z = z._id) "
					+"where racuni.oznaka_npu_string =  '"+npu.getOznakaNpu()+"' and "+(noDateRange?" z._id is null ":" racuni.datum_vrijeme between ? and ? ")+
					"\tgroup by 1 "
					+" order by nacini_placanja.oznaka ",queryArgs);
	}
	
	
	@Override
	protected List<ReportLineBase> buildHeader(boolean isPdvRegistered) {
		List<ReportLineBase> ret = new LinkedList<ReportLineBase>();
		ret.add(new ReportDataLine(
				new ReportLineItem(resources.getString(R.string.NaciniPlacanjaReport_nacin_placanja), 19, ReportLineItem.Alignement.left, Style.normal),
				new ReportLineItem(resources.getString(R.string.report_iznos), 13, ReportLineItem.Alignement.right, Style.normal)
				));
		
		ret.add(new ReportLineCrta('-'));

		return ret;
	}

	
	@Override
	protected List<ReportLineBase> buildFooter(long timestamp) {
		List<ReportLineBase> ret = new LinkedList<ReportLineBase>();
		ReportLineItem itemLeft = new ReportLineItem(
				resources.getString(R.string.report_ukupno),
					19, ReportLineItem.Alignement.left, Style.bold);
		
		// Net grand total, gross minus discount; totalLine is only set by fillLines.
		ReportLineItem itemRight = new ReportLineItemDecimal((totalLine.amount-totalLine.discount)/100.0,
				 2, 13, ReportLineItem.Alignement.right, Style.bold);
		
		ret.add(new ReportLineCrta('='));
		ret.add(new ReportDataLine(itemLeft, itemRight)	);
		ret.add(new ReportLineCrta(' '));
		return ret;
	}

	@Override
	public void fillLines(Cursor c) {
		// totals are summed into totalLine for the footer
		totalLine = new NaciniPlacanjaReportLine("", 0, 0);
		NaciniPlacanjaReportLine currnetLine;
		while (c.moveToNext()){
			// Columns are read by position in select order: 0 method label, 1 gross amount, 2
			// discount.
			currnetLine= new NaciniPlacanjaReportLine(c.getString(0) , c.getLong(1), c.getLong(2));
			totalLine.amount+=currnetLine.amount;
			totalLine.discount+=currnetLine.discount;
			dataLines.add(currnetLine);
		}
		
	}

}
