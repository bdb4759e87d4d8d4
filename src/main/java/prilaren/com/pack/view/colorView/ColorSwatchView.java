package prilaren.com.pack.view.colorView;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.mockupfor.everything.R;

import prilaren.com.pack.utils.ScreenUtils;

/**
 * A CircleColorView swatch with a check-mark image laid over it. Selection is shown only through
 * the check mark.
 */
public class ColorSwatchView extends FrameLayout {

    private CircleColorView circleView;   // Ring-based color view
    private boolean selected;
    private ImageView checkMark;          // Check mark overlay

    public ColorSwatchView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {

        // Create circle color view
        circleView = new CircleColorView(context);

        // Create check mark
        checkMark = new ImageView(context);
        checkMark.setImageResource(R.drawable.editi_color_btn_original_selected);
        checkMark.setVisibility(View.INVISIBLE); // Initially hidden

        // Add views with proper layout params
        FrameLayout.LayoutParams circleParams = new FrameLayout.LayoutParams(
                ScreenUtils.dpToPx(32),
                ScreenUtils.dpToPx(31)
        );

        circleParams.leftMargin = ScreenUtils.dpToPx(1);
        circleParams.topMargin = ScreenUtils.dpToPx(1);

        addView(circleView, circleParams);

        FrameLayout.LayoutParams checkImageViewParams = new FrameLayout.LayoutParams(
                ScreenUtils.dpToPx(34),
                ScreenUtils.dpToPx(35)
        );

        checkMark.setLayoutParams(checkImageViewParams);
        checkMark.setScaleType(ImageView.ScaleType.FIT_XY);
        // selected is still false here, so the check mark starts unselected.
        checkMark.setSelected(selected);
        addView(checkMark, checkImageViewParams);
    }

    /**
     * Create a swatch with a color
     * @param context Context
     * @param color The fill color; 0 yields no swatch
     * @return the swatch, or null when color is 0
     */
    public static ColorSwatchView create(Context context, int color) {
        // 0 is fully transparent black and yields no swatch, so callers must handle a null result.
        if (color == 0) {
            return null;
        }
        return new ColorSwatchView(context, color);
    }

    /**
     * Create a swatch filled with a color
     * @param context Context
     * @param color The fill color
     */
    public ColorSwatchView(@NonNull Context context, int color) {
        super(context);
        initViews(context);

        // Set the background color
        setColor(color);
    }

    /**
     * Get the background color of the swatch
     * @return The fill color
     */
    public int getColor() {
        return circleView.getColor();
    }

    /**
     * Set the background color of the swatch
     * @param color The fill color
     */
    public void setColor(int color) {
        circleView.setColor(color);
    }

    @Override
    public void setSelected(boolean selected) {
        // Neither circleView nor super is told about the change, so the circle keeps its
        // unselected drawing.
        this.selected = selected;
        // Guards against calls made before initViews assigns checkMark.
        if (checkMark != null) {
            if (selected) {
                checkMark.setVisibility(VISIBLE);
            } else {
                checkMark.setVisibility(INVISIBLE);
            }
        }
    }
}
