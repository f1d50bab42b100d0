// Stand-in for Firebase Storage's reference (com.google.firebase:firebase-storage, not served).
// putFile copies the file under the local storage folder and writes its custom metadata beside it
// as <name>.metadata (a properties file); its task fails with the exception when that fails.
package com.google.firebase.storage;

import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class StorageReference {
    private final File root;
    private final String path;

    StorageReference(File root, String path) {
        this.root = root;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String p = path.endsWith("/") || path.isEmpty() ? path + pathString : path + "/" + pathString;
        return new StorageReference(root, p);
    }

    public String getPath() {
        return "/" + path;
    }

    /**
     * Copies synchronously, so the returned task is already complete; Firebase uploads in the
     * background and completes the task later.
     */
    public UploadTask putFile(Uri uri, StorageMetadata metadata) {
        File target = new File(root, path);
        try {
            target.getParentFile().mkdirs();
            // Reads only the URI's file path, while Firebase also accepts content URIs.
            try (InputStream in = new FileInputStream(uri.getPath()); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
            }
            if (metadata != null) {
                Properties properties = new Properties();
                for (String key : metadata.getCustomMetadataKeys()) {
                    properties.setProperty(key, metadata.getCustomMetadata(key));
                }
                try (OutputStream out = new FileOutputStream(new File(target.getPath() + ".metadata"))) {
                    properties.store(out, null);
                }
            }
        } catch (Exception e) {
            Log.w("FirebaseStorage", "upload failed: " + path, e);
            return new UploadTask(e);
        }
        return new UploadTask(null);
    }
}
