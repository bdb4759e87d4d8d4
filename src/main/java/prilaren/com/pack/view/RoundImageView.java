/*
 * Reads per-corner radii and a background colour from styled attributes, falling back to 10 dp on
 * every corner and colour 0 when no attributes are given. onSizeChanged builds the rounded clip
 * path from the current size, and onDraw applies it, fills the colour, then lets ImageView draw
 * the image.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import java.util.Arrays;

import prilaren.com.pack.StyleableIds;
import prilaren.com.pack.utils.ScreenUtils;

/**
 * An ImageView clipped to a rounded rectangle with per-corner radii. The background colour is
 * drawn under the image, inside the clip.
 */
public class RoundImageView extends ImageView {

    private final float defaultRadius = ScreenUtils.dpToPxFloat(10);
    private float[] cornerRadii;
    private int backgroundColor;
    private Path clipPath;
    private int viewWidth;
    private int viewHeight;

    public RoundImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Views created without an attribute set skip obtainStyledAttributes and receive the
        // defaults.
        TypedArray array = attrs == null ? null : context.obtainStyledAttributes(attrs, StyleableIds.roundImageViewAttrs);
        readAttributes(array);
        if (array != null) {
            array.recycle();
        }
    }

    private void readAttributes(TypedArray array) {
        // Eight values, an x and a y radius per corner, in the order Path.addRoundRect expects:
        // top-left, top-right, bottom-right, bottom-left.
        cornerRadii = new float[8];
        if (array == null) {
            Arrays.fill(cornerRadii, defaultRadius);
            // Colour 0 is fully transparent, so drawColor then adds nothing.
            backgroundColor = 0;
        } else {
            // Attribute index 3 feeds the top-left corner, 4 top-right, 2 bottom-right and 1
            // bottom-left; index 0 is the background colour.
            cornerRadii[0] = array.getDimension(3, defaultRadius);
            cornerRadii[1] = array.getDimension(3, defaultRadius);
            cornerRadii[2] = array.getDimension(4, defaultRadius);
            cornerRadii[3] = array.getDimension(4, defaultRadius);
            cornerRadii[4] = array.getDimension(2, defaultRadius);
            cornerRadii[5] = array.getDimension(2, defaultRadius);
            cornerRadii[6] = array.getDimension(1, defaultRadius);
            cornerRadii[7] = array.getDimension(1, defaultRadius);
            backgroundColor = array.getInteger(0, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore confine the clip to this view's own drawing, so it does not reach
        // anything drawn after onDraw.
        canvas.save();

        // Built here only if onDraw runs before onSizeChanged has created a path.
        if (clipPath == null) {
            clipPath = new Path();

            RectF rect = new RectF(0, 0, viewWidth, viewHeight);
            clipPath.addRoundRect(rect, cornerRadii, Path.Direction.CCW);
        }
        canvas.clipPath(clipPath);
        canvas.drawColor(backgroundColor);

        try {
            // Exceptions from drawing the image are printed and swallowed so that restore below
            // still runs and the canvas save count stays balanced.
            super.onDraw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }

        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;

        // Rebuilt on every resize because the radii are fixed pixel values while the rectangle
        // follows the new size.
        clipPath = new Path();
        RectF rect = new RectF(0, 0, w ,h);
        clipPath.addRoundRect(rect, cornerRadii, Path.Direction.CCW);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Kept for drawing inside the clip; super is not called, so View's own background is left
        // as it was.
        backgroundColor = color;
        invalidate();
    }
}
