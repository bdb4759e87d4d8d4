/*
 * Builds a palette button as a RelativeLayout that holds a ColorStripView swatch of a fixed dp
 * size and, optionally, a centred edit icon that is visible only while the button is selected. The
 * five-argument constructor picks the size, where 0 keeps the defaults, records whether to show
 * the icon, and only then builds the children. setSelected passes the state to the strip and shows
 * or hides the icon.
 */
package prilaren.com.pack.view.colorView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mockupfor.everything.R;

import prilaren.com.pack.utils.ScreenUtils;

public class ColorPaletteButton extends RelativeLayout {
    private ColorStripView swatchArea;
    private ImageView paletteIcon;
    private boolean selected;

    private final Context context;
    private final boolean showIcon;


    /**
     * Default swatch size in dp, converted to pixels in initViews; a constructor value of 0 keeps
     * these defaults.
     */
    private int swatchWidth = 47;
    private int swatchHeight = 77;


    public ColorPaletteButton(@NonNull Context context) {
        this(context, null);
    }

    private void initViews() {

        // Create colors view
        swatchArea = new ColorStripView(context);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ScreenUtils.dpToPx(swatchWidth),
                ScreenUtils.dpToPx(swatchHeight)
        );

        addView(swatchArea, params);

        // Without an icon, the strip's shadow is turned off.
        if (!showIcon) {
            swatchArea.setShowShadow(false);
        }

        // Create icon
        if (showIcon) {
            paletteIcon = new ImageView(context);
            paletteIcon.setImageResource(R.drawable.palette_icon_edit);
            // Stays hidden until setSelected(true).
            paletteIcon.setVisibility(View.INVISIBLE); // Initially hidden

            // Add views with proper layout params
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                    ScreenUtils.dpToPx(15),
                    ScreenUtils.dpToPx(16)
            );
            // Centred over the swatch.
            iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            paletteIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            paletteIcon.setSelected(selected);
            addView(paletteIcon, iconParams);
        }
    }

    /**
     * Returns this class's own flag, set only by setSelected.
     */
    public boolean getSelectedState() {
        return selected;
    }

    /**
     * Gives the strip the whole array and its first entry as the main colour, so an empty array
     * throws.
     */
    public void setColors(int[] colors) {
        if (swatchArea != null) {
            swatchArea.setColors(colors);
            swatchArea.setColor(colors[0]);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;

        if (showIcon) {
            if (paletteIcon != null) {
                if (selected) {
                    paletteIcon.setVisibility(VISIBLE);
                } else {
                    paletteIcon.setVisibility(INVISIBLE);
                }
            }
        }

        if (swatchArea != null) {
            swatchArea.setSelected(selected);
        }
    }

    /**
     * Uses the default 47 by 77 dp size and shows the icon.
     */
    public ColorPaletteButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0, 0, true);
    }

    public ColorPaletteButton(@NonNull Context context, @Nullable AttributeSet attrs, int swatchWidth, int swatchHeight, boolean showPaletteIcon) {
        super(context, attrs);
        this.context = context;

        // A width or height of 0 keeps the default field value.
        if (swatchWidth != 0) {
            this.swatchWidth = swatchWidth;
        }
        if (swatchHeight != 0) {
            this.swatchHeight = swatchHeight;
        }

        // Must be set before initViews, which reads it to decide whether to create the icon.
        this.showIcon = showPaletteIcon;
        initViews();
    }
}
