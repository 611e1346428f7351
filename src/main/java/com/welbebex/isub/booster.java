package com.welbebex.isub;

/**
 * A booster sound, saved with Gson under "blist".
 */
public class booster {

    String name;
    String path;

    public booster(String name, String path) {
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
