/*
 * A comment with its username, text and cover, each a string that stays null until its setter is
 * called.
 */
package com.welbebex.isub.blog;

public class CommentItem {
    private String username;
    private String content;
    private String cover;

    /**
     * An empty constructor plus setters lets a mapper build an instance field by field.
     */
    public CommentItem() {
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
