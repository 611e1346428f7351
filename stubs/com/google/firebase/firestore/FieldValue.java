// Stand-in for Cloud Firestore's FieldValue: markers the store resolves when it writes the field.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FieldValue {
    private final Object[] union; // null: the server's time

    private FieldValue(Object[] union) {
        this.union = union;
    }

    public static FieldValue serverTimestamp() {
        return new FieldValue(null);
    }

    // Adds each element that the array does not hold yet.
    public static FieldValue arrayUnion(Object... elements) {
        return new FieldValue(elements);
    }

    Object apply(Object old) {
        if (union == null) return new Timestamp(new Date());
        List<Object> l = old instanceof List ? new ArrayList<>((List<?>) old) : new ArrayList<>();
        for (Object e : union) {
            Object v = FirebaseFirestore.store(e);
            if (!l.contains(v)) l.add(v);
        }
        return l;
    }
}
