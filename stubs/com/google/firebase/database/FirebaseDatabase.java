// Stand-in for Firebase Realtime Database's FirebaseDatabase: an in-memory JSON tree, one per running app,
// that starts from the "database" part of firebase-content.json. The url names no real host and is ignored.
package com.google.firebase.database;

import android.app.ActivityThread;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private static Object owner;
    final JsonObject root = new JsonObject();
    final List<DatabaseReference.Watch> watches = new ArrayList<>();
    final Handler main = new Handler(Looper.getMainLooper());

    // One tree per app instance (each Robolectric test starts a new app, hence a fresh tree).
    public static synchronized FirebaseDatabase getInstance(String url) {
        Object app = ActivityThread.currentApplication();
        if (instance == null || owner != app) {
            instance = new FirebaseDatabase();
            owner = app;
        }
        return instance;
    }

    private FirebaseDatabase() {
        JsonObject content = JsonParser.parseReader(new InputStreamReader(FirebaseDatabase.class.getClassLoader()
                .getResourceAsStream("firebase-content.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        root.add("root", content.getAsJsonObject("database"));
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    // A write happened: every value listener hears of a change under its path.
    void changed() {
        for (DatabaseReference.Watch w : new ArrayList<>(watches)) w.check();
    }
}
