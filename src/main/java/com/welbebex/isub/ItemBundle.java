package com.welbebex.isub;

/**
 * A track of a bundle with its own volume, speed and pitch. Saved with Gson together with the
 * name and path of Item.
 */
public class ItemBundle extends Item {

    float vol;
    float speed;
    float pitch;

    public ItemBundle(String name, String path, float vol, float speed, float pitch) {
        super(name, path);
        this.vol = vol;
        this.speed = speed;
        this.pitch = pitch;
    }

    public float getVol() {
        return vol;
    }

    public void setVol(float vol) {
        this.vol = vol;
    }

    public Float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public Float getPitch() {
        return pitch;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }
}
