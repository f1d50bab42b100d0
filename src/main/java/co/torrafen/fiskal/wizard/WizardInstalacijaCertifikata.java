/*
 * Assembles the certificate-installation wizard from five fixed pages plus any pages a subclass
 * appends through dodajStranice. createModel builds the model that the base wizard then drives.
 * All pages receive the same preferences object, and the verification page is also passed to the
 * entrepreneur page's constructor.
 */
package co.torrafen.fiskal.wizard;

import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.wizard.model.AbstractWizardModel;
import co.torrafen.fiskal.wizard.model.ModelCallbacks;
import co.torrafen.fiskal.wizard.model.Page;
import co.torrafen.fiskal.wizard.page.AdresaVirtualnaPage;
import co.torrafen.fiskal.wizard.page.CertifikatPickerPage;
import co.torrafen.fiskal.wizard.page.PoduzetnikPage;
import co.torrafen.fiskal.wizard.page.ProvjeraCertifikataPage;
import co.torrafen.fiskal.wizard.page.RadnoVrijemePage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Čarobnjak za instalaciju certifikata: odabir certifikata, provjera lozinke, podaci poduzetnika,
 * adresa, radno vrijeme i na kraju prijava poslovnog prostora.
 */
public class WizardInstalacijaCertifikata extends WizardPrijavaPPBase {

    @Override
    AbstractWizardModel createModel() {
        final FiskalPreferences prefs = FiskalPreferences.getInstance(this);
        // primjena od danas
        Calendar danas = Calendar.getInstance();
        // Truncating to local midnight makes the working-hours start date the beginning of today,
        // so 14:35 becomes 00:00 of the same day.
        danas.set(Calendar.HOUR_OF_DAY, 0);
        danas.set(Calendar.MINUTE, 0);
        danas.set(Calendar.SECOND, 0);
        danas.set(Calendar.MILLISECOND, 0);
        // The value is computed once, when the model is created, and every later page list reuses
        // it.
        final long datumPocetka = danas.getTimeInMillis();

        return new AbstractWizardModel(this) {
            @Override
            protected List<Page> onNewRootPageList() {
                List<Page> pages = new ArrayList<>();
                // The order of the add calls fixes the order in which the pages appear.
                pages.add(new CertifikatPickerPage(1, this, getString(R.string.WizardInstalacijaCertifikata_page_certifikat), prefs));
                // The verification page is kept in a variable because the entrepreneur page takes
                // it as a constructor argument.
                ProvjeraCertifikataPage provjera = new ProvjeraCertifikataPage(2, this, getString(R.string.WizardInstalacijaCertifikata_page_provjera), prefs);
                pages.add(provjera);
                pages.add(new PoduzetnikPage(3, this, getString(R.string.WizardInstalacijaCertifikata_page_poduzetnik), provjera, prefs));
                pages.add(new AdresaVirtualnaPage(4, this, getString(R.string.WizardInstalacijaCertifikata_page_adresa), prefs));
                pages.add(new RadnoVrijemePage(5, this, getString(R.string.WizardInstalacijaCertifikata_page_radno_vrijeme), datumPocetka, prefs));
                // The hook runs last, so appended pages come after working hours. Here it adds
                // nothing, while WizardPrvaInstalacija appends its master-data page.
                dodajStranice(pages, this, prefs);
                return pages;
            }
        };
    }

    /** Stranice koje izvedeni čarobnjak dodaje iza radnog vremena; ovdje nijedna. */
    void dodajStranice(List<Page> pages, ModelCallbacks callbacks, FiskalPreferences prefs) {
    }

    @Override
    String getActionBarTitle() {
        return getString(R.string.WizardInstalacijaCertifikata_title);
    }
}
