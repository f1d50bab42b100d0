/*
 * Lists the summed base and tax per tax rate from racuni_porezi receipt rows for one npu, followed
 * by a bold tax total. queryData yields one row per stopa. fillLines wraps each row in a
 * PorezReportLine added to dataLines while accumulating base and tax into totals. buildFooter
 * reads totals, so fillLines has to run first. PdvReport and PnpReport reuse everything here
 * except the query.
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

import java.text.NumberFormat;
import java.util.LinkedList;
import java.util.List;

public class PorezReport extends ReportSql {
    
	public PorezReport(String reportTitle, Context context, DaoSession mSession, Npu npu, long start, long stop) {
        super(reportTitle, context, mSession, npu,start,stop);
    }
    
	/**
	 * Accumulator set by fillLines; only base and tax are summed, while rate stays 0.
	 */
	PorezReportLine totals;

	/**
	 * Amounts are stored as received. The printed cells show base and tax divided by 100 with two
	 * decimals, and the rate divided by 10000 as a percentage. For example, stopa 2500 prints as
	 * 25.00% (formatted for the default locale) and osnovica 10000 as 100.00.
	 */
	public static class PorezReportLine extends ReportDataLine {
        public long base;
        public long rate;
        public long tax;
        public PorezReportLine(long osnovica, long stopa,
                long iznosPoreza) {
            this.base = osnovica;
            this.rate = stopa;
            this.tax = iznosPoreza;
            
            NumberFormat pb = NumberFormat.getPercentInstance();
            pb.setMinimumFractionDigits(2);
            pb.setMaximumFractionDigits(2);
            ReportLineItem stopaLine = new ReportLineItem(pb.format(stopa/100.0/100.0), 9,
                    ReportLineItem.Alignement.left, ReportLineItem.Style.normal);
            ReportLineItem osnovicaLine = new ReportLineItemDecimal(osnovica/100.0, 2, 12,
                    ReportLineItem.Alignement.right, ReportLineItem.Style.normal);
            ReportLineItem taxLine = new ReportLineItemDecimal(iznosPoreza/100.0, 2, 11,
                    ReportLineItem.Alignement.right, ReportLineItem.Style.normal);
            items.add(stopaLine);
            items.add(osnovicaLine);
            items.add(taxLine);
        }
    }

    
    /**
     * The rate column carries the total label, and the base column is an empty bold cell of width
     * 12, which keeps the tax total under the tax column.
     */
    @Override
    protected List<ReportLineBase> buildFooter(long timestamp) {
        List<ReportLineBase> result = new LinkedList<ReportLineBase>();
        
        ReportLineItem stopaLine = new ReportLineItem(resources.getString(R.string.report_ukupno), 9,
                ReportLineItem.Alignement.left, ReportLineItem.Style.bold);
        ReportLineItem osnovicaLine = new ReportLineItem("", 12,
                ReportLineItem.Alignement.left, ReportLineItem.Style.bold);
        ReportLineItem taxLine = new ReportLineItemDecimal(totals.tax/100.0, 2, 11,
                ReportLineItem.Alignement.right, ReportLineItem.Style.bold);
        // The separator appears only when total tax is non-zero. The base column stays blank in
        // the total even though totals.base is summed.
        if (totals.tax != 0)
        	result.add(new ReportLineCrta('='));
        result.add(new ReportDataLine(stopaLine,osnovicaLine,taxLine));
        return result;
            
    }

    /**
     * Widths 9, 12 and 11 match those of PorezReportLine, so the headings sit above their values.
     */
    @Override
    protected List<ReportLineBase> buildHeader(boolean isPdvRegistered) {
        List<ReportLineBase> result = new LinkedList<ReportLineBase>();
        ReportLineItem stopaHeader = new ReportLineItem(resources.getString(R.string.report_stopa), 9,
                ReportLineItem.Alignement.left, ReportLineItem.Style.normal);
        ReportLineItem osnovicaHeader = new ReportLineItem(resources.getString(R.string.report_osnovica), 12,
                ReportLineItem.Alignement.right, ReportLineItem.Style.normal);
        ReportLineItem taxHeader = new ReportLineItem(resources.getString(R.string.report_iznos), 11,
                ReportLineItem.Alignement.right, ReportLineItem.Style.normal);
        result.add(new ReportDataLine(stopaHeader,osnovicaHeader,taxHeader));
        result.add(new ReportLineCrta('-'));
        return result;
    }


	/**
	 * Tax is rounded per receipt row before summing: base 1234 at stopa 2500 gives 1234*2500/10000
	 * = 308.5, which rounds to 309. Grouping by column 2 gives one row per stopa. Without
	 * noDateRange the two placeholders take the date bounds; with it, only receipts without a
	 * matching z row count.
	 */
	@Override
	Cursor queryData() {
		return session.getDatabase().rawQuery("select sum(osnovica), stopa, sum(round(osnovica*stopa/100.0/100.0))" +
				"\r\nfrom \r\n(racuni join racuni_porezi on racuni._id = racuni_porezi.id_racuni)left join z on (racuni.id_Z = z._id) where racuni.oznaka_npu_string =  '" + npu.getOznakaNpu() + "' and " +
				(noDateRange ? " z._id is null " : " racuni.datum_vrijeme between ? and ? ") +
				"group by 2", queryArgs);
	}

	@Override
	public void fillLines(Cursor readLines) {
		// A new zeroed accumulator on every call keeps a repeated fill from adding to the previous
		// totals.
		totals = new PorezReportLine(0l, 0, 0);
        while (readLines.moveToNext()) {
        	// Column order follows the select: 0 is the summed base, 1 is stopa, and 2 is the
        	// summed rounded tax.
        	PorezReportLine trenutnaStopa = new PorezReportLine(readLines.getLong(0), readLines.getLong(1), readLines.getLong(2));
        	totals.base += trenutnaStopa.base;
        	totals.tax += trenutnaStopa.tax;
        	
        	
        	dataLines.add(trenutnaStopa);
            
        }
	}

}
