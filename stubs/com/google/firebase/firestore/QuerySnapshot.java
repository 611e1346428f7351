// Stand-in for Cloud Firestore's QuerySnapshot: the documents a query matched, in its order.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QuerySnapshot implements Iterable<QueryDocumentSnapshot> {
    private final List<QueryDocumentSnapshot> documents;

    QuerySnapshot(List<QueryDocumentSnapshot> documents) {
        this.documents = documents;
    }

    public int size() {
        return documents.size();
    }

    public List<DocumentSnapshot> getDocuments() {
        return new ArrayList<>(documents);
    }

    @NonNull
    @Override
    public Iterator<QueryDocumentSnapshot> iterator() {
        return new ArrayList<>(documents).iterator();
    }

    // What the result holds, to tell whether a write changed it.
    List<Object> key() {
        List<Object> k = new ArrayList<>();
        for (DocumentSnapshot d : documents) {
            k.add(d.getId());
            k.add(d.getData());
        }
        return k;
    }
}
