/*
 * Handles download-completion broadcasts and installs the APK whose download id was saved under
 * key_download_id. It matches the broadcast's id against the stored one and queries
 * DownloadManager for that row. On success it passes the local file path to ApkInstaller; failed
 * or missing rows are only logged.
 */
package co.torrafen.fiskal;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import timber.log.Timber;

public class NewVersionDonwloadedReceiver extends BroadcastReceiver {

    public NewVersionDonwloadedReceiver() {
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final FiskalPreferences preferences = FiskalPreferences.getInstance(context);
        // -1 means no download id was recorded, and the check below then ignores every broadcast.
        final long lastDownload = preferences.getLong(R.string.key_download_id, -1L);

        //Fetching the download id received with the broadcast
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

        //Checking if the received broadcast is for our enqueued download by matching download id
        if (lastDownload != -1 && id == lastDownload) {
            Timber.d("New APK download finished, installing...");
            final DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            final DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(id);
            final Cursor c = downloadManager.query(query);
            if (c.moveToFirst()) {
                final int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if (DownloadManager.STATUS_SUCCESSFUL == status) {

                    // COLUMN_LOCAL_URI holds a URI string. Uri.parse(...).getPath() turns it into
                    // a plain file path for ApkInstaller.
                    final String localFilename = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    Timber.d("path %s", Uri.parse(localFilename).getPath());
                    ApkInstaller.install(context, Uri.parse(localFilename).getPath());
                } else {
                    Timber.i("Download Failed");
                }
            } else {
                Timber.w("Empty row");
            }
        }
    }
}
