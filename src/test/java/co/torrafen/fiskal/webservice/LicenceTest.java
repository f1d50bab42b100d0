/*
 * Checks how the licence state limits the app. CheckLicenseIntentService asks the licence server
 * at the configured URL. A refusal stores no licence type, records the check time, sets status
 * new_order, turns printer support off, and makes the cashier screen show an order banner that
 * leads to the offer. With a PLUS licence whose expiry has passed, tapping an item creates no
 * order and a toast shows the expiry date. Each test starts a fresh server and stops it
 * afterwards.
 */
package co.torrafen.fiskal.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.ui.activity.BlagajnaActivity;
import co.torrafen.fiskal.ui.activity.BlagajnaActivityTest;
import co.torrafen.fiskal.ui.activity.PonudaActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.LicencaServer;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

    /**
     * Both are set when the test instance is created, before setUp runs.
     */
    private final FiskalApplicationBase app = (FiskalApplicationBase) RuntimeEnvironment.getApplication();
    private final FiskalPreferences prefs = FiskalPreferences.getInstance(app);
    private LicencaServer server;

    @Before
    public void setUp() throws Exception {
        // Runs the messages already queued on the main looper before the test changes preferences.
        shadowOf(Looper.getMainLooper()).idle();
        // Port 0 makes the server choose a free port; getUrl then gives the address the service
        // must call.
        server = new LicencaServer(0, null);
        prefs.saveString(R.string.key_webservice_url, server.getUrl());
        // a live install with fiscalization on: the licence matters
        prefs.saveBoolean(R.string.key_demo_cert, false);
        prefs.saveBoolean(R.string.key_fiskalizacija, true);
        prefs.saveString(R.string.key_oib_poduzetnika, "12345678903");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void refusedLicenceLeavesTheRestrictedVersion() {
        // onHandleWork is called directly, so the licence request finishes before the assertions.
        Robolectric.buildService(CheckLicenseIntentService.class).create().get().onHandleWork(new Intent());
        assertEquals(1, server.zahtjevi.size());
        // Exactly one request was made, to the licence path, carrying the OIB saved in setUp.
        assertTrue(server.zahtjevi.get(0).startsWith("/licence?") && server.zahtjevi.get(0).contains("oib=12345678903"));
        assertFalse(prefs.containsKey(R.string.key_licenca_tip));
        // The time of the check is stored even though the licence was refused.
        assertTrue(prefs.getLong(R.string.key_licenca_last_check, 0) > 0);
        assertEquals(License.Status.new_order, License.getStatus());
        assertFalse(FiskalApplicationBase.mCountry.isPrinterSupported(null));

        // The cashier screen shows the order banner and the full-version menu item.
        BlagajnaActivity a = BlagajnaActivityTest.start(null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.actionWrapper).getVisibility());
        assertEquals(a.getString(R.string.should_order_message), ((TextView) a.findViewById(R.id.actionMessage)).getText().toString());
        assertTrue(BlagajnaActivityTest.menu(a).findItem(R.id.itemPunaVerzija).isVisible());
        // the banner leads to the offer
        a.findViewById(R.id.buttonAction).performClick();
        assertEquals(PonudaActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void expiredLicenceBlocksWork() {
        prefs.saveInt(R.string.key_licenca_tip, License.TIP_LICENCE_PLUS);
        // The expiry is two days back: 2 × 24 × 3600 × 1000 = 172,800,000 ms; the L suffix makes
        // the multiplication use long.
        prefs.saveLong(R.string.key_licenca_istek, System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        BlagajnaActivity a = BlagajnaActivityTest.start(null);
        // Tapping the first item on the page must not create an order.
        BlagajnaActivityTest.tap(BlagajnaActivityTest.page(a), 0);
        assertEquals(0, app.getDaoSession().getNarudzbeDao().count());
        // The toast carries the expiry date formatted by License.
        assertEquals(a.getString(R.string.expired_message, License.getExpireDateFormatted()), ShadowToast.getTextOfLatestToast());
    }
}
