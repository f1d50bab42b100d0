/*
 * Base for reports filled from a database query over an optional date range, kept as millisecond
 * bounds with string copies in queryArgs. A subclass supplies queryData and fillLines. loadData
 * runs the query, passes the cursor to fillLines and then closes it. Report.buildLines later
 * returns the title, the header and the dataLines list, with no footer because buildFooter returns
 * null.
 */
package co.torrafen.fiskal.reports.fiskalreports;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Npu;
import co.torrafen.fiskal.dao.NpuDao;
import co.torrafen.fiskal.reports.ReportDataLine;
import co.torrafen.fiskal.reports.ReportLineBase;
import co.torrafen.fiskal.util.Common;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.LinkedList;
import java.util.List;

public abstract class ReportSql extends Report {
    protected NumberFormat percentFormat;
    protected DaoSession session;
    protected Npu npu;
    protected long dateFrom, dateTo;
    /**
     * Holds two string bounds when a range is set, and is empty otherwise.
     */
    String[] queryArgs;
    boolean noDateRange;
    /**
     * Starts empty, and getDataLines returns this same list.
     */
    List<ReportDataLine> dataLines = new LinkedList<>();
    DateFormat dateFormat= FiskalApplicationBase.mCountry.getShortDateFormat();
    NumberFormat amountFormat;

    public ReportSql(String naslov, Context context, DaoSession session, Npu npu) {
        super(context.getResources(), FiskalApplicationBase.getPrefs(), naslov);
        this.session = session;
        this.npu = npu;
        this.amountFormat = NumberFormat.getNumberInstance();
        this.amountFormat.setMaximumFractionDigits(2);
        this.amountFormat.setMinimumFractionDigits(2);
        // Percent style multiplies by 100, so 0.255 prints as 25.50%.
        this.percentFormat = NumberFormat.getPercentInstance();
        this.percentFormat.setMinimumFractionDigits(2);
        this.percentFormat.setMaximumFractionDigits(2);
    }

    // Builds a SQL list "('a','b',...)" of the configured NPU mark and all retail NPU marks
    public static String buildNpuClause(SQLiteDatabase db, FiskalPreferences preferences) {
        // Lists only the NPU rows whose bill format is retail, matched by the ordinal as text.
        Cursor cursor = db.query("NPU", new String[]{NpuDao.Properties.OznakaNpu.columnName}, NpuDao.Properties.FormatRacuna.columnName + "=?", new String[]{Common.FormatRacuna.Maloprodajni.ordinal() + ""}, null, null, null);
        StringBuilder npuClause = new StringBuilder();
        // The configured mark comes first, and every value is quoted with its single quotes
        // doubled: configured A plus rows B and C give ('A','B','C').
        npuClause.append("(").append("'").append(String.valueOf(preferences.getOznakaNpu()).replace("'", "''")).append("'").append(",");

        while (cursor.moveToNext())
            npuClause.append("'").append(String.valueOf(cursor.getString(0)).replace("'", "''")).append("'").append(",");

        cursor.close();
        // Swaps the trailing comma for the closing bracket; the configured mark ensures at least
        // one entry, so the result is never ().
        npuClause.replace(npuClause.length() - 1, npuClause.length(), ")");
        return npuClause.toString();
    }

    @Override
    public String getTitle() {
        // Adds the start and end dates in the short country format, joined by a hyphen.
        return title + " " + dateFormat.format(dateFrom) + "-" + dateFormat.format(dateTo);
    }

    public ReportSql(String naslov, Context context, DaoSession session, Npu npu, long dateFrom, long dateTo) {
        this(naslov, context, session, npu);
        this.noDateRange = (dateFrom == 0 && dateTo == 0);

        // Without a range the zero start becomes Long.MAX_VALUE and is stored. With an end set, a
        // zero start stays 0 and is passed in queryArgs, so the range starts at the first bill.
        if (dateFrom == 0 && dateTo == 0) dateFrom = Long.MAX_VALUE;

        this.dateFrom = dateFrom;
        this.dateTo = dateTo;

        // A range from 1000 to 2000 gives the arguments "1000" and "2000".
        if (!this.noDateRange)
            queryArgs = new String[]{String.valueOf(dateFrom), String.valueOf(this.dateTo)};
        else
            queryArgs = new String[]{};
    }

    abstract Cursor queryData();

    abstract void fillLines(Cursor cursor);

    @Override
    protected List<ReportLineBase> buildFooter(long l) {
        // Returns no footer; Report.buildLines skips the null.
        return null;
    }

    /**
     * The cursor is closed as soon as fillLines returns, so fillLines must not keep it.
     */
    public void loadData() {
        Cursor cursor = queryData();
        fillLines(cursor);
        cursor.close();
    }

    @Override
    public List<ReportDataLine> getDataLines() {
        return dataLines;
    }

    protected String getNpuClause() {
        // The clause is rebuilt from the session's database on every call.
        return buildNpuClause(session.getDatabase(), preferences);
    }
}
