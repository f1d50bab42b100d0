// Stand-in for Firebase Storage (com.google.firebase:firebase-storage, not served). The "bucket" is a
// folder on this machine: the directory named by the system property firebase.storage.dir, or else
// <filesDir>/firebase-storage of the app. gs://bucket/path maps to <root>/bucket/path.
package com.google.firebase.storage;

import android.content.Context;

import java.io.File;

public class FirebaseStorage {
    private final File root;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    public static FirebaseStorage getInstance() {
        String dir = System.getProperty("firebase.storage.dir");
        return new FirebaseStorage(dir != null ? new File(dir) : new File(applicationContext().getFilesDir(), "firebase-storage"));
    }

    public StorageReference getReferenceFromUrl(String url) {
        String path = url;
        int scheme = path.indexOf("://");
        if (scheme >= 0) {
            path = path.substring(scheme + 3);
        }
        return new StorageReference(root, path);
    }

    private static Context applicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
    }
}
