/*
 * Browses local folders, starting at the external storage root or at the folder saved before
 * recreation. prikazi rebuilds datoteke and the displayed names together: the parent first as
 * "..", then subfolders, then files, each group in sorted order. A click maps the row position
 * back to datoteke. The host activity is held as a FilePickerListener from onAttach to onDetach
 * and is told which files are picked or rejected.
 */
package co.torrafen.fiskal.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import co.torrafen.fiskal.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Pregled lokalnih mapa i datoteka. Klik na mapu ulazi u nju ("..": mapa iznad), klik na datoteku
 * s jednim od zadanih nastavaka javlja se kao odabir, a ostale datoteke kao odbijene.
 */
public class FilePickerFragment extends ListFragment {

    public interface FilePickerListener {
        void onFilePicked(File file);

        void onFileRejected(File file);

        void onPageLeft();

        void setSelectedFile(File file);
    }

    /**
     * The folder currently shown; onSaveInstanceState saves its absolute path so the same folder
     * reopens after recreation.
     */
    private File mapa;
    private final List<File> datoteke = new ArrayList<>();
    private FilePickerListener listener;

    public static FilePickerFragment newInstance(String[] sufiksi) {
        FilePickerFragment f = new FilePickerFragment();
        Bundle args = new Bundle();
        args.putStringArray("sufix", sufiksi);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails at attach time if the activity does not implement FilePickerListener.
        listener = (FilePickerListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText(getString(R.string.FilePickerFragment_nema_datoteka));
        String spremljena = savedInstanceState == null ? null : savedInstanceState.getString("mapa");
        prikazi(spremljena != null ? new File(spremljena) : Environment.getExternalStorageDirectory());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapa != null) outState.putString("mapa", mapa.getAbsolutePath());
    }

    private void prikazi(File novaMapa) {
        mapa = novaMapa;
        datoteke.clear();
        List<String> nazivi = new ArrayList<>();
        // getParentFile is null at the filesystem root, so no ".." row appears there.
        if (mapa.getParentFile() != null) {
            datoteke.add(mapa.getParentFile());
            nazivi.add("..");
        }
        // listFiles is null when the folder cannot be read; then only the ".." row, if any, is
        // shown.
        File[] sadrzaj = mapa.listFiles();
        if (sadrzaj != null) {
            // File ordering compares path names, which is case-sensitive on Android, so for
            // example "Z" sorts before "a".
            Arrays.sort(sadrzaj);
            for (File f : sadrzaj) {
                if (f.isDirectory()) {
                    datoteke.add(f);
                    nazivi.add(f.getName() + "/");
                }
            }
            for (File f : sadrzaj) {
                if (f.isFile()) {
                    datoteke.add(f);
                    nazivi.add(f.getName());
                }
            }
        }
        setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, nazivi));
    }

    private boolean odgovara(File f) {
        // With no arguments or an empty suffix array, any file is accepted.
        String[] sufiksi = getArguments() == null ? null : getArguments().getStringArray("sufix");
        if (sufiksi == null || sufiksi.length == 0) return true;
        String naziv = f.getName().toLowerCase(Locale.ROOT);
        for (String s : sufiksi) {
            if (naziv.endsWith("." + s.toLowerCase(Locale.ROOT))) return true;
        }
        return false;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        File f = datoteke.get(position);
        // The ".." entry is a directory too, so going up uses the same branch as entering a
        // subfolder.
        if (f.isDirectory()) {
            prikazi(f);
        } else if (odgovara(f)) {
            // setSelectedFile is called before onFilePicked, so the listener already holds the
            // file when the pick is reported.
            listener.setSelectedFile(f);
            listener.onFilePicked(f);
        } else {
            listener.onFileRejected(f);
        }
    }
}
