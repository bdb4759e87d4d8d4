/*
 * Holds a 2D float point that can be parsed from brace-wrapped "{x,y}" text, copied from an
 * Android PointF or from another instance, scaled per axis, and read back through x() and y().
 * Every constructor leaves the instance with its own PointF, so a copy never shares state with its
 * source.
 */
package com.prilaren.edit3d.bean3d.entity;

import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CGPointF {
    private PointF pointF = new PointF();

    public CGPointF(@Nullable String posString) {
        init(posString);
    }

    public CGPointF(@Nullable PointF scenePoint) {
        pointF = new PointF();
        if (scenePoint == null) {
            if (pointF == null) {
                pointF = new PointF();
            }
        } else {
            pointF = new PointF(scenePoint.x, scenePoint.y);
        }
    }

    public CGPointF(@Nullable CGPointF p) {
        pointF = new PointF();
        if (p == null) {
            if (pointF == null) {
                pointF = new PointF();
            }
        } else {
            pointF = new PointF(p.pointF.x, p.pointF.y);
        }
    }

    /**
     * Strips every '{' and '}', then splits on commas, so "{1.5,2}" gives x=1.5 and y=2. A null
     * string leaves the point unchanged. A malformed or short string is caught and printed, but a
     * value parsed before the failure is kept: "{3,abc}" sets x to 3 and leaves y as it was.
     */
    public void init(@Nullable String posString) {
        if (pointF == null) {
            pointF = new PointF();
        }
        if (posString == null) return;
        try {
            posString = posString.replace("{", "").replace("}", "");
            String[] strs = posString.split(",");
            pointF.x = Float.parseFloat(strs[0]);
            pointF.y = Float.parseFloat(strs[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Multiplies in place, so scale(2, 0.5) turns (4, 6) into (8, 3).
     */
    public void scale(float scaleX, float scaleY) {
        pointF.x *= scaleX;
        pointF.y *= scaleY;
    }

    public float x() {
        return pointF.x;
    }

    public float y() {
        return pointF.y;
    }

    @NonNull
    @Override
    public String toString() {
        return "CGPointF{" +
                "pointF=" + pointF +
                '}';
    }
}
