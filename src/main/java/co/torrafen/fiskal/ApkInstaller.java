/*
 * Opens the system installer for an APK at a given path: FiskalApplicationBase.getFileUri turns
 * the file into a URI, read permission on it is granted, and the activity starts in a new task.
 */
package co.torrafen.fiskal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Pokreće instalaciju preuzete APK datoteke.
 */
public class ApkInstaller {

    public static void install(Context context, String apkPath) {
        Uri uri = FiskalApplicationBase.getFileUri(context, new File(apkPath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
