/*
 * Builds a report across all points of sale, with one line per point-of-sale and payment-method
 * pair. queryData groups receipt lines by both and sums the gross amount and the discount.
 * fillLines makes a line per row and keeps totals in totalLine. buildFooter prints the net total,
 * and toText writes a compact plain-text form from the same dataLines. The constructor passes null
 * for npu, and the query has no point-of-sale filter. fillLines must run before buildFooter or
 * toText.
 */
package co.torrafen.fiskal.reports.fiskalreports;

import android.content.Context;
import android.database.Cursor;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.reports.ReportDataLine;
import co.torrafen.fiskal.reports.ReportLineBase;
import co.torrafen.fiskal.reports.ReportLineCrta;
import co.torrafen.fiskal.reports.ReportLineItem;
import co.torrafen.fiskal.reports.ReportLineItem.Style;
import co.torrafen.fiskal.reports.ReportLineItemDecimal;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class NpuReport extends ReportSql {

	/**
	 * Point-of-sale code in 11 columns, method in 11 and net amount (amount minus discount) in 10,
	 * matching the three header titles. A non-zero discount adds a 32-wide negated discount item.
	 */
	public static class NpuReportLine extends ReportDataLine {
		public String npuCode;
		public long discount;
		public String paymentMethod;
		public long amount;
		
		public NpuReportLine (String oznakaNacinaPlacanja, String oznakaNpu, long iznos, long popust){
			super();
			npuCode = oznakaNpu;
			paymentMethod = oznakaNacinaPlacanja;
			amount = iznos;
			discount = popust;

			items.add(new ReportLineItem(npuCode, 11, ReportLineItem.Alignement.left, Style.normal));
			items.add(new ReportLineItem(paymentMethod, 11, ReportLineItem.Alignement.left, Style.normal));
			items.add(new ReportLineItemDecimal((amount-discount)/100.0, 2, 10, ReportLineItem.Alignement.right, Style.normal));
			if (discount !=0)
				items.add(new ReportLineItemDecimal(-discount/100.0, 2, 32, ReportLineItem.Alignement.right, Style.normal)); 
		}
	}
	
	NpuReportLine totalLine;

	/**
	 * npu is given as null, and queryData here does not read it.
	 */
	public NpuReport(String naslov, Context context, DaoSession session,  long fromMillis, long toMillis) {
		super(naslov, context, session, null, fromMillis, toMillis);
	}

	@Override
	Cursor queryData() {
		// fillLines reads columns 0 method, 1 gross, 3 discount and 4 point-of-sale code. Because
		// the npu join is a left join, receipts whose oznaka_npu matches no npu row get a null
		// column 4. Rows are ordered by npu._id, so each point of sale's rows come together. Here
		// the discount takes the percentages on the full price, with no return fee subtracted.
		return session.getDatabase().rawQuery("select nacini_placanja.oznaka " 
					+",sum(round (racuni_stavke.kolicina*racuni_stavke.list_cijena/100.0)) iznos "
					+",sum(racuni_stavke.popust_posto+racuni.popust_posto) imaPopust "
					+",sum(round(racuni_stavke.kolicina*(racuni_stavke.list_cijena-racuni_stavke.cijena)/100.0 "
					+"+ racuni_stavke.kolicina*racuni_stavke.cijena*(1-(1-racuni_stavke.popust_posto/100.0)*(1-racuni.popust_posto/100.0))/100.0)) iznosPopusta "
					+",npu.oznaka_npu "
					+"\tfrom "
					+"\t(((racuni join racuni_stavke on racuni._id = racuni_stavke.id_racuni)  "
							+"\tleft join npu on (racuni.oznaka_npu = npu._id)) "
					+"\tleft join nacini_placanja on racuni.ID_NACINI_PLACANJA=nacini_placanja._id)"
					+"    left join z on (racuni.id_Z = z._id) "
					+"where "+(noDateRange?" z._id is null ":" racuni.datum_vrijeme between ? and ? ")+
					"group by npu._id, nacini_placanja._id " 
					+"order by npu._id, nacini_placanja.oznaka ",queryArgs);
		
	}
	
	@Override
	protected List<ReportLineBase> buildHeader(boolean isPdvRegistered) {
		List<ReportLineBase> ret = new LinkedList<ReportLineBase>();
		ret.add(new ReportDataLine(
				new ReportLineItem(resources.getString(R.string.NpuReport_npu), 11, ReportLineItem.Alignement.left, Style.normal),
				new ReportLineItem(resources.getString(R.string.NpuReport_nacin_placanja), 11, ReportLineItem.Alignement.left, Style.normal),
				new ReportLineItem(resources.getString(R.string.report_iznos), 10, ReportLineItem.Alignement.right, Style.normal)
				));
		
		ret.add(new ReportLineCrta('-'));

		return ret;
	}

	
	@Override
	protected List<ReportLineBase> buildFooter(long timestamp) {
		List<ReportLineBase> ret = new LinkedList<ReportLineBase>();
		ReportLineItem itemLeft = new ReportLineItem(
				resources.getString(R.string.report_ukupno),11, ReportLineItem.Alignement.left, Style.bold);
		ReportLineItem itemDummy =  new ReportLineItem(
				"",11, ReportLineItem.Alignement.left, Style.bold);
		// Net total for all points of sale and methods; the empty middle item keeps the amount in
		// the third column.
		ReportLineItem itemRight = new ReportLineItemDecimal((totalLine.amount-totalLine.discount)/100.0,
				 2, 10, ReportLineItem.Alignement.right, Style.bold);
		
		ret.add(new ReportLineCrta('='));
		ret.add(new ReportDataLine(itemLeft,itemDummy,itemRight)	);
		return ret;
	}

	@Override
	public void fillLines(Cursor c) {
		totalLine = new NpuReportLine("", "", 0, 0);
		NpuReportLine currnetLine;
		// Fallback code used when a row's point-of-sale column is null; it is read once, before
		// the loop.
		String oznakaNpu = preferences.getOznakaNpu();
		while (c.moveToNext()){
			currnetLine= new NpuReportLine(c.getString(0) , c.getString(4) == null?oznakaNpu:c.getString(4), c.getLong(1), c.getLong(3));
			totalLine.amount+=currnetLine.amount;
			totalLine.discount+=currnetLine.discount;
			dataLines.add(currnetLine);
		}
		
	}
	
	/**
	 * Returns the total label and net sum, then a newline. After that comes a "#code" heading for
	 * each point of sale, each followed by one "method amount" line per row. The current date and
	 * time end the text. The preferences parameter shadows any inherited field of that name.
	 * Amounts become floats in currency units, printed with exactly two fraction digits.
	 */
	public String toText(FiskalPreferences preferences){
		NumberFormat numberFormat = NumberFormat.getNumberInstance();
		numberFormat.setMaximumFractionDigits(2);
		numberFormat.setMinimumFractionDigits(2);
		
		DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, FiskalApplicationBase.mCountry.getLocale());
		
		StringBuilder ret = new StringBuilder();
		String currentOznakaNpu=null, oznakaNpu;
		float ukupno =  0;
		for (ReportLineBase l: dataLines){
			NpuReportLine nl = (NpuReportLine)l;
			String nacinPlacanja = nl.paymentMethod;
			float iznos = ((float)nl.amount)/100;
			float popust = ((float)nl.discount)/100;
			// fillLines has already replaced a null code, so this fallback only applies to lines
			// built some other way.
			oznakaNpu = nl.npuCode==null?preferences.getOznakaNpu():nl.npuCode;
			iznos = iznos-popust;
			ukupno+=iznos;
			
			// A "#" heading is written whenever the value changes, compared ignoring case. On the
			// first row currentOznakaNpu is null, so equalsIgnoreCase returns false and a
			// heading is always written. Grouping relies on the query's ordering.
			if (!oznakaNpu.equalsIgnoreCase(currentOznakaNpu)){
				ret.append("#").append(oznakaNpu).append('\n');
				currentOznakaNpu = oznakaNpu;
			}
			
			// The method label is cut to at most five characters; for example, "Gotovina" prints
			// as "Gotov".
			ret.append(nacinPlacanja.substring(0,Math.min(5, nacinPlacanja.length()))).append(" ").append(numberFormat.format(iznos)).append('\n');
		}
		ret.append(dateFormat.format(new Date()));
		// The total is known only after the loop, so it is prepended. Inserting at 0 in the order
		// newline, number, label yields label+number+newline at the front.
		ret.insert(0, '\n');
		ret.insert(0, numberFormat.format(ukupno));
		ret.insert(0, resources.getString(R.string.report_ukupno));
		
		return ret.toString();
	}

}
