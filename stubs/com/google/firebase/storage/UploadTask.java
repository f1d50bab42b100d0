// Stand-in for Firebase Storage's upload task (com.google.firebase:firebase-storage, not served): the
// stand-in's upload has ended when putFile returns, so its task is complete, failed when the copy failed.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class UploadTask extends Task<UploadTask.TaskSnapshot> {

    UploadTask(Exception exception) {
        super(exception == null ? new TaskSnapshot() : null, exception);
    }

    public static class TaskSnapshot {
    }
}
