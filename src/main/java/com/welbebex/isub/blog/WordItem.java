package com.welbebex.isub.blog;

/**
 * One block of a post: "text" with its text, or "img" with the picture's cover (its upload name)
 * and url. Its getters are the keys of the post's content maps.
 */
public class WordItem {
    private String type;
    private String text;
    private String cover;
    private String url;

    public WordItem(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
