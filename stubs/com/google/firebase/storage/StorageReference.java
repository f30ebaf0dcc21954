// Replacement for Firebase Storage (not served here): a path; its object is the file at that path under the app's
// files folder, and its download URL is that file's file: Uri.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(storage, (path + "/" + pathString).replaceAll("/+", "/").replaceAll("^/|/$", ""));
    }

    /** Copies what the Uri points at (read through the ContentResolver) to this reference's file. */
    public Task<UploadTask.TaskSnapshot> putFile(Uri uri) {
        File file = file();
        File part = new File(file.getPath() + ".part");
        try (InputStream in = storage.app.getContentResolver().openInputStream(uri)) {
            if (in == null) throw new FileNotFoundException("Cannot read " + uri);
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            if (!part.renameTo(file)) throw new IOException("Cannot store " + path);
        } catch (IOException e) {
            part.delete();
            return FirebaseStorage.complete(null, e);
        }
        return FirebaseStorage.complete(new UploadTask.TaskSnapshot(), null);
    }

    public Task<Uri> getDownloadUrl() {
        File file = file();
        return file.isFile() ? FirebaseStorage.complete(Uri.fromFile(file), null)
                : FirebaseStorage.complete(null, new FileNotFoundException("No object is stored at " + path));
    }

    private File file() {
        return new File(storage.app.getFilesDir(), path);
    }
}
