/*
 * A dialog that lists Npu rows usable for one payment and passes the choice back to the host
 * activity. onCreate reads the arguments from newInstance, and onCreateView makes the list view.
 * onActivityCreated then queries the rows, may prepend one entry built from preferences, and fills
 * the list. A click hands the chosen Npu, together with the payment method id, partner id, moneta
 * flag and processor, to the host's OnNpuOdabranListener set in onAttach, then closes the dialog.
 */
package co.torrafen.fiskal.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Npu;
import co.torrafen.fiskal.dao.NpuDao;
import co.torrafen.fiskal.util.Common;

import java.util.List;

public class NpuOdabirFragment extends DialogFragment implements AdapterView.OnItemClickListener {
    private DaoSession daoSession;
    /**
     * Set in onAttach and cleared in onDetach.
     */
    OnNpuOdabranListener listener;
    private long paymentMethodId;

    /**
     * The payment code must not be null: it is matched with equalsIgnoreCase in onActivityCreated.
     * The processor and partner id are stored only when given, so a missing one reads back as null.
     */
    public static NpuOdabirFragment newInstance(long paymentMethodId, String oznakaf, Long partnerId,
                                                boolean moneta, String paymentProcessor) {
        NpuOdabirFragment f = new NpuOdabirFragment();
        Bundle args = new Bundle();
        args.putLong("npid", paymentMethodId);
        args.putString("oznakaf", oznakaf);
        args.putBoolean("moneta", moneta);
        if (paymentProcessor != null) args.putString("pp", paymentProcessor);
        if (partnerId != null) args.putLong("partnerid", partnerId);

        f.setArguments(args);

        return f;
    }

    ListView listView;
    private String paymentCode;
    private boolean isMoneta;
    private String paymentProcessor;
    /**
     * Stays null unless newInstance was given a partner id.
     */
    private Long partnerId = null;
    private FiskalPreferences preferences;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here because the activity is attached and listView exists. The query below ANDs the
        // active check with the OR group, and like is a substring match, so a stored list that
        // contains the code anywhere matches.
        daoSession = ((FiskalApplicationBase) getActivity().getApplication()).getDaoSession();

        // Aktivni NPU-i kojima je način plaćanja dozvoljen ili nemaju ograničenja
        List<Npu> lista = daoSession.getNpuDao().queryBuilder().where(
                NpuDao.Properties.Neaktivan.eq(false)).whereOr(
                NpuDao.Properties.DozvoljeniTipoviPlacanja.like("%" +
                        paymentCode + "%"),
                NpuDao.Properties.DozvoljeniTipoviPlacanja.isNull()).list();

        // Falls back to the retail format when the preference is unset.
        int fiskalniFormat =
                preferences.getInt(R.string.key_format_racuna,
                        Common.FormatRacuna.Maloprodajni.ordinal());

        // Prilagodi ponuđene npu podatke ovisno o postavkama i oznaci f
        if (lista.size() == 0
                || Common.FormatRacuna.Veleprodajni.ordinal() == fiskalniFormat
                && paymentCode.equalsIgnoreCase(Common.NACINP_TIP_TRANSAKCIJSKI)
                || Common.FormatRacuna.Maloprodajni.ordinal() == fiskalniFormat
                && !paymentCode.equalsIgnoreCase(Common.NACINP_TIP_TRANSAKCIJSKI)) {

            // Dodaj vlastiti NPU
            String oznakaNpu = preferences.getOznakaNpu();
            // && binds tighter than ||, so this entry is added when the query found nothing, when
            // the format is wholesale and the code is transactional, or when the format is retail
            // and the code is not. It is only built in memory; nothing here saves it.
            Npu n = new Npu();

            n.setOznakaNpu(oznakaNpu);

            n.setNaziv(getString(R.string.NpuOdabirFragment_npu_prefix)
                    + " " + oznakaNpu);
            n.setNeaktivan(false);
            n.setFormatRacuna(fiskalniFormat);
            // Index 0 puts it at the top of the list.
            lista.add(0, n);
        }
        ArrayAdapter<Npu> arrayAdapter = new ArrayAdapter<Npu>(getActivity(),
                android.R.layout.simple_list_item_1, android.R.id.text1,
                lista) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super builds the row and sets its text from the item's toString; the name then
                // replaces it. Padding is in pixels, text size in dp.
                View v = super.getView(position, convertView, parent);
                v.setPadding(20, 50, 20, 50);
                Npu npu = getItem(position);
                TextView t = v.findViewById(android.R.id.text1);
                t.setText(npu.getNaziv());
                t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
                return v;
            }
        };

        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(this);
    }

    /* Kontejner aktivnost implementira dobivanje rezultata iz dijaloga */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the listener fails here with a ClassCastException.
        listener = (OnNpuOdabranListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = FiskalPreferences.getInstance(getActivity());

        Bundle args = getArguments();
        paymentMethodId = args.getLong("npid");
        paymentCode = args.getString("oznakaf");
        isMoneta = args.getBoolean("moneta");
        // Null when newInstance was not given a processor.
        paymentProcessor = args.getString("pp");

        // getLong returns 0 for a missing key, so the key is checked first to keep null.
        if (args.containsKey("partnerid")) {
            partnerId = args.getLong("partnerid");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(getString(R.string.NpuOdabirFragment_dialog_title));
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A bare list view filling the dialog; onActivityCreated attaches its adapter.
        listView = new ListView(inflater.getContext());
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return listView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference once detached.
        listener = null;
    }

    /* Jednostavno proslijedi opciju dijalog kontejneru nakon što je završio odabir */

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Passes the clicked entry, the in-memory one included, with the values taken from the
        // arguments; the dialog closes after the host returns.
        listener.onNpuSelected((Npu) adapterView.getItemAtPosition(position), paymentMethodId, partnerId,
                isMoneta, paymentProcessor);
        dismiss();
    }

    public interface OnNpuOdabranListener {
        void onNpuSelected(Npu npu, long paymentMethodId, Long partnerId, boolean isMoneta, String paymentProcessor);
    }
}
