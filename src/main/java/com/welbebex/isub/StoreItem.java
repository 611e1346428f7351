package com.welbebex.isub;

/**
 * A store item, filled from the database children of the same names. background is a "#RRGGBB"
 * colour; loc is the kind ("1" booster, "2" subliminal, "3" zipped playlist).
 */
public class StoreItem {

    private String title, background, cover, yturl, name, url, benefit, loc, paid, paidID;

    public StoreItem() {
    }

    public String getTitle() {
        return title;
    }

    public String getBackground() {
        return background;
    }

    public String getCover() {
        return cover;
    }

    public String getYturl() {
        return yturl;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getBenefit() {
        return benefit;
    }

    public String getLoc() {
        return loc;
    }

    public String getPaid() {
        return paid;
    }

    public String getPaidID() {
        return paidID;
    }
}
