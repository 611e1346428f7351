// Stand-in for Cloud Firestore's DocumentReference: one document of the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore db;
    private final String collection, id;

    DocumentReference(FirebaseFirestore db, String collection, String id) {
        this.db = db;
        this.collection = collection;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns an already-completed Task, unlike Firestore, whose get() completes later.
     */
    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(id, (Map<String, Object>) FirebaseFirestore.copy(db.docs(collection).get(id))));
    }

    // Replaces the whole document.
    public Task<Void> set(Object data) {
        Map<String, Object> fields = (Map<String, Object>) FirebaseFirestore.store(data);
        for (Map.Entry<String, Object> e : fields.entrySet())
            if (e.getValue() instanceof FieldValue) e.setValue(((FieldValue) e.getValue()).apply(null));
        db.docs(collection).put(id, fields);
        db.changed();
        return Tasks.forResult(null);
    }

    // Changes one field; fails when the document does not exist.
    public Task<Void> update(String field, Object value) {
        Map<String, Object> old = db.docs(collection).get(id);
        if (old == null)
            return Tasks.forException(new FirebaseFirestoreException("NOT_FOUND: No document to update: " + collection + "/" + id));
        Map<String, Object> fields = new HashMap<>(old);
        Object v = FirebaseFirestore.store(value);
        // The name is one literal key, unlike Firestore, where a dotted name is a path into nested
        // maps.
        fields.put(field, v instanceof FieldValue ? ((FieldValue) v).apply(old.get(field)) : v);
        db.docs(collection).put(id, fields);
        db.changed();
        return Tasks.forResult(null);
    }
}
