/*
 * Keeps one colour in step with three ColorSeekBar sliders, six plus/minus buttons and RGB/HSB
 * tabs found under a given root view, holding it both as RGB ints and as HSV floats. A slider drag
 * or button click writes one channel of the active mode's array, then commitColor rebuilds
 * currentColor from it, regenerates the other array, notifies the listener and redraws the number
 * texts and slider gradients. setColor, setHsvColor and mode switches go the other way and push
 * the stored values into the sliders through syncSliders. The constructor must find every view
 * before it calls setColor, because updateDisplay writes to them.
 */
package prilaren.com.pack.view.colorPicker;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mockupfor.everything.R;

public class ColorPickerPanel implements View.OnClickListener {

    /**
     * RGB edits channels as 0 to 255; HSV edits hue as 0 to 360 degrees and saturation and value
     * as 0 to 1, which updateDisplay shows as percentages.
     */
    public enum ColorMode { RGB, HSV }
    /**
     * Receives the packed colour and the panel's own hsvValues array, not a copy.
     */
    public interface ColorChangeListener { void onColorChanged(int color, float[] hsv); }

    /**
     * Stays null until the constructor sets it, so the setColor call inside the constructor takes
     * updateDisplay's RGB branch.
     */
    private ColorMode mode;
    /**
     * Holds red, green and blue as 0 to 255; commitColor and setHsvColor rebuild it whenever the
     * HSV side changes.
     */
    private int[] rgbValues = new int[3];
    /**
     * Holds hue (0 to 360), saturation and value (0 to 1); commitColor and setColor rebuild it
     * from the RGB side.
     */
    private float[] hsvValues = new float[3];
    private int currentColor = Color.WHITE;

    private ColorSeekBar channelBar1, channelBar2, channelBar3;
    private TextView rgbTabLabel, hsbTabLabel;
    private ImageView rgbIndicator, hsbIndicator;
    private TextView channelLabel1, channelLabel2, channelLabel3;
    private TextView valueText1, valueText2, valueText3;
    private ColorChangeListener listener;

    public ColorPickerPanel(View root, int initialColor, ColorChangeListener changeListener) {
        listener = changeListener;

        channelBar1 = root.findViewById(R.id.sb_color_1);
        channelBar2 = root.findViewById(R.id.sb_color_2);
        channelBar3 = root.findViewById(R.id.sb_color_3);

        root.findViewById(R.id.tabRgb).setOnClickListener(this);
        root.findViewById(R.id.tabHSB).setOnClickListener(this);

        rgbTabLabel = root.findViewById(R.id.tvRgb);
        hsbTabLabel = root.findViewById(R.id.tvHsb);

        rgbIndicator = root.findViewById(R.id.ivRgb);
        hsbIndicator = root.findViewById(R.id.ivHsb);

        channelLabel1 = root.findViewById(R.id.tv_color_1);
        channelLabel2 = root.findViewById(R.id.tv_color_2);
        channelLabel3 = root.findViewById(R.id.tv_color_3);

        valueText1 = root.findViewById(R.id.tv_num_1);
        valueText2 = root.findViewById(R.id.tv_num_2);
        valueText3 = root.findViewById(R.id.tv_num_3);

        root.findViewById(R.id.iv_subtract_1).setOnClickListener(this);
        root.findViewById(R.id.iv_subtract_2).setOnClickListener(this);
        root.findViewById(R.id.iv_subtract_3).setOnClickListener(this);
        root.findViewById(R.id.iv_plus_1).setOnClickListener(this);
        root.findViewById(R.id.iv_plus_2).setOnClickListener(this);
        root.findViewById(R.id.iv_plus_3).setOnClickListener(this);

        // Slider progress arrives as a 0 to 1 fraction and is scaled per mode: v = 0.5 gives hue
        // 180, or an RGB channel of 127 because the cast truncates 127.5.
        channelBar1.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onStopTracking(float v) {

            }

            @Override
            public void onProgressChanged(float v) {
                if (mode == ColorMode.HSV) {
                    hsvValues[0] = v * 360f;
                } else {
                    rgbValues[0] = (int) (v * 255);
                }
                commitColor();
            }
        });
        channelBar2.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onStopTracking(float v) {

            }

            @Override
            public void onProgressChanged(float v) {
                if (mode == ColorMode.HSV) {
                    hsvValues[1] = v;
                } else {
                    rgbValues[1] = (int) (v * 255);
                }
                commitColor();
            }
        });
        channelBar3.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onStopTracking(float v) {

            }

            @Override
            public void onProgressChanged(float v) {
                if (mode == ColorMode.HSV) {
                    hsvValues[2] = v;
                } else {
                    rgbValues[2] = (int) (v * 255);
                }
                commitColor();
            }
        });

        // Loads the initial colour before the mode switch, so the display and slider refresh that
        // setMode triggers already use it.
        setColor(initialColor);
        // Start from a different mode so that setMode applies the RGB layout
        mode = ColorMode.HSV;
        setMode(ColorMode.RGB);
    }

    /**
     * Returns early when the mode is unchanged, so tapping the active tab redraws nothing;
     * otherwise it swaps the tab highlight and channel labels, then refreshes the texts, gradients
     * and sliders for the new mode.
     */
    private void setMode(ColorMode newMode) {
        if (mode == newMode) return;
        if (newMode == ColorMode.RGB) {
            rgbIndicator.setVisibility(View.VISIBLE);
            hsbIndicator.setVisibility(View.INVISIBLE);
            rgbTabLabel.setSelected(true);
            hsbTabLabel.setSelected(false);
            channelLabel1.setText("R");
            channelLabel2.setText("G");
            channelLabel3.setText("B");
        } else {
            hsbIndicator.setVisibility(View.VISIBLE);
            rgbIndicator.setVisibility(View.INVISIBLE);
            hsbTabLabel.setSelected(true);
            rgbTabLabel.setSelected(false);
            channelLabel1.setText("H");
            channelLabel2.setText("S");
            channelLabel3.setText("B");
        }
        // Assigned before updateDisplay and syncSliders because both branch on mode.
        mode = newMode;
        updateDisplay();
        syncSliders();
    }

    /**
     * Rebuilds the colour from whichever array the active mode edits and derives the other array
     * from it; for example HSV {0, 1, 1} gives 0xFFFF0000 and RGB 255, 0, 0. Sliders are not moved
     * here; onClick calls syncSliders itself after its change.
     */
    private void commitColor() {
        if (mode == ColorMode.HSV) {
            currentColor = Color.HSVToColor(hsvValues);
            rgbValues[0] = Color.red(currentColor);
            rgbValues[1] = Color.green(currentColor);
            rgbValues[2] = Color.blue(currentColor);
        } else {
            currentColor = Color.rgb(rgbValues[0], rgbValues[1], rgbValues[2]);
            Color.colorToHSV(currentColor, hsvValues);
        }
        if (listener != null) listener.onColorChanged(currentColor, hsvValues);
        updateDisplay();
    }

    /**
     * Posts the slider update to channelBar3's message queue, so progress is applied later on the
     * UI thread, using mode and the arrays as they stand when the Runnable runs rather than when
     * it was posted.
     */
    private void syncSliders() {
        channelBar3.post(new Runnable() {
            @Override
            public void run() {
                if (mode == ColorMode.HSV) {
                    channelBar1.setProgress(hsvValues[0] / 360f);
                    channelBar2.setProgress(hsvValues[1]);
                    channelBar3.setProgress(hsvValues[2]);
                } else {
                    channelBar1.setProgress(rgbValues[0] / 255f);
                    channelBar2.setProgress(rgbValues[1] / 255f);
                    channelBar3.setProgress(rgbValues[2] / 255f);
                }
            }
        });
    }

    /**
     * Writes the number texts and gives each slider a gradient that spans its own channel while
     * the other two channels stay at their current values. In HSV, saturation 0.456 shows as 45
     * because of the cast.
     */
    private void updateDisplay() {
        if (mode == ColorMode.HSV) {
            valueText1.setText("" + (int) hsvValues[0]);
            valueText2.setText("" + (int) (hsvValues[1] * 100));
            valueText3.setText("" + (int) (hsvValues[2] * 100));

            // Works on copies so the stored hsvValues are not changed while the gradient stops are
            // built.
            float[] tmp1 = new float[3];
            float[] tmp2 = new float[3];
            float[] tmp3 = new float[3];
            for (int i = 0; i < 3; i++) {
                tmp1[i] = hsvValues[i];
                tmp2[i] = hsvValues[i];
                tmp3[i] = hsvValues[i];
            }
            // Hue 0 and 360 are the same colour, so the hue bar runs through a colour every 60
            // degrees.
            int[] hues = new int[7];
            // Seven stops at 0, 60, ..., 360 degrees, each keeping the current saturation and
            // value.
            for (int i = 0; i < hues.length; i++) {
                tmp1[0] = i * 60;
                hues[i] = Color.HSVToColor(tmp1);
            }
            channelBar1.setGradientColors(hues);
            // The saturation bar runs from grey (s = 0) to full saturation at the current hue and
            // value.
            tmp2[1] = 0;
            int startSat = Color.HSVToColor(tmp2);
            tmp2[1] = 1;
            int endSat = Color.HSVToColor(tmp2);
            channelBar2.setGradientColors(startSat, endSat);
            tmp3[2] = 0;
            int startVal = Color.HSVToColor(tmp3);
            tmp3[2] = 1;
            int endVal = Color.HSVToColor(tmp3);
            channelBar3.setGradientColors(startVal, endVal);
        } else {
            valueText1.setText("" + rgbValues[0]);
            valueText2.setText("" + rgbValues[1]);
            valueText3.setText("" + rgbValues[2]);

            int[] tmp1 = new int[3];
            int[] tmp2 = new int[3];
            int[] tmp3 = new int[3];
            for (int i = 0; i < 3; i++) {
                tmp1[i] = rgbValues[i];
                tmp2[i] = rgbValues[i];
                tmp3[i] = rgbValues[i];
            }
            // For RGB (10, 20, 30) the red bar runs from (0, 20, 30) to (255, 20, 30); the green
            // and blue bars follow the same pattern.
            tmp1[0] = 0;
            int startR = Color.rgb(tmp1[0], tmp1[1], tmp1[2]);
            tmp1[0] = 255;
            int endR = Color.rgb(tmp1[0], tmp1[1], tmp1[2]);
            channelBar1.setGradientColors(startR, endR);
            tmp2[1] = 0;
            int startG = Color.rgb(tmp2[0], tmp2[1], tmp2[2]);
            tmp2[1] = 255;
            int endG = Color.rgb(tmp2[0], tmp2[1], tmp2[2]);
            channelBar2.setGradientColors(startG, endG);
            tmp3[2] = 0;
            int startB = Color.rgb(tmp3[0], tmp3[1], tmp3[2]);
            tmp3[2] = 255;
            int endB = Color.rgb(tmp3[0], tmp3[1], tmp3[2]);
            channelBar3.setGradientColors(startB, endB);
        }
    }

    /**
     * Splits the colour into hsvValues and lets setHsvColor rebuild everything from HSV.
     * HSVToColor returns an opaque colour, so an input such as 0x80FF0000 is stored as 0xFFFF0000.
     */
    public void setColor(int color) {
        currentColor = color;
        Color.colorToHSV(color, hsvValues);
        setHsvColor(hsvValues);
    }

    /**
     * Keeps the passed array itself as hsvValues, so later slider and button edits write into the
     * caller's array. Unlike commitColor, it does not call the listener.
     */
    public void setHsvColor(float[] hsv) {
        hsvValues = hsv;
        currentColor = Color.HSVToColor(hsvValues);
        rgbValues[0] = Color.red(currentColor);
        rgbValues[1] = Color.green(currentColor);
        rgbValues[2] = Color.blue(currentColor);
        updateDisplay();
        syncSliders();
    }

    /**
     * Tab clicks switch the mode; any other click moves one channel of the active mode by one
     * step, clamped to its range, then commits the colour and moves the sliders to match.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tabHSB:
                setMode(ColorMode.HSV);
                break;
            case R.id.tabRgb:
                setMode(ColorMode.RGB);
                break;
            default:
                switch (mode) {
                    case HSV:
                        switch (view.getId()) {
                            case R.id.iv_subtract_1:
                                // Hue steps by one degree within 0 to 360, so plus at 360 leaves
                                // it at 360.
                                hsvValues[0] = Math.min(360, Math.max(0, hsvValues[0] - 1));
                                break;
                            case R.id.iv_plus_1:
                                hsvValues[0] = Math.min(360, Math.max(0, hsvValues[0] + 1));
                                break;
                            case R.id.iv_subtract_2:
                                // Saturation and value step by 0.01 within 0 to 1, so 0.995 + 0.01
                                // = 1.005 is clamped to 1.
                                hsvValues[1] = Math.min(1, Math.max(0, hsvValues[1] - 0.01f));
                                break;
                            case R.id.iv_plus_2:
                                hsvValues[1] = Math.min(1, Math.max(0, hsvValues[1] + 0.01f));
                                break;
                            case R.id.iv_subtract_3:
                                hsvValues[2] = Math.min(1, Math.max(0, hsvValues[2] - 0.01f));
                                break;
                            case R.id.iv_plus_3:
                                hsvValues[2] = Math.min(1, Math.max(0, hsvValues[2] + 0.01f));
                                break;
                        }
                        break;
                    case RGB:
                        switch (view.getId()) {
                            case R.id.iv_subtract_1:
                                // RGB channels step by one within 0 to 255.
                                rgbValues[0] = Math.min(255, Math.max(0, rgbValues[0] - 1));
                                break;
                            case R.id.iv_plus_1:
                                rgbValues[0] = Math.min(255, Math.max(0, rgbValues[0] + 1));
                                break;
                            case R.id.iv_subtract_2:
                                rgbValues[1] = Math.min(255, Math.max(0, rgbValues[1] - 1));
                                break;
                            case R.id.iv_plus_2:
                                rgbValues[1] = Math.min(255, Math.max(0, rgbValues[1] + 1));
                                break;
                            case R.id.iv_subtract_3:
                                rgbValues[2] = Math.min(255, Math.max(0, rgbValues[2] - 1));
                                break;
                            case R.id.iv_plus_3:
                                rgbValues[2] = Math.min(255, Math.max(0, rgbValues[2] + 1));
                                break;
                        }
                        break;
                }
                // commitColor updates the texts and gradients, and syncSliders then moves the
                // slider thumbs to the new values.
                commitColor();
                syncSliders();
                break;
        }
    }
}
