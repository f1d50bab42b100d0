/*
 * Shared base for printed reports: it holds the title, preferences and resources, and builds the
 * common header and footer lines from the stored receipt text. Subclasses produce the full list in
 * buildLines, usually with buildHeader's lines first and buildFooter's last. Each call to either
 * builder returns a new list.
 */
package co.torrafen.fiskal.reports.fiskalreports;

import android.content.res.Resources;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.reports.ReportDataLine;
import co.torrafen.fiskal.reports.ReportLineBase;
import co.torrafen.fiskal.reports.ReportLineCrta;
import co.torrafen.fiskal.reports.ReportLineItem;
import co.torrafen.fiskal.versions.Flavours;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public abstract class ReportBase {
    public String title;
    final float eurConversionRate = 7.5345f;
    protected FiskalPreferences preferences;
    protected Resources resources;

    public ReportBase(Resources resources, FiskalPreferences preferences, String naslov)
    {
        this.preferences= preferences;
        this.resources=resources;
        this.title = naslov;
    }
   
	/**
	 * Footer text keeps empty pieces through the -1 limit, so blank lines and a trailing newline
	 * print as empty lines; then come a blank line, the print time, the software line and, in demo
	 * mode only, a starred test marker.
	 */
	protected List<ReportLineBase> buildFooter(long currentTimeMillis) {
    	List<ReportLineBase> footer = new LinkedList<ReportLineBase>();

		for(String linija:preferences.getString(R.string.key_racun_footer, "").split("[\n\r]",-1))
			footer.add(new ReportDataLine(
					new ReportLineItem(linija.trim(),linija.trim().length(), ReportLineItem.Alignement.center, ReportLineItem.Style.normal)));
		
		footer.add(new ReportLineCrta(' '));
		
		String dateString = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.MEDIUM, FiskalApplicationBase.mCountry.getLocale()).format(currentTimeMillis);
		
		footer.add(new ReportDataLine(
				new ReportLineItem(dateString, dateString.length(), ReportLineItem.Alignement.center, ReportLineItem.Style.italic)));
		
		boolean testno = FiskalApplicationBase.mCountry.isDemoMode();

		footer.add(new ReportDataLine(
				new ReportLineItem(FiskalApplicationBase.getStringResource(R.string.software_by), 32 , ReportLineItem.Alignement.center, ReportLineItem.Style.italic)));

			if(testno){
			String staticText = resources.getString(R.string.RacunReport_test);
			footer.add(new ReportDataLine(
					new ReportLineItem("***", 3, ReportLineItem.Alignement.left, ReportLineItem.Style.normal),
					new ReportLineItem(staticText, staticText.length(), ReportLineItem.Alignement.center, ReportLineItem.Style.normal).withBold(true),
					new ReportLineItem("***", 3, ReportLineItem.Alignement.left, ReportLineItem.Style.normal)
					));
			}	
		return footer;
	}


	protected List<ReportLineBase> buildHeader(boolean isPdvRegistered) {
		List<ReportLineBase> header = new LinkedList<ReportLineBase>();

		// Unlike the footer, any run of \r and \n counts as one break and trailing empty pieces
		// are dropped, so \r\n never adds a blank line; an unset header still yields one empty
		// centred line.
		for (String linija : preferences.getString(R.string.key_racun_header, "").split("[\r\n]+"))
			header.add(new ReportDataLine(
					new ReportLineItem(linija.trim(),linija.trim().length() , ReportLineItem.Alignement.center, ReportLineItem.Style.normal)));

		String oibTitle = FiskalApplicationBase.getStringResource(R.string.RacunReport_oib) + ": ";
		// The country prefix goes on the tax ID only when both the VAT and tax-ID registration
		// flags are on, and an unset tax ID prints as ?.
		boolean showEko = isPdvRegistered && preferences.getBoolean(R.string.key_taxId_je_u_sustavu, false);
		String oibValue =  FiskalApplicationBase.mCountry.addCountryPrefix(preferences.getString(R.string.key_oib_poduzetnika, "?"),showEko);
		oibValue = oibTitle + oibValue;
			
		header.add(new ReportDataLine(
				new ReportLineItem(oibValue, oibValue.length(), ReportLineItem.Alignement.center, ReportLineItem.Style.normal)));
		
		return header;
	}

	/**
	 * True only for the Croatian flavour and a date not before the calendar cutoff set below, in
	 * the default time zone.
	 */
	protected final boolean isCroatiaAfter2023(Date dateOd ) {
		Calendar hr2023 = Calendar.getInstance();
		hr2023.set(2023,Calendar.JANUARY,1, 0, 0,0);
		return FiskalApplicationBase.flavourCountry== Flavours.Country.hr && !dateOd.before(hr2023.getTime());
	}


	public String getTitle() {
		return title;
	}

	public abstract List<ReportLineBase> buildLines();


	/**
	 * Also returns the bare title; ReportSql overrides only getTitle, so the heading carries no
	 * date range.
	 */
	public String getHeading() {
		return title;
	}
}
