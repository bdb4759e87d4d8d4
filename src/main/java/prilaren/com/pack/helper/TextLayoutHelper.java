/*
 * Measures text bent along a circular arc and pushes a TextClip's text settings into a StyledText.
 * measureCurvedSize lays the text out at size 80 and returns that size directly for straight text.
 * For curved text it places each line on its own circle, stacked outward, and returns the bounding
 * size plus the last radius. updateTextClip remeasures before and after copying the new values
 * into the clip's TextExtra whenever a layout field changes. It rescales the clip's area around
 * its center by the width ratio and then sets every style value on the StyledText.
 */
package prilaren.com.pack.helper;

import android.graphics.Paint;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SizeF;

import androidx.annotation.WorkerThread;

import app.render.video.TextOverlayRenderer;
import app.view.text.StyledText;

import com.prilaren.vavcomposition.utils.entity.AreaF;

import java.util.Objects;

import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.bean.TextExtra;
import prilaren.com.pack.bean.clip.TextClip;
import prilaren.com.pack.utils.FontCache;
import prilaren.com.pack.utils.GeometryUtils;
import prilaren.com.pack.utils.Vec2;

public class TextLayoutHelper {
    /**
     * One paint serves every call, and each call resets its text size to 80 before measuring.
     */
    private static final TextPaint textPaint = new TextPaint();

    public static SizeF[] measureCurvedSize(TextExtra textExtra) {
        SizeF[] sizeOutput = new SizeF[]{null};
        // GeometryUtils.fromPercent is given the range 0 to 1.5 for letter spacing and 0 to 100
        // for line spacing, the same ranges updateTextClip uses for the StyledText.
        float spacingH = GeometryUtils.fromPercent(textExtra.spacingH, 0, 1.5f);
        float spacingV = GeometryUtils.fromPercent(textExtra.spacingV, 0, 100);
        textPaint.setTextSize(80);
        // sizeOutput is a one-slot out-parameter handed to createLayout. For straight text, its
        // slot is the whole result.
        StaticLayout tempStaticLayout = TextOverlayRenderer.createLayout(
                sizeOutput,
                textExtra.text,
                textPaint,
                Integer.MAX_VALUE,
                textExtra.alignment,
                1.0f,
                spacingV,
                true,
                textPaint.getTextSize(),
                FontCache.getInstance().loadFontFromFile(textExtra.getTypefacePath()),
                spacingH,
                0,
                Paint.Style.FILL_AND_STROKE
        );

        int curve = textExtra.curve;
        // Straight text returns a one-element array, which is why callers check length > 1 before
        // reading the radius slot.
        if (curve == 0) {
            return sizeOutput;
        }

        int absCurve = Math.abs(curve);
        String[] spans = textExtra.text.split("\n");
        // The line height is the distance from the font's top to its bottom at size 80, truncated
        // to an int.
        int lineHeight = (int) (textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top);
        float[] outRadius = new float[]{0};
        float[] boundWidth = new float[]{0};
        float[] boundHeight = new float[]{0};
        float[] boundY = new float[]{0};
        // 将一行文字沿圆弧排布，并累计整体外接尺寸
        ResultCallback<Pair<Integer, Boolean>> callback = line -> {
            // The radius is large enough that the line covers only absCurve percent of its circle:
            // a 628-wide line at curve 50 needs 628 / (0.5 · 2π) = 200. Each line after the
            // innermost must also clear the previous radius plus lineHeight plus spacingV, so the
            // lines stack outward.
            int lineWidth = Math.max(0, (int) tempStaticLayout.getLineWidth(line.first));
            float radius = Math.max(line.second ? 1.0f : lineHeight + (outRadius[0] + spacingV),
                    (float) (lineWidth / (absCurve / 100f * 6.283185307179586)));
            double radiusD = radius;
            // turns is the fraction of the circle the line covers; 628 over a radius of 200 gives
            // 0.5. At half a circle or more, the full outer diameter sets the width, and the part
            // past the half is tracked in boundY.
            float turns = (float) lineWidth / (float) (6.283185307179586 * radiusD);
            double turnsD = turns;
            if (turnsD >= 0.5) {
                turns = (float) (turnsD - 0.5);
            }
            float lineHeightF = lineHeight;
            float outer = radius + lineHeightF;
            float extent;
            if (turnsD >= 0.5) {
                float top = (float) (outer * Math.sin(Math.toRadians(turns * 180.0f)));
                boundY[0] = Math.max(boundY[0], top);
                extent = 2.0f * outer;
            } else {
                // Below half a circle, the width is the chord 2·outer·sin(turns·180°) and the
                // height is the sag plus a line. For example, with turns 0.25, radius 200 and line
                // height 100, the angle is 45°, the sag is 200−141.4+100=158.6, and the width is
                // 2·300·sin45°=424.3.
                double angle = turns * 180.0f;
                float sag = (float) (radiusD - Math.cos(Math.toRadians(angle)) * radiusD) + lineHeightF;
                float height = Math.max(boundHeight[0] + lineHeightF, sag);
                extent = (float) (outer * 2.0f * Math.sin(Math.toRadians(angle)));
                // In this branch outer now carries the height, so the boundHeight update below
                // uses the sag and not the outer radius.
                outer = height;
            }
            outRadius[0] = radius;
            boundWidth[0] = Math.max(boundWidth[0], extent);
            boundHeight[0] = Math.max(boundHeight[0], outer);
        };
        // The sign of curve sets which line is innermost. For a negative curve the first line is
        // innermost and the loop walks down; for a positive curve the last line is innermost and
        // the loop walks up. The Boolean flag marks that innermost line.
        if (textExtra.curve < 0) {
            for (int i = 0; i < spans.length; i++) {
                callback.onResult(Pair.create(i, i == 0));
            }
        } else {
            for (int i = spans.length - 1; i >= 0; i--) {
                callback.onResult(Pair.create(i, i == spans.length - 1));
            }
        }

        // The first slot holds the overall bounds, with the above-half overshoot added to the
        // height. The second slot is a square of the last radius processed, which is the outermost
        // line's.
        return new SizeF[]{
                new SizeF(boundWidth[0], boundY[0] + boundHeight[0]),
                new SizeF(outRadius[0], outRadius[0])
        };
    }

    /**
     * Measuring the old text must happen before copyValue overwrites the clip's TextExtra. The
     * area is then scaled by the new width over the old width, keeping its center, and every style
     * field is pushed to sText.
     */
    @WorkerThread
    public static void updateTextClip(StyledText sText, TextClip clip, TextExtra dest) {
        TextExtra textExtra = clip.textExtra;
        AreaF areaF = clip.visibilityParams.area;
        boolean textChanged = !TextUtils.equals(textExtra.text, dest.text);
        boolean spacingHChanged = Math.abs(textExtra.spacingH - dest.spacingH) > 1e-6f;
        boolean spacingVChanged = Math.abs(textExtra.spacingV - dest.spacingV) > 1e-6f;
        // curve is compared as a float difference, so any change in its int value counts as a
        // change.
        boolean curveChanged = Math.abs(textExtra.curve - dest.curve) > 1e-6f;
        boolean typefaceChanged = !Objects.equals(textExtra.typefaceName, dest.typefaceName);

        SizeF[] srcSize = new SizeF[]{null};
        boolean isReLayout = textChanged || spacingHChanged || spacingVChanged || curveChanged || typefaceChanged;
        // srcSize stays {null} when nothing layout-related changed; the area-scaling code below
        // runs only on the re-layout path, which is the path that fills it.
        if (isReLayout) {
            srcSize = measureCurvedSize(textExtra);
        }

        textExtra.copyValue(dest);

        SizeF[] dstSize = null;
        if (isReLayout) {
            dstSize = measureCurvedSize(dest);

            float center_x = areaF.cx();
            float center_y = areaF.cy();

            float srcWidth = srcSize[0].getWidth();
            float dstWidth = dstSize[0].getWidth();
            float dstHeight = dstSize[0].getHeight();

            // Both widths must be positive, or the area is left as it was; this also avoids
            // dividing by zero for empty text. Example: an area 300 wide, an old width of 600 and
            // a new size of 900×300 give an area of 450×150.
            if (srcWidth > 0 && dstWidth > 0) {
                float area_w = areaF.w() * dstWidth / srcWidth;
                float area_h = dstHeight / dstWidth * area_w;

                areaF.setSize(area_w, area_h);
                areaF.setCenterPos(center_x, center_y);
            }

            if (dest.curve != 0) {
                if (dstSize.length > 1) {
                    sText.setTextSize(dstSize[1].getHeight());
                    sText.setShadowOffset(dstWidth, dstHeight);
                }
            }
        }

        // When nothing was re-laid out but the text is curved and sText is not ready yet, the new
        // values are measured once. A size already measured on the re-layout path is reused.
        if (dest.curve != 0) {
            if (!sText.isReady()) {
                if (dstSize == null) {
                    dstSize = measureCurvedSize(dest);
                }
                if (dstSize.length > 1) {
                    sText.setTextSize(dstSize[1].getHeight());
                    sText.setShadowOffset(dstSize[0].getWidth(), dstSize[0].getHeight());
                }
            }
        }

        // This uses the area after any rescale above, so the content size and offset match the new
        // measurement.
        sText.setContentSize(areaF.w(), areaF.h());
        sText.setOffset(areaF.x(), areaF.y());
        sText.setAnchor(sText.getTextX(), sText.getTextY());

        sText.setTextScale(80);
        sText.setText(dest.text);
        sText.setAlpha(dest.curve);
        sText.setTypeface(FontCache.getInstance().loadFontFromFile(dest.getTypefacePath()));
        sText.setAlignment(dest.alignment);
        sText.setLetterSpacing(GeometryUtils.fromPercent(dest.spacingH, 0, 1.5f));
        sText.setLineSpacing(GeometryUtils.fromPercent(dest.spacingV, 0, 100));
        sText.setFillColor(dest.colorColor);
        sText.setFillPadding(dest.colorOpacity);
        sText.setGlowColor(dest.backgroundColor);
        sText.setGlowRadius(dest.backgroundOpacity);
        sText.setStrokeWidth(GeometryUtils.fromPercent(dest.strokeW, 0, 25));
        // A stroke width of 0 forces the stroke colour to 0. In the same way, a shadow offset of 0
        // forces the shadow colour to 0 below.
        sText.setStrokeColor(dest.strokeW == 0 ? 0 : dest.strokeColor, 1.0f);
        Vec2 vec2 = new Vec2(areaF.w(), areaF.h());
        // The shadow offset range runs from 0 to 30% of half the area's diagonal. A 300×400 area
        // has a 500 diagonal, so the largest offset is 250·0.3=75.
        float halfDiagonal = vec2.length() / 2f;
        float minShadowOffset = halfDiagonal * 0f;
        float maxShadowOffset = halfDiagonal * 0.3f;

        int dstShadowColor = dest.shadowOffset == 0 ? 0 : dest.shadowColor;
        sText.setShadowPolar(
                GeometryUtils.fromPercent(dest.shadowOffset, minShadowOffset, maxShadowOffset),
                GeometryUtils.fromPercent(dest.shadowAngle, 0, 360)
        );
        sText.setBlurColor(dstShadowColor, dest.shadowOpacity);
        sText.setBlurRadius(GeometryUtils.fromPercent(dest.shadowBlur, 0, 15));
    }
}
