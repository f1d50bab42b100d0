/*
 * Opens a date picker at the optional millis argument, or at the current time when none is given.
 * The chosen date goes either to the target fragment as a synthetic RESULT_OK activity result or
 * to the activity through OnDatePickerListener. In both paths month is zero-based, as Calendar and
 * DatePicker use it.
 */
package co.torrafen.fiskal.ui.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Odabir datuma. S ciljnim fragmentom datum stiže u njegov onActivityResult (year, month od 0,
 * day), inače u aktivnost preko OnDatePickerListener, uz id iz newInstance.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface OnDatePickerListener {
        void onDateSet(int id, DatePicker picker, int year, int monthOfYear, int dayOfMonth);
    }

    public static DatePickerFragment newInstance(int id, Long millis) {
        DatePickerFragment f = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putInt("id", id);
        // A null millis leaves the key absent, which onCreateDialog treats as "start at now".
        if (millis != null) args.putLong("millis", millis);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the device's default time zone, so the same millis can open on a different day in
        // another zone.
        Calendar c = Calendar.getInstance();
        if (getArguments().containsKey("millis")) {
            c.setTimeInMillis(getArguments().getLong("millis"));
        }
        return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // A target fragment takes priority and receives only its target request code, not the id
        // argument. If the activity does not implement the listener either, the chosen date is
        // dropped.
        if (getTargetFragment() != null) {
            Intent data = new Intent();
            data.putExtra("year", year);
            data.putExtra("month", month);
            data.putExtra("day", dayOfMonth);
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        } else if (getActivity() instanceof OnDatePickerListener) {
            ((OnDatePickerListener) getActivity()).onDateSet(getArguments().getInt("id"), view, year, month, dayOfMonth);
        }
    }
}
