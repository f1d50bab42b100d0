/*
 * Hosts one RadniNalogFragment for the id passed in EXTRA_ID_NARUDZBE and offers print and share
 * menu actions on its content. Print opens OdabirPrinteraDialogFragment. The chosen printer
 * returns through onPrinterSelected, which creates a PrinterDevice and sends the fragment's print
 * document asynchronously, with a PrintJobFinishedHandler as callback. Share encodes the
 * fragment's report as HTML into a temp file in the cache directory and sends it with ACTION_SEND.
 * Both actions rely on the fragment field set in onCreate.
 */
package co.torrafen.fiskal.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.LicencaException;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.printer_devices.PrintJobFinishedHandler;
import co.torrafen.fiskal.printer_devices.PrinterDevice;
import co.torrafen.fiskal.reports.encoders.HtmlEncoder;
import co.torrafen.fiskal.ui.fragment.OdabirPrinteraDialogFragment;
import co.torrafen.fiskal.ui.fragment.RadniNalogFragment;
import co.torrafen.fiskal.util.Common;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class RadniNalogActivity extends BazniActivity implements OdabirPrinteraDialogFragment.OnOdabirPrinteraDialogListener {

    /**
     * Key for the long id read in onCreate; a missing key yields 0 from Bundle.getLong.
     */
    public static final String EXTRA_ID_NARUDZBE = "EXTRA_ID_NARUDZBE";

    /**
     * Either the fragment restored into fragment_holder or a new one created in onCreate.
     */
    private RadniNalogFragment fragment;

    @Override
    public void onPrinterSelected(Printeri pp) {
        try {
            PrinterDevice pd = PrinterDevice.create(this, pp);

            // The handler is given the DAO session, the device and the document, and printAsync
            // reports to it when the job completes.
            final PrintJobFinishedHandler callback = new PrintJobFinishedHandler(this, mDaoSession, pd, fragment.getPrintDocument());

            pd.printAsync(fragment.getPrintDocument(), 1, callback);
        }catch(PrinterDevice.PrinterException e)
        {
            Common.showError(this, e);
        } catch (LicencaException e) {
            Common.showError(this, e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radni_nalog);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // An unset preference gives an empty title.
        getSupportActionBar().setTitle(mPrefs.getString(R.string.key_radni_nalog_naslov, ""));

        // After recreation the FragmentManager has already restored the fragment into
        // fragment_holder. Looking it up first avoids adding a second copy.
        fragment = (RadniNalogFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_holder);


        Bundle extras = getIntent().getExtras();
        long idNarudzbe = extras.getLong(EXTRA_ID_NARUDZBE);

        if(fragment == null)
        {
            fragment = RadniNalogFragment.newInstance(idNarudzbe);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.fragment_holder, fragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_radni_nalog, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Print returns true at once. Every other item, share included, continues to the base
        // class at the end.
        if(item.getItemId() == R.id.menu_print)
        {
            OdabirPrinteraDialogFragment p = OdabirPrinteraDialogFragment.newInstance(0);

            p.show(getSupportFragmentManager(), "printdialog");

            return true;
        }else if(item.getItemId() == R.id.menu_share)
        {
            try {

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The same preference that gives the title is used as the share subject.
                String poruka = mPrefs.getString(R.string.key_radni_nalog_naslov, "");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, poruka);


                // createTempFile adds a unique part to the name, so repeated shares each get their
                // own file in the cache directory.
                File file = File.createTempFile("radninalog", ".html", Common.getCacheDirectory(this));

                FileWriter fstream = new FileWriter(file);

                HtmlEncoder encoding = new HtmlEncoder(80);
                // The encoded lines are appended back to back, with no separator added between
                // them.
                List<String> lines = encoding.encode(fragment.getReport());

                for (String s : lines) {
                    fstream.append(s);
                }
                // The writer is closed before the intent goes out, so the full HTML is on disk
                // before another app reads it.
                fstream.close();

                // The file is passed to the receiving app through the URI returned by
                // FiskalApplicationBase.getFileUri.
                sendIntent.putExtra(Intent.EXTRA_STREAM, FiskalApplicationBase.getFileUri(this, file));


                sendIntent.setType("text/html");
                startActivity(sendIntent);
            }catch (IOException e)
            {
                // Covers failures creating or writing the temp file; the next catch covers the
                // case where no app handles ACTION_SEND for text/html.
                Common.showError(this, e);
            }catch(ActivityNotFoundException e)
            {
                Common.showError(this, e);
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
