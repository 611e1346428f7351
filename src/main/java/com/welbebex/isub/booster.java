package com.welbebex.isub;

/**
 * A booster sound, saved with Gson under "blist".
 */
public class booster extends Item {

    public booster(String name, String path) {
        super(name, path);
    }
}
