package prilaren.com.pack.bean;

import android.graphics.Color;
import android.text.Layout;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Objects;

import prilaren.com.pack.bean.textFont.TextFontItem;

/**
 * Text and style of a text clip. Spacing, stroke width, shadow offset and shadow blur are slider
 * positions from 0 to 100, the shadow angle is in degrees and curve runs from -100 to 100 (0 is
 * straight). Opacities are 0..1. A colour of 0 means "no colour chosen".
 */
public class TextExtra implements Cloneable {
    public String text = "";

    public String typefaceName = TextFontItem.DEFAULT;
    /**
     * Font file name under the font folder; null for the default font.
     */
    public String typefaceFile;
    public boolean typefacePro;

    public int colorColor = Color.BLACK;
    public float colorOpacity = 1f;

    public Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    public int spacingH;
    public int spacingV;
    public int curve;

    public int strokeW;
    public int strokeColor;

    public int shadowOffset;
    public int shadowAngle;
    public float shadowOpacity = 1f;
    public int shadowBlur;
    public int shadowColor;

    public int backgroundColor;
    public float backgroundOpacity = 1f;

    public TextExtra() {
    }

    public TextExtra(TextExtra textExtra) {
        copyValue(textExtra);
    }

    public void copyValue(TextExtra textExtra) {
        this.text = textExtra.text;
        this.typefaceName = textExtra.typefaceName;
        this.typefaceFile = textExtra.typefaceFile;
        this.typefacePro = textExtra.typefacePro;
        this.colorColor = textExtra.colorColor;
        this.colorOpacity = textExtra.colorOpacity;
        this.alignment = textExtra.alignment;
        this.spacingH = textExtra.spacingH;
        this.spacingV = textExtra.spacingV;
        this.curve = textExtra.curve;
        this.strokeW = textExtra.strokeW;
        this.strokeColor = textExtra.strokeColor;
        this.shadowOffset = textExtra.shadowOffset;
        this.shadowAngle = textExtra.shadowAngle;
        this.shadowOpacity = textExtra.shadowOpacity;
        this.shadowBlur = textExtra.shadowBlur;
        this.shadowColor = textExtra.shadowColor;
        this.backgroundColor = textExtra.backgroundColor;
        this.backgroundOpacity = textExtra.backgroundOpacity;
    }

    /**
     * Path for FontCache.loadFontFromFile: "Default" for the built-in font, otherwise the
     * downloaded font, found by its file name or, when that is unknown, by the font name.
     */
    @JsonIgnore
    public String getTypefacePath() {
        if (typefaceName == null || TextFontItem.DEFAULT.equals(typefaceName)) {
            return TextFontItem.DEFAULT;
        }
        return TextFontItem.getFileDirByName(typefaceFile != null ? typefaceFile : typefaceName);
    }

    @NonNull
    @Override
    public TextExtra clone() {
        try {
            // Strings and the alignment enum are immutable, so the shallow copy is a full copy.
            return (TextExtra) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TextExtra that = (TextExtra) o;
        return typefacePro == that.typefacePro &&
                colorColor == that.colorColor &&
                Float.compare(that.colorOpacity, colorOpacity) == 0 &&
                spacingH == that.spacingH &&
                spacingV == that.spacingV &&
                curve == that.curve &&
                strokeW == that.strokeW &&
                strokeColor == that.strokeColor &&
                shadowOffset == that.shadowOffset &&
                shadowAngle == that.shadowAngle &&
                Float.compare(that.shadowOpacity, shadowOpacity) == 0 &&
                shadowBlur == that.shadowBlur &&
                shadowColor == that.shadowColor &&
                backgroundColor == that.backgroundColor &&
                Float.compare(that.backgroundOpacity, backgroundOpacity) == 0 &&
                Objects.equals(text, that.text) &&
                Objects.equals(typefaceName, that.typefaceName) &&
                Objects.equals(typefaceFile, that.typefaceFile) &&
                alignment == that.alignment;
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, typefaceName, typefaceFile, typefacePro, colorColor, colorOpacity, alignment,
                spacingH, spacingV, curve, strokeW, strokeColor, shadowOffset, shadowAngle, shadowOpacity,
                shadowBlur, shadowColor, backgroundColor, backgroundOpacity);
    }
}
