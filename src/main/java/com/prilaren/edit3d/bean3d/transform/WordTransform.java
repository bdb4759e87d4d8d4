/*
 * Holds twelve keyframe tracks, four of array keyframes (randomRotationMulti and
 * rotX/rotY/rotZMulti) and eight of value keyframes (offsets, scatters, xDisplace, wordSize), plus
 * a global and a local size, as a Jackson bean. copy() produces a fully independent duplicate
 * track by track, and both sizes default to 1000 by 1000 when read while unset. curFrameIndexes is
 * per-instance working state that is never saved.
 */
package com.prilaren.edit3d.bean3d.transform;

import com.fasterxml.jackson.annotation.JsonIgnore;

import com.prilaren.edit3d.bean3d.keyframe.KeyFrameArrayBean;
import com.prilaren.edit3d.bean3d.keyframe.KeyFrameValueBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WordTransform {

    /**
     * Fallbacks used when a size is read while unset, giving a 1000 by 1000 pair for both.
     */
    private static final int DEFAULT_DISPLAY_SIZE = 1000;
    private static final int DEFAULT_CANVAS_SIZE = 1000;

    /**
     * Twelve slot numbers, 0–11, one per track in the order the fields are declared, for positions
     * in curFrameIndexes.
     */
    public static final int RANDOM_ROTATION_INDEX = 0;
    public static final int ROTATION_X_INDEX = 1;
    public static final int ROTATION_Y_INDEX = 2;
    public static final int ROTATION_Z_INDEX = 3;
    public static final int X_OFFSET_INDEX = 4;
    public static final int Y_OFFSET_INDEX = 5;
    public static final int Z_OFFSET_INDEX = 6;
    public static final int X_SCATTER_INDEX = 7;
    public static final int Y_SCATTER_INDEX = 8;
    public static final int Z_SCATTER_INDEX = 9;
    public static final int X_DISPLACE_INDEX = 10;
    public static final int WORD_SIZE_INDEX = 11;

    /**
     * Both sizes stay null until set or first read through their getters.
     */
    private int[] globalSize;
    private int[] localSize;
    /**
     * Null means the track was never set; an empty list means it was set with no keyframes, and
     * copy() keeps the two cases apart.
     */
    private List<KeyFrameArrayBean> randomRotationMulti;
    private List<KeyFrameArrayBean> rotXMulti;
    private List<KeyFrameArrayBean> rotYMulti;
    private List<KeyFrameArrayBean> rotZMulti;
    private List<KeyFrameValueBean> xOffsetMulti;
    private List<KeyFrameValueBean> yOffsetMulti;
    private List<KeyFrameValueBean> zOffsetMulti;
    private List<KeyFrameValueBean> xScatterMulti;
    private List<KeyFrameValueBean> yScatterMulti;
    private List<KeyFrameValueBean> zScatterMulti;
    private List<KeyFrameValueBean> xDisplace;
    private List<KeyFrameValueBean> wordSize;

    @JsonIgnore
    public final int[] curFrameIndexes = new int[20];

    /**
     * Deep copy: arrays are duplicated with Arrays.copyOf and every keyframe through its own
     * copy(). For example, with xOffsetMulti holding two keyframes and yOffsetMulti null, the copy
     * gets a new two-element list of copied keyframes and a null yOffsetMulti.
     */
    public WordTransform copy() {
        WordTransform wordTransform = new WordTransform();
        // Reads the fields directly rather than through the getters, so an unset size stays null
        // in the copy instead of becoming 1000 by 1000; the copy's getter supplies the default
        // later.
        if (globalSize != null) {
            wordTransform.setGlobalSize(Arrays.copyOf(globalSize, globalSize.length));
        }
        if (localSize != null) {
            wordTransform.setLocalSize(Arrays.copyOf(localSize, localSize.length));
        }
        if (randomRotationMulti != null) {
            // The empty list is installed before the loop so that the getter inside it returns
            // that same list; every track below follows this set-then-get order.
            wordTransform.setRandomRotationMulti(new ArrayList<>());
            for (KeyFrameArrayBean keyFrameArrayBean : randomRotationMulti) {
                wordTransform.getRandomRotationMulti().add(keyFrameArrayBean.copy());
            }
        }
        if (rotXMulti != null) {
            wordTransform.setRotXMulti(new ArrayList<>());
            for (KeyFrameArrayBean keyFrameArrayBean : rotXMulti) {
                wordTransform.getRotXMulti().add(keyFrameArrayBean.copy());
            }
        }
        if (rotYMulti != null) {
            wordTransform.setRotYMulti(new ArrayList<>());
            for (KeyFrameArrayBean keyFrameArrayBean : rotYMulti) {
                wordTransform.getRotYMulti().add(keyFrameArrayBean.copy());
            }
        }
        if (rotZMulti != null) {
            wordTransform.setRotZMulti(new ArrayList<>());
            for (KeyFrameArrayBean keyFrameArrayBean : rotZMulti) {
                wordTransform.getRotZMulti().add(keyFrameArrayBean.copy());
            }
        }
        // From here on the tracks hold KeyFrameValueBean elements, copied through that type's
        // copy() instead of KeyFrameArrayBean's.
        if (xOffsetMulti != null) {
            wordTransform.setxOffsetMulti(new ArrayList<>());
            for (KeyFrameValueBean keyFrameValueBean : xOffsetMulti) {
                wordTransform.getxOffsetMulti().add(keyFrameValueBean.copy());
            }
        }
        if (yOffsetMulti != null) {
            wordTransform.setyOffsetMulti(new ArrayList<>());
            for (KeyFrameValueBean keyFrameValueBean : yOffsetMulti) {
                wordTransform.getyOffsetMulti().add(keyFrameValueBean.copy());
            }
        }
        if (zOffsetMulti != null) {
            wordTransform.setzOffsetMulti(new ArrayList<>());
            for (KeyFrameValueBean keyFrameValueBean : zOffsetMulti) {
                wordTransform.getzOffsetMulti().add(keyFrameValueBean.copy());
            }
        }
        if (xScatterMulti != null) {
            wordTransform.setxScatterMulti(new ArrayList<>());
            for (KeyFrameValueBean keyFrameValueBean : xScatterMulti) {
                wordTransform.getxScatterMulti().add(keyFrameValueBean.copy());
            }
        }
        if (yScatterMulti != null) {
            wordTransform.setyScatterMulti(new ArrayList<>());
            for (KeyFrameValueBean keyFrameValueBean : yScatterMulti) {
                wordTransform.getyScatterMulti().add(keyFrameValueBean.copy());
            }
        }
        if (zScatterMulti != null) {
            wordTransform.setzScatterMulti(new ArrayList<>());
            for (KeyFrameValueBean keyFrameValueBean : zScatterMulti) {
                wordTransform.getzScatterMulti().add(keyFrameValueBean.copy());
            }
        }
        if (xDisplace != null) {
            wordTransform.setxDisplace(new ArrayList<>());
            for (KeyFrameValueBean keyFrameValueBean : xDisplace) {
                wordTransform.getxDisplace().add(keyFrameValueBean.copy());
            }
        }
        // wordSize comes last; adding a new track means adding a matching block here, or the copy
        // silently leaves that track null.
        if (wordSize != null) {
            wordTransform.setWordSize(new ArrayList<>());
            for (KeyFrameValueBean keyFrameValueBean : wordSize) {
                wordTransform.getWordSize().add(keyFrameValueBean.copy());
            }
        }
        return wordTransform;
    }

    /**
     * Stores and returns {1000, 1000} when unset. The returned array is the field itself, so
     * writes into it change this transform, and any read, including one made during serialization,
     * makes the default permanent.
     */
    public int[] getGlobalSize() {
        if (globalSize == null) {
            globalSize = new int[]{DEFAULT_CANVAS_SIZE, DEFAULT_CANVAS_SIZE};
        }
        return globalSize;
    }

    /**
     * Same lazy 1000 by 1000 default as getGlobalSize, kept in a separate array, so changing one
     * size never affects the other.
     */
    public int[] getLocalSize() {
        if (localSize == null) {
            localSize = new int[]{DEFAULT_DISPLAY_SIZE, DEFAULT_DISPLAY_SIZE};
        }
        return localSize;
    }

    /**
     * Track getters return the live list, or null when the track was never set, so callers must
     * check for null before iterating.
     */
    public List<KeyFrameArrayBean> getRandomRotationMulti() {
        return randomRotationMulti;
    }

    public List<KeyFrameArrayBean> getRotXMulti() {
        return rotXMulti;
    }

    public List<KeyFrameArrayBean> getRotYMulti() {
        return rotYMulti;
    }

    public List<KeyFrameArrayBean> getRotZMulti() {
        return rotZMulti;
    }

    public List<KeyFrameValueBean> getWordSize() {
        return wordSize;
    }

    public List<KeyFrameValueBean> getxDisplace() {
        return xDisplace;
    }

    public List<KeyFrameValueBean> getxOffsetMulti() {
        return xOffsetMulti;
    }

    public List<KeyFrameValueBean> getxScatterMulti() {
        return xScatterMulti;
    }

    public List<KeyFrameValueBean> getyOffsetMulti() {
        return yOffsetMulti;
    }

    public List<KeyFrameValueBean> getyScatterMulti() {
        return yScatterMulti;
    }

    public List<KeyFrameValueBean> getzOffsetMulti() {
        return zOffsetMulti;
    }

    public List<KeyFrameValueBean> getzScatterMulti() {
        return zScatterMulti;
    }

    /**
     * Setters keep the given reference without copying, so the caller and this object share the
     * array or list; copy() is the way to get an independent one.
     */
    public void setGlobalSize(int[] globalSize) {
        this.globalSize = globalSize;
    }

    public void setLocalSize(int[] localSize) {
        this.localSize = localSize;
    }

    public void setRandomRotationMulti(List<KeyFrameArrayBean> randomRotationMulti) {
        this.randomRotationMulti = randomRotationMulti;
    }

    public void setRotXMulti(List<KeyFrameArrayBean> rotXMulti) {
        this.rotXMulti = rotXMulti;
    }

    public void setRotYMulti(List<KeyFrameArrayBean> rotYMulti) {
        this.rotYMulti = rotYMulti;
    }

    public void setRotZMulti(List<KeyFrameArrayBean> rotZMulti) {
        this.rotZMulti = rotZMulti;
    }

    public void setWordSize(List<KeyFrameValueBean> wordSize) {
        this.wordSize = wordSize;
    }

    public void setxDisplace(List<KeyFrameValueBean> xDisplace) {
        this.xDisplace = xDisplace;
    }

    public void setxOffsetMulti(List<KeyFrameValueBean> xOffsetMulti) {
        this.xOffsetMulti = xOffsetMulti;
    }

    public void setxScatterMulti(List<KeyFrameValueBean> xScatterMulti) {
        this.xScatterMulti = xScatterMulti;
    }

    public void setyOffsetMulti(List<KeyFrameValueBean> yOffsetMulti) {
        this.yOffsetMulti = yOffsetMulti;
    }

    public void setyScatterMulti(List<KeyFrameValueBean> yScatterMulti) {
        this.yScatterMulti = yScatterMulti;
    }

    public void setzOffsetMulti(List<KeyFrameValueBean> zOffsetMulti) {
        this.zOffsetMulti = zOffsetMulti;
    }

    public void setzScatterMulti(List<KeyFrameValueBean> zScatterMulti) {
        this.zScatterMulti = zScatterMulti;
    }


}
