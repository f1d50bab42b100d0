/*
 * Shows a list of import errors handed over in an intent. launch packs the error list as a
 * serializable extra under "errors", and onCreate reads it back under the same key and gives it to
 * GreskeAdapter. The adapter draws each error that has text as a header row showing that text, and
 * every other error as a row with its line number and message.
 */
package co.torrafen.fiskal.wizard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.ui.activity.BazniActivity;
import co.torrafen.fiskal.uvoz_izvoz.gd.UvozGD;

import java.util.ArrayList;

public class UvozErrorsActivity extends BazniActivity {

    public static void launch(Context context, ArrayList<UvozGD.GdGreska> greske) {
        Intent intent = new Intent(context, UvozErrorsActivity.class);
        // The ArrayList goes in as a Serializable extra, so every GdGreska in it has to be
        // serializable.
        intent.putExtra("errors", greske);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uvoz_errors);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ArrayList<UvozGD.GdGreska> errors =
                (ArrayList<UvozGD.GdGreska>) getIntent().getExtras().getSerializable("errors");

        ListView lv = findViewById(R.id.errors);
        lv.setAdapter(new GreskeAdapter(this, errors));
    }

    public static class GreskeAdapter extends BaseAdapter {
        private final Context context;
        private final ArrayList<UvozGD.GdGreska> errors;

        public GreskeAdapter(Context context, ArrayList<UvozGD.GdGreska> errors) {
            this.context = context;
            this.errors = errors;
        }

        @Override
        public int getCount() {
            return errors.size();
        }

        @Override
        public UvozGD.GdGreska getItem(int position) {
            return errors.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Each error's hasText decides its row type, and the ordinal is the type number the
            // list uses to recycle rows.
            return errors.get(position).hasText() ? ViewType.HEADER.ordinal() : ViewType.ITEM.ordinal();
        }

        @Override
        public int getViewTypeCount() {
            return ViewType.values().length;
        }

        enum ViewType {ITEM, HEADER}

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UvozErrorsActivity.GreskeAdapter.ViewType type = UvozErrorsActivity.GreskeAdapter.ViewType.values()[getItemViewType(position)];
            // A recycled row is reused only when its tag shows the same type, because header and
            // item rows come from different layouts. A freshly inflated row is tagged with its
            // type.
            if (convertView == null || convertView.getTag() != type) {
                LayoutInflater li = LayoutInflater.from(context);
                if (type == UvozErrorsActivity.GreskeAdapter.ViewType.HEADER)
                    convertView = li.inflate(R.layout.item_greske_header, null);
                else
                    convertView = li.inflate(R.layout.item_greske_item, null);

                convertView.setTag(type);
            }
            if (type == UvozErrorsActivity.GreskeAdapter.ViewType.HEADER) {
                TextView t1 = (TextView) convertView.findViewById(R.id.header);
                t1.setText(getItem(position).getText());
            } else {
                // Items without a line number get an empty id field, so a reused row never keeps
                // an old number.
                if (getItem(position).getLineNumber() != null)
                    ((TextView)convertView.findViewById(R.id.id)).setText("#" + getItem(position).getLineNumber());
                else
                    ((TextView)convertView.findViewById(R.id.id)).setText("");
                ((TextView) convertView.findViewById(R.id.description)).setText(getItem(position).getMessage());
            }
            return convertView;
        }
    }
}
