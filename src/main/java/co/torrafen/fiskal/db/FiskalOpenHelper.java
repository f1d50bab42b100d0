/*
 * Opens the app's SQLite database through the base helper and adds two ways to fill it. A freshly
 * created database is seeded with defaults, and the database file can be overwritten with bytes
 * from a raw resource or from any input stream. copyDatabaseFromResource only opens the resource
 * and hands it to copyDatabase, which writes to the path the base helper reports.
 */
package co.torrafen.fiskal.db;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoMaster;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.util.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FiskalOpenHelper extends FiskalOpenHelperBase {

    /**
     * Kopira bazu iz resources
     *
     * @param rawid id sirove baze iz resources
     * @throws Resources.NotFoundException
     * @throws IOException
     */
    public void copyDatabaseFromResource(int rawid) throws Resources.NotFoundException, IOException {
        Log.i("FiskalPhone", "initializeDataBase / copy from resources "+rawid);

        // otvori resource
        copyDatabase(context.getResources().openRawResource(rawid));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The base class's creation step runs before seeding, so the seeding works on db after
        // that step.
        super.onCreate(db);

        try {
            // The session wraps the db handle passed in, which is the one open during creation.
            DaoMaster dm = new DaoMaster(db);
            DaoSession ds = dm.newSession();

            // napravi inicijalni sejtap
            new InicijalniSetupBaze(context, ds).runInitialSetup();
        } catch (Exception e) {
            // Failures are only printed, so database creation still completes even if seeding
            // fails.
            e.printStackTrace();
        }
    }

    public void copyDatabase(InputStream is) throws IOException {
        final String databaseName = getDatabaseFilePath();

        FileOutputStream outputStream = null;

        try {

            // kreiraj direktorij
            File filebase = new File(databaseName);
            // A missing parent directory is created first. If that fails, an IOException carrying
            // a localized message and the path is thrown before any file is opened.
            if (!filebase.getParentFile().exists() && !filebase.getParentFile().mkdirs()) {
                throw new IOException(context.getString(R.string.err_greska_u_kreiranju_baze_podataka) + ":" + databaseName);
            }

            outputStream = new FileOutputStream(filebase);

            Common.copyStream(is, outputStream);

        } finally {
            // zatvori oba stream-a ako su izradjeni
            //
            try {
                // The caller's input stream is closed here as well, so it can't be reused
                // afterwards. A failure on close is printed, not rethrown, and an exception from
                // the copy itself still propagates.
                if (is != null) is.close();
                if (outputStream != null) outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public FiskalOpenHelper(final Context context, final String name, final SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }
}
