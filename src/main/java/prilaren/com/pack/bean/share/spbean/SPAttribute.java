/*
 * Converts an editor clip's look into a JSON-friendly attribute record and back. createByClip
 * reads a ClipBase's flips, opacity, erase mask, shadow, outline, filter, adjust, feather and
 * overlay, and stores only settings that differ from their defaults, so unset parts stay null or
 * keep field defaults. For a TextClip it then fills the text fields through initByTextExtra. Each
 * nested model pairs a constructor that reads editor parameters with a @JsonIgnore method that
 * rebuilds them. Along the way int editor values become 0..1 floats by dividing by 100, or for
 * adjust values by the multiplier 200, and back by multiplying and truncating. getTextExtra
 * rebuilds text settings from a record.
 */
package prilaren.com.pack.bean.share.spbean;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Layout;
import android.text.TextUtils;

import androidx.annotation.StringDef;

import com.fasterxml.jackson.annotation.JsonIgnore;

import com.prilaren.utils.FileUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import prilaren.com.pack.bean.Adjust;
import prilaren.com.pack.bean.ClipPos;
import prilaren.com.pack.bean.OutlineParams;
import prilaren.com.pack.bean.ShadowParams;
import prilaren.com.pack.bean.TextExtra;
import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.TextClip;
import prilaren.com.pack.bean.clip.VisibilityParams;
import prilaren.com.pack.bean.share.ShareProject;
import prilaren.com.pack.utils.BitmapUtil;

public class SPAttribute {

    /**
     * Returns null only for a null clip. attachmentDirPath is joined to the mask file name with
     * "/", so passing it with a trailing slash gives a doubled separator. The visibility params
     * are read without a null check, so every clip passed here must have them.
     */
    public static SPAttribute createByClip(ClipBase clip, String attachmentDirPath) {
        if (clip == null) {
            return null;
        }
        SPAttribute spAttribute = new SPAttribute();

        VisibilityParams vp = clip.getVisibilityParams();
        spAttribute.vFlip = vp.vFlip;
        spAttribute.hFlip = vp.hFlip;
        spAttribute.alpha = vp.opacity;

        // 处理擦除遮罩部分
        if (clip.getEraserParams() != null && clip.getEraserParams().erasePath != null
                && !TextUtils.isEmpty(clip.getEraserParams().erasePath)) {
            // The mask is flipped vertically (the import flips it back) before it is saved under
            // its own file name. eraseMaskName is set only when the save succeeds; both bitmaps
            // are recycled either way.
            String eraseMaskPath = clip.getEraserParams().erasePath;
            String fileName = FileUtils.getFileName(eraseMaskPath);
            Bitmap maskBitmap = BitmapUtil.decodeFile(eraseMaskPath);
            Bitmap reverseMaskBitmap = BitmapUtil.flipVertical(maskBitmap);
            if (BitmapUtil.isUsable(reverseMaskBitmap)) {
                String attachmentPath = attachmentDirPath + "/" + fileName;
                if (BitmapUtil.writeToFileAlpha(reverseMaskBitmap, attachmentPath, true)) {
                    spAttribute.eraseMaskName = fileName;
                }
            }
            BitmapUtil.recycleSafely(maskBitmap);
            BitmapUtil.recycleSafely(reverseMaskBitmap);
        }

        // A clip whose shadow, outline, filter and adjust are all at their defaults leaves
        // shadowModel, strokeModel, filterModel and adjustModel null.
        if (clip.getShadowParams() != null && !clip.getShadowParams().isDefault()) {
            spAttribute.shadowModel = new SPShadowModel(clip.getShadowParams());
        }

        if (clip.getOutlineParams() != null && !clip.getOutlineParams().isDefault()) {
            spAttribute.strokeModel = new SPStrokeModel(clip.getOutlineParams());
        }

        if (clip.getFilter() != null && !clip.getFilter().isNoneFilter()) {
            // The filter is kept as its name plus currLutPercent, which becomes the model's
            // intensity.
            spAttribute.filterModel = new SPFilterModel(clip.getFilter().name, clip.getFilter().currLutPercent);
        }

        if (clip.getAdjust() != null && !clip.getAdjust().isDefault()) {
            spAttribute.adjustModel = new SPAdjustModel(clip.getAdjust());
        }

        // 羽化属性
        if (clip.getFeatherParams() != null && !clip.getFeatherParams().isDefault()) {
            // featherValue stays 0 when the clip has no feather params or they are at their
            // default.
            spAttribute.featherValue = clip.getFeatherParams().feather;
        }

        // 材质名称优先从metadata里拿，然后从颜色去找
        if (clip.getOverlayMetadata() != null) {
            // Overlay metadata takes priority: when it is present, color stays null even if an
            // overlay color is also set. An overlay color of 0 counts as none, so with no metadata
            // it leaves color null as well.
            spAttribute.materialName = FileUtils.getFileName(clip.getOverlayMetadata().filePath);
        } else {
            if (clip.getOverlayColor() != 0) {
                spAttribute.color = ShareProject.getColorString(clip.getOverlayColor());
            }
        }

        if (clip instanceof TextClip) {
            // This runs last, so for text clips the stroke and shadow models set above from
            // outline and shadow params are always replaced by non-null models built from the
            // TextExtra.
            initByTextExtra(spAttribute, (TextClip) clip);
        }
        return spAttribute;
    }

    /**
     * Reads textClip.textExtra without a null check. A backgroundColor of 0 leaves backgroundColor
     * null, but backgroundAlpha is copied in every case. Stroke width, shadow blur and shadow
     * offset are divided by 100 inside the model constructors, so a strokeW of 50 is stored as
     * 0.5.
     */
    public static void initByTextExtra(SPAttribute attribute, TextClip textClip) {
        TextExtra textExtra = textClip.textExtra;
        attribute.text = textExtra.text;
        attribute.wordSpacing = textExtra.spacingH;
        attribute.lineSpacing = textExtra.spacingV;
        attribute.textColorAlpha = textExtra.colorOpacity;
        attribute.textColor = ShareProject.getColorString(textExtra.colorColor);
        attribute.alignment = parseFromAlignment(textExtra.alignment);
        attribute.curveAngle = textExtra.curve;
        attribute.fontName = textExtra.typefaceName;
        if (textExtra.backgroundColor != 0) {
            attribute.backgroundColor = ShareProject.getColorString(textExtra.backgroundColor);
        }
        attribute.backgroundAlpha = textExtra.backgroundOpacity;

        attribute.strokeModel = new SPStrokeModel(textExtra);
        attribute.shadowModel = new SPShadowModel(textExtra);
    }

    /**
     * ALIGN_NORMAL maps to left and ALIGN_OPPOSITE maps to right. Every other value, ALIGN_CENTER
     * and null included, maps to center.
     */
    public static String parseFromAlignment(Layout.Alignment alignment) {
        if (alignment == Layout.Alignment.ALIGN_NORMAL) {
            return SPAlignment.LEFT;
        } else if (alignment == Layout.Alignment.ALIGN_OPPOSITE) {
            return SPAlignment.RIGHT;
        }
        return SPAlignment.CENTER;
    }

    /**
     * The constant's equals is called, not the argument's, so a null or unknown string returns
     * ALIGN_CENTER rather than throwing. A left to ALIGN_NORMAL to left round trip keeps its
     * value.
     */
    public static Layout.Alignment parseToAlignment(@SPAlignment String spAlignment) {
        if (SPAlignment.LEFT.equals(spAlignment)) {
            return Layout.Alignment.ALIGN_NORMAL;
        } else if (SPAlignment.RIGHT.equals(spAlignment)) {
            return Layout.Alignment.ALIGN_OPPOSITE;
        }
        return Layout.Alignment.ALIGN_CENTER;
    }

    @StringDef({
            SPAlignment.LEFT,
            SPAlignment.CENTER,
            SPAlignment.RIGHT,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface SPAlignment {
        String LEFT = "left";
        String CENTER = "center";
        String RIGHT = "right";
    }

    // design和sticker需要
    public float alpha = 1f;
    public boolean hFlip;
    public boolean vFlip;
    /**
     * Raw feather value from the clip's feather params, left 0 when none is stored.
     */
    public float featherValue;
    public SPFilterModel filterModel;
    public SPAdjustModel adjustModel;
    /**
     * Only the file name of the flipped mask inside the attachment directory; null when the clip
     * has no erase path or the mask could not be decoded or written.
     */
    public String eraseMaskName;

    // doodle
    public String color;
    /**
     * createByClip sets at most one of color and materialName, because the overlay metadata branch
     * excludes the color branch.
     */
    public String materialName;

    // text需要
    public String text;
    public String fontName;
    public float textColorAlpha = 1f;
    public String textColor;
    public float wordSpacing;
    public float lineSpacing;
    /**
     * Default used when a record holds no alignment; getTextExtra turns it into ALIGN_CENTER.
     */
    public String alignment = SPAlignment.CENTER;
    public float curveAngle;
    public String backgroundColor;
    public float backgroundAlpha;


    // 通用
    public SPStrokeModel strokeModel;// design
    public SPShadowModel shadowModel;// design


    /**
     * 只有design使用
     */
    public SPCropModel cropModel;


    /**
     * The no-argument constructor keeps intensity at 1, so a record that names a filter but gives
     * no intensity means full strength.
     */
    public static class SPFilterModel {
        public String name;
        public float intensity = 1f;

        public SPFilterModel() {
        }

        public SPFilterModel(String name, float intensity) {
            this.name = name;
            this.intensity = intensity;
        }
    }

    /**
     * Each field is a 0..1 fraction where 0.5 is neutral. getAdjust multiplies by 200 and
     * truncates, so 0.5 becomes 100 and 0.333 becomes 66.
     */
    public static class SPAdjustModel {
        public float shadows = 0.5f;
        public float vibrance = .5f;
        public float exposure = .5f;
        public float brightness = .5f;
        public float saturation = .5f;
        public float contrast = .5f;
        public float hue = .5f;
        public float highlights = .5f;

        public SPAdjustModel() {
        }

        /**
         * A null adjust leaves every field at its neutral 0.5.
         */
        public SPAdjustModel(Adjust adjust) {
            if (adjust != null) {
                shadows = adjust.getShadowPercent();
                vibrance = adjust.getVibrancePercent();
                exposure = adjust.getExposurePercent();
                brightness = adjust.getBrightPercent();
                saturation= adjust.getSatuationPercent();
                contrast = adjust.getContrastPercent();
                hue = adjust.getHuePercent();
                highlights = adjust.getHightlightPercent();
            }
        }

        @JsonIgnore
        public Adjust getAdjust() {
            Adjust a = new Adjust();
            a.shadow = (int) (shadows * 200);
            a.vibrance = (int) (vibrance * 200);
            a.exposure = (int) (exposure * 200);
            a.brightness = (int) (brightness * 200);
            a.satuation = (int) (saturation * 200);
            a.contrast = (int) (contrast * 200);
            a.hue = (int) (hue * 200);
            a.hightlight = (int) (highlights * 200);
            return a;
        }
    }

    /**
     * width is a 0..1 fraction of the editor's 0..100 value. The TextExtra and OutlineParams
     * constructors divide by 100, and initTextExtra and getOutlineParams multiply back, so 50
     * becomes 0.5 and then 50 again.
     */
    public static class SPStrokeModel {
        public float width;
        public String color;

        public SPStrokeModel() {
        }

        /**
         * The int color is stored as the string from ShareProject.getColorString, the same form
         * that Color.parseColor reads back later.
         */
        public SPStrokeModel(float width, int color) {
            this.width = width;
            this.color = ShareProject.getColorString(color);
        }

        public SPStrokeModel(TextExtra textExtra) {
            if (textExtra != null) {
                width = textExtra.strokeW / 100f;
                color = ShareProject.getColorString(textExtra.strokeColor);
            }
        }

        public SPStrokeModel(OutlineParams param) {
            if (param != null) {
                // Kept as 0..1 (sizePro / 100); getOutlineParams multiplies it back by 100.
                width = param.getSizeProgress();
                color = ShareProject.getColorString(param.color);
            }
        }

        @JsonIgnore
        public void initTextExtra(TextExtra textExtra) {
            textExtra.strokeW = (int) (width * 100);
            // Color.parseColor throws for a null or unparseable string, so this needs color to be
            // set. A model built from a null TextExtra or OutlineParams leaves color null.
            textExtra.strokeColor = Color.parseColor(color);
        }

        @JsonIgnore
        public OutlineParams getOutlineParams() {
            OutlineParams op = new OutlineParams();
            op.sizePro = (int) (width * 100);
            op.color = Color.parseColor(color);
            return op;
        }
    }

    /**
     * blur and width hold editor values divided by 100, and angle keeps its raw value. alpha is
     * copied as-is from TextExtra.shadowOpacity but is opacityPro / 100 from ShadowParams, so an
     * opacityPro of 80 is stored as 0.8 and getShadowParams turns it back into 80.
     */
    public static class SPShadowModel {
        public float blur;
        public float angle;
        public float width;
        public float alpha;
        public String color;

        public SPShadowModel() {
        }

        public SPShadowModel(float blur, float angle, float width, float alpha, int color) {
            this.blur = blur;
            this.angle = angle;
            this.width = width;
            this.alpha = alpha;
            this.color = ShareProject.getColorString(color);
        }

        public SPShadowModel(TextExtra textExtra) {
            if (textExtra != null) {
                blur = textExtra.shadowBlur / 100f;
                angle = textExtra.shadowAngle;
                width = textExtra.shadowOffset / 100f;
                alpha = textExtra.shadowOpacity;
                color = ShareProject.getColorString(textExtra.shadowColor);
            }
        }

        public SPShadowModel(ShadowParams params) {
            if (params != null) {
                blur = params.blurPro / 100f;
                angle = params.anglePro;
                width = params.offsetPro / 100f;
                alpha = params.opacityPro / 100f;
                color = ShareProject.getColorString(params.color);
            }
        }

        @JsonIgnore
        public void initTextExtra(TextExtra textExtra) {
            textExtra.shadowBlur = (int) (blur * 100);
            // The angle is truncated to an int, so a stored 45.7 comes back as 45.
            textExtra.shadowAngle = (int) angle;
            textExtra.shadowOffset = (int) (width * 100);
            textExtra.shadowOpacity = alpha;
            // Throws when color is null or not a color string Color.parseColor accepts.
            textExtra.shadowColor = Color.parseColor(color);
        }

        // convert [0,1]
        @JsonIgnore
        public ShadowParams getShadowParams() {
            ShadowParams sp = new ShadowParams();
            sp.blurPro = (int) (blur * 100);
            sp.anglePro = (int) angle;
            sp.offsetPro = (int) (width * 100);
            sp.opacityPro = (int) (alpha * 100);
            sp.color = Color.parseColor(color);
            return sp;
        }
    }

    /**
     * Reverses initByTextExtra. An empty textColor or backgroundColor leaves the TextExtra's own
     * default color. Spacing and curve are truncated to ints. Stroke and shadow are applied only
     * when their models are present, otherwise the TextExtra defaults stay.
     */
    @JsonIgnore
    public TextExtra getTextExtra() {
        TextExtra te = new TextExtra();
        te.text = text;
        te.spacingH = (int) wordSpacing;
        te.spacingV = (int) lineSpacing;
        te.colorOpacity = textColorAlpha;
        if (!TextUtils.isEmpty(textColor)) {
            te.colorColor = Color.parseColor(textColor);
        }
        te.alignment = SPAttribute.parseToAlignment(alignment);
        te.curve = (int) curveAngle;
        te.typefaceName = fontName;
        if (!TextUtils.isEmpty(backgroundColor)) {
            te.backgroundColor = Color.parseColor(backgroundColor);
        }
        te.backgroundOpacity = backgroundAlpha;
        if (strokeModel != null) {
            strokeModel.initTextExtra(te);
        }
        if (shadowModel != null){
            shadowModel.initTextExtra(te);
        }

        return te;
    }


    /**
     * Crop rectangle and rotation for a design layer. getClipPos places a ClipPos pivoting on its
     * centre at x, y with size w, h.
     */
    public static class SPCropModel {
        public float x;
        public float y;
        public float w;
        public float h;
        public float angle;// 顺时针0~360
        public String ratio;

        @JsonIgnore
        public ClipPos getClipPos() {
            ClipPos clipPos = new ClipPos();
            clipPos.setSPivot(0.5f, 0.5f);
            clipPos.setSSize(w, h);
            clipPos.setSPos(x, y);
            // The clockwise angle is passed negated, so a crop angle of 90 becomes r(-90).
            clipPos.r(-angle);
            return clipPos;
        }
    }
}
