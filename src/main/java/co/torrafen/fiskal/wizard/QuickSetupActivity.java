/*
 * Runs a quick-entry screen for articles. On creation it can wipe articles, groups, payment
 * methods and operators, then adds a default group, four payment methods and one admin operator
 * where none remain, loads the non-deleted articles into artikliList and opens a blank form. Text
 * watchers raise the dirty flag. saveArticle turns the fields into hundredths, finds or creates a
 * tax group with exactly those rates and inserts or updates the article, while showArticle fills
 * the form and clears the flag. currentIndex ties the form to artikliList, and the menu items
 * previous, next, delete and done move, save or remove through it.
 */
package co.torrafen.fiskal.wizard;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.ArtikliDao;
import co.torrafen.fiskal.dao.Grupe;
import co.torrafen.fiskal.dao.GrupeDao;
import co.torrafen.fiskal.dao.NaciniPlacanja;
import co.torrafen.fiskal.dao.NaciniPlacanjaDao;
import co.torrafen.fiskal.dao.Operateri;
import co.torrafen.fiskal.dao.OperateriDao;
import co.torrafen.fiskal.dao.PorezneGrupe;
import co.torrafen.fiskal.dao.PorezneGrupeDao;
import co.torrafen.fiskal.ui.activity.BazniActivity;
import co.torrafen.fiskal.util.Common;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.Query;

public class QuickSetupActivity extends BazniActivity implements View.OnClickListener {
    private EditText nazivEdit;
    private EditText vrijednostEdit;
    private EditText jmjEdit;
    private EditText pdvEdit;
    private EditText pnpEdit;

    /**
     * Non-deleted articles ordered by id, kept in step with the database: saved new articles are
     * appended and deleted ones removed, so currentIndex stays a valid position.
     */
    List<Artikli> artikliList;
    /**
     * Position of the shown article in artikliList. On the blank new-article form it equals the
     * list size, and it is -1 for a moment after the last article is deleted.
     */
    int currentIndex = 0;

    /**
     * Set by every field's text watcher and cleared by showArticle and saveArticle, so it means
     * the user changed something since the form was filled.
     */
    boolean dirty = false;

    float defaultPdvRate = FiskalApplicationBase.mCountry.getDefaultVatRate() / 100;
    float defaultPnpRate = 0;

    boolean newItemMode = false;
    List<PorezneGrupe> porezneGrupeList;

    /**
     * Last text of the PDV and PNP fields, used to prefill the next blank form. Both start as the
     * formatted default rates and follow every change to those fields, including changes made by
     * showArticle.
     */
    private String pdvText = "";
    private String pnpText = "";

    /**
     * Prepared query for tax groups whose PDV and PNP rates equal parameters 0 and 1. The zeros it
     * is built with are replaced in saveArticle before each run.
     */
    Query<PorezneGrupe> porezneGrupeQuery;
    /**
     * Id of the article group chosen in seedDefaults; only new articles get it.
     */
    private Long groupId;

    /**
     * Always two fraction digits and no grouping, e.g. 25 shows as "25.00" (the separator follows
     * the device locale).
     */
    NumberFormat numberFormat;

    /**
     * Boolean intent extra. When true, seedDefaults first deletes all articles, groups, payment
     * methods and operators.
     */
    public static String EXTRA_BRISATI = "brisati";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_quicksetup);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.QuickSetupActivity_title_brzi_unos_artikala));

        numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(2);
        numberFormat.setGroupingUsed(false);


        nazivEdit = findViewById(R.id.naziv1);
        vrijednostEdit = findViewById(R.id.vijednost);
        jmjEdit = findViewById(R.id.jmj);
        pdvEdit = findViewById(R.id.pdv);
        pnpEdit = findViewById(R.id.pnp);

        findViewById(R.id.dalje).setOnClickListener(this);

        pdvText = numberFormat.format(defaultPdvRate);
        pnpText = numberFormat.format(defaultPnpRate);

        // One shared watcher for name, price and unit that only marks the form changed.
        TextWatcher tw = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                dirty = true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        };

        nazivEdit.addTextChangedListener(tw);
        vrijednostEdit.addTextChangedListener(tw);
        jmjEdit.addTextChangedListener(tw);

        pdvEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                QuickSetupActivity.this.pdvText = s.toString();
                dirty = true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }


        });
        pnpEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                QuickSetupActivity.this.pnpText = s.toString();
                dirty = true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }


        });
        pnpEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing done on the last field of a new article saves it and opens the next
                // blank form without using the button. Returning true consumes the action; in edit
                // mode it is left to default handling.
                if (newItemMode && actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        saveArticle();
                        showArticle(null);
                    } catch (Exception e) {
                        Common.showError(QuickSetupActivity.this, e);
                    }
                    return true;
                }
                return false;
            }
        });

        // dohvati liste pdv
        porezneGrupeList = mDaoSession.getPorezneGrupeDao().queryBuilder().where(PorezneGrupeDao.Properties.Deleted.notEq(true)).orderAsc(PorezneGrupeDao.Properties.Id).list();

        // kreiraj prepared query
        porezneGrupeQuery = mDaoSession.getPorezneGrupeDao().queryBuilder().where(PorezneGrupeDao.Properties.StopaPdv.eq(0), PorezneGrupeDao.Properties.StopaPnp.eq(0)).build();


        currentIndex = 0;

        boolean brisati = false;
        // The extra is read only when the intent carries extras; otherwise nothing is deleted.
        if (getIntent().getExtras() != null)
            brisati = getIntent().getExtras().getBoolean(EXTRA_BRISATI);

        // Seeding must run before the list is loaded, since wiping here changes what artikliList
        // receives, and groupId is needed for the first save.
        seedDefaults(brisati);
        // Wrapped in an ArrayList so it can grow and shrink as articles are added and deleted.
        artikliList = new ArrayList<>(mDaoSession.getArtikliDao().queryBuilder().where(ArtikliDao.Properties.Deleted.notEq(true)).orderAsc(ArtikliDao.Properties.Id).list());
        // Opens on a blank form, so currentIndex becomes the list size, e.g. 3 with three stored
        // articles.
        showArticle(null);

    }

    private void seedDefaults(boolean brisati) {

        // deleteAll removes rows outright, including rows flagged deleted. Tax groups are not
        // wiped here.
        if (brisati)
            mDaoSession.getArtikliDao().deleteAll();

        AbstractDao<Grupe, Long> grupeDao = mDaoSession.getGrupeDao();

        if (brisati)
            grupeDao.deleteAll();

        // Only groups not flagged deleted are considered, lowest id first.
        List<Grupe> grupe = mDaoSession.getGrupeDao().queryBuilder().where(GrupeDao.Properties.Deleted.notEq(true)).orderAsc(GrupeDao.Properties.Id).list();
        Grupe grupa;

        // Uses the first group returned and creates one only when there is none. Every new article
        // saved here gets this group.
        if (grupe.size() > 0) {
            grupa = grupe.get(0);
        } else {
            // dodaj grupu
            grupa = new Grupe();
            grupa.setNaziv(getString(R.string.QuickSetupActivity_grupa));
            grupeDao.insert(grupa);
        }

        // For a newly inserted group this is the id the insert assigned.
        groupId = grupa.getId();

        AbstractDao<NaciniPlacanja, Long> naciniPlacanjaDao = mDaoSession.getNaciniPlacanjaDao();

        if (brisati)
            naciniPlacanjaDao.deleteAll();

        // The four payment methods are added only when no non-deleted one exists, so a second run
        // without wiping adds none.
        if (mDaoSession.getNaciniPlacanjaDao().queryBuilder().where(NaciniPlacanjaDao.Properties.Deleted.notEq(true)).orderAsc(NaciniPlacanjaDao.Properties.Id).count() == 0) {
            NaciniPlacanja np = new NaciniPlacanja();
            np.setOznaka(getString(R.string.QuickSetupActivity_gotovina_novcanice));
            np.setOznakaf(Common.NACINP_TIP_GOTOVINA);
            naciniPlacanjaDao.insert(np);

            np = new NaciniPlacanja();
            np.setOznaka(getString(R.string.QuickSetupActivity_visa));
            np.setOznakaf(Common.NACINP_TIP_KARTICE);
            naciniPlacanjaDao.insert(np);

            np = new NaciniPlacanja();
            np.setOznaka(getString(R.string.QuickSetupActivity_mastercard));
            np.setOznakaf(Common.NACINP_TIP_KARTICE);
            naciniPlacanjaDao.insert(np);

            np = new NaciniPlacanja();
            np.setOznaka(getString(R.string.QuickSetupActivity_ostalo));
            np.setOznakaf(Common.NACINP_TIP_OSTALO);
            naciniPlacanjaDao.insert(np);
        }

        AbstractDao<Operateri, Long> operateriDao = mDaoSession.getOperateriDao();

        if (brisati)
            operateriDao.deleteAll();

        // add operateri
        if (mDaoSession.getOperateriDao().queryBuilder().where(OperateriDao.Properties.Deleted.notEq(true)).orderAsc(OperateriDao.Properties.Id).count() == 0) {
            Operateri o = new Operateri();
            o.setOib("00000000001");
            o.setAdmin(true);
            o.setOznaka(getString(R.string.QuickSetupActivity_oznaka_admin_operatera));
            o.setPin(0);
            o.setLozinka(null);
            operateriDao.insert(o);
        }
    }

    /**
     * In new-item mode builds a new Artikli and appends it to artikliList; otherwise it writes back
     * to the article on screen, which keeps its group. Input is parsed with Locale.US after commas
     * become points, so "12,5" and "12.5" both parse. An empty field counts as 0. Text that does
     * not start with a number throws, and the callers show the error.
     */
    void saveArticle() throws Exception {
        if (!dirty)
            return;

        // In edit mode the target is the entry at currentIndex, so currentIndex must still point
        // at the shown article when this runs.
        Artikli a = newItemMode ? new Artikli() : artikliList.get(currentIndex);

        // parsiraj vrijednost
        long vrijednost = 0;
        Number num;
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
        if (vrijednostEdit.length() > 0) {
            num = nf.parse(vrijednostEdit.getText().toString().replace(',', '.'));
            // Prices are stored in hundredths, e.g. "12,5" becomes 12.5 and rounds to 1250.
            vrijednost = Math.round(num.floatValue() * 100);
        }

        // PDV
        int pdv = 0;
        if (pdvEdit.length() > 0) {
            num = nf.parse(pdvEdit.getText().toString().replace(',', '.'));
            // Rates are hundredths of a percent as well, e.g. "25" gives 2500 and "13,5" gives
            // 1350.
            pdv = Math.round(num.floatValue() * 100);
        }

        // PNP
        int pnp = 0;
        if (pnpEdit.length() > 0) {
            num = nf.parse(pnpEdit.getText().toString().replace(',', '.'));
            pnp = Math.round(num.floatValue() * 100);
        }

        long pdvGroupId;
        // Parameters 0 and 1 are the PDV and PNP conditions in the order the query was built, so
        // the first tax group with both rates equal to these values is reused.
        porezneGrupeQuery.setParameter(0, pdv);
        porezneGrupeQuery.setParameter(1, pnp);
        List<PorezneGrupe> grupe = porezneGrupeQuery.list();
        if (grupe.size() > 0) {
            pdvGroupId = grupe.get(0).getId();
        } else {
            // napravi novu PDV grupu
            PorezneGrupe pg = new PorezneGrupe();
            pg.setStopaPdv(pdv);
            pg.setStopaPnp(pnp);

            // The name shows the rates back as percents: PDV 2500 and PNP 0 give the PDV label,
            // "25.00%", the PNP label and "0.00%", with the locale's decimal separator.
            String naziv = getString(R.string.QuickSetupActivity_pdv_naziv) + " " + numberFormat.format(pdv / 100f) + "% " + getString(R.string.QuickSetupActivity_pnp_naziv) + " "
                    + numberFormat.format(pnp / 100f) + "%";

            pg.setNaziv(naziv);
            pg.setNazivKratko(pg.getNaziv());

            mDaoSession.getPorezneGrupeDao().insert(pg);

            // The insert fills in the new row's id, which the article then links to.
            pdvGroupId = pg.getId();
        }

        a.setNaziv(nazivEdit.getText().toString());
        a.setJmj(jmjEdit.getText().toString());
        a.setCijena(vrijednost);
        a.setIdPorezneGrupe(pdvGroupId);
        // A new article is appended at the old list size, which is where showArticle(null) left
        // currentIndex, so the list and the index stay aligned.
        if (newItemMode) {
            a.setIdGrupe(groupId);
            mDaoSession.insert(a);
            artikliList.add(a);
        } else
            mDaoSession.update(a);

        dirty = false;
    }

    void showArticle(Artikli artikl) {
        // A null argument opens a blank new-article form. Otherwise the given article is shown for
        // editing, and updating currentIndex is left to the caller.
        if (artikl == null) {
            // tipka dalje
            newItemMode = true;
            // The default name is the label plus the next count, e.g. with 3 articles it ends in
            // 4.
            nazivEdit.setText(getString(R.string.QuickSetupActivity_artikl_br_) + (artikliList.size() + 1));
            vrijednostEdit.setText("");

            jmjEdit.setText(getString(R.string.QuickSetupActivity_jmj_default));

            // These setText calls fire the rate watchers, which store the same text back.
            pdvEdit.setText(pdvText);
            pnpEdit.setText(pnpText);

            // ovo ce povecati index na novi
            currentIndex = artikliList.size();

            nazivEdit.requestFocus();
        } else {
            newItemMode = false;
            // The price is shown from hundredths, e.g. 1250 becomes "12.50".
            String vr = numberFormat.format(artikl.getCijena() / 100f);
            // Rates are the linked tax group's coefficients times 100. Setting them fires the
            // watchers, so pdvText and pnpText take this article's rates for the next blank form.
            String pdv = numberFormat.format(artikl.getPorezneGrupe().getPdvKoeficijent() * 100);
            String pnp = numberFormat.format(artikl.getPorezneGrupe().getPnpKoeficijent() * 100);

            nazivEdit.setText(artikl.getNaziv());
            vrijednostEdit.setText(vr);
            jmjEdit.setText(artikl.getJmj());
            pdvEdit.setText(pdv);
            pnpEdit.setText(pnp);
        }
        // Filling the fields fired the watchers and set dirty, so it is reset here; an untouched
        // form is then not saved again.
        dirty = false;
    }

    @Override
    public void onClick(View v) {
        // odjednom sacuvaj trenutni artikl i prikazi novi
        try {
            // The button saves only when something changed, and otherwise shows a toast. After
            // saving it opens the next blank form and refreshes the menu so its items match the
            // new list size.
            if (dirty) {
                saveArticle();
                showArticle(null);
                supportInvalidateOptionsMenu();
            } else {
                Toast.makeText(this, (getString(R.string.QuickSetupActivity_nema_nijedne_promjene_toast)), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Common.showError(this, e);
		}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_quicksetup, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Previous is enabled whenever the list has articles. Next is enabled only when the shown
        // article is not the last: with 3 articles it is on at index 0 or 1, and off at 2 or on
        // the blank form (index 3).
        menu.findItem(R.id.itemPrev).setEnabled(currentIndex >= 0 && artikliList.size() > 0);
        menu.findItem(R.id.itemNext).setEnabled(currentIndex < artikliList.size() - 1);
        menu.findItem(R.id.itemDelete).setEnabled(artikliList.size() > 0);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try {
            // Up has no action of its own and is left to the base-class call at the end.
            if (item.getItemId() == android.R.id.home) {
            } else if (item.getItemId() == R.id.itemDone) {
                // Done saves pending changes, which does nothing when nothing changed, before
                // finishing.
                saveArticle();
                finish();
            } else if (item.getItemId() == R.id.itemNext) {
                if (currentIndex < artikliList.size() - 1) {
                    // Saving comes before the move because saveArticle writes to the entry at the
                    // current index. The index is advanced only after the next article is shown.
                    if (dirty)
                        saveArticle();
                    showArticle(artikliList.get(currentIndex + 1));
                    currentIndex++;
                }
            } else if (item.getItemId() == R.id.itemPrev) {
                // On the blank form currentIndex equals the list size n, so Previous shows index
                // n-1. If that form was edited, it is first saved and appended at index n.
                if (currentIndex > 0) {
                    if (dirty)
                        saveArticle();
                    showArticle(artikliList.get(currentIndex - 1));
                    currentIndex--;
                }
            } else if (item.getItemId() == R.id.itemDelete) {
                // brisi artikl
                if (currentIndex < artikliList.size()) {
                    mDaoSession.getArtikliDao().delete(artikliList.get(currentIndex));
                    artikliList.remove(currentIndex);
                    // The index is clamped to the new last entry: deleting index 2 of 3 leaves
                    // index 1, and deleting the only article gives -1, which opens a blank form.
                    if (currentIndex > artikliList.size() - 1)
                        currentIndex = artikliList.size() - 1;

                    if (currentIndex >= 0)
                        showArticle(artikliList.get(currentIndex));
                    else
                        showArticle(null);
                }
            }
            // Refreshes the menu so enabled states follow the new index and list size.
            supportInvalidateOptionsMenu();
        } catch (Exception e) {
            Common.showError(this, e);
		}

        return super.onOptionsItemSelected(item);
    }

}
