/*
 * A Spinner preloaded with a fixed table of text and background colour pairs for buttons. Each row
 * is drawn as sample text in its own pair of colours, and the dropdown rows use the same
 * rendering. The first entry is drawn as a no-colour row, with black text on a transparent
 * background, instead of from its stored values. The selected item is a Boje holding the chosen
 * pair.
 */
package co.torrafen.fiskal.ui.maticni;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import co.torrafen.fiskal.R;

/**
 * Izbor para boja (tekst i pozadina) za tipke. Prva stavka znači "bez boje".
 */
public class ColorPickerSpinner extends Spinner {

    /**
     * An immutable pair of colours, kept as longs so that ARGB literals can be written as positive
     * numbers.
     */
    public static class Boje {
        public final long foreground;
        public final long background;

        Boje(long foreground, long background) {
            this.foreground = foreground;
            this.background = background;
        }
    }

    /**
     * The index of each entry is its spinner position, and entry 0 must stay the no-colour one
     * because getView treats position 0 specially.
     */
    private static final Boje[] BOJE = {
            new Boje(0, 0), // bez boje
            new Boje(0xFFFFFFFFL, 0xFFC62828L),
            new Boje(0xFFFFFFFFL, 0xFFAD1457L),
            new Boje(0xFFFFFFFFL, 0xFF6A1B9AL),
            new Boje(0xFFFFFFFFL, 0xFF283593L),
            new Boje(0xFFFFFFFFL, 0xFF1565C0L),
            new Boje(0xFFFFFFFFL, 0xFF00695CL),
            new Boje(0xFFFFFFFFL, 0xFF2E7D32L),
            new Boje(0xFF000000L, 0xFF9CCC65L),
            new Boje(0xFF000000L, 0xFFFFEE58L),
            new Boje(0xFF000000L, 0xFFFFA726L),
            new Boje(0xFFFFFFFFL, 0xFF4E342EL),
            new Boje(0xFFFFFFFFL, 0xFF424242L),
            new Boje(0xFF000000L, 0xFFE0E0E0L),
    };

    public ColorPickerSpinner(Context context) {
        super(context);
        init();
    }

    public ColorPickerSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setAdapter(new ArrayAdapter<Boje>(getContext(), android.R.layout.simple_list_item_1, BOJE) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView supplies the recycled TextView; its default text is replaced
                // below.
                TextView t = (TextView) super.getView(position, convertView, parent);
                Boje b = getItem(position);
                t.setGravity(Gravity.CENTER);
                t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                // The no-colour look depends on position 0 rather than on the entry's stored
                // values.
                if (position == 0) {
                    t.setText(R.string.ColorPickerSpinner_bez_boje);
                    t.setTextColor(Color.BLACK);
                    t.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    t.setText(R.string.ColorPickerSpinner_primjer);
                    // The int cast keeps the low 32 bits of the long, which is the ARGB int that
                    // setTextColor and setBackgroundColor take.
                    t.setTextColor((int) b.foreground);
                    t.setBackgroundColor((int) b.background);
                }
                return t;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Dropdown rows reuse getView, so each option previews its own colours.
                return getView(position, convertView, parent);
            }
        });
    }
}
