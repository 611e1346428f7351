/*
 * Holds one notification entry: four int values (image, next, back, del) and a song title, set by
 * the constructor and exposed through plain getters and setters. Serializable lets it travel as an
 * Intent or Bundle extra.
 */
package com.welbebex.isub;

import java.io.Serializable;

public class notifi implements Serializable {

    int image,next,back,del;
    String titlesong;

    public notifi(int image, int next,int back, int del, String titlesong) {
        this.image = image;
        this.next = next;
        this.back = back;
        this.del = del;
        this.titlesong = titlesong;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public int getNext() {
        return next;
    }

    public void setNext(int next) {
        this.next = next;
    }

    public int getBack() {
        return back;
    }

    public void setBack(int back) {
        this.back = back;
    }

    public int getDel() {
        return del;
    }

    public void setDel(int del) {
        this.del = del;
    }

    public String getTitlesong() {
        return titlesong;
    }

    public void setTitlesong(String titlesong) {
        this.titlesong = titlesong;
    }
}
