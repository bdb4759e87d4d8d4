/*
 * Abstract base for clip resources that Jackson reads polymorphically: the "type" JSON property
 * selects one of six registered subclasses by name, and the shown subclass constructors preset the
 * public type field. A static set shared by all instances tracks which integer ids are taken, and
 * nextId hands out the smallest free one. copyValue extends IBean's copy with type, delay, opacity
 * and a copied transform.
 */
package com.prilaren.edit3d.bean3d.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import com.prilaren.edit3d.bean3d.transform.BaseTransform;

import java.util.HashSet;
import java.util.Set;

@JsonSubTypes({
        @JsonSubTypes.Type(value = TextClipResBean.class, name = "Text"),
        @JsonSubTypes.Type(value = ModelResBean.class, name = "ObjectModel"),
        @JsonSubTypes.Type(value = VideoClipResBean.class, name = "Video"),
        @JsonSubTypes.Type(value = GreenScreenResBean.class, name = "GreenScreen"),
        @JsonSubTypes.Type(value = ColorWidgetClipResBean.class, name = "ColorWidget"),
        @JsonSubTypes.Type(value = ColorTextureClipResBean.class, name = "ColorTexture")
})
@JsonTypeInfo(property = "type", use = JsonTypeInfo.Id.NAME)
public abstract class ClipResBean extends IBean {

    // Shared by every instance in the process. An id stays taken until recycleId removes it.
    private static final Set<Integer> occupieds = new HashSet<>();

    public String type;

    private BaseTransform baseTransform;
    // Stays fully opaque when JSON omits the value.
    private float opacity = 1f;
    private int delayFrame;

    @JsonIgnore
    public static void occupyId(Integer id) {
        occupieds.add(id);
    }

    @JsonIgnore
    public static void recycleId(Integer id) {
        occupieds.remove(id);
    }

    @JsonIgnore
    public static boolean hasId(Integer id) {
        return occupieds.contains(id);
    }

    // Scans upward from 0 for the smallest id not in the set, then marks it taken. With {0,1,3}
    // taken it returns 2, and the set becomes {0,1,2,3}.
    @JsonIgnore
    public static int nextId() {
        int id = 0;
        while (occupieds.contains(id)) {
            ++id;
        }
        occupieds.add(id);
        return id;
    }

    // The transform is deep-copied through copy(). If the source has no transform, this object's
    // existing transform is kept rather than cleared.
    @JsonIgnore
    public void copyValue(ClipResBean src) {
        super.copyValue(src);
        this.type = src.type;
        this.delayFrame = src.getDelayFrame();
        this.opacity = src.getOpacity();
        if (src.getBaseTransform() != null) {
            this.baseTransform = src.getBaseTransform().copy();
        }
    }

    public BaseTransform getBaseTransform() {
        return baseTransform;
    }

    public void setBaseTransform(BaseTransform baseTransform) {
        this.baseTransform = baseTransform;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public int getDelayFrame() {
        return delayFrame;
    }

    public void setDelayFrame(int delayFrame) {
        this.delayFrame = delayFrame;
    }
}
