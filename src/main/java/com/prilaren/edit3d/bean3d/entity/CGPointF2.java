/*
 * Holds a position and a size parsed from text like "{x,y,w,h}". Float getters return the values
 * as stored, and int getters truncate them. The copy constructor gives the new instance its own
 * PointF objects, and a null source leaves both at zero.
 */
package com.prilaren.edit3d.bean3d.entity;

import android.graphics.PointF;

import androidx.annotation.Nullable;

public class CGPointF2 {
    private PointF xyPF = new PointF();
    private PointF whPF = new PointF();

    public CGPointF2(@Nullable String posString) {
        init(posString);
    }

    public CGPointF2(@Nullable CGPointF2 p) {
        if (p == null) {
            if (xyPF == null) {
                xyPF = new PointF();
            }
            if (whPF == null) {
                whPF = new PointF();
            }
        } else {
            xyPF = new PointF(p.xyPF.x, p.xyPF.y);
            whPF = new PointF(p.whPF.x, p.whPF.y);
        }
    }

    /**
     * Removes braces and splits on commas, so "{10,20,300,400}" sets x=10, y=20, w=300 and h=400.
     * Parsing runs in that order and stops at the first bad or missing value, which is caught and
     * printed. So "{1,2,3}" sets x, y and w and keeps the old h. Null input leaves all four values
     * untouched.
     */
    public void init(@Nullable String posString) {
        if (xyPF == null) {
            xyPF = new PointF();
        }
        if (whPF == null) {
            whPF = new PointF();
        }
        if (posString == null) return;
        try {
            posString = posString.replace("{", "").replace("}", "");
            String[] strs = posString.split(",");
            xyPF.x = Float.parseFloat(strs[0]);
            xyPF.y = Float.parseFloat(strs[1]);
            whPF.x = Float.parseFloat(strs[2]);
            whPF.y = Float.parseFloat(strs[3]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public float x() {
        return xyPF.x;
    }

    public float y() {
        return xyPF.y;
    }

    public float w() {
        return whPF.x;
    }

    public float h() {
        return whPF.y;
    }

    /**
     * The int casts truncate toward zero, so 2.9 becomes 2 and -2.9 becomes -2.
     */
    public int xi() {
        return (int) xyPF.x;
    }

    public int yi() {
        return (int) xyPF.y;
    }

    public int wi() {
        return (int) whPF.x;
    }

    public int hi() {
        return (int) whPF.y;
    }
}
