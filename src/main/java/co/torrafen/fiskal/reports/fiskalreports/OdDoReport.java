/*
 * Reports which receipts a point of sale issued in the period: the first and last receipt labels
 * with their times. When a date range is set, the span comes before them. queryData returns one
 * aggregate row, fillLines formats it, and buildHeader shows the point-of-sale code as a heading.
 * buildFooter returns null, so there is no footer.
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
import co.torrafen.fiskal.reports.ReportLineItem;
import co.torrafen.fiskal.reports.ReportLineItem.Alignement;
import co.torrafen.fiskal.reports.ReportLineItem.Style;

import java.text.DateFormat;
import java.util.LinkedList;
import java.util.List;

public class OdDoReport extends ReportSql {

	public OdDoReport(String naslov, Context context,
			DaoSession session, Npu npu, long fromMillis, long toMillis) {
		super(naslov, context, session, npu, fromMillis, toMillis);
	}

	@Override
	Cursor queryData() {
		// Aggregates without group by yield exactly one row even when no receipt matches, with
		// every column null.
		return session.getDatabase()
				.rawQuery("select min(datum_vrijeme), max(datum_vrijeme), min(z.za_datum), max(z.za_datum), min(oznaka_racuna), max(oznaka_racuna) "
						+ "from racuni left join z on racuni.id_z = z._id where oznaka_npu_string = '"+npu.getOznakaNpu()+"' and "+(noDateRange?" z._id is null ":" racuni.datum_vrijeme between ? and ? "), 
						queryArgs);
		
	}

	@Override
	public void fillLines(Cursor c) {
		DateFormat timeFormat = FiskalApplicationBase.mCountry.getDateTimeFormat();
		DateFormat dayFormat = FiskalApplicationBase.mCountry.getShortDateFormat();
		

		if (c.moveToFirst()){
			// The day span is printed only when a range was given; dateFrom and dateTo come from
			// the base class.
			if (!noDateRange)
				dataLines.add(new ReportDataLine(new ReportLineItem(
						dayFormat.format(dateFrom)
						+ "-"
						+ dayFormat.format(dateTo)
						, 32, Alignement.left, Style.normal)));
			String timeOdRacuna, timeDoRacuna;
			// Column 0 is the earliest receipt time and column 1 the latest. The odMillis > 0
			// check below decides whether the two receipt lines are printed.
			long odMillis = c.getLong(0);
			long doMillis = c.getLong(1);
			
			String brRacunaOd = c.getString(4), brRacunaDo = c.getString(5);
			

			if (odMillis >0){
				timeOdRacuna = resources.getString(R.string.OdDoReport_od_racuna)+" "+brRacunaOd+", "+timeFormat.format(odMillis);
				timeDoRacuna = resources.getString(R.string.OdDoReport_do_racuna)+" "+brRacunaDo+", "+timeFormat.format(doMillis);

				// Each item's width equals its text length, so these lines are not padded to a
				// fixed column count.
				dataLines.add(new ReportDataLine(new ReportLineItem(timeOdRacuna,timeOdRacuna.length(), Alignement.left, Style.normal)));
				dataLines.add(new ReportDataLine(new ReportLineItem(timeDoRacuna,timeDoRacuna.length(), Alignement.left, Style.normal)));
			}
			
		}

		
	}

	@Override
	public List<ReportLineBase> buildHeader(boolean isPdvRegistered) {
		List<ReportLineBase> ret = new LinkedList<ReportLineBase>();
			ret.add(new ReportDataLine(
					new ReportLineItem(resources.getString(R.string.OdDoReport_npu_prefix)+" "+npu.getOznakaNpu(), Alignement.left, Style.h1)
					));
		
		return ret;
	}

	@Override
	public List<ReportLineBase> buildFooter(long timestamp) {
		// Returns null, not an empty list, so any caller of buildFooter must handle null.
		return null;
	}

}
