// Replacement for Firebase Storage (not served here): objects are files in the app's files folder, one store per
// application. Tasks complete on the main thread.
package com.google.firebase.storage;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseStorage {
    private static FirebaseStorage instance;
    final Application app;

    private FirebaseStorage(Application app) {
        this.app = app;
    }

    /**
     * Unlike Firebase, no FirebaseApp is needed: the store belongs to the current Application and
     * is replaced when that Application changes.
     */
    public static synchronized FirebaseStorage getInstance() {
        Application app;
        try {
            app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (instance == null || instance.app != app) instance = new FirebaseStorage(app);
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    static <T> Task<T> complete(T result, Exception error) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error == null) source.setResult(result);
            else source.setException(error);
        });
        return source.getTask();
    }
}
