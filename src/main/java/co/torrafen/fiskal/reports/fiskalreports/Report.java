/*
 * Abstract report that lays out its lines as an optional title, the ReportBase header, the lines
 * from getDataLines, then the footer, skipping any part that comes back null. A subclass supplies
 * only getDataLines, and can override buildFooter to drop the footer.
 */
package co.torrafen.fiskal.reports.fiskalreports;

import android.content.res.Resources;
import android.text.TextUtils;

import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.reports.ReportDataLine;
import co.torrafen.fiskal.reports.ReportLineBase;
import co.torrafen.fiskal.reports.ReportLineItem;

import java.util.LinkedList;
import java.util.List;

public abstract class Report extends ReportBase {
    public Report(Resources resources,FiskalPreferences pref, String naslov) {
		super(resources,pref, naslov);
 
	}

	public abstract List<ReportDataLine> getDataLines();
    
    @Override
	public List<ReportLineBase> buildLines() {
    	 List<ReportLineBase> reportLines = new LinkedList<ReportLineBase>();
    	 
    	 // A null or empty title adds no line; otherwise the title line is sized to its own
    	 // length.
    	 if (!TextUtils.isEmpty(title))
    		 reportLines.add(new ReportDataLine(new ReportLineItem(title,title.length(),ReportLineItem.Alignement.left,ReportLineItem.Style.h2)));
    	 
    	 List<ReportLineBase> racunHeader = buildHeader(preferences.getBoolean(R.string.key_pdv_je_u_sustavu, false));
    	 
		if(racunHeader!=null) reportLines.addAll(racunHeader);
		
		List<ReportDataLine> dataLines = getDataLines();
		if(dataLines!=null) reportLines.addAll(dataLines);
		
		List<ReportLineBase> footer = buildFooter(System.currentTimeMillis());
		if(footer!=null) reportLines.addAll(footer);
	
		return reportLines;
	}


}
