/*
 * Abstract base of every clip in a composition. It holds the clip's id, its placement and opacity
 * in visibilityParams, an optional second set in showVisibilityParams, and optional crop, eraser,
 * filter, adjust, shadow, outline, feather and cutout-overlay settings. Jackson writes and reads
 * the concrete subclass through the classTypeName property named in the annotations below, and
 * skips the parent link because it is marked as a back reference. A clip is attached to at most
 * one IClipParent, which sets parent; bringToFront and bringTo forward to that parent and do
 * nothing when none is set. equals and hashCode use only the concrete class and the id, not the
 * stored settings.
 */
package prilaren.com.pack.bean.clip;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import com.prilaren.vavcomposition.utils.entity.AreaF;
import com.prilaren.vavcomposition.utils.entity.Pos;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

import java.util.Objects;

import prilaren.com.pack.bean.Adjust;
import prilaren.com.pack.bean.EraserParams;
import prilaren.com.pack.bean.FeatherParams;
import prilaren.com.pack.bean.OutlineParams;
import prilaren.com.pack.bean.ShadowParams;
import prilaren.com.pack.bean.filters.Filter;

/**
 * The type name written into classTypeName must match one entry below; a subclass not listed here
 * cannot be read back from JSON by this mapping.
 */
@JsonTypeInfo(
        include = JsonTypeInfo.As.PROPERTY,
        property = "classTypeName",
        use = JsonTypeInfo.Id.NAME)
@JsonSubTypes({
        @JsonSubTypes.Type(value = ClipGroup.class, name = "ClipGroup"),

        @JsonSubTypes.Type(value = ColorClip.class, name = "ColorClip"),

        @JsonSubTypes.Type(value = MediaClip.class, name = "MediaClip"),

        @JsonSubTypes.Type(value = ImageClip.class, name = "ImageClip"),
        @JsonSubTypes.Type(value = ImageBoxClip.class, name = "ImageBoxClip"),
        @JsonSubTypes.Type(value = ImageColorClip.class, name = "ImageColorClip"),
        @JsonSubTypes.Type(value = ImageBgClip.class, name = "ImageBgClip"),
        @JsonSubTypes.Type(value = TextClip.class, name = "TextClip"),
        @JsonSubTypes.Type(value = DoodleClip.class, name = "DoodleClip"),
        @JsonSubTypes.Type(value = SymbolClip.class, name = "SymbolClip"),
        @JsonSubTypes.Type(value = GraphicClip.class, name = "GraphicClip"),

        @JsonSubTypes.Type(value = AidClip.class, name = "AidClip"),


        @JsonSubTypes.Type(value = BgAdjustClip.class, name = "BgAdjustClip"),

        @JsonSubTypes.Type(value = BrushClip.class, name = "BrushClip"),
})
public abstract class ClipBase implements Cloneable {
    /**
     * 父级合成的引用
     */
    @JsonBackReference
    IClipParent parent;

    /**
     * 裁切的矩形，可为null
     */
    @Nullable
    public Pos cropRect;
    /**
     * 原始内容矩形，可为null
     */
    @Nullable
    public Pos oriContentRect;

    /**
     * 擦除参数
     */
    @Nullable
    public EraserParams eraserParams;

    /**
     * 滤镜
     */
    @Nullable
    public Filter filter;

    /**
     * 调节参数
     */
    @Nullable
    public Adjust adjust;

    /**
     * 阴影参数
     */
    @Nullable
    public ShadowParams shadowParams;

    /**
     * 描边参数
     */
    @Nullable
    public OutlineParams outlineParams;

    /**
     * 羽化参数
     */
    @Nullable
    public FeatherParams featherParams;

    /**
     * clip id
     */
    public int id;

    /**
     * 可见性参数
     */
    public VisibilityParams visibilityParams;
    /**
     * 显示用的可见性参数，可为null
     */
    @Nullable
    public VisibilityParams showVisibilityParams;

    /**
     * 抠图蒙版图片 metadata，没有则null
     */
    @Nullable
    public MediaMetadata overlayMetadata;
    /**
     * 抠图蒙版的颜色，没有则0
     */
    public int overlayColor = 0;

    /**
     * 抠图蒙版图片是否可以染色
     */
    public boolean canColor;

    /**
     * 是否可以替换
     */
    public boolean canReplace;

    // A clip built this way has id 0 until setId or deserialization sets another.
    public ClipBase() {
        this(0);
    }

    public ClipBase(int id) {
        this.id = id;
        // visibilityParams is created in every constructor path, which keeps getVisibilityParams
        // non-null and lets clone copy it without a null check; showVisibilityParams stays null
        // until something sets it.
        visibilityParams = new VisibilityParams();
    }

    /**
     * parent 和 filter 不参与深度克隆
     */
    @Nullable
    @Override
    public ClipBase clone() {
        // Object.clone first copies every field shallowly. The steps below then replace nested
        // objects with copies, so edits to the clone's area, crop or effect settings do not reach
        // this clip. parent and filter stay shared, so the clone reports the same parent without
        // having been added to it.
        ClipBase clone;
        try {
            clone = (ClipBase) super.clone();

            clone.id = this.id;
            // The copy constructor gives the clone its own area, so scaling one clip's area leaves
            // the other's unchanged.
            clone.visibilityParams = new VisibilityParams(this.visibilityParams);
            if (showVisibilityParams != null) {
                clone.showVisibilityParams = new VisibilityParams(this.showVisibilityParams);
            }
            clone.parent = this.parent;

            if (this.cropRect != null) {
                clone.cropRect = this.cropRect.clone();
            }
            if (this.oriContentRect != null) {
                clone.oriContentRect = this.oriContentRect.clone();
            }
            if (this.eraserParams != null) {
                clone.eraserParams = this.eraserParams.clone();
            }
            // A change made inside this Filter object shows in both clips; assign a new Filter to
            // one of them to separate them.
            clone.filter = this.filter;
            if (adjust != null) {
                clone.adjust = adjust.clone();
            }
            if (shadowParams != null) {
                clone.shadowParams = new ShadowParams(this.shadowParams);
            }
            if (outlineParams != null) {
                clone.outlineParams = new OutlineParams(this.outlineParams);
            }
            if (featherParams != null) {
                clone.featherParams = new FeatherParams(this.featherParams);
            }
            if (overlayMetadata != null) {
                // The copy is built through the three-argument constructor from just mediaType,
                // filePath and fileFrom.
                clone.overlayMetadata = new MediaMetadata(overlayMetadata.mediaType, overlayMetadata.filePath, overlayMetadata.fileFrom);
            }
        } catch (CloneNotSupportedException e) {
            // ClipBase implements Cloneable, so super.clone does not throw here in practice.
            clone = null;
            e.printStackTrace();
        }
        return clone;
    }

    @Nullable
    public EraserParams getEraserParams() {
        return eraserParams;
    }

    @Nullable
    public ShadowParams getShadowParams() {
        return shadowParams;
    }

    @Nullable
    public OutlineParams getOutlineParams() {
        return outlineParams;
    }

    public void setShowVisibilityParams(VisibilityParams visibilityParams) {
        this.showVisibilityParams = visibilityParams;
    }

    public void setOriContentRect(@Nullable Pos oriContentRect) {
        this.oriContentRect = oriContentRect;
    }

    @Override
    public boolean equals(Object o) {
        // Two clips are equal when they have the same concrete class and the same id, whatever
        // their settings. For example, two ImageClip objects with id 7 are equal, but an ImageClip
        // and an ImageBgClip with id 7 are not. ClipGroup's list lookups by indexOf, remove and
        // contains depend on this.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ClipBase clip = (ClipBase) o;
        return id == clip.id;
    }

    @Override
    public int hashCode() {
        // Only the id is hashed, which matches equals.
        return Objects.hash(id);
    }

    public void bringToFront() {
        // The parent does the reordering; a clip with no parent is left as it is.
        IClipParent parent = getParent();
        if (parent != null) {
            parent.bringChildToFront(this);
        }
    }

    // pos is passed to the parent unchecked, so its range rules apply.
    public void bringTo(int pos) {
        IClipParent parent = getParent();
        if (parent != null) {
            parent.bringChildTo(pos, this);
        }
    }

    public void setParent(IClipParent parent) {
        this.parent = parent;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    @Nullable
    public Filter getFilter() {
        return filter;
    }

    @Nullable
    public Adjust getAdjust() {
        return adjust;
    }

    @Nullable
    public FeatherParams getFeatherParams() {
        return featherParams;
    }

    public IClipParent getParent() {
        return parent;
    }

    @NonNull
    public VisibilityParams getVisibilityParams() {
        return visibilityParams;
    }

    @Nullable
    public VisibilityParams getShowVisibilityParams() {
        return showVisibilityParams;
    }

    @Nullable
    public MediaMetadata getOverlayMetadata() {
        return overlayMetadata;
    }

    public void setOverlayMetadata(@Nullable MediaMetadata overlayMetadata) {
        this.overlayMetadata = overlayMetadata;
    }

    @Nullable
    public int getOverlayColor() {
        return overlayColor;
    }

    public void setOverlayColor(int overlayColor) {
        this.overlayColor = overlayColor;
    }

    // Sets the overlay metadata, color and colorable flag together; the two-argument form below
    // keeps the current canColor.
    public void setOverlayImageColor(MediaMetadata mediaMetadata, int overlayColor, boolean canColor) {
        this.overlayMetadata = mediaMetadata;
        this.overlayColor = overlayColor;
        this.canColor = canColor;
    }

    public void setOverlayImageColor(MediaMetadata mediaMetadata, int overlayColor) {
        setOverlayImageColor(mediaMetadata, overlayColor, this.canColor);
    }

    @Nullable
    public boolean isCanColor() {
        return canColor;
    }

    public void setCanColor(boolean canColor) {
        this.canColor = canColor;
    }

    @JsonIgnore
    public boolean isOverlayDataSame(ClipBase targetClip) {
        // A null target gives false. Metadata is compared with Objects.equals, so two clips with
        // null metadata and the same color count as the same.
        return targetClip != null &&
                targetClip.overlayColor == overlayColor &&
                Objects.equals(overlayMetadata, targetClip.overlayMetadata);
    }

    @JsonIgnore
    public boolean isOverlayNone() {
        // An overlayColor of 0 stands for no color, so a clip with neither an image nor a color
        // has no overlay.
        return overlayMetadata == null && overlayColor == 0;
    }

    public void updatePosParams(float xScale, float yScale) {
        VisibilityParams param = visibilityParams;
        AreaF area = param.area;
        // Only the position of the main area is scaled; the size stays.
        area.setPos(area.x * xScale, area.y * yScale);
    }

    public void updateSizeParams(float widthScale, float heightScale) {
        VisibilityParams param = visibilityParams;
        AreaF area = param.area;
        // Only the size is scaled; the position stays.
        area.setSize(area.w * widthScale, area.h * heightScale);
    }

    public void updateClipParams(float xScale, float yScale) {
        VisibilityParams param = visibilityParams;
        AreaF area = param.area;
        // Position and size are scaled on the same axis factors. For example, x=10, y=20, w=100,
        // h=50 with xScale 2 and yScale 0.5 gives x=20, y=10, w=200, h=25.
        float x = area.x * xScale;
        float y = area.y * yScale;
        float w = area.w * xScale;
        float h = area.h * yScale;
        area.setPos(x, y);
        area.setSize(w, h);
    }

    public void updateShowClipParams(float xScale, float yScale) {
        VisibilityParams param = showVisibilityParams;
        // Unlike the five-argument updateShowClipParams, this form leaves a missing
        // showVisibilityParams missing.
        if (param == null) {
            return;
        }
        AreaF area = param.area;
        float x = area.x * xScale;
        float y = area.y * yScale;
        float w = area.w * xScale;
        float h = area.h * yScale;
        area.setPos(x, y);
        area.setSize(w, h);
    }

    public void updateClipParams(float x, float y, float width, float height, float rotation, float opacity) {
        VisibilityParams param = visibilityParams;
        AreaF area = param.area;
        // Values are set absolutely, not scaled; only this six-argument form also sets opacity.
        area.setPos(x, y);
        area.setSize(width, height);
        area.r(rotation);
        param.opacity = opacity;
    }

    public void updateClipParams(float x, float y, float width, float height, float rotation) {
        VisibilityParams param = visibilityParams;
        AreaF area = param.area;
        area.setPos(x, y);
        area.setSize(width, height);
        area.r(rotation);
    }

    public void updateShowClipParams(float x, float y, float width, float height, float rotation) {
        if (showVisibilityParams == null) {
            // The display area is created on first use, so callers need not create it beforehand.
            showVisibilityParams = new VisibilityParams();
        }
        VisibilityParams param = showVisibilityParams;
        AreaF area = param.area;
        area.setPos(x, y);
        area.setSize(width, height);
        area.r(rotation);
    }

    public void updateClipParams(float x, float y, float width, float height) {
        VisibilityParams param = visibilityParams;
        AreaF area = param.area;
        // Rotation and opacity keep their current values.
        area.setPos(x, y);
        area.setSize(width, height);
    }

    public void setCropRect(@Nullable Pos cropRect) {
        this.cropRect = cropRect;
    }

    public void setEraserParams(@Nullable EraserParams eraserParams) {
        this.eraserParams = eraserParams;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    public void setAdjust(@Nullable Adjust adjust) {
        this.adjust = adjust;
    }

    public void setShadowParams(@Nullable ShadowParams shadowParams) {
        this.shadowParams = shadowParams;
    }

    public void setOutlineParams(@Nullable OutlineParams outlineParams) {
        this.outlineParams = outlineParams;
    }

    public void setFeatherParams(@Nullable FeatherParams featherParams) {
        this.featherParams = featherParams;
    }

    public void setVisibilityParams(VisibilityParams visibilityParams) {
        this.visibilityParams = visibilityParams;
    }

    @Nullable
    public Pos getOriContentRect() {
        return oriContentRect;
    }

    @Nullable
    public Pos getCropRect() {
        return cropRect;
    }
}
