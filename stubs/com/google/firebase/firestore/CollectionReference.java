// Stand-in for Cloud Firestore's CollectionReference: a collection of the in-memory store, queryable as a whole.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Random;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore db, String path) {
        super(db, path);
    }

    public DocumentReference document(String id) {
        return new DocumentReference(db, collection, id);
    }

    // Writes the data as a new document under a new random id.
    public Task<DocumentReference> add(Object data) {
        String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder id = new StringBuilder();
        Random r = new Random();
        do {
            id.setLength(0);
            for (int i = 0; i < 20; i++) id.append(abc.charAt(r.nextInt(abc.length())));
        } while (db.docs(collection).containsKey(id.toString()));
        DocumentReference ref = document(id.toString());
        ref.set(data);
        return Tasks.forResult(ref);
    }
}
