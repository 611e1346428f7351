// Stand-in for Cloud Storage for Firebase's FirebaseStorage: a bucket kept in a folder of the app (files/firebase-storage).
package com.google.firebase.storage;

public class FirebaseStorage {
    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return new FirebaseStorage();
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
