/*
 * Checks that DriveFilePickerActivity, started with a "sufix" extra, lists a Drive folder as a row
 * ending in "/", shows only the files whose suffix matches when that folder is opened, and returns
 * the picked file. The GoogleServer from GoogleTests.signedIn() is seeded with a folder and files
 * before the activity starts. The @After hook resets that server after each test.
 */
package co.torrafen.fiskal.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.GoogleServer;
import standin.GoogleTests;

@RunWith(RobolectricTestRunner.class)
public class DriveFilePickerActivityTest {

    private GoogleServer server;

    @After
    public void stop() {
        GoogleTests.reset(server);
    }

    @Test
    public void listsTheFilesWithTheGivenSuffixesAndReturnsThePickedOne() throws Exception {
        server = GoogleTests.signedIn();
        // The folder's parent is "root", so it is the first row the picker shows; the files below
        // go into it by its id.
        GoogleServer.DriveFile mapa = server.addFile("Certifikati", "application/vnd.google-apps.folder", "root", new byte[0]);
        server.addFile("firma.p12", "application/x-pkcs12", mapa.id, new byte[]{1});
        // The uppercase "XML" name still matches the lowercase "xml" suffix.
        GoogleServer.DriveFile xml = server.addFile("maticni.XML", "text/xml", mapa.id, new byte[]{2});
        server.addFile("biljeske.txt", "text/plain", mapa.id, new byte[]{3});
        // Same name as the first p12 but under another parent, so it must not show in the folder's
        // listing.
        server.addFile("firma.p12", "application/x-pkcs12", "drugdje", new byte[]{4});

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DriveFilePickerActivity.class)
                .putExtra("sufix", new String[]{"p12", "xml"});
        Activity activity = Robolectric.buildActivity(DriveFilePickerActivity.class, intent).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        // The listing loads asynchronously, so the test polls until the adapter has rows.
        GoogleTests.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals("Certifikati/", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        // Three rows after entering the folder: the ".." entry plus the two matching files;
        // biljeske.txt and the file kept elsewhere are left out.
        GoogleTests.await(() -> list.getAdapter().getCount() == 3);

        List<Object> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) shown.add(list.getAdapter().getItem(i));
        assertEquals(List.of("..", "firma.p12", "maticni.XML"), shown);
        // Position 2 is maticni.XML, after ".." and firma.p12.
        shadowOf(list).performItemClick(2);

        // Picking a file finishes with RESULT_OK and the extras "fileid" and "title".
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(xml.id, shadowOf(activity).getResultIntent().getStringExtra("fileid"));
        assertEquals("maticni.XML", shadowOf(activity).getResultIntent().getStringExtra("title"));
    }
}
