// Stand-in for Cloud Firestore's Query: filters, order and limit applied for real to the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore db;
    final String collection;
    private final List<Object[]> filters = new ArrayList<>(); // {field, sign of the comparison wanted, value}
    private String order;
    private boolean descending;
    private long limit = -1;

    Query(FirebaseFirestore db, String collection) {
        this.db = db;
        this.collection = collection;
    }

    private Query copy() {
        Query q = new Query(db, collection);
        q.filters.addAll(filters);
        q.order = order;
        q.descending = descending;
        q.limit = limit;
        return q;
    }

    private Query where(String field, int sign, Object value) {
        Query q = copy();
        q.filters.add(new Object[]{field, sign, FirebaseFirestore.store(value)});
        return q;
    }

    public Query whereEqualTo(String field, Object value) {
        return where(field, 0, value);
    }

    public Query whereGreaterThan(String field, Object value) {
        return where(field, 1, value);
    }

    public Query whereLessThan(String field, Object value) {
        return where(field, -1, value);
    }

    public Query orderBy(String field, Direction direction) {
        Query q = copy();
        q.order = field;
        q.descending = direction == Direction.DESCENDING;
        return q;
    }

    /**
     * Any limit is taken (negative keeps all, 0 keeps none), unlike Firestore, which throws for a
     * limit that is not positive.
     */
    public Query limit(long limit) {
        Query q = copy();
        q.limit = limit;
        return q;
    }

    /**
     * Returns an already-completed Task, unlike Firestore, whose get() completes later.
     */
    public Task<QuerySnapshot> get() {
        return Tasks.forResult(run());
    }

    // The listener hears the result at once, then again each time a write changes it; always on the main thread.
    public void addSnapshotListener(EventListener<QuerySnapshot> listener) {
        Object[] last = {null};
        Runnable watch = () -> {
            QuerySnapshot s = run();
            if (s.key().equals(last[0])) return;
            last[0] = s.key();
            db.main.post(() -> listener.onEvent(s, null));
        };
        // The watch stays for the store's life: nothing is returned to stop it, unlike Firestore's
        // ListenerRegistration.
        db.watches.add(watch);
        watch.run();
    }

    // Numbers compare with numbers, and other values with values of their own class; null: not comparable.
    private static Integer compare(Object a, Object b) {
        if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
        if (a instanceof Number && b instanceof Number)
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Comparable && b != null && a.getClass() == b.getClass())
            return ((Comparable<Object>) a).compareTo(b);
        return null;
    }

    QuerySnapshot run() {
        List<QueryDocumentSnapshot> out = new ArrayList<>();
        docs:
        for (Map.Entry<String, Map<String, Object>> d : db.docs(collection).entrySet()) {
            Map<String, Object> f = d.getValue();
            if (order != null && !f.containsKey(order)) continue;
            for (Object[] w : filters) {
                if (!f.containsKey((String) w[0])) continue docs;
                Object v = f.get((String) w[0]);
                Integer c = compare(v, w[2]);
                if ((int) w[1] == 0 ? !(c != null ? c == 0 : Objects.equals(v, w[2])) : c == null || Integer.signum(c) != (int) w[1])
                    continue docs;
            }
            out.add(new QueryDocumentSnapshot(d.getKey(), (Map<String, Object>) FirebaseFirestore.copy(f)));
        }
        if (order != null)
            out.sort((a, b) -> {
                Integer c = compare(a.getData().get(order), b.getData().get(order));
                return c == null ? 0 : descending ? -c : c;
            });
        if (limit >= 0 && out.size() > limit) out.subList((int) limit, out.size()).clear();
        return new QuerySnapshot(out);
    }
}
