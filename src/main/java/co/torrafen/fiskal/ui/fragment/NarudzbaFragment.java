/*
 * Shows and edits one open order: its header, its item list, the totals with discount, the partner
 * and the payment term. loadOrder is the central path. It loads the header by id, or finds or
 * creates the operator's table 0 header. It then rebuilds the list adapter from the database and
 * refreshes totals, partner and payment days; item removal reuses it. The static helpers need only
 * a DaoSession: they change item values, find or create a header for a table, and move items
 * between tables in one transaction. The host activity must implement OnReverseChargeListener and
 * View.OnClickListener, since both are cast from getActivity().
 */
package co.torrafen.fiskal.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Narudzbe;
import co.torrafen.fiskal.dao.NarudzbeHdr;
import co.torrafen.fiskal.dao.NarudzbeHdrDao;
import co.torrafen.fiskal.dao.Partneri;
import co.torrafen.fiskal.ui.activity.BlagajnaActivity;
import co.torrafen.fiskal.util.Common;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class NarudzbaFragment extends Fragment implements NumpadDialogFragment.OnNumpadEditListener, AdapterView.OnItemClickListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Rebuilt on each loadOrder over the header's freshly read item list.
     */
    ArrayAdapter<Narudzbe> adapter;

    ListView listView;

    /**
     * Set from the arguments in onCreate and by each loadOrder call.
     */
    private long orderId;
    private long operatorId;

    private TextView totalView;
    private TextView subtotalView;
    private TextView discountView;
    private View partnerView;
    private TextView partnerNameView;
    private TextView taxIdView;
    private TextView paymentDueView;
    private CheckBox reverseChargeBox;
    /**
     * Current order header; totals, partner and payment-term views all read from it.
     */
    private NarudzbeHdr header;
    DaoSession daoSession;
    NumberFormat numberFormat;

    public NarudzbaFragment() {
        // The instance survives configuration changes, keeping orderId, header and this formatter.
        setRetainInstance(true);
        numberFormat = NumberFormat.getNumberInstance(Locale.getDefault());
        // Fixed two decimals, so 3 shows as 3.00.
        numberFormat.setMinimumFractionDigits(2);
        numberFormat.setMaximumFractionDigits(2);

    }

    /*
     * Izmjeni ili ukloni stavku iz narudžbe. Stavke s nultom količinom se uklanjaju.
     * quantity            -   količina u jedinicama
     * salesNetPrice       -   neto prodajna cijena
     * salesDiscount       -   rabat u postotcima
     * note                -   opaska uz stavku, može biti null
     */
    public static void updateItem(Narudzbe item, float quantity, float salesNetPrice,
                                  float salesDiscount, String note) {
        // Quantity and price are stored as hundredths through Common.roundToInt: 1.5 becomes 150
        // and 12.34 becomes 1234; the discount percent is stored as given.
        if (quantity != 0) {
            item.setKolicina(Common.roundToInt(quantity * 100));
            item.setCijena(Common.roundToInt(salesNetPrice * 100));
            item.setOpis(note);
            item.setPopustPosto(salesDiscount);
            item.update();
        } else {
            item.delete();
        }
    }

    /*
     * Za zadani stol i operatera vraća zaglavlje narudžbe.
     * Ako ne postoji narudžba za navedene parametre onda
     * se ista kreira.
     */
    public static NarudzbeHdr findOrCreateHeader(DaoSession dao, long idOperateri,
                                                 int brojStola) {
        // Pronađi narudžbu za zadani stol i operatera

        List<NarudzbeHdr> lista = dao.getNarudzbeHdrDao().queryBuilder().where(
                NarudzbeHdrDao.Properties.BrojStola.eq(brojStola),
                NarudzbeHdrDao.Properties.IdOperateri.eq(idOperateri)).limit(1).list();

        NarudzbeHdr hdr = null;
        // limit(1) means that when several headers match, the first one returned is used.
        if (lista.size() == 0) {
            // Ne postoji tražena narudžba, kreiraj je.
            hdr = new NarudzbeHdr();
            hdr.setBrojStola(brojStola);
            hdr.setIdOperateri(idOperateri);
            // Inserted at once so the header exists before any item is attached; transferItems
            // reads its id right after this call.
            dao.getNarudzbeHdrDao().insert(hdr);
        } else {
            hdr = lista.get(0);
        }

        return hdr;
    }

    // Premjesti stavke narudžbe na drugi stol.
    public static NarudzbeHdr transferItems(final DaoSession dao, NarudzbeHdr header,
                                            long idOperateri, final int targetTableNo) {
        // Odaberi ciljani stol. Ako za njega ne postoji narudžba, kreira se prazno zaglavlje.
        final NarudzbeHdr target = findOrCreateHeader(dao, idOperateri, targetTableNo);

        // Ne možemo premještati stavke na trenutni stol.
        if (header == null || header.getBrojStola() == targetTableNo) {
            // Nothing moves when there is no source header or the target is the same table; the
            // target header, possibly just created, is still returned.
            return target;
        }

        // Ponovno učitaj stavke iz baze.
        header.resetNarudzbe();
        // This freshly read list is what gets moved.
        final List<Narudzbe> l = header.getNarudzbe();

        // Taken before the transaction; each moved item is pointed at this id.
        final Long idHdr = target.getId();

        // runInTx commits the copy, the moves and the delete together, or none of them if one
        // throws.
        dao.runInTx(new Runnable() {
            @Override
            public void run() {
                // Prepiši podatke zaglavlja ako ciljana narudžba nema stavki.
                target.resetNarudzbe();
                // Header fields are copied only into an empty target, so moving table 3 to an
                // empty table 7 carries note, partner, payment term, discount and reverse charge;
                // a target with items keeps its own.
                if (target.getNarudzbe().size() == 0) {
                    target.setNapomena(header.getNapomena());
                    target.setIdPartneri(header.getIdPartneri());
                    target.setRokPlacanja(header.getRokPlacanja());
                    target.setPopustPosto(header.getDiscountPercent());
                    target.setReverseCharge(header.getReverseCharge());
                    target.update();
                }
                for (Narudzbe n : l) {
                    n.setIdNarudzbeHdr(idHdr);
                    n.update();
                }
                // The source header is deleted only after all its items point at the target.
                header.delete();
            }
        });

        return target;
    }

    /**
     * Order and operator ids go into arguments that onCreate reads.
     */
    public static NarudzbaFragment newInstance(long orderId, long operatorId) {
        NarudzbaFragment f = new NarudzbaFragment();

        Bundle args = new Bundle();
        args.putLong("idNarudzbe", orderId);
        args.putLong("idOperatera", operatorId);

        f.setArguments(args);
        return f;
    }

    @Override
    public void onNumpadEdit(int key, float newValue) {
        // Rok plaćanja unesen na numpadu.
        header.setRokPlacanja((int) newValue);
        // The key is ignored and the value is truncated, so 30.9 becomes 30 days.
        header.update();
    }

    public List<Narudzbe> getItems() {
        // Clears the cached list so the items are read again from the database.
        header.resetNarudzbe();
        return header.getNarudzbe();
    }

    /* Prikaži ili sakrij ovisno o partneru */
    public Partneri showPartner(Long id) {
        Partneri partner = null;
        // The partner block follows whether the header has a partner id; the reverse-charge box
        // starts hidden and is shown below only for a loaded partner with status UsustavuPDV.
        partnerView.setVisibility((id != null) ? View.VISIBLE : View.GONE);
        reverseChargeBox.setVisibility(View.GONE);

        // Osvježi meni
        getActivity().supportInvalidateOptionsMenu();

        // Returns null when the id is null or no partner row has it. Whether the status is
        // UsustavuPDV is passed on to addCountryPrefix for the tax id.
        if (id != null && (partner = daoSession.getPartneriDao().load(id)) != null) {
            partnerNameView.setText(partner.getNaziv());
            String oib = FiskalApplicationBase.mCountry.addCountryPrefix(partner.getOib(),
                    partner.getStatus() == Common.PartnerStatus.UsustavuPDV.ordinal());
            taxIdView.setText(oib);

            reverseChargeBox.setVisibility(
                    (partner.getStatus() == Common.PartnerStatus.UsustavuPDV.ordinal()
                    ) ? View.VISIBLE : View.GONE);
        }

        return partner;
    }

    public void showPaymentDays(Integer paymentDays) {
        if (paymentDays != null) {
            // A term of 15 shows as 15 followed by the days text; null clears the field.
            paymentDueView.setText(paymentDays + " " + getString(
                    R.string.NarudzbaActivity_rokplacanja_dana));
        } else {
            paymentDueView.setText("");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments and views exist by now, and loadOrder needs both.
        loadOrder(orderId);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Taken here because every later method uses the session.
        daoSession = ((FiskalApplicationBase) activity.getApplication()).getDaoSession();
        header = daoSession.getNarudzbeHdrDao().load(orderId);
        // Checked at attach time, so a host without the listener fails at once rather than on the
        // first checkbox change.
        if (!(activity instanceof OnReverseChargeListener))
            throw new IllegalStateException(
                    activity.getClass().getSimpleName() + " must implement OnReverseChargeListener");
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the reverse-charge box is registered with this listener, in onCreateView.
        switch (buttonView.getId()) {
            case R.id.reverse_charge:
                ((OnReverseChargeListener) getActivity()).onReverseChargeChanged(isChecked);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.remove) {
            // The row's getView tagged the remove button with that row's item.
            Narudzbe n = (Narudzbe) v.getTag();
            // Taken before deleting so the same order can be reloaded afterwards.
            long id = n.getIdNarudzbeHdr();
            daoSession.getNarudzbeDao().delete(n);
            loadOrder(id);
        } else if (v.getId() == R.id.rokPlacanja) {
            ((View.OnClickListener) getActivity()).onClick(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the fragment add menu entries; showPartner invalidates the menu so they follow the
        // partner.
        setHasOptionsMenu(true);

        Bundle args = getArguments();

        // Sačuvaj argumente za kasnije.
        orderId = args.getLong("idNarudzbe");
        operatorId = args.getLong("idOperatera");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Subtotal and discount start hidden; updateTotals shows them when a discount is set.
        View rootView = inflater.inflate(R.layout.fragment_narudzba, null);
        listView = rootView.findViewById(R.id.stavke_narudzbe);
        totalView = rootView.findViewById(R.id.total);
        subtotalView = rootView.findViewById(R.id.subtotal);
        discountView = rootView.findViewById(R.id.popust);
        reverseChargeBox = rootView.findViewById(R.id.reverse_charge);
        // Checkbox changes go to onCheckedChanged and on to the host.
        reverseChargeBox.setOnCheckedChangeListener(this);
        subtotalView.setVisibility(View.GONE);
        discountView.setVisibility(View.GONE);

        partnerView = rootView.findViewById(R.id.partner);
        partnerNameView = rootView.findViewById(R.id.naziv1);
        taxIdView = rootView.findViewById(R.id.oib);
        paymentDueView = rootView.findViewById(R.id.rokPlacanja);
        // Taps on the payment term reach the host activity through onClick.
        paymentDueView.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Narudzbe n = adapter.getItem(i);

        Artikli a = n.getArticle();
        // Without an article, the article id is used as the text.
        String description = (a == null) ? ("" + n.getIdArtikli()) : a.getNaziv();

        // Stored hundredths are turned back into units for the dialog: quantity 250 becomes 2.5
        // and price 1234 becomes 12.34.
        KolicinaDialogFragment dialog =
                KolicinaDialogFragment.newInstance(BlagajnaActivity.REQ_EDIT_ZADNJI_UNOS, n.getId(),
                        n.getIdArtikli(), n.getKolicina() / 100f, n.getUnitPrice() / 100f, n.getDiscountPercent(),
                        description, n.getNote());

        dialog.show(getFragmentManager(), "dialog");
    }

    /* Osvježi ukupni iznos i računice vezano uz popust. */
    public void updateTotals() {
        // Both amounts come from the header; the subtotal and discount lines show only for a
        // non-zero discount, e.g. 10 shows as -10.00%.
        double total = header.getDiscountedTotal();

        double subtotal = header.getTotal();
        double salesDiscount = header.getDiscountPercent();

        String result = numberFormat.format(subtotal);
        subtotalView.setText(result);

        result = numberFormat.format(total);
        totalView.setText(result);

        String discount = "-" + numberFormat.format(salesDiscount) + "%";
        discountView.setText(discount);

        subtotalView.setVisibility((salesDiscount == 0) ? View.GONE : View.VISIBLE);
        discountView.setVisibility((salesDiscount != 0) ? View.VISIBLE : View.GONE);
    }

    /**
     * Postavlja zaglavlje narudžbe i iscrtava listu stavki
     */
    public void loadOrder(long orderId) {
        // Kept for later calls; the fallback header below does not change it.
        this.orderId = orderId;
        header = daoSession.getNarudzbeHdrDao().load(orderId);

        if (header == null) {
            // Kreiraj prazno zaglavlje za stol 0.
            header = findOrCreateHeader(daoSession, operatorId, 0);
        }

        // Ponovno učitaj stavke iz baze.
        header.resetNarudzbe();
        final List<Narudzbe> l = header.getNarudzbe();

        // A new adapter is built on each call; row views are recycled through convertView.
        adapter = new ArrayAdapter<Narudzbe>(getActivity(), R.layout.item_narudzba, l) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;

                if (view == null) {
                    view = ((Activity) getContext()).getLayoutInflater()
                            .inflate(R.layout.item_narudzba, parent, false);
                }

                Narudzbe n = getItem(position);
                Artikli a = n.getArticle();
                // Article name with the note in brackets, or the article id when there is no
                // article.
                String name = (a != null) ? (a.getNaziv() + ((n.getNote() != null) ? " (" + n.getNote() + ")"
                        : "")) : ("" + n.getIdArtikli());
                String quantity = numberFormat.format((float) n.getKolicina() / 100f);
                // Dio cijene na koji se ne primjenjuje popust
                double fiksniIznos = (a != null) ? a.getPovratnaNaknada() : 0;
                // Quantity and prices are in hundredths, and the fixed part is left out of the
                // discount: quantity 200, price 1000, fixed part 50 and discount 10 give 200 ×
                // ((1000 − 50) × 0.9 + 50) / 100 / 100 = 18.10.
                double total = (n.getKolicina() * ((n.getUnitPrice() - fiksniIznos) * (1.0 - n.getDiscountPercent() / 100.0) +
                        fiksniIznos) / 100.0) / 100.0;
                String netAmount = numberFormat.format((float) n.getUnitPrice() / 100f);
                String discountString = "-" + numberFormat.format(n.getDiscountPercent()) + "%";
                String totalAmount = numberFormat.format(total);

                ((TextView) view.findViewById(R.id.naziv1)).setText(name);
                ((TextView) view.findViewById(R.id.kolicina)).setText(quantity);
                ((TextView) view.findViewById(R.id.vijednost)).setText(netAmount);
                // The discount texts are written only when used, but visibility is set on every
                // row so a recycled view hides old values.
                if (n.getDiscountPercent() != 0) {
                    ((TextView) view.findViewById(R.id.popustItemNarudzba)).setText(discountString);
                    ((TextView) view.findViewById(R.id.iznosSaPopustomItemNarudzba)).setText(
                            totalAmount);
                }
                view.findViewById(R.id.popustItemNarudzba).setVisibility(
                        (n.getDiscountPercent() == 0) ? View.GONE : View.VISIBLE);
                view.findViewById(R.id.iznosSaPopustomItemNarudzba).setVisibility(
                        (n.getDiscountPercent() == 0) ? View.GONE : View.VISIBLE);

                View removeButton = view.findViewById(R.id.remove);
                // The button carries its item so onClick knows which row to delete.
                removeButton.setTag(n);
                removeButton.setOnClickListener(NarudzbaFragment.this);

                return view;
            }
        };

        // The selection is read before setAdapter; with none, the last row is selected, otherwise
        // the same position is kept.
        int currentPosition = listView.getSelectedItemPosition();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(NarudzbaFragment.this);
        if (currentPosition == ListView.INVALID_POSITION) {
            if (listView.getCount() > 0) {
                listView.setSelection(listView.getCount() - 1);
            }
        } else {
            listView.setSelection(currentPosition);
        }
        // Refreshes the summary, partner block and payment term from the header just loaded.
        updateTotals();
        showPartner(header.getIdPartneri());
        showPaymentDays(header.getRokPlacanja());
    }

    /**
     * Obrađuje stavke i zaglavlje narudžbe unutar jedne transakcije.
     */

    public void saveOrder() {
        // Items are deleted first, then the header; if either throws, the transaction rolls both
        // back.
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                // Uses the header's cached item list, as last read by loadOrder or getItems.
                List<Narudzbe> l = header.getNarudzbe();
                daoSession.getNarudzbeDao().deleteInTx(l);
                header.delete();
            }
        });
    }

    /**
     * Must be implemented by the host activity; onAttach checks it.
     */
    public interface OnReverseChargeListener {
        void onReverseChargeChanged(boolean isChecked);

    }
}
