// Stand-in for Cloud Storage for Firebase's StorageReference: a path in the app's local bucket folder.
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String p = (path + "/" + pathString).replaceAll("/+", "/").replaceAll("^/|/$", "");
        return new StorageReference(p);
    }

    private File file() {
        return new File(new File(ActivityThread.currentApplication().getFilesDir(), "firebase-storage"), path);
    }

    // Copies the Uri's content to this path; fails when the Uri can't be read.
    public Task<UploadTask.TaskSnapshot> putFile(Uri uri) {
        File f = file();
        f.getParentFile().mkdirs();
        try (InputStream in = ActivityThread.currentApplication().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(f)) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) != -1; ) out.write(b, 0, n);
        } catch (Exception e) {
            f.delete();
            return Tasks.forException(e);
        }
        return Tasks.forResult(new UploadTask.TaskSnapshot());
    }

    // The stored copy's file Uri.
    public Task<Uri> getDownloadUrl() {
        File f = file();
        if (!f.isFile()) return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + path));
        return Tasks.forResult(Uri.fromFile(f));
    }
}
