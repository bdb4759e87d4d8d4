package prilaren.com.pack.view.colorView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Base class for color view selectors
 */
public abstract class BaseColorView extends View {
    protected int color;                       // Primary color to display
    protected boolean selected;                // Selection state
    protected int highlightColor = 0xFFFFFFFF;
    protected int borderColor = 0xFFBFBFBF;    // Default border color

    public BaseColorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // This calls a subclass override before the subclass constructor body has run.
        initPaint(attrs);
    }

    /**
     * Returns the current color
     */
    public int getColor() {
        return color;
    }

    /**
     * Sets the color to display
     * @param color The color value to set
     */
    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        // super.setSelected is not called, so only onDraw sees this flag; the View's own selected
        // state is left unchanged.
        this.selected = selected;
        invalidate();
    }

    /**
     * Initialize Paint, custom attrs, etc.
     */
    protected abstract void initPaint(AttributeSet attrs);

    /**
     * Check if a color is close to white
     * @param color The color to check
     * @return true if the color is near white
     */
    public boolean isNearWhite(int color) {
        // Alpha is ignored. The test is strict, so 0xFFF0F0F0 (240 per channel) is not near white,
        // but 0xFFF5F5F5 is.
        int red = (color & 0x00FF0000) >> 16;
        int green = (color & 0x0000FF00) >> 8;
        int blue = (color & 0x000000FF);

        // Every channel must exceed this value
        int threshold = 240;

        return red > threshold && green > threshold && blue > threshold;
    }
}
