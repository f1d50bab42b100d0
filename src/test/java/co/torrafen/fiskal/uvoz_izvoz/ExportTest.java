/*
 * Checks that Export.exportFile uploads a Z report to Google Drive under a three-level folder
 * chain and then deletes the local file. The chain is the existing root folder, then a folder
 * named from the OIB and the sales point label, then the Z folder. The test seeds the preferences
 * and the root folder and runs one export. It then scans every file on the server, picks out each
 * level by name, and checks parent links, content, description and the total file count.
 */
package co.torrafen.fiskal.uvoz_izvoz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.GoogleServer;
import standin.GoogleTests;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    private GoogleServer server;

    @After
    public void stop() {
        // Runs even when an assertion fails, so one test's Drive files and sign-in do not carry
        // into the next test.
        GoogleTests.reset(server);
    }

    @Test
    public void aZReportGoesToItsFolderOnDriveAndTheLocalCopyIsRemoved() throws Exception {
        server = GoogleTests.signedIn();
        Context app = RuntimeEnvironment.getApplication();
        // These two preferences name the middle folder; the lookup below expects "PP 1" to show up
        // as "-PP_1-" in that folder's name.
        FiskalApplicationBase.getPrefs().saveString(R.string.key_oib_poduzetnika, "12345678903");
        FiskalApplicationBase.getPrefs().saveString(R.string.key_oznaka_pp, "PP 1");
        File z = File.createTempFile("zakljucak", ".xml");
        Files.write(z.toPath(), "<z/>".getBytes(StandardCharsets.UTF_8));
        // An earlier upload made the root folder already; it is found, not made again.
        GoogleServer.DriveFile root = server.addFile(app.getString(R.string.gd_root_folder), "application/vnd.google-apps.folder", "root", new byte[0]);

        Export export = new Export(app, ((FiskalApplicationBase) app).getDaoSession(), FiskalApplicationBase.createAuthorizationService(app));
        assertTrue(export.exportFile(z, "Z-5.xml", "Z 5", null, Export.MIMETYPE_XML, Export.FOLDER_Z));

        // Found by name below; if any level is missing, the parent checks fail with a
        // NullPointerException rather than an assertion message.
        GoogleServer.DriveFile file = null, pp = null, folder = null;
        for (GoogleServer.DriveFile f : server.files.values()) {
            if (f.name.equals("Z-5.xml")) file = f;
            if (f.name.startsWith("12345678903") && f.name.contains("-PP_1-")) pp = f;
            if (f.name.equals("Z")) folder = f;
        }
        // Each level's first parent must be the level above: root, then the OIB/sales-point
        // folder, then Z, then the file.
        assertEquals(root.id, pp.parents.get(0));
        assertEquals(pp.id, folder.parents.get(0));
        assertEquals(folder.id, file.parents.get(0));
        assertEquals("<z/>", new String(file.content, StandardCharsets.UTF_8));
        assertTrue(file.description.startsWith("Z 5\nANDROID_ID="));
        // Four files means root, the sales-point folder, the Z folder and the report, so the
        // export created no second root.
        assertEquals(4, server.files.size());
        // A successful upload removes the local temp file.
        assertFalse(z.exists());
    }
}
