/*
 * Holds one feed post as Firestore maps it: text fields, a Firebase Timestamp, a comment count, a
 * list of comment strings, a vote count and the content maps. Each field has a getter and setter
 * pair, which a mapper uses to fill the object.
 */
package com.welbebex.isub.blog;

import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A post of the feeds. list holds the post's content maps (type, text, url, cover).
 */
public class PostItem {
    private String title, username, des, cover, ava;
    private Timestamp time;
    /**
     * The count is a boxed Long, so it stays null when the stored post has no such field, and
     * unboxing that null to a long throws a NullPointerException.
     */
    private Long cmt;
    private ArrayList<String> cmtlist;
    /**
     * As a primitive, the vote count reads 0 when the field is missing, unlike cmt.
     */
    private int vote;
    private List<Map<String, Object>> list;

    /**
     * Firestore's class mapping needs a public no-argument constructor to create an instance
     * before it calls the setters.
     */
    public PostItem() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getAva() {
        return ava;
    }

    public void setAva(String ava) {
        this.ava = ava;
    }

    public Timestamp getTime() {
        return time;
    }

    public void setTime(Timestamp time) {
        this.time = time;
    }

    public Long getCmt() {
        return cmt;
    }

    public void setCmt(Long cmt) {
        this.cmt = cmt;
    }

    public ArrayList<String> getCmtlist() {
        // Returns the stored list itself, not a copy, so edits made by callers change this post.
        return cmtlist;
    }

    public void setCmtlist(ArrayList<String> cmtlist) {
        this.cmtlist = cmtlist;
    }

    public int getVote() {
        return vote;
    }

    public void setVote(int vote) {
        this.vote = vote;
    }

    public List<Map<String, Object>> getList() {
        return list;
    }

    public void setList(List<Map<String, Object>> list) {
        this.list = list;
    }
}
