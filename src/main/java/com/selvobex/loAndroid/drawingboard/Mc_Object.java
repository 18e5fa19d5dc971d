/*
 * Plain record of one stored mark: start and end coordinates, a type code (0 line, 1 text, as
 * LoCanvas.restore reads it), a colour string and a measure text, plus the scene id and row ID.
 * getValue flattens it into ContentValues for a database write, and equals compares content.
 */
package com.selvobex.loAndroid.drawingboard;

import android.content.ContentValues;

public class Mc_Object {
    private int s_id;
    /**
     * Fixed at construction. TextsPaint passes -1 for marks that have not been stored yet.
     */
    private int ID;
    private float o_startX;
    private float o_endX;
    private float o_startY;
    private float o_endY;
    //画笔类型
    private int o_type;
    //画笔颜色
    private String o_c;
    //测量距离
    private String o_measure;

    public String getO_measure() {
        return o_measure;
    }

    public void setO_measure(String o_measure) {
        this.o_measure = o_measure;
    }

    public int getS_id() {
        return s_id;
    }

    public void setS_id(int s_id) {
        this.s_id = s_id;
    }

    public float getO_startX() {
        return o_startX;
    }

    public void setO_startX(float o_startX) {
        this.o_startX = o_startX;
    }

    public float getO_startY() {
        return o_startY;
    }

    public void setO_startY(float o_startY) {
        this.o_startY = o_startY;
    }

    public float getO_endX() {
        return o_endX;
    }

    public void setO_endX(float o_endX) {
        this.o_endX = o_endX;
    }

    public float getO_endY() {
        return o_endY;
    }

    public void setO_endY(float o_endY) {
        this.o_endY = o_endY;
    }

    public int getO_type() {
        return o_type;
    }

    public void setO_type(int o_type) {
        this.o_type = o_type;
    }

    public String getO_c() {
        return o_c;
    }

    public void setO_c(String o_c) {
        this.o_c = o_c;
    }

    public Mc_Object(int ID) {
        this.ID = ID;
    }

    public int getID() {
        return ID;
    }

    /**
     * ID is left out of the map, so the caller identifies the row separately. The column names
     * match the field names.
     */
    public ContentValues getValue() {
        ContentValues value = new ContentValues();
        value.put("o_startX", o_startX);
        value.put("o_startY", o_startY);
        value.put("o_endX", o_endX);
        value.put("o_endY", o_endY);
        value.put("o_type", o_type);
        value.put("o_measure", o_measure);
        value.put("s_id", s_id);
        value.put("o_c", o_c);
        return value;
    }

    /**
     * Takes an Mc_Object rather than an Object, so it is an overload that only direct calls reach.
     * It compares content but not ID or s_id. Strings match when both are null or equal, and
     * floats only on exact equality.
     */
    public boolean equals(Mc_Object ob) {
        boolean same = o_type == ob.getO_type();
        same &= o_measure == ob.getO_measure() || o_measure != null && o_measure.equals(ob.getO_measure());
        same &= o_startX == ob.getO_startX();
        same &= o_startY == ob.getO_startY();
        same &= o_endX == ob.getO_endX();
        same &= o_endY == ob.getO_endY();
        same &= o_c == ob.getO_c() || o_c != null && o_c.equals(ob.getO_c());
        if (!same) return false;
        return true;
    }
}
