/*
 * Totals sales per operator for one point of sale, with the same amount and discount arithmetic as
 * the payment-method report. queryData sums the gross and discount for each operator code.
 * fillLines wraps each row in an OperateriReportLine and adds it to totalLine. buildHeader emits
 * only a dashed rule, with no column titles. buildFooter is not overridden here.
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

public class OperateriReport extends ReportSql {

	/**
	 * The 13-column amount is already net of discount. A non-zero discount also adds the sign and
	 * the negated discount, together filling 32 columns.
	 */
	public static class OperateriReportLine extends ReportDataLine {
		public long discount;
		public String operatorName;
		public long amount;
		
		public OperateriReportLine (String operater, long iznos, long popust){
			super();
			operatorName = operater;
			amount = iznos;
			discount = popust;

			items.add(new ReportLineItem(operatorName, 19, ReportLineItem.Alignement.left, Style.normal));
			items.add(new ReportLineItemDecimal((amount-discount)/100.0, 2, 13, ReportLineItem.Alignement.right, Style.normal));
			if (discount!=0) {
				items.add(new ReportLineItem(plusMinusSign, plusMinusSign.length(), ReportLineItem.Alignement.left, Style.normal));
				int discountInvSize = 32-plusMinusSign.length();
				items.add(new ReportLineItemDecimal(-discount/100.0, 2, discountInvSize, ReportLineItem.Alignement.right, Style.normal));
			}
		}
	}
	
	/**
	 * Static and set in the constructor, so it is shared by every instance and must be set before
	 * lines are built.
	 */
	static String plusMinusSign;
	
	OperateriReportLine totalLine;

	public OperateriReport(String naslov, Context context, DaoSession session,  Npu npu, long fromMillis, long toMillis) {
		super(naslov, context, session, npu, fromMillis, toMillis);
		plusMinusSign = context.getString(R.string.plus_minus);
	}

	@Override
	Cursor queryData() {
		// Receipts with no matching operator fall into one group with a null code. Example
		// discount: quantity 100, list price 1000, price 900, no return fee and no percentages
		// give round(100*100/100.0) = 100 hundredths.
		return session.getDatabase().rawQuery("select operateri.oznaka, sum(round(racuni_stavke.kolicina*racuni_stavke.list_cijena/100.0)) iznos, "
					+"sum(round(racuni_stavke.kolicina*(racuni_stavke.list_cijena-racuni_stavke.cijena)/100.0 "
					+"+ racuni_stavke.kolicina * (racuni_stavke.cijena-racuni_stavke.povratna_naknada) "
					+"*(1-(1-racuni_stavke.popust_posto/100.0)*(1-racuni.popust_posto/100.0))/100.0)) iznosPopusta"
					+" from \r\n"
					+"((racuni join racuni_stavke on racuni._id = racuni_stavke.id_racuni)"
					+" left join operateri on racuni.id_operateri = operateri._id) left join z on racuni.id_Z = z._id"
					+" where racuni.oznaka_npu_string =  '"+npu.getOznakaNpu()+"' and "+(noDateRange?" z._id is null ":" racuni.datum_vrijeme between ? and ? ")+
					"group by 1 "
					+"order by operateri.oznaka",queryArgs);
	}
	
	@Override
	protected List<ReportLineBase> buildHeader(boolean isPdvRegistered) {
		List<ReportLineBase> ret = new LinkedList<ReportLineBase>();
		
		ret.add(new ReportLineCrta('-'));

		return ret;
	}

	@Override
	public void fillLines(Cursor c) {
		totalLine = new OperateriReportLine("", 0, 0);
		OperateriReportLine currnetLine;
		while (c.moveToNext()){
			// Positional columns: 0 operator code, 1 gross, 2 discount.
			currnetLine= new OperateriReportLine(c.getString(0) , c.getLong(1), c.getLong(2));
			totalLine.amount+=currnetLine.amount;
			totalLine.discount+=currnetLine.discount;
			dataLines.add(currnetLine);
		}
		
	}

}
