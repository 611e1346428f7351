// Stand-in for Cloud Storage for Firebase's UploadTask: here only the holder of TaskSnapshot, the result that
// putFile's Task gives on success.
package com.google.firebase.storage;

public class UploadTask {
    private UploadTask() {
    }

    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
