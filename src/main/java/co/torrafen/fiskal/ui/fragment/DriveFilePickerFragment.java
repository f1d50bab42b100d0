/*
 * Browses the signed-in user's Google Drive one folder at a time. putanja is a stack of folder ids
 * starting at "root"; ucitaj lists the children of its top folder on a background thread, and
 * prikazi shows the filtered result on the main thread. datoteke is kept in step with the
 * displayed names, with null standing for "..", so a click maps a row position straight to a file.
 * Clicking a folder pushes onto or pops the stack and reloads; clicking a file reports it to the
 * hosting activity. findOrCreateFolders and createDrive are static and work without the fragment.
 */
package co.torrafen.fiskal.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.login.LoginAppAuthActivity;
import co.torrafen.fiskal.util.Common;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Pregled mapa i datoteka na Google disku prijavljenog korisnika. Prikazuju se mape i datoteke
 * zadanih MIME vrsta ili nastavaka; odabrana datoteka javlja se aktivnosti.
 */
public class DriveFilePickerFragment extends BaseListFragment {

    public static final String MIME_TYPE_FOLDER = "application/vnd.google-apps.folder";
    public static final String MIME_TYPE_SPREADSHEET = "application/vnd.google-apps.spreadsheet";

    public interface DriveFilePickerListener {
        void onDriveFilePicked(String fileId, String naziv);
    }

    /**
     * The last element is the folder being shown. Clicks never empty the stack, because ".."
     * appears only when it holds more than one id.
     */
    private final List<String> putanja = new ArrayList<>();
    /**
     * Entry i matches row i of the adapter built in prikazi.
     */
    private final List<File> datoteke = new ArrayList<>();
    /**
     * Bound to the main looper so that results from the worker thread can touch the views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * A null array means no filter of that kind; when both are null, every item is shown except
     * hidden ones.
     */
    public static DriveFilePickerFragment newInstance(boolean showHidden, String[] sufiksi, String[] mimeTypes) {
        DriveFilePickerFragment f = new DriveFilePickerFragment();
        Bundle args = new Bundle();
        args.putBoolean("showHidden", showHidden);
        args.putStringArray("sufix", sufiksi);
        args.putStringArray("mimetypes", mimeTypes);
        f.setArguments(args);
        return f;
    }

    /**
     * Za putanju "a/b/c" od korijena diska pronalazi ili stvara mape redom i vraća popis s id-em
     * zadnje mape (roditelj za novu datoteku).
     */
    public static List<String> findOrCreateFolders(Drive drive, String path) throws IOException {
        // Starts at the Drive alias "root", and each non-empty segment is looked up under the
        // current parent. Leading, trailing and doubled slashes are skipped; for example, "a//b/"
        // gives the segments a and b.
        String roditelj = "root";
        for (String naziv : path.split("/")) {
            if (naziv.length() == 0) continue;
            // Backslashes are doubled before quotes are escaped, so the backslash added for a
            // quote is not doubled again; for example, it's becomes it\'s inside the query.
            FileList postojece = drive.files().list()
                    .setQ("mimeType='" + MIME_TYPE_FOLDER + "' and name='" + naziv.replace("\\", "\\\\").replace("'", "\\'")
                            + "' and '" + roditelj + "' in parents and trashed=false")
                    .setFields("files(id)")
                    .execute();
            // If several folders share the name, the first one returned is used; if none exists, a
            // folder is created under the current parent and its id becomes the next parent.
            if (postojece.getFiles() != null && !postojece.getFiles().isEmpty()) {
                roditelj = postojece.getFiles().get(0).getId();
            } else {
                File mapa = new File();
                mapa.setName(naziv);
                mapa.setMimeType(MIME_TYPE_FOLDER);
                mapa.setParents(Collections.singletonList(roditelj));
                roditelj = drive.files().create(mapa).setFields("id").execute().getId();
            }
        }
        // Returned as a one-element list, the form File.setParents expects for a new file.
        return Collections.singletonList(roditelj);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText(getString(R.string.FilePickerFragment_nema_datoteka));
        // The stack is seeded only when empty, so an instance that already has a path carries on
        // from that folder.
        if (putanja.isEmpty()) {
            putanja.add("root");
        }
        ucitaj();
    }

    /** Drive klijent na adresi iz postavke google_api_url. */
    public static Drive createDrive(Credential credential) {
        // The root URL comes from the google_api_url setting and falls back to Drive's default
        // when that is unset.
        return new Drive.Builder(AndroidHttp.newCompatibleTransport(), JacksonFactory.getDefaultInstance(), credential)
                .setRootUrl(FiskalApplicationBase.getPrefs().getString(R.string.key_google_api_url, Drive.DEFAULT_ROOT_URL))
                .setApplicationName(FiskalApplicationBase.getStringResource(R.string.app_name)).build();
    }

    private void ucitaj() {
        setListShown(false);
        // Copied into final locals before the thread starts, so a later push or pop cannot change
        // which folder this load lists.
        final String mapa = putanja.get(putanja.size() - 1);
        final Drive drive = createDrive(LoginAppAuthActivity.buildCredential(getActivity(), authService));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<File> lista = new ArrayList<>();
                    String stranica = null;
                    // Fetches pages until there is no next token; the first request uses a null
                    // token to get the first page. Ordering by "folder,name" puts folders first,
                    // and each group is sorted by name.
                    do {
                        FileList rezultat = drive.files().list()
                                .setQ("'" + mapa + "' in parents and trashed=false")
                                .setOrderBy("folder,name")
                                .setFields("nextPageToken,files(id,name,mimeType)")
                                .setPageToken(stranica)
                                .execute();
                        if (rezultat.getFiles() != null) {
                            for (File f : rezultat.getFiles()) {
                                if (prikazati(f)) lista.add(f);
                            }
                        }
                        stranica = rezultat.getNextPageToken();
                    } while (stranica != null);
                    // Posted back to the main thread; prikazi itself returns early if the fragment
                    // has been detached in the meantime.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            prikazi(lista);
                        }
                    });
                } catch (final Exception e) {
                    // Any failure, including one on a later page, discards the partial list; an
                    // empty list and the error are shown only if the fragment is still attached.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                prikazi(new ArrayList<File>());
                                Common.showError(getActivity(), e);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    private boolean prikazati(File f) {
        Bundle args = getArguments();
        // The hidden-name check runs first, so names starting with a dot are excluded, folders
        // included, unless showHidden is set.
        if (!args.getBoolean("showHidden") && f.getName().startsWith(".")) return false;
        if (MIME_TYPE_FOLDER.equals(f.getMimeType())) return true;
        String[] mimeTypes = args.getStringArray("mimetypes");
        String[] sufiksi = args.getStringArray("sufix");
        // Matching either filter is enough; for example, with a spreadsheet MIME type and the
        // suffix "csv", both a spreadsheet and "Data.CSV" are shown.
        if (mimeTypes == null && sufiksi == null) return true;
        if (mimeTypes != null) {
            for (String m : mimeTypes) {
                if (m.equals(f.getMimeType())) return true;
            }
        }
        if (sufiksi != null) {
            String naziv = f.getName().toLowerCase(Locale.ROOT);
            for (String s : sufiksi) {
                // Suffixes are given without the dot and compared in lower case under Locale.ROOT,
                // so the device language does not affect matching.
                if (naziv.endsWith("." + s.toLowerCase(Locale.ROOT))) return true;
            }
        }
        return false;
    }

    private void prikazi(List<File> lista) {
        if (getActivity() == null) return;
        datoteke.clear();
        List<String> nazivi = new ArrayList<>();
        // The null entry for ".." is added only below root and keeps datoteke aligned with the
        // displayed names.
        if (putanja.size() > 1) {
            datoteke.add(null);
            nazivi.add("..");
        }
        for (File f : lista) {
            datoteke.add(f);
            nazivi.add(MIME_TYPE_FOLDER.equals(f.getMimeType()) ? f.getName() + "/" : f.getName());
        }
        setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, nazivi));
        setListShown(true);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        File f = datoteke.get(position);
        if (f == null) {
            // null is the ".." row: the top id is popped and the parent folder is reloaded.
            putanja.remove(putanja.size() - 1);
            ucitaj();
        } else if (MIME_TYPE_FOLDER.equals(f.getMimeType())) {
            putanja.add(f.getId());
            ucitaj();
        } else {
            Activity activity = getActivity();
            ((DriveFilePickerListener) activity).onDriveFilePicked(f.getId(), f.getName());
        }
    }
}
