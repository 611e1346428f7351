// Stand-in for Firebase Realtime Database's DataSnapshot: the value at a path as read, mapped by Gson.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {
    private final JsonElement value;

    DataSnapshot(JsonElement value) {
        this.value = value;
    }

    public boolean exists() {
        return value != null && !value.isJsonNull();
    }

    // String, or a class whose fields are named like the children's keys.
    public <T> T getValue(Class<T> valueType) {
        return exists() ? new Gson().fromJson(value, valueType) : null;
    }

    // The children in the order of their keys.
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> l = new ArrayList<>();
        if (value != null && value.isJsonObject())
            for (Map.Entry<String, JsonElement> e : new TreeMap<>(value.getAsJsonObject().asMap()).entrySet())
                l.add(new DataSnapshot(e.getValue()));
        return l;
    }
}
