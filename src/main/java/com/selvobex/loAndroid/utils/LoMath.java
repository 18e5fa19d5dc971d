package com.selvobex.loAndroid.utils;

import android.graphics.PointF;

public class LoMath {

    public static int float2int(float value) {
        return Math.round(value);
    }

    /**
     * direction of the vector a->b in radians, in [-PI, PI) (screen coordinates, y down);
     * LinePaint.onDrawTriangle needs the range to end below PI to get all three corners
     */
    public static double calculate2PointRadian(PointF a, PointF b) {
        double radian = Math.atan2(b.y - a.y, b.x - a.x);
        return radian >= Math.PI ? -Math.PI : radian;
    }

    public static PointF calculate2PointCenter(PointF a, PointF b) {
        return new PointF((a.x + b.x) / 2f, (a.y + b.y) / 2f);
    }

    /**
     * direction of the vector a->b in degrees, in [0, 360)
     */
    public static double calculate2PointDegreePlus(PointF a, PointF b) {
        double degree = Math.toDegrees(calculate2PointRadian(a, b));
        if (degree < 0) {
            degree += 360;
        }
        return degree >= 360 ? 0 : degree;
    }
}
