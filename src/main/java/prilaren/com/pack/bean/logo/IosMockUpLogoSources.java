/*
 * Data model for one iOS mock-up logo template as read from JSON: its size, its background, and
 * elements that are either symbols with a pattern model or text with a text model.
 * IosMockUpLogoManager reads it and maps each part onto LogoSources. The two nested annotations
 * only hold the constant values that mapping compares against.
 */
package prilaren.com.pack.bean.logo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * @apiNote 转换好的logo数据
 */
public class IosMockUpLogoSources {

    /**
     * Source-retention only; the converter compares Element.type against these strings with
     * equals.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ElementType {
        String SYMBOL = "symbol";
        String TEXT = "text";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface TextAlignment {
        int LEFT = 0;
        int CENTER = 1;
        int RIGHT = 2;
    }

    public long templateId;
    public String backgroundColor;
    public String materialName;
    /**
     * Logo size that all Constraints fractions are multiplied by during conversion.
     */
    public int width;
    public int height;
    public List<Element> elements;

    public static class Element {
        public int elementId;
        public String type;
        public Constraints constraints;
        public PatternModel patternModel;
        public TextModel textModel;
        // 弧度
        public float angle;
        public boolean isHorizontalFlipped;
    }

    /**
     * Fractions of the template width and height; centerX and centerY mark the element's centre,
     * not its corner.
     */
    public static class Constraints {
        public float centerX;
        public float centerY;
        public float width;
        public float height;
    }

    public static class PatternModel {
        public String imageName;
        // 能否换色
        public boolean canColor;
        public float alpha;
        public boolean isHorizontalFlipped;
        // 描边
        public OutlineModel outlineModel;
    }

    // 描边
    public static class OutlineModel {
        /**
         * The converter skips outlines whose width is -1 and multiplies other widths by 100.
         */
        public float outlineWidth;
        public String outlineColor;
    }

    public static class TextModel {
        public String textColor;
        public float textColorAlpha;
        public String fontName;
        public String text;
        public int fontSize;
        // 字间距
        public float wordSpacing;
        // 行间距
        public float lineSpacing;
        // 弧度
        public float curveRadian;
        public String backgroundColor;
        public float backgroundAlpha;
        public boolean isHorizontalFilpped;
        @TextAlignment public int textAlignment;
        // 描边
        public StrokeModel strokeModel;
        public ShadowModel shadowModel;
    }

    // 阴影
    public static class ShadowModel {
        public float shadowWidth;
        public float shadowBlur;
        public float shadowAngle;
        public float shadowAlpha;
        public String shadowColor;
    }

    // 描边
    public static class StrokeModel {
        public float strokeWidth;
        public String strokeColor;

    }
}
