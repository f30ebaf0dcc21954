// Replacement for Firebase Storage (not served here): only the type an upload's Task completes with.
package com.google.firebase.storage;

public class UploadTask {
    private UploadTask() {
    }

    /** What a finished upload gives; callers read nothing from it. */
    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
