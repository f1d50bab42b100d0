/*
 * Shows Racuni rows one per page in a swipeable pager, opening on the row whose id arrives in the
 * intent. onCreate stores that id, and every onStart calls initPager. initPager finds the row's
 * index among all rows sorted by ascending id, opens a lazy list over the same order and hands it
 * to RacuniPagerAdapter, which builds a RacunFragment from each row's id. The lazy list's cursor
 * is shared between initPager and onDestroy. Any action reported by a page through onRacunAction
 * ends the activity.
 */
package co.torrafen.fiskal.ui.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.dao.RacuniDao;
import co.torrafen.fiskal.ui.fragment.RacunFragment;

import java.util.List;

import de.greenrobot.dao.query.LazyList;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

public class RacunActivity extends BazniActivity implements RacunFragment.OnRacunAction {
    /**
     * Intent extra key for the id of the row to open first; Bundle.getLong returns 0 when the key
     * is absent.
     */
    public static String EXTRA_IDRACUNA = "IDRACUNA";
    public static int RESULT_STORNIRAN = 1;


    private ViewPager pager;
    /**
     * FragmentStatePagerAdapter creates page fragments on demand and drops off-screen ones, so
     * each page only needs a row id to rebuild itself.
     */
    public class RacuniPagerAdapter extends FragmentStatePagerAdapter
    {
        List<Racuni> racuni;

        public RacuniPagerAdapter(Context context, FragmentManager fm, List<Racuni> lista) {
            super(fm);
            this.racuni = lista;
        }


        @Override
        public int getItemPosition(Object object) {
            // PagerAdapter.POSITION_NONE: fragmenti se uvijek ponovno stvaraju
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // Page index equals list index, and the list is sorted by ascending id, which is what
            // keeps this in step with the position computed in initPager.
            return RacunFragment.newInstance(racuni.get(position).getId());
        }
        @Override
        public int getCount() {
            return racuni.size();
        }

    }

    long idRacuna;
    private LazyList<Racuni> racuni;

    private void initPager() {
        QueryBuilder<Racuni> qb = mDaoSession.getRacuniDao().queryBuilder();
        qb.where(RacuniDao.Properties.Id.eq(idRacuna));
        Query<Racuni> queryR = qb.build();
        // The number of rows with a smaller id is the selected row's zero-based index in
        // ascending-id order. With ids 3, 7, 9 and idRacuna 9, two ids are smaller, so the pager
        // opens on page 2. uniqueOrThrow throws when no row has idRacuna.
        int pozicija = (int) mDaoSession.getRacuniDao().queryBuilder().where(RacuniDao.Properties.Id.lt(queryR.uniqueOrThrow().getId())).count();

        qb = mDaoSession.getRacuniDao().queryBuilder();
        qb.orderAsc(RacuniDao.Properties.Id);

        // A lazy list keeps a database cursor open until it is closed. Here that happens when the
        // pager is built again on the next start, and in onDestroy.
        if (racuni != null) racuni.close();
        // listLazy loads entities only when they are accessed, so only the pages actually shown
        // read their rows.
        racuni = qb.listLazy();


        RacuniPagerAdapter adapter = new RacuniPagerAdapter(this, getSupportFragmentManager(), racuni);
        pager = findViewById(R.id.racuniPager);
        pager.setAdapter(adapter);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {}
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}
            @Override
            public void onPageSelected(int arg0) {}

        });
        // Set after setAdapter so that the index refers to the new adapter's pages.
        pager.setCurrentItem(pozicija);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_racun);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.RacunActivity_title_pregled_racuna));

        Bundle extras = getIntent().getExtras();
        idRacuna = extras.getLong(EXTRA_IDRACUNA);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        racuni.close();
    }


    @Override
    protected void onStart() {
        super.onStart();

        // Built in onStart instead of onCreate, so coming back to this screen queries the rows
        // again.
        initPager();
    }


    @Override
    public void onRacunAction(Racuni racunStariStatus, Racuni racunNoviStatus) {
        // Both arguments are ignored; any reported action closes the screen.
        finish();
    }
}
