/*
 * Subreports are registered with addSubReport before loadSubReports is called. That method runs
 * each subreport's loadData on its own thread and blocks until every one has finished. buildLines
 * then joins a heading, each subreport's lines in insertion order, and a footer with today's date.
 * exportHtml checks the loaded flag and refuses to render before loading completes.
 */
package co.torrafen.fiskal.reports.fiskalreports;

import android.content.res.Resources;
import android.util.Log;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalException;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.reports.ReportDataLine;
import co.torrafen.fiskal.reports.ReportLineBase;
import co.torrafen.fiskal.reports.ReportLineCrta;
import co.torrafen.fiskal.reports.ReportLineItem;
import co.torrafen.fiskal.reports.encoders.HtmlEncoder;

import java.text.DateFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Periodic report - aggregates subreports in an async way and is renderable only once its loaded
 */
public class DnevniReport extends ReportBase {
		List<ReportSql> subReports = new LinkedList<>();
		public String title2;
		// synchronized
        private boolean loaded;
		public DnevniReport (Resources resources, FiskalPreferences p, String title, String title2) {
			super(resources, p, title );
			this.title2 = title2;
		}

		@Override
		public String getTitle () {
			return title2;
		}
		@Override
		public String getHeading () {
			return title;
		}

		synchronized private void setLoaded(boolean loadingState)
		{
			loaded = loadingState;
		}

		synchronized public boolean isLoaded () {
			return loaded;
		}

		public void addSubReport (ReportSql r) {
			subReports.add(r);
		}

		@Override
		protected List<ReportLineBase> buildFooter(long dateTo) {
			List<ReportLineBase> list = new LinkedList<>();
			DateFormat df = FiskalApplicationBase.mCountry.getShortDateFormat();
			list.add(new ReportLineCrta('-'));
			// The label printed in the footer comes from preferences, falling back to a default
			// string resource.
			String ozn_pp = preferences.getStringRes(R.string.key_oznaka_pp, R.string.default_oznaka_pp);
			// Uses the current time in the country's short date format, not the dateTo argument.
			ReportLineItem li1 = new ReportLineItem( df.format(System.currentTimeMillis()), 20, ReportLineItem.Alignement.left, ReportLineItem.Style.italic);
			ReportLineItem li2 = new ReportLineItem( ozn_pp, 12, ReportLineItem.Alignement.right, ReportLineItem.Style.italic);
			list.add(new ReportDataLine(li1,li2));
			return list;
		}

		@Override
		protected List<ReportLineBase> buildHeader(boolean isPdvRegistered) {
			List<ReportLineBase> list = new LinkedList<>();
			list.addAll(super.buildHeader(isPdvRegistered));
			ReportLineItem li1 = new ReportLineItem(title, 32, ReportLineItem.Alignement.center, ReportLineItem.Style.h1);
			list.add(new ReportDataLine(li1));
			return list;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public List<ReportLineBase> buildLines () {
			List<ReportLineBase> list = new LinkedList<>();
			// PDV registration comes from preferences and defaults to false when it is not set.
			List<ReportLineBase> header = buildHeader(preferences.getBoolean(R.string.key_pdv_je_u_sustavu, false));
			if (header != null) {
				list.addAll(header);
			}
			for (ReportBase r:subReports) {
				list.addAll(r.buildLines());
			}
			List<ReportLineBase> footer = buildFooter(System.currentTimeMillis());
			if (footer != null) {
				list.addAll(footer);
			}
			return list;

		}


    public List<String> exportHtml (int cols) throws FiskalException {
		if (!isLoaded()) {
			// Rendering is refused while loadSubReports has not finished, because the subreports'
			// lines are not filled yet.
			throw new FiskalException(FiskalApplicationBase.getStringResource(R.string.errIzvjestaj_nije_ucitan_));
		}
		return new HtmlEncoder(cols).encode(buildLines());
    }

	public void loadSubReports()
	{
		setLoaded(false);
		// One count per subreport; with no subreports the await below returns at once.
		final CountDownLatch latch = new CountDownLatch(subReports.size());

		for (final ReportSql rb : subReports)
		{
			new Thread(new SubreportTask(latch, rb)).start();
		}

		try
		{
			// Blocks the calling thread until every SubreportTask has counted down.
			latch.await();
		}
		catch (InterruptedException e)
		{
			// After an interruption the stack trace is printed and execution continues to
			// setLoaded(true).
			e.printStackTrace();
		}

		setLoaded(true);
	}

	/**
	 * Loads and calculates data async
	 */
	class SubreportTask implements Runnable
	{
		private final CountDownLatch latch;
		private final ReportSql mSubReport;
		SubreportTask(CountDownLatch latch, ReportSql subReport)
		{
			this.latch = latch;
			mSubReport = subReport;
		}

		@Override
		public void run() {
			// toString of the subreport identifies which one started in the verbose log.
			Log.v("FiskalPhone", "Starting subreport " + mSubReport.toString());
			try {
				mSubReport.loadData();
			} finally {
				// The count drops only after loadData returns or throws, so the report is not
				// marked loaded while this subreport is still loading, and a failed one ends the wait.
				latch.countDown();
			}
		}
	}
}
