// Stand-in for Firebase Realtime Database's DatabaseReference: one path of the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Objects;

public class DatabaseReference {
    private final FirebaseDatabase db;
    private final String[] path;

    DatabaseReference(FirebaseDatabase db, String path) {
        this.db = db;
        this.path = path.replaceAll("^/+|/+$", "").split("/+");
    }

    private JsonElement node() {
        JsonElement n = db.root.get("root");
        for (String p : path) {
            if (p.isEmpty()) continue;
            if (n == null || !n.isJsonObject()) return null;
            n = n.getAsJsonObject().get(p);
        }
        return n == null ? null : n.deepCopy();
    }

    // The listener hears the value at once, then again on each change under this path; always on the main thread.
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Watch w = new Watch(listener);
        db.watches.add(w);
        w.check();
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.watches.removeIf(w -> w.listener == listener);
    }

    // Replaces the value at this path (how the console or a test changes the content).
    public Task<Void> setValue(Object value) {
        JsonObject n = db.root;
        String key = "root";
        for (String p : path) {
            if (p.isEmpty()) continue;
            if (!(n.get(key) instanceof JsonObject)) n.add(key, new JsonObject());
            n = n.getAsJsonObject(key);
            key = p;
        }
        if (value == null) n.remove(key);
        else n.add(key, new Gson().toJsonTree(value));
        db.changed();
        return Tasks.forResult(null);
    }

    class Watch {
        final ValueEventListener listener;
        private JsonElement last;
        private boolean fired;

        Watch(ValueEventListener listener) {
            this.listener = listener;
        }

        void check() {
            JsonElement now = node();
            if (fired && Objects.equals(now, last)) return;
            fired = true;
            last = now;
            DataSnapshot s = new DataSnapshot(now);
            db.main.post(() -> {
                if (db.watches.contains(this)) listener.onDataChange(s);
            });
        }
    }
}
