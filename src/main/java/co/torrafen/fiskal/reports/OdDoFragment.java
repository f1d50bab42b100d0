/*
 * Shows a from/to date range on two buttons, each holding its date as epoch milliseconds in the
 * button's tag. When the fragment starts fresh, the dates come from the activity's preferences
 * under "time1" and "time2", or default to the whole previous calendar month. After re-creation
 * they come from the saved instance state. A click opens a DatePickerFragment targeted back at
 * this fragment, and onActivityResult stores the picked day in the button and in preferences.
 * getTimeFrom and getTimeTo read the tags, so they need onCreateView to have run first.
 */
package co.torrafen.fiskal.reports;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.ui.fragment.DatePickerFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class OdDoFragment extends Fragment implements View.OnClickListener {

    private Button buttonFrom;
    private Button buttonTo;

    /**
     * Needs buttonFrom and buttonTo already found, so onCreateView calls it only after both
     * findViewById calls.
     */
    private void setupDates(Bundle savedInstanceState) {
        long tTimeFrom, tTimeTo;

        buttonFrom.setOnClickListener(this);
        buttonTo.setOnClickListener(this);


        if (savedInstanceState == null) {
            //.. pitaj dal su u prefu upisani datumi.
            //.. ako nisu složi prošli mjesec.
            SharedPreferences prefs = getActivity().getPreferences(0);
            tTimeFrom = prefs.getLong("time1", 0);
            tTimeTo = prefs.getLong("time2", 0);

            // A zero in either preference means no saved range, and both ends are then replaced by
            // the previous-month default.
            if (tTimeFrom == 0 || tTimeTo == 0) {

                Calendar calendar = Calendar.getInstance();
                // Trace for any day in March: day 1 and time 0 give 1 March, then the step back
                // one day lands on the last day of February, whatever its length.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.HOUR, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);

                calendar.add(Calendar.DAY_OF_MONTH, -1);
                calendar.set(Calendar.HOUR, 11);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);
                // HOUR is the 12-hour field, so 11:59:59 needs PM to mean 23:59:59.
                calendar.set(Calendar.AM_PM, Calendar.PM);
                tTimeTo = calendar.getTimeInMillis();

                // The same calendar is still in the previous month, so day 1 here is that month's
                // first day, at 00:00:00 AM.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.HOUR, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.AM_PM, Calendar.AM);
                tTimeFrom = calendar.getTimeInMillis();
            }

        } else {
            // Keys match onSaveInstanceState. Bundle.getLong returns 0 for a missing key.
            tTimeFrom = savedInstanceState.getLong("time1");
            tTimeTo = savedInstanceState.getLong("time2");
        }


        DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT, FiskalApplicationBase.mCountry.getLocale());

        // The tag is the value that onClick, onSaveInstanceState and the getters read back, so the
        // text is display only.
        buttonTo.setTag(tTimeTo);
        buttonTo.setText(dateFormat.format(tTimeTo));

        buttonFrom.setTag(tTimeFrom);
        buttonFrom.setText(dateFormat.format(tTimeFrom));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is the button's view id, set in onClick through setTargetFragment. Only
        // it tells which end was picked.
        if (resultCode == Activity.RESULT_OK) {

            Calendar calStart = Calendar.getInstance();
            Calendar calEnd = Calendar.getInstance();

            int yearF = data.getIntExtra("year", 0);
            int monthOfYearF = data.getIntExtra("month", 0);
            int dayOfMonthF = data.getIntExtra("day", 0);

            // The month extra goes straight into Calendar.set, so it has to be zero-based like
            // Calendar.MONTH.
            calStart.set(yearF, monthOfYearF, dayOfMonthF, 0, 0, 0);
            calStart.set(Calendar.HOUR, 0);
            calStart.set(Calendar.AM_PM, Calendar.AM);

            calEnd.set(yearF, monthOfYearF, dayOfMonthF, 23, 59, 59);
            calEnd.set(Calendar.HOUR, 11);
            calEnd.set(Calendar.AM_PM, Calendar.PM);

            SharedPreferences.Editor prefsEditor = getActivity().getPreferences(0).edit();

            DateFormat df = SimpleDateFormat.getDateInstance(DateFormat.SHORT, FiskalApplicationBase.mCountry.getLocale());

            // The start takes 00:00:00 and the end takes 23:59:59, so the chosen range includes
            // both whole days.
            if (requestCode == R.id.datumOd) {
                long tDatumOd = calStart.getTimeInMillis();

                buttonFrom.setTag(tDatumOd);
                buttonFrom.setText(df.format(tDatumOd));
                prefsEditor.putLong("time1", tDatumOd);

            } else if (requestCode == R.id.datumDo) {
                long tDatumDo = calEnd.getTimeInMillis();
                buttonTo.setTag(tDatumDo);
                buttonTo.setText(df.format(tDatumDo));
                prefsEditor.putLong("time2", tDatumDo);
            }


            // commit writes synchronously. A request code matching neither button commits an empty
            // edit.
            prefsEditor.commit();

        }

    }

    @Override
    public void onClick(View v) {
        DatePickerFragment dateFragment;
        if (v.getId() == R.id.datumOd) {
            // The current tag seeds the picker, and the button id serves as both the picker's id
            // and the request code.
            dateFragment = DatePickerFragment.newInstance(R.id.datumOd, (Long) buttonFrom.getTag());
            dateFragment.setTargetFragment(this, R.id.datumOd);
            dateFragment.show(getFragmentManager(), "datePicker");

        } else if (v.getId() == R.id.datumDo) {

            dateFragment = DatePickerFragment.newInstance(R.id.datumDo, (Long) buttonTo.getTag());
            dateFragment.setTargetFragment(this, R.id.datumDo);
            dateFragment.show(getFragmentManager(), "datePicker");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent. Both buttons must be found before setupDates uses them.
        View view = inflater.inflate(R.layout.razdoblje_od_do, null);
        buttonFrom = (Button) view.findViewById(R.id.datumOd);
        buttonTo = (Button) view.findViewById(R.id.datumDo);

        setupDates(savedInstanceState);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Same keys as the preferences, so setupDates reads both sources the same way.
        if (buttonFrom.getTag() != null) {
            outState.putLong("time1", (long) buttonFrom.getTag());
        }

        if (buttonTo.getTag() != null) {
            outState.putLong("time2", (long) buttonTo.getTag());
        }

    }

    /**
     * Casts the tag to long. This needs onCreateView to have set the tag first.
     */
    public long getTimeTo() {
        return (long) buttonTo.getTag();
    }

    public long getTimeFrom() {
        return (long) buttonFrom.getTag();
    }
}
