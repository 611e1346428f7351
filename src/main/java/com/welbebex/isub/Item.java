package com.welbebex.isub;

/**
 * A track or playlist entry. Saved with Gson, so the field names are the JSON keys.
 */
public class Item {

    String name;
    String path;

    public Item(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
