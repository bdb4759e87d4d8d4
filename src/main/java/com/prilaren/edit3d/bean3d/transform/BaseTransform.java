/*
 * Holds seven keyframe tracks (anchor, position, scale, rotX, rotY, rotZ as array keyframes and
 * opacity as value keyframes) together with a global size, a local size and an orientation, as a
 * bean whose getters and setters Jackson maps. copy() builds a fully independent duplicate by
 * copying the arrays and every keyframe element. curFrameIndexes is per-instance working state
 * that is kept out of JSON and sized for the seven *_INDEX slots.
 */
package com.prilaren.edit3d.bean3d.transform;

import com.fasterxml.jackson.annotation.JsonIgnore;

import com.prilaren.edit3d.bean3d.keyframe.KeyFrameArrayBean;
import com.prilaren.edit3d.bean3d.keyframe.KeyFrameValueBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BaseTransform {

    /**
     * Fallbacks applied when a size is read while still unset, giving a 1000 by 1000 pair for both
     * sizes.
     */
    private static final int DEFAULT_DISPLAY_SIZE = 1000;
    private static final int DEFAULT_CANVAS_SIZE = 1000;

    /**
     * Slot numbers 0–6, one per keyframe track in field order, for positions in the seven-entry
     * curFrameIndexes.
     */
    public static final int ANCHOR_INDEX = 0;
    public static final int POSITION_INDEX = 1;
    public static final int SCALE_INDEX = 2;
    public static final int ROT_X_INDEX = 3;
    public static final int ROT_Y_INDEX = 4;
    public static final int ROT_Z_INDEX = 5;
    public static final int OPACITY_INDEX = 6;

    /**
     * globalSize and localSize stay null until they are set or first read through their getters;
     * orientation has no default and can remain null.
     */
    private int[] globalSize;
    private int[] localSize;
    private float[] orientation;
    private List<KeyFrameArrayBean> anchor;
    private List<KeyFrameArrayBean> position;
    private List<KeyFrameArrayBean> scale;
    private List<KeyFrameArrayBean> rotX;
    private List<KeyFrameArrayBean> rotY;
    private List<KeyFrameArrayBean> rotZ;
    private List<KeyFrameValueBean> opacity;

    @JsonIgnore
    public final int[] curFrameIndexes = new int[7];


    /**
     * Each array is duplicated with Arrays.copyOf and each list is rebuilt from copy() of every
     * keyframe, so edits to the copy never reach this object. Null fields stay null in the copy,
     * and an empty list becomes a new empty list.
     */
    public BaseTransform copy() {
        BaseTransform base = new BaseTransform();
        // Reads the field rather than getGlobalSize(), so an unset size stays null in the copy
        // instead of taking the 1000 default; the copy's own getter fills it in later.
        if (globalSize != null) {
            base.setGlobalSize(Arrays.copyOf(globalSize, globalSize.length));
        }
        if (localSize != null) {
            base.setLocalSize(Arrays.copyOf(localSize, localSize.length));
        }
        if (orientation != null) {
            base.setOrientation(Arrays.copyOf(orientation, orientation.length));
        }
        if (anchor != null) {
            // The new list is installed first so that getAnchor() inside the loop returns it;
            // every track below repeats this set-then-get order.
            base.setAnchor(new ArrayList<>());
            for (KeyFrameArrayBean keyFrameArrayBean : anchor) {
                base.getAnchor().add(keyFrameArrayBean.copy());
            }
        }
        if (position != null) {
            base.setPosition(new ArrayList<>());
            for (KeyFrameArrayBean keyFrameArrayBean : position) {
                base.getPosition().add(keyFrameArrayBean.copy());
            }
        }
        if (scale != null) {
            base.setScale(new ArrayList<>());
            for (KeyFrameArrayBean keyFrameArrayBean : scale) {
                base.getScale().add(keyFrameArrayBean.copy());
            }
        }
        if (rotX != null) {
            base.setRotX(new ArrayList<>());
            for (KeyFrameArrayBean keyFrameArrayBean : rotX) {
                base.getRotX().add(keyFrameArrayBean.copy());
            }
        }
        if (rotY != null) {
            base.setRotY(new ArrayList<>());
            for (KeyFrameArrayBean keyFrameArrayBean : rotY) {
                base.getRotY().add(keyFrameArrayBean.copy());
            }
        }
        if (rotZ != null) {
            base.setRotZ(new ArrayList<>());
            for (KeyFrameArrayBean keyFrameArrayBean : rotZ) {
                base.getRotZ().add(keyFrameArrayBean.copy());
            }
        }
        if (opacity != null) {
            base.setOpacity(new ArrayList<>());
            for (KeyFrameValueBean keyFrameValueBean : opacity) {
                base.getOpacity().add(keyFrameValueBean.copy());
            }
        }
        return base;
    }

    /**
     * The list getters return the live list, or null when the track was never set, so callers must
     * check for null.
     */
    public List<KeyFrameArrayBean> getAnchor() {
        return anchor;
    }

    /**
     * Stores and returns {1000, 1000} when unset. The returned array is the field itself, so
     * writing into it changes this transform, and any read, including one made during
     * serialization, makes the default permanent.
     */
    public int[] getGlobalSize() {
        if (globalSize == null) {
            globalSize = new int[]{DEFAULT_CANVAS_SIZE, DEFAULT_CANVAS_SIZE};
        }
        return globalSize;
    }

    public int[] getLocalSize() {
        if (localSize == null) {
            localSize = new int[]{DEFAULT_DISPLAY_SIZE, DEFAULT_DISPLAY_SIZE};
        }
        return localSize;
    }

    public List<KeyFrameValueBean> getOpacity() {
        return opacity;
    }

    public float[] getOrientation() {
        return orientation;
    }

    public List<KeyFrameArrayBean> getPosition() {
        return position;
    }

    public List<KeyFrameArrayBean> getRotX() {
        return rotX;
    }

    public List<KeyFrameArrayBean> getRotY() {
        return rotY;
    }

    public List<KeyFrameArrayBean> getRotZ() {
        return rotZ;
    }

    public List<KeyFrameArrayBean> getScale() {
        return scale;
    }

    /**
     * Setters keep the given reference without copying, so the caller and this object share it.
     */
    public void setAnchor(List<KeyFrameArrayBean> anchor) {
        this.anchor = anchor;
    }

    public void setGlobalSize(int[] globalSize) {
        this.globalSize = globalSize;
    }

    public void setLocalSize(int[] localSize) {
        this.localSize = localSize;
    }

    public void setOpacity(List<KeyFrameValueBean> opacity) {
        this.opacity = opacity;
    }

    public void setOrientation(float[] orientation) {
        this.orientation = orientation;
    }

    public void setPosition(List<KeyFrameArrayBean> position) {
        this.position = position;
    }

    public void setRotX(List<KeyFrameArrayBean> rotX) {
        this.rotX = rotX;
    }

    public void setRotY(List<KeyFrameArrayBean> rotY) {
        this.rotY = rotY;
    }

    public void setRotZ(List<KeyFrameArrayBean> rotZ) {
        this.rotZ = rotZ;
    }

    public void setScale(List<KeyFrameArrayBean> scale) {
        this.scale = scale;
    }
}
