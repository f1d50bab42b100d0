/*
 * A dialog that lists paired Bluetooth devices by name and address. Tapping one reports the
 * device, along with the integer given to newInstance, to an OnDeviceOdabirListener and then
 * closes. The listener comes from the host activity in onAttach, or from setListener, and onDetach
 * clears it. onCreateView creates the ListView that onActivityCreated fills later. If the phone
 * has no Bluetooth adapter, a toast is shown; if nothing is paired, system Bluetooth settings
 * open. The dialog dismisses in both cases.
 */
package co.torrafen.fiskal.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import co.torrafen.fiskal.R;

import java.util.Set;

public class BluetoothDeviceOdabirFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    ListView listView;

    /**
     * The caller's value from newInstance, passed back unchanged with the chosen device.
     */
    private int position	;

    public static BluetoothDeviceOdabirFragment newInstance(int position)
    {
        BluetoothDeviceOdabirFragment inst=new BluetoothDeviceOdabirFragment();
        Bundle args=new Bundle();
        args.putInt("position", position);
        inst.setArguments(args);
        return(inst);
    }


    public interface OnDeviceOdabirListener
    {
        public void onDeviceSelected(BluetoothDevice d, int position);
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);

        // getDefaultAdapter returns null on hardware without Bluetooth.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        if (adapter == null) {
            Toast.makeText(getActivity(), getString(R.string.errBluetoothNijePodrzan), Toast.LENGTH_SHORT).show();
            dismiss();
        } else {
            Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();

            // With no paired devices there is nothing to list, so the user is sent to the system
            // screen where pairing happens.
            if (pairedDevices.size() == 0) {
                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(intent);
                dismiss();
            } else {
                BluetoothDevice[] pairedDeviceArray = new BluetoothDevice[pairedDevices.size()];
                pairedDevices.toArray(pairedDeviceArray);
                // super.getView fills text1 from toString(); both lines are then overwritten with
                // the device's name and hardware address.
                ArrayAdapter adapter2 = new ArrayAdapter<BluetoothDevice>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1,
                        pairedDeviceArray) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View row = super.getView(position, convertView, parent);
                        BluetoothDevice device = getItem(position);
                        ((TextView) row.findViewById(android.R.id.text1)).setText(device.getName());
                        ((TextView) row.findViewById(android.R.id.text2)).setText(device.getAddress());
                        return (row);
                    }
                };
                listView.setAdapter(adapter2);
                listView.setOnItemClickListener(this);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the activity implements the interface, it replaces any listener passed to setListener
        // before attach. Otherwise only setListener supplies one.
        if (activity instanceof OnDeviceOdabirListener) {
            listener = (OnDeviceOdabirListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        Bundle args=getArguments();
        // Requires the arguments set by newInstance.
        position=args.getInt("position");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dlg = super.onCreateDialog(savedInstanceState);
        dlg.setTitle(getString(R.string.BluetoothDeviceOdabirFragment_dialog_title));
        return dlg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(inflater.getContext());
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return listView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Any listener, including one from setListener, is dropped on detach. After recreation,
        // only an implementing activity supplies it again.
        listener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OnDeviceOdabirListener listener = this.listener;
        if (listener != null) {
            listener.onDeviceSelected((BluetoothDevice) parent.getItemAtPosition(position), this.position);
        }
        // Dismisses whether or not a listener received the choice.
        dismiss();
    }

    private OnDeviceOdabirListener listener;

    public void setListener(OnDeviceOdabirListener listener) {
        this.listener = listener;
    }

}
