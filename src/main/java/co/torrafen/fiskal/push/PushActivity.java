/*
 * Shows one push message. onStart reads the bundle from EXTRA_DATA, parses its data_link JSON
 * string with Gson into a DataLink, and fills the title, message text and button label. The button
 * opens the link's URL with an ACTION_VIEW intent, or closes the screen when there is no URL.
 * Without a data_link the activity finishes.
 */
package co.torrafen.fiskal.push;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.ui.activity.BazniActivity;

import com.google.gson.Gson;

import logging.AppLog;

public class PushActivity extends BazniActivity {

    /**
     * The same key is used by MyHandler when it puts the bundle into the intent.
     */
    public static final String EXTRA_DATA = "data";

    @BindView(R.id.push_message)
    TextView tvMessage;

    @BindView(R.id.push_button)
    Button button;

    /**
     * Stays null until onStart parses a data_link, which is why onClick checks it.
     */
    private DataLink dataLink;

    @OnClick(R.id.push_button)
    void onClick() {
        if (dataLink != null && !TextUtils.isEmpty(dataLink.url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(dataLink.url));
            startActivity(intent);
        } else {
            AppLog.error("URL is empty");
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_activity);
        tvMessage = findViewById(R.id.push_message);
        button = findViewById(R.id.push_button);
        button.setOnClickListener(v -> onClick());
        // ScrollingMovementMethod lets a long message scroll inside the TextView.
        tvMessage.setMovementMethod(new ScrollingMovementMethod());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The bundle is read on every onStart, so the screen is filled again each time it becomes
        // visible.
        Bundle dataBundle = getIntent().getParcelableExtra(EXTRA_DATA);

        String dataLinkStr = dataBundle.getString("data_link");
        if (dataLinkStr != null) {
            dataLink = new Gson().fromJson(dataLinkStr, DataLink.class);
            // The action bar title is changed only for a non-empty title, and otherwise stays as
            // it was.
            if (!TextUtils.isEmpty(dataLink.title)) {
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setTitle(dataLink.title);
            }
            // Concatenating with an empty string turns a missing message or button field into the
            // text null instead of throwing.
            tvMessage.setText("" + dataLink.message);
            button.setText("" + dataLink.button);
        } else {
            finish();
        }
    }
}
