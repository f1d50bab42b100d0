/*
 * Shows Artikli rows of one group, of the favourites, or of all groups, either as coloured square
 * tiles or as a single-column list, and passes a tapped row to the host activity. The lifecycle
 * order matters. onAttach loads preferences and onCreate reads the group id. onCreateView builds
 * the GridView and registers a global layout listener. onActivityCreated then uses both to query
 * rows and attach ArtikliAdapter. Once the view has a width, onGlobalLayout sizes square tiles and
 * stores that size in itemLayoutParams, which the adapter applies to each tile it binds.
 */
package co.torrafen.fiskal.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.ArtikliDao;
import co.torrafen.fiskal.dao.DaoSession;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import de.greenrobot.dao.query.QueryBuilder;

public class ArtikliListFragment extends Fragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Sentinel group ids: -1 applies no group filter, and -2 selects favourites ordered by
     * FavoritRedoslijed. Any other value filters by IdGrupe.
     */
    public static final long ID_GRUPE_SVE_GRUPE = -1;
    public static final long ID_GRUPE_FAVORITI = -2;


    /**
     * The host activity must implement this, because onItemClick casts getActivity() to it without
     * checking.
     */
    public interface OnArtiklSelectedListener {
        void onArtiklSelected(Artikli artikl);
    }

    private long idGrupe;
    DaoSession daoSession;
    /**
     * Grid positions index straight into this list, the same list the adapter holds.
     */
    List<Artikli> artikli;
    ArtikliAdapter adapter;

    private GridView gridView;
    FiskalPreferences preferences;
    private View emptyView;

    private int columnWidth;
    /**
     * Gap between tiles, 5dp converted to pixels and rounded. At density 1.5 that is 7.5 + 0.5,
     * which gives 8.
     */
    private int spacing;


    float scale = 1;

    private boolean showTiles = true;
    private int columns = 1;
    /**
     * Fills the parent until onGlobalLayout replaces it with a square columnWidth by columnWidth
     * size.
     */
    private AbsListView.LayoutParams itemLayoutParams = new AbsListView.LayoutParams(
            AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);


    /**
     * One instance shared as the pressed state of every tile background.
     */
    private final Drawable pressedDrawable = new ColorDrawable(Color.GREEN);


    /**
     * The group id goes into the arguments Bundle, which survives recreation. onCreate throws when
     * the arguments are missing.
     */
    public static ArtikliListFragment newInstance(long idgrupe) {
        ArtikliListFragment f = new ArtikliListFragment();

        Bundle args = new Bundle();
        args.putLong("idgrupe", idgrupe);

        f.setArguments(args);

        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.v("FiskalPhone", "ArtikliListFragment.onActivityCreated");


        daoSession = ((FiskalApplicationBase) getActivity().getApplication()).getDaoSession();

        final QueryBuilder<Artikli> builder = daoSession.getArtikliDao().queryBuilder();
        // Rows marked deleted are excluded in every mode.
        builder.where(ArtikliDao.Properties.Deleted.notEq(true));

        // Favourites keep only rows with FavoritRedoslijed above 0, in that order, and skip the
        // sort preference below.
        if (idGrupe == ID_GRUPE_FAVORITI) {
            builder.
            where(ArtikliDao.Properties.FavoritRedoslijed.gt(0))
                    .orderAsc(ArtikliDao.Properties.FavoritRedoslijed);
        }else if (idGrupe != ID_GRUPE_SVE_GRUPE)
            builder.
            where(ArtikliDao.Properties.IdGrupe.in(idGrupe));

        // The sort preference maps as follows: "1" sorts by Redoslijed then Naziv, "2" by Naziv,
        // "3" by Cijena ascending, "4" by Cijena descending. Any other value throws
        // IllegalArgumentException out of onActivityCreated.
        if (idGrupe != ID_GRUPE_FAVORITI) {
            final String sortString = preferences.getStringRes(R.string.key_artikli_sort, R.string.default_artikli_sort);

            if ("1".equals(sortString)) {
                builder.orderAsc(ArtikliDao.Properties.Redoslijed, ArtikliDao.Properties.Naziv);
            } else if ("2".equals(sortString)) {
                builder.orderAsc(ArtikliDao.Properties.Naziv);
            } else if ("3".equals(sortString)) {
                builder.orderAsc(ArtikliDao.Properties.Cijena);
            } else if ("4".equals(sortString)) {
                builder.orderDesc(ArtikliDao.Properties.Cijena);
            } else
                throw new IllegalArgumentException(getActivity().getString(R.string.errNepoznato_sortiranje));
        }


        // list() loads all matching rows at once.
        artikli = builder.list();

        // The two resource ids are 0 because getView inflates its own layouts and never uses the
        // ArrayAdapter defaults.
        adapter = new ArtikliAdapter(getActivity(), 0, 0, artikli);
        gridView.setAdapter(adapter);

        // The empty message appears only for a specific group or for favourites with no rows. The
        // all-groups view never shows it, even when empty.
        emptyView.setVisibility(idGrupe == ID_GRUPE_SVE_GRUPE || artikli.size() > 0 ? View.GONE : View.VISIBLE);
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        preferences = FiskalPreferences.getInstance(getActivity());
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (null == args) {
            throw new IllegalStateException(
                    "Fragment inicijaliziran bez argumenata");
        }

        idGrupe = args.getLong("idgrupe");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent. The root is cast to ViewGroup below so that the grid can be
        // added to it.
        View containerView = inflater
                .inflate(R.layout.activity_artiklilist, null);

        emptyView = containerView.findViewById(R.id.poruka);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // An unset preference defaults to "1", so tiles are the default.
        showTiles = "1".equals(sharedPref.getString(getString(R.string.key_artikli_tipke), "1"));

        columns = 1;


        gridView = new GridView(getActivity());
        gridView.setId(R.id.artiklilist);

        gridView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        gridView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        gridView.setNumColumns(columns);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setOnItemClickListener(this);
        gridView.setLongClickable(true);
        gridView.setOnItemLongClickListener(this);
        // The + 0.5 rounds to the nearest pixel before the cast truncates.
        spacing = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()) + 0.5);


        // Only tiles get gaps; list rows sit edge to edge.
        if (showTiles) {

            gridView.setHorizontalSpacing(spacing);
            gridView.setVerticalSpacing(spacing);
        }

        ((ViewGroup) containerView).addView(gridView);
        return containerView;
    }

    @Override
    public void onGlobalLayout() {
        if (showTiles) {
            // Layout callbacks can arrive after the view has been destroyed.
            if (getView() == null)
                return;

            int tileSize = (int) getResources().getDimension(R.dimen.min_sirina_tipke);
            int sirina = getView().getWidth();
            if (sirina > 0) {
                // broj kolona koje stanu uz zadani razmak (barem jedna), tipke su kvadratne
                columns = Math.max(1, (sirina + spacing) / (tileSize + spacing));
                // With width 1000, spacing 10 and minimum tile 200: columns = 1010 / 210 = 4, and
                // columnWidth = (1000 - 40) / 4 = 240.
                columnWidth = (sirina - spacing * columns) / columns;

                itemLayoutParams = new AbsListView.LayoutParams(columnWidth, columnWidth);
                // Removed only once a non-zero width is seen, so zero-width passes keep waiting
                // and later passes keep this size.
                getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // Forces visible rows to be rebound, so getView applies the new itemLayoutParams
                // to them.
                gridView.invalidateViews();
                gridView.setColumnWidth(columnWidth);
                gridView.setNumColumns(columns);
            }

        } else {
            // List mode always uses a single column, so the first layout is the only one needed.
            gridView.setNumColumns(1);
            gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);

        // The list position maps directly to the row, because the adapter was built from this same
        // list.
        Artikli a = artikli.get(position);
        ((OnArtiklSelectedListener) getActivity()).onArtiklSelected(a);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        // Returning false leaves the long press unconsumed, so it triggers no action here.
        return false;
    }

    /**
     * Caches the two TextViews on each row through setTag, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView nameView;
        TextView valueView;
    }

    public class ArtikliAdapter extends ArrayAdapter<Artikli>
    {

        float cornerRadius;

        public ArtikliAdapter(Context context, int resource,
                              int textViewResourceId, List<Artikli> objects) {
            super(context, resource, textViewResourceId, objects);
            cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        }

        /**
         * Background colour precedence: gray by default, then the group's BojaPozadine, with the
         * row's own BojaPozadine winning when set.
         */
        private StateListDrawable createBackground(Artikli a) {
            int backgroundColor = Color.GRAY;

            if (a.getGrupe() != null && a.getGrupe().getBojaPozadine() != null) {
                backgroundColor = a.getGrupe().getBojaPozadine();
            }

            if (a.getBojaPozadine() != null)
                backgroundColor = a.getBojaPozadine().intValue();

            // With factor 1.15 this raises each channel and caps it at 255, so it brightens. For
            // example 200 becomes 230 and 240 becomes 255. Color.rgb also makes the result opaque.
            int endColor = darken(backgroundColor, 1.15f);

            GradientDrawable backgroundNormal = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{backgroundColor, endColor});
            backgroundNormal.setCornerRadius(cornerRadius);
            backgroundNormal.setShape(GradientDrawable.RECTANGLE);

            StateListDrawable drawable = new StateListDrawable();
            drawable.mutate();
            // StateListDrawable uses the first state set that matches. The empty set matches
            // everything, so it must come after the pressed state.
            drawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            drawable.addState(new int[0], backgroundNormal);
            return drawable;
        }

        private int darken(int color, float factor) {
            int red = (int) (Color.red(color) * factor);
            int green = (int) (Color.green(color) * factor);
            int blue = (int) (Color.blue(color) * factor);
            return Color.rgb(red > 255 ? 255 : red, green > 255 ? 255 : green, blue > 255 ? 255 : blue);
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            Artikli a = getItem(position);

            if (convertView == null) {
                LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
                // The row layout is chosen by showTiles when the view is first created.
                convertView = inflater.inflate(showTiles ? R.layout.item_artikli_short : R.layout.item_artikli, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.nameView = convertView.findViewById(R.id.naziv1);
                viewHolder.valueView = convertView.findViewById(R.id.vijednost);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                convertView.destroyDrawingCache();
            }

            // White by default. In tile mode the group's BojaTeksta replaces it, and the row's own
            // BojaTeksta below overrides both.
            int textColor = Color.WHITE;

            if (showTiles && a.getGrupe() != null && a.getGrupe().getBojaTeksta() != null) {
                int r = Color.red(a.getGrupe().getBojaTeksta().intValue());
                int g = Color.green(a.getGrupe().getBojaTeksta().intValue());
                int b = Color.blue(a.getGrupe().getBojaTeksta().intValue());
                int al = Color.alpha(a.getGrupe().getBojaTeksta().intValue());

                textColor = Color.argb(al, r, g, b);
            }


            NumberFormat nf = NumberFormat.getNumberInstance(Locale.getDefault());
            nf.setMinimumFractionDigits(2);
            // Cijena is divided by 100 and shown with at least two decimals in the device locale.
            // For example, 1250 shows as 12.50 in English, or 12,50 where the locale uses a
            // decimal comma.
            String cijena = nf.format(getItem(position).getCijena() / 100.0f);

            TextView naziv1 = viewHolder.nameView;
            TextView vijednost = viewHolder.valueView;

            // Tiles use NazivZaTipku when it is non-empty; otherwise the trimmed Naziv is shown.
            String text = a.getNaziv().trim();
            if (showTiles) {
                if (!TextUtils.isEmpty(a.getNazivZaTipku()))
                    text = a.getNazivZaTipku().trim();

                if (a.getBojaTeksta() != null) {
                    int r = Color.red(a.getBojaTeksta().intValue());
                    int g = Color.green(a.getBojaTeksta().intValue());
                    int b = Color.blue(a.getBojaTeksta().intValue());
                    int al = Color.alpha(a.getBojaTeksta().intValue());

                    textColor = Color.argb(al, r, g, b);
                    Log.d("FiskalPhone", a.getNaziv() + " a.getBojaTeksta() a=" + al + " r=" + r + " g=" + g + " b=" + b);
                }

                StateListDrawable d = createBackground(a);

                // Applies the square size from onGlobalLayout, or match_parent if layout has not
                // run yet.
                convertView.setLayoutParams(itemLayoutParams);

                convertView.setBackground(d);

                naziv1.setTextColor(textColor);
                vijednost.setTextColor(textColor);
            }

            vijednost.setText(cijena);
            naziv1.setText(text);

            return (convertView);
        }
    }
}
