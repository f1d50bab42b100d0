/*
 * Edit form for one partner record. onCreateView binds the fields and fills the status spinner
 * with PartnerStatus values. loadForm copies a loaded or new Partneri into the fields, and
 * saveData copies them back and then inserts or updates through the DAO. loadForm writes into the
 * bound views, so it needs onCreateView to have run first.
 */
package co.torrafen.fiskal.ui.maticni;

import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Partneri;
import co.torrafen.fiskal.util.Common;

import java.text.ParseException;

/**
 * Uređivanje partnera (kupca): naziv, OIB, adresa, e-pošta, popust, rok plaćanja i status.
 */
public class PartneriEditFragment extends EditFragmentBase {

    private Partneri partner;

    private EditText nameField, oibField, addressField, emailField, discountField, paymentDaysField;
    private Spinner statusSpinner;

    @Override
    void loadForm() {
        // A null recordId and an id with no matching row both start a new partner, with isNew set.
        partner = recordId == null ? null : daoSession.getPartneriDao().load(recordId);
        if (partner == null) {
            isNew = true;
            partner = new Partneri();
        }
        nameField.setText(partner.getNaziv());
        oibField.setText(partner.getOib());
        addressField.setText(partner.getAdresa());
        emailField.setText(partner.getEmail());
        // A zero discount and zero payment days show as empty fields, which saveData reads back as
        // 0.
        discountField.setText(partner.getPopust() == 0 ? "" : String.valueOf(partner.getPopust()));
        paymentDaysField.setText(partner.getOdgodaPlacanja() == 0 ? "" : String.valueOf(partner.getOdgodaPlacanja()));
        // Status is stored as a PartnerStatus index, so the spinner position is the status value
        // and the enum's order must stay fixed.
        statusSpinner.setSelection(partner.getStatus());
    }

    @Override
    long saveData() throws ParseException, NumberFormatException {
        // Each save marks the partner as changed, and a new partner is also marked as inserted.
        partner.setChanged(true);
        if (isNew) {
            partner.setInserted(true);
        }
        partner.setNaziv(nameField.getText().toString());
        partner.setOib(oibField.getText().toString());
        partner.setAdresa(addressField.getText().toString());
        partner.setEmail(emailField.getText().toString());
        // A comma is accepted as the decimal separator, so "7,5" saves 7.5. Any other non-numeric
        // text throws NumberFormatException to the caller.
        partner.setPopust(discountField.length() > 0 ? Double.parseDouble(discountField.getText().toString().replace(',', '.')) : 0);
        // Payment days accept whole numbers only: "15" saves 15, while "15.5" throws
        // NumberFormatException.
        partner.setOdgodaPlacanja(paymentDaysField.length() > 0 ? Integer.parseInt(paymentDaysField.getText().toString()) : 0);
        partner.setStatus(statusSpinner.getSelectedItemPosition());
        try {
            if (isNew) {
                // insert returns the new row id, which becomes the id sent back to EditActivity.
                return daoSession.getPartneriDao().insert(partner);
            } else {
                daoSession.getPartneriDao().update(partner);
                return recordId;
            }
        } catch (SQLiteException e) {
            // The partner is detached before the exception is rethrown, so the session does not
            // keep the unsaved object.
            daoSession.getPartneriDao().detach(partner);
            throw e;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.edit_partneri, container, false);
        nameField = v.findViewById(R.id.naziv);
        oibField = v.findViewById(R.id.oib);
        addressField = v.findViewById(R.id.adresa);
        emailField = v.findViewById(R.id.email);
        discountField = v.findViewById(R.id.popust);
        paymentDaysField = v.findViewById(R.id.rokPlacanja);
        statusSpinner = v.findViewById(R.id.status);
        statusSpinner.setAdapter(new ArrayAdapter<Common.PartnerStatus>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, Common.PartnerStatus.values()));
        return v;
    }
}
