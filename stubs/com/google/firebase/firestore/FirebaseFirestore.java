// Stand-in for Cloud Firestore's FirebaseFirestore: an in-memory document store, one per running app,
// that starts from the "firestore" part of firebase-content.json (collection -> document id -> fields).
package com.google.firebase.firestore;

import android.app.ActivityThread;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.Timestamp;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    private static Object owner;
    private final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();
    final List<Runnable> watches = new ArrayList<>();
    final Handler main = new Handler(Looper.getMainLooper());

    // One store per app instance (each Robolectric test starts a new app, hence a fresh store).
    public static synchronized FirebaseFirestore getInstance() {
        Object app = ActivityThread.currentApplication();
        if (instance == null || owner != app) {
            instance = new FirebaseFirestore();
            owner = app;
        }
        return instance;
    }

    private FirebaseFirestore() {
        JsonObject root = JsonParser.parseReader(new InputStreamReader(FirebaseFirestore.class.getClassLoader()
                .getResourceAsStream("firebase-content.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> c : root.getAsJsonObject("firestore").entrySet())
            for (Map.Entry<String, JsonElement> d : c.getValue().getAsJsonObject().entrySet())
                docs(c.getKey()).put(d.getKey(), (Map<String, Object>) fromJson(d.getValue()));
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    Map<String, Map<String, Object>> docs(String collection) {
        return collections.computeIfAbsent(collection, k -> new TreeMap<>());
    }

    // A write happened: every snapshot listener re-runs its query and hears of a changed result.
    void changed() {
        for (Runnable w : new ArrayList<>(watches)) w.run();
    }

    // JSON numbers become Long (whole) or Double; an object {"_seconds": n} is a Timestamp.
    private static Object fromJson(JsonElement e) {
        if (e.isJsonNull()) return null;
        if (e.isJsonArray()) {
            ArrayList<Object> l = new ArrayList<>();
            for (JsonElement x : e.getAsJsonArray()) l.add(fromJson(x));
            return l;
        }
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("_seconds")) return new Timestamp(o.get("_seconds").getAsLong(), 0);
            HashMap<String, Object> m = new HashMap<>();
            for (Map.Entry<String, JsonElement> x : o.entrySet()) m.put(x.getKey(), fromJson(x.getValue()));
            return m;
        }
        if (e.getAsJsonPrimitive().isBoolean()) return e.getAsBoolean();
        if (e.getAsJsonPrimitive().isNumber()) {
            BigDecimal n = e.getAsBigDecimal();
            return n.stripTrailingZeros().scale() <= 0 ? (Object) n.longValueExact() : (Object) n.doubleValue();
        }
        return e.getAsString();
    }

    // Values as the store holds them: whole numbers as Long, other numbers as Double, Date as Timestamp,
    // lists as ArrayList, maps as HashMap, and any other object as the map of its getters.
    static Object store(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean || v instanceof Long || v instanceof Double
                || v instanceof Timestamp || v instanceof FieldValue) return v;
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) return ((Number) v).longValue();
        if (v instanceof Number) return ((Number) v).doubleValue();
        if (v instanceof Date) return new Timestamp((Date) v);
        if (v instanceof Collection) {
            ArrayList<Object> l = new ArrayList<>();
            for (Object x : (Collection<?>) v) l.add(store(x));
            return l;
        }
        HashMap<String, Object> m = new HashMap<>();
        if (v instanceof Map) {
            for (Map.Entry<?, ?> x : ((Map<?, ?>) v).entrySet()) m.put(String.valueOf(x.getKey()), store(x.getValue()));
            return m;
        }
        for (Method g : v.getClass().getMethods()) {
            String n = g.getName();
            int p = n.startsWith("get") ? 3 : n.startsWith("is") ? 2 : 0;
            if (p == 0 || n.length() == p || g.getParameterCount() != 0 || g.getDeclaringClass() == Object.class) continue;
            try {
                m.put(Character.toLowerCase(n.charAt(p)) + n.substring(p + 1), store(g.invoke(v)));
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
        return m;
    }

    // A deep copy, so that callers never change the stored values.
    static Object copy(Object v) {
        if (v instanceof List) {
            ArrayList<Object> l = new ArrayList<>();
            for (Object x : (List<?>) v) l.add(copy(x));
            return l;
        }
        if (v instanceof Map) {
            HashMap<String, Object> m = new HashMap<>();
            for (Map.Entry<?, ?> x : ((Map<?, ?>) v).entrySet()) m.put((String) x.getKey(), copy(x.getValue()));
            return m;
        }
        return v;
    }
}
