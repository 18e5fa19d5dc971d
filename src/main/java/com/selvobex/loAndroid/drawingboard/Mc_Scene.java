/*
 * Serializable scene record with a name, a background image path and an ID. getValue yields only
 * the name and path for a database write, and getImageFileName derives a short label from the
 * path.
 */
package com.selvobex.loAndroid.drawingboard;

import android.content.ContentValues;
import android.text.TextUtils;

import java.io.Serializable;

public class Mc_Scene implements Serializable {
    public boolean delete = false;
    private String s_name, s_img_url;
    private int ID;

    public static Mc_Scene create_Mc_Scene(int ID) {
        return new Mc_Scene(ID);
    }

    public Mc_Scene(int ID) {
        this.ID = ID;
    }

    public String getS_name() {
        return s_name;
    }

    public void setS_name(String s_name) {
        this.s_name = s_name;
    }

    public String getS_img_url() {
        return s_img_url;
    }

    public void setS_img_url(String s_img_url) {
        this.s_img_url = s_img_url;
    }

    public ContentValues getValue() {
        ContentValues value = new ContentValues();
        value.put("s_name", s_name);
        value.put("s_img_url", s_img_url);
        return value;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    /**
     * Takes the text after the last '/' and before its first '.', e.g. "/a/b/room.v2.png" gives
     * "room". A path with no '/' starts at index 0, and an empty or null path gives "None".
     */
    public String getImageFileName() {
        if (TextUtils.isEmpty(s_img_url)) {
            return "None";
        } else {
            int start = s_img_url.lastIndexOf('/') + 1;
            String temp = s_img_url.substring(start, s_img_url.length());
            int end = temp.indexOf('.');
            return end < 0 ? temp : temp.substring(0, end);
        }
    }
}
