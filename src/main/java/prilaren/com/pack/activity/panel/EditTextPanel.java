/*
 * Runs a bottom panel that styles a text sticker through font, color, spacing, stroke, shadow,
 * curve and background tabs, all of which edit one working TextExtra. Each edit is pushed to a
 * PanelListener through onTextChanged, and is recorded in a TextHistory when a slider is released,
 * a swatch or font is picked or text is entered. The history's listener hands TextChange entries
 * back, and the panel rebuilds its tab, sliders and recent-color row from them. Palette colors and
 * fonts arrive through ConfigManager callbacks posted to the main thread, and pendingLoads makes
 * restoreSelection wait for both. Callers set the listener, sticker and TextExtra, then call show;
 * onConfirm commits the style and resetPanel clears the panel and the history.
 */
package prilaren.com.pack.activity.panel;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mockupfor.everything.R;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.adapter.font.FontSourceAdapter;
import prilaren.com.pack.adapter.itemdecoration.GridDecoration;
import prilaren.com.pack.adapter.itemdecoration.HorizontalDecoration;
import prilaren.com.pack.adapter.tab.TabAdapter;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.TextExtra;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.data.ConfigManager;
import prilaren.com.pack.dialog.RepeatToastDialog;
import prilaren.com.pack.helper.Callback;
import prilaren.com.pack.helper.DragResizeTouchListener;
import prilaren.com.pack.helper.StringSetHolder;
import prilaren.com.pack.helper.history.text.TextChange;
import prilaren.com.pack.helper.history.text.TextHistory;
import prilaren.com.pack.utils.AlignmentUtil;
import prilaren.com.pack.utils.KeyboardUtils;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.ViewAnimHelper;
import prilaren.com.pack.view.RulerView;
import prilaren.com.pack.view.TextInputLayout;
import prilaren.com.pack.view.colorPicker.ColorPickerDialog;
import prilaren.com.pack.view.colorView.CircleColorView;
import prilaren.com.pack.view.colorView.ColorSwatchView;
import prilaren.com.pack.view.sticker.StickerView;

public class EditTextPanel implements TabAdapter.OnTabClickListener {
    /**
     * Tab ids are positions in the tab row labelled by initTabs (Font, Color, Spacing, Stroke,
     * Shadow, Curve, Background), so each value must equal its label's index; history change kinds
     * are these ids plus one, e.g. TAB_STROKE 3 is kind 4.
     */
    private static final int TAB_COLOR = 1;
    private static final int TAB_BACKGROUND = 6;
    private static final int TAB_FONT = 0;
    private static final int TAB_CURVE = 5;
    private static final int TAB_SPACING = 2;
    private static final int TAB_SHADOW = 4;
    private static final int TAB_STROKE = 3;

    @BindView(R.id.rvFont)
    RecyclerView rvFont;

    @BindView(R.id.tabExpand)
    View tabExpand;

    @BindView(R.id.tabOriginal)
    View tabOriginal;

    @BindView(R.id.colorLayout)
    LinearLayout colorLayout;

    /**
     * Circle behind the eyedropper icon; refreshColorList paints it with the newest recent color
     * of the current tab, or with defaultColor when that tab has none.
     */
    @BindView(R.id.strawBg)
    CircleColorView strawBg;
    @BindView(R.id.colorPage)
    LinearLayout colorPage;
    @BindView(R.id.curvePage)
    View curvePage;

    @BindView(R.id.tvSeekbar1Value)
    TextView tvSeekbar1Value;
    @BindView(R.id.tvSeekbar2Value)
    TextView tvSeekbar2Value;
    @BindView(R.id.tvSeekbar3Value)
    TextView tvSeekbar3Value;
    @BindView(R.id.tvCurveValue)
    TextView tvCurveValue;
    @BindView(R.id.rvTab)
    RecyclerView rvTab;
    /**
     * ivImage1 and ivImage2 show the icons beside seekbar1 and seekbar2, and onTabSelected swaps
     * them per tab.
     */
    @BindView(R.id.ivImage1)
    ImageView ivImage1;
    @BindView(R.id.ivImage2)
    ImageView ivImage2;
    /**
     * Although named like an image, this is a TextView: it shows the current shadow property name
     * and opens the shadow property menu when clicked.
     */
    @BindView(R.id.ivImage3)
    TextView ivImage3;
    @BindView(R.id.ivOriginal)
    ImageView ivOriginal;
    @BindView(R.id.ivModulation)
    ImageView ivModulation;
    @BindView(R.id.ivStraw)
    ImageView ivStraw;
    /**
     * Marker shown while eyedropper mode is on; picking a swatch or opening the color picker hides
     * it.
     */
    @BindView(R.id.ivStrawSelect)
    ImageView ivStrawSelect;
    /**
     * Marker for the "no background" option; it sits inside tabOriginal, which is only made
     * visible on the background tab.
     */
    @BindView(R.id.ivOriginalSelect)
    ImageView ivOriginalSelect;
    @BindView(R.id.contentLayout)
    View contentLayout;
    /**
     * Three slider rows; seekbar1 serves color opacity, stroke width, background opacity or
     * horizontal spacing depending on currentTab, seekbar2 serves vertical spacing, and seekbar3
     * serves whichever shadow property shadowType names.
     */
    @BindView(R.id.tabSb1)
    RelativeLayout tabSb1;
    @BindView(R.id.tabSb2)
    RelativeLayout tabSb2;
    @BindView(R.id.tabSb3)
    RelativeLayout tabSb3;
    @BindView(R.id.seekbar1)
    SeekBar seekbar1;
    @BindView(R.id.seekbar2)
    SeekBar seekbar2;
    @BindView(R.id.seekbar3)
    SeekBar seekbar3;
    /**
     * Curve ruler; it holds curve + 100, so a curve of -40 is stored on the ruler as 60 and read
     * back by subtracting 100.
     */
    @BindView(R.id.rulerView)
    RulerView rulerView;
    /**
     * Row of recent colors for the current tab; refreshColorList refills it from that tab's list
     * each time the tab or its list changes.
     */
    @BindView(R.id.newColorLayout)
    LinearLayout newColorLayout;
    /**
     * Scroll view around both color rows; selectColorItem scrolls it so the chosen swatch sits in
     * the middle.
     */
    @BindView(R.id.tabColor)
    HorizontalScrollView tabColor;

    private Activity activity;
    private ColorPickerDialog colorPickerDialog;
    private RelativeLayout parentLayout;
    private TextHistory history;
    private FrameLayout rootView;
    /**
     * Host callbacks; may stay null, so every notification is guarded.
     */
    private PanelListener listener;
    private TabAdapter tabAdapter;
    private FontSourceAdapter fontAdapter;
    private RepeatToastDialog repeatToast;

    /**
     * Only values 1 and 2 are checked; they pick which set of analytics event names is logged, and
     * other values log nothing at most call sites.
     */
    private int entrySource;
    /**
     * Last non-font tab chosen; the font branch of onTabSelected never assigns it, so after
     * leaving a color tab for fonts it still names that color tab, and swatch, picker and history
     * code keep acting on it.
     */
    private int currentTab;
    /**
     * Stored only to be handed back in onTextCommitted and isEditing.
     */
    private boolean editing;
    /**
     * Working style edited by every control; undo/redo, resetPanel and setTextExtra replace the
     * object rather than copy into it.
     */
    private TextExtra textExtra;
    /**
     * Copy taken in setTextExtra; onError falls back to it when the history has no current entry.
     */
    private TextExtra originalTextExtra;
    private DragResizeTouchListener tabExpandHelper;

    private StickerView stickerView;
    /**
     * Selected shadow property: 0 offset, 1 angle, 2 opacity, 3 blur; it indexes tabNameRes and
     * chooses the branch in applyShadowMode and applyShadowValue.
     */
    private int shadowType;

    /**
     * Recent swatches of the color tab; strokeItems, shadowItems and backgroundItems play the same
     * role for their tabs, and getColorItems maps a tab id to its list.
     */
    private List<ColorSwatchView> colorItems;

    private List<ColorSwatchView> strokeItems;
    private List<ColorSwatchView> shadowItems;
    /**
     * Full height given to the expandable font grid, computed in initFontPanel.
     */
    private int panelHeight;
    private int defaultColor = 0xFF535353;
    private List<ColorSwatchView> backgroundItems;
    /**
     * Per-tab selected swatch; it may be a palette view in colorLayout shared by all four color
     * tabs, a recent swatch, or null for no selection.
     */
    private ColorSwatchView selectedColorItem;
    private ColorSwatchView selectedStrokeItem;
    private ColorSwatchView selectedShadowItem;
    private ColorSwatchView selectedBackgroundItem;
    /**
     * Bound to restoreSelection in initAll; run after each async load and on every show.
     */
    private Runnable refreshTask;
    /**
     * Counts the outstanding loads (palette colors and font list); restoreSelection does nothing
     * until it reaches zero.
     */
    private int pendingLoads = 2;

    /**
     * Labels for the shadow properties, indexed by shadowType, so their order must match the 0..3
     * cases in applyShadowMode and applyShadowValue.
     */
    private final int[] tabNameRes = {
            R.string.Offset,
            R.string.Angle,
            R.string.Opacity,
            R.string.Blur
    };
    private PopupWindow shadowMenu;


    /**
     * The parent is cast to RelativeLayout, so any other ViewGroup fails here; the panel inflates
     * without attaching, adds itself to the parent, binds the views, then builds every page.
     */
    public EditTextPanel(Activity activity, ViewGroup parent, TextHistory history, int entrySource) {
        this.activity = activity;
        this.parentLayout = (RelativeLayout) parent;
        this.history = history;
        this.entrySource = entrySource;

        // Inflated with attachToRoot false so the FrameLayout root comes back and can be added
        // explicitly on the next lines.
        rootView = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.panel_edit_text, parent, false);
        //避免点击穿透
        rootView.setOnClickListener(v -> {

        });
        parent.addView(rootView);
        // Binding has to happen before initAll, because every init step reads the bound views.
        ButterKnife.bind(this, rootView);

        initAll();

    }

    /**
     * Matches the working TextExtra to the controls: it picks the font, then for each of the four
     * colors selects the palette swatch at the color's index in the palette list, or creates a new
     * swatch and puts it in that tab's recent list. For example, if colorColor equals the third
     * palette color, pos is 2 and colorLayout child 2 becomes selectedColorItem.
     */
    private void restoreSelection() {
        // Both the palette and the font list must be present, since selectTypeface and the palette
        // lookup read them.
        if (pendingLoads > 0) {
            // 等待所有异步加载完成，避免引用空列表。
            return;
        }
        // Recent lists are emptied so only colors from the current TextExtra are rebuilt below;
        // the views already in newColorLayout are not removed here.
        colorItems.clear();
        shadowItems.clear();
        strokeItems.clear();
        backgroundItems.clear();

        if (textExtra == null) {
            textExtra = new TextExtra();
        }
        // Fonts are loaded by now because pendingLoads is zero.
        selectTypeface(textExtra);

        // The palette list is requested again, and positions in it line up with colorLayout's
        // children only because initColorList added one child per color in the same order.
        ConfigManager.getInstance().loadColors(colors -> ThreadUtil.runOnMainThread(() -> {
            int pos = colors.indexOf(textExtra.colorColor);
            if (pos >= 0) {
                // Stroke, shadow and background below use the same palette views as the color tab,
                // so one view can be the selected item of several tabs.
                selectedColorItem = (ColorSwatchView) colorLayout.getChildAt(pos);
            } else {
                selectedColorItem = ColorSwatchView.create(activity, textExtra.colorColor);
                if (selectedColorItem != null) {
                    colorItems.add(selectedColorItem);
                    selectedColorItem.setOnClickListener(v -> {
                        selectColorItem((ColorSwatchView) v);
                        recordChange();
                    });
                }
            }

            pos = colors.indexOf(textExtra.strokeColor);
            if (pos >= 0) {
                selectedStrokeItem = (ColorSwatchView) colorLayout.getChildAt(pos);
            } else {
                selectedStrokeItem = ColorSwatchView.create(activity, textExtra.strokeColor);
                if (selectedStrokeItem != null) {
                    strokeItems.add(selectedStrokeItem);
                    selectedStrokeItem.setOnClickListener(v -> {
                        selectColorItem((ColorSwatchView) v);
                        recordChange();
                    });
                }
            }

            pos = colors.indexOf(textExtra.shadowColor);
            if (pos >= 0) {
                selectedShadowItem = (ColorSwatchView) colorLayout.getChildAt(pos);
            } else {
                selectedShadowItem = ColorSwatchView.create(activity, textExtra.shadowColor);
                if (selectedShadowItem != null) {
                    shadowItems.add(selectedShadowItem);
                    selectedShadowItem.setOnClickListener(v -> {
                        selectColorItem((ColorSwatchView) v);
                        recordChange();
                    });
                }
            }

            pos = colors.indexOf(textExtra.backgroundColor);
            if (pos >= 0) {
                selectedBackgroundItem = (ColorSwatchView) colorLayout.getChildAt(pos);
            } else {
                selectedBackgroundItem = ColorSwatchView.create(activity, textExtra.backgroundColor);
                if (selectedBackgroundItem != null) {
                    backgroundItems.add(selectedBackgroundItem);
                    selectedBackgroundItem.setOnClickListener(v -> {
                        selectColorItem((ColorSwatchView) v);
                        recordChange();
                    });
                }
            }
        }));
    }

    /**
     * Saves a history entry for the color tab in use after a swatch tap, a picker result or the
     * "original" tap; font, spacing and curve edits are recorded elsewhere, so those tabs fall
     * through to the no-op default.
     */
    private void recordChange() {
        switch (currentTab) {
            case TAB_COLOR:
                history.recordColorChange(textExtra, colorItems, selectedColorItem);
                break;
            case TAB_STROKE:
                history.recordStrokeChange(textExtra, strokeItems, selectedStrokeItem);
                break;
            case TAB_SHADOW:
                history.recordShadowChange(textExtra, shadowItems, selectedShadowItem, shadowType);
                break;
            case TAB_BACKGROUND:
                history.recordBackgroundChange(textExtra, backgroundItems, selectedBackgroundItem);
                break;
            default:
                break;
        }
    }

    /**
     * Linear search by font name; the first match is selected and scrolled into view, and a name
     * with no match leaves the adapter's selection as it was.
     */
    private void selectTypeface(TextExtra extra) {
        for (int i = 0; i < fontAdapter.getFonts().size(); i++) {
            if (fontAdapter.getFonts().get(i).name.equals(extra.typefaceName)) {
                fontAdapter.setSelectedPosition(i);
                rvFont.scrollToPosition(i);
                break;
            }
        }
    }

    /**
     * Writes the selected-swatch slot of a color tab; font, spacing and curve ids are ignored.
     */
    private void setSelectedItem(int index, ColorSwatchView item) {
        switch (index) {
            case TAB_COLOR:
                selectedColorItem = item;
                break;
            case TAB_STROKE:
                selectedStrokeItem = item;
                break;
            case TAB_SHADOW:
                selectedShadowItem = item;
                break;
            case TAB_BACKGROUND:
                selectedBackgroundItem = item;
                break;
            default:
                break;
        }

    }

    /**
     * Copies a seekbar3 value into the shadow property named by type, then notifies the listener.
     * Opacity is stored as a fraction, so progress 40 becomes 0.4f; offset, angle and blur are
     * stored as raw progress. The only caller ignores the returned value.
     */
    private int applyShadowValue(int type, int progress) {

        if (textExtra == null) {
            textExtra = new TextExtra();
        }
        switch (type) {
            case 0:
                textExtra.shadowOffset = progress;
                break;
            case 1:
                textExtra.shadowAngle = progress;
                break;
            case 2:
                textExtra.shadowOpacity = 1.0f * progress / 100;
                break;
            case 3:
                textExtra.shadowBlur = progress;
                break;
            default:
                break;
        }
        if (listener != null) {
            listener.onTextChanged(textExtra, stickerView);
        }
        return -1;
    }

    /**
     * Moves the current tab's selection to item and applies its color; null means "no color" and
     * only updates markers. Every call ends eyedropper mode through the listener.
     */
    private void selectColorItem(ColorSwatchView item) {

        // Only the background tab has an "original" option, so only there does a null item show
        // its marker.
        if (currentTab == TAB_BACKGROUND) {
            if (item == null) {
                ivOriginalSelect.setVisibility(View.VISIBLE);

            } else {
                ivOriginalSelect.setVisibility(View.INVISIBLE);
            }
        }
        ivStrawSelect.setVisibility(View.INVISIBLE);

        // The previously selected swatch of this tab is cleared first so at most one swatch stays
        // highlighted.
        if (getSelectedItem(currentTab) != null) {
            getSelectedItem(currentTab).setSelected(false);
        }
        if (item != null) {
            // A matching swatch in the recent row takes the place of a palette view of the same
            // color, so the highlight lands in the recent row; the loop has no break, so the last
            // matching child wins.
            for (int i = 0; i < newColorLayout.getChildCount(); i++) {
                ColorSwatchView swatch = (ColorSwatchView) newColorLayout.getChildAt(i);
                if (swatch.getColor() == item.getColor()) {
                    item = swatch;
                }
            }

            {
                item.setSelected(true);
                setSelectedItem(currentTab, item);
                applyColor(currentTab, item.getColor());

                // item.getX() is relative to its own row, so the row's x is added to get the
                // position inside tabColor's content; a swatch at 80px in a row placed at 160px is
                // centered on 240.
                float parentX = 0;
                if (item.getParent() instanceof ViewGroup) {
                    ViewGroup p = (ViewGroup) item.getParent();
                    parentX = p.getX();
                }
                ViewAnimHelper.scrollToCenter(tabColor, (int) (item.getX() + parentX));
            }

        }

        if (listener != null) {
            listener.onStrawModeChanged(false);
        }
    }

    /**
     * Shows the curve as a percent, e.g. -30 becomes "-30%".
     */
    private void updateCurveText(int value) {
        tvCurveValue.setText(value + "%");
    }

    /**
     * Returns the live list of a color tab so callers can edit it in place; font, spacing and
     * curve ids get a fresh empty list, so changes made to it are not kept.
     */
    private List<ColorSwatchView> getColorItems(int tab) {
        List<ColorSwatchView> items = new ArrayList<>();
        switch (tab) {
            case TAB_COLOR:
                items = colorItems;
                break;
            case TAB_STROKE:
                items = strokeItems;
                break;
            case TAB_SHADOW:
                items = shadowItems;
                break;
            case TAB_BACKGROUND:
                items = backgroundItems;
                break;
            default:
                break;
        }
        return items;
    }

    /**
     * The full-window popup is built once and reused; each time it opens, its three rows are
     * relabelled with the shadow properties other than the current one, and a row tap switches
     * shadowType, rebinds seekbar3 through applyShadowMode and closes the menu.
     */
    private void showShadowMenu() {
        ivImage3.setSelected(true);

        if (this.shadowMenu == null) {
            // MATCH_PARENT for both sides. The popup covers the window, and a tap on it outside
            // the menu rows dismisses it.
            shadowMenu = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_shadow_menu, parentLayout, false);
            shadowMenu.setContentView(view);
        }

        // Looked up on every open because labels and listeners change with shadowType.
        View container = shadowMenu.getContentView().findViewById(R.id.container);
        TextView tv1 = shadowMenu.getContentView().findViewById(R.id.menu1);
        TextView tv2 = shadowMenu.getContentView().findViewById(R.id.menu2);
        TextView tv3 = shadowMenu.getContentView().findViewById(R.id.menu3);

        shadowMenu.getContentView().setOnClickListener(v -> {
            shadowMenu.dismiss();
            ivImage3.setSelected(false);
        });
        List<TextView> tvList = new ArrayList<>();
        tvList.add(tv1);
        tvList.add(tv2);
        tvList.add(tv3);
        int j = 0;
        // j counts filled rows; with shadowType in 0..3 exactly one of the four indexes is
        // skipped, so exactly three rows are filled. For example, shadowType 1 gives Offset,
        // Opacity, Blur, bound to types 0, 2 and 3.
        for (int i = 0; i < tabNameRes.length; i++) {
            if (i != this.shadowType) {
                tvList.get(j).setText(tabNameRes[i]);
                // Copied into a local so the lambda captures this iteration's value.
                int type = i;
                tvList.get(j).setOnClickListener(v -> {
                    if (entrySource == 2) {
                        if (type == 0) {
                            EventTracker.logEvent("编辑页面", "编二_文字_阴影_偏移");
                        } else if (type == 1) {
                            EventTracker.logEvent("编辑页面", "编二_文字_阴影_角度");
                        } else if (type == 2) {
                            EventTracker.logEvent("编辑页面", "编二_文字_阴影_不透明度");
                        } else if (type == 3) {
                            EventTracker.logEvent("编辑页面", "编二_文字_阴影_模糊");
                        }
                    } else if (entrySource == 1) {
                        if (type == 0) {
                            EventTracker.logEvent("编辑页面", "添加_文字_阴影_偏移");
                        } else if (type == 1) {
                            EventTracker.logEvent("编辑页面", "添加_文字_阴影_角度");
                        } else if (type == 2) {
                            EventTracker.logEvent("编辑页面", "添加_文字_阴影_不透明度");
                        } else if (type == 3) {
                            EventTracker.logEvent("编辑页面", "添加_文字_阴影_模糊");
                        }
                    }
                    // shadowType must change before applyShadowMode, because seekbar3's listener
                    // writes progress into the property shadowType names.
                    this.shadowType = type;
                    applyShadowMode(type);
                    ivImage3.setSelected(false);
                    shadowMenu.dismiss();
                });
                j++;
            }
        }

        // The popup covers the window and is shown at 0,0, so window coordinates of ivImage3 can
        // be used directly as the container's position, lifted 100dp to sit above the button.
        int[] pos = new int[2];
        ivImage3.getLocationInWindow(pos);
        container.setX(pos[0]);
        container.setY(pos[1] - ScreenUtils.dpToPx(100));

        shadowMenu.showAtLocation(ivImage3, Gravity.NO_GRAVITY, 0, 0);

    }

    /**
     * Same mapping as setSelectedItem; font, spacing and curve ids return null.
     */
    private ColorSwatchView getSelectedItem(int tab) {
        ColorSwatchView item = null;
        switch (tab) {
            case TAB_COLOR:
                item = selectedColorItem;
                break;
            case TAB_STROKE:
                item = selectedStrokeItem;
                break;
            case TAB_SHADOW:
                item = selectedShadowItem;
                break;
            case TAB_BACKGROUND:
                item = selectedBackgroundItem;
                break;
            default:
                break;

        }
        return item;


    }

    /**
     * A single RepeatToastDialog is created on first use and reused for every later message.
     */
    private void showToast(String text) {
        if (this.repeatToast == null) {
            repeatToast = new RepeatToastDialog(activity);
        }
        repeatToast.showMessage(text);
    }

    /**
     * Keyed by history change kind (2 color, 4 stroke, 5 shadow, 7 background), i.e. tab id plus
     * one, not by tab id.
     */
    private ColorSwatchView getSelectedItemForType(int type) {
        ColorSwatchView item = null;
        switch (type) {
            case 2:
                item = selectedColorItem;
                break;
            case 7:
                item = selectedBackgroundItem;
                break;
            case 5:
                item = selectedShadowItem;
                break;
            case 4:
                item = selectedStrokeItem;
                break;
            default:
                break;
        }
        return item;
    }

    private String getString(int id) {
        return activity.getString(id);
    }

    /**
     * Stores the color in the field of the given color tab and notifies the listener; for font,
     * spacing and curve ids nothing is stored but the listener is still called. textExtra must be
     * non-null.
     */
    private void applyColor(int tab, int color) {
        switch (tab) {
            case TAB_COLOR:
                textExtra.colorColor = color;
                break;
            case TAB_STROKE:
                textExtra.strokeColor = color;
                break;
            case TAB_SHADOW:
                textExtra.shadowColor = color;
                break;
            case TAB_BACKGROUND:
                textExtra.backgroundColor = color;
                break;
            default:
                break;
        }

        if (this.listener != null) {
            listener.onTextChanged(textExtra, stickerView);
        }
    }

    /**
     * Rebinds seekbar3 and its label to one shadow property: offset, opacity and blur use 0..100
     * (opacity as whole percent, so 0.35 shows 35), angle uses 0..360. When the bar's value
     * changes, its listener writes it back through applyShadowValue with the current shadowType,
     * so callers set shadowType first; opacity is truncated on the way, e.g. 0.355 becomes 35 and
     * then 0.35. mode must be 0..3, since it indexes tabNameRes.
     */
    private int applyShadowMode(int mode) {
        if (textExtra == null) {
            textExtra = new TextExtra();
        }
        switch (mode) {
            case 0:
                // Here progress is set while the old maximum still applies and is clamped by the
                // following setMax; e.g. an angle bar at 300 switching to an offset of 150 ends at
                // 100.
                seekbar3.setProgress(textExtra.shadowOffset);
                seekbar3.setMax(100);
                tvSeekbar3Value.setText("" + textExtra.shadowOffset);
                break;
            case 1:
                // setMax reports the bar's current value to the listener, which writes it to the
                // angle; the angle is read first.
                int angle = textExtra.shadowAngle;
                seekbar3.setMax(360);
                seekbar3.setProgress(angle);
                tvSeekbar3Value.setText("" + angle);
                break;
            case 2:
                seekbar3.setProgress((int) (textExtra.shadowOpacity * 100));
                seekbar3.setMax(100);
                tvSeekbar3Value.setText("" + (int) (textExtra.shadowOpacity * 100));
                break;
            case 3:
                seekbar3.setProgress(textExtra.shadowBlur);
                seekbar3.setMax(100);
                tvSeekbar3Value.setText("" + textExtra.shadowBlur);
                break;
            default:
                break;
        }


        ivImage3.setText(tabNameRes[mode]);
        return -1;
    }

    /**
     * Looks up a swatch by exact ARGB value, first in the palette and then in the current tab's
     * recent list, so a color present in both resolves to the palette view; null when neither has
     * it.
     */
    private ColorSwatchView findColorItem(int color) {
        for (int i = 0; i < colorLayout.getChildCount(); i++) {
            ColorSwatchView swatch = (ColorSwatchView) colorLayout.getChildAt(i);
            if (swatch.getColor() == color) {
                return swatch;
            }
        }

        // Uses currentTab, so callers switch tabs first, as the history callbacks do.
        List<ColorSwatchView> items = getColorItems(currentTab);
        for (int i = 0; i < items.size(); i++) {
            ColorSwatchView item = items.get(i);
            if (item.getColor() == color) {
                return item;
            }
        }
        return null;
    }


    /**
     * Order matters: the lists, textExtra and refreshTask exist before the async loads whose
     * callbacks use them; tabExpandHelper and fontAdapter exist before onTabSelected(0) reads
     * them; the slider and history listeners are attached last.
     */
    private void initAll() {
        colorItems = new ArrayList<>();
        strokeItems = new ArrayList<>();
        shadowItems = new ArrayList<>();
        backgroundItems = new ArrayList<>();
        textExtra = new TextExtra();
        refreshTask = this::restoreSelection;
        initFontPanel();
        initTabs();
        initFontList();
        initColorList();
        initCurve();
        onTabSelected(0);
        initListeners();
    }

    /**
     * Builds the palette row: one 35dp swatch with 2dp side margins per loaded color, appended in
     * list order, which restoreSelection relies on when it maps a list index to a child.
     */
    private void initColorList() {
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(ScreenUtils.dpToPx(35), ScreenUtils.dpToPx((35)));
        params.setMargins(ScreenUtils.dpToPx(2), 0, ScreenUtils.dpToPx(2), 0);

        strawBg.setColor(defaultColor);

        ConfigManager.getInstance().loadColors(colors -> ThreadUtil.runOnMainThread(() -> {
            for (int i = 0; i < colors.size(); i++) {
                int color = colors.get(i);
                ColorSwatchView item = new ColorSwatchView(activity);
                item.setColor(color);
                item.setOnClickListener(v -> {
                    selectColorItem((ColorSwatchView) v);
                    recordChange();
                });
                colorLayout.addView(item, params);
            }
            // One of the two loads is done; the second decrement lets refreshTask do its work.
            pendingLoads--;
            refreshTask.run();
        }));
    }

    /**
     * The ruler is set up with scrolling disabled and a scale of 200; the value is offset by 100
     * as described on rulerView.
     */
    private void initCurve() {
        rulerView.setScrollEnabled(false);
        rulerView.setScale(200);
        rulerView.setValue(textExtra.curve + 100);
        updateCurveText(textExtra.curve);
    }

    /**
     * Font grid height is two thirds of the display minus 80dp; on a 1800px display at density 3
     * that is 1200 - 240 = 960px, and the grid itself gets 960 - 300 = 660px. The drag helper gets
     * that full height and 118dp (100dp plus 18dp), and starts collapsed.
     */
    private void initFontPanel() {
        this.panelHeight = (int) ((ScreenUtils.getDisplayHeight(activity) * 2.0f / 3.0f) - ScreenUtils.dpToPx(80));
        rvFont.getLayoutParams().height = this.panelHeight - ScreenUtils.dpToPx(100);
        rvFont.requestLayout();
        tabExpandHelper = new DragResizeTouchListener(this.panelHeight, ScreenUtils.dpToPx(100 + 18), tabExpand, rvFont);
        tabExpandHelper.collapseToMin();
    }

    /**
     * Five font cells per row: the screen width minus 26dp and four 5dp gaps, split in five, with
     * height two thirds of width. At 1080px and density 3 that is (1080 - 78 - 60) / 5 = 188px
     * wide and 125px high.
     */
    private void initFontList() {
        int margin = ScreenUtils.dpToPx(5);
        int itemWidth = (int) ((ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(26) - 4 * margin) * 1.0f / 5);
        int itemHeight = (int) (itemWidth / 3.0f * 2.0f);
        fontAdapter = new FontSourceAdapter(itemWidth, itemHeight, activity);
        // A font pick copies name, file and pro flag into the working style, records a history
        // entry and redraws the sticker.
        fontAdapter.setFontListener(item -> {
            textExtra.typefaceName = item.name;
            textExtra.typefaceFile = item.file;
            textExtra.typefacePro = item.pro;
            history.recordFontChange(textExtra);
            if (listener != null) {
                listener.onTextChanged(textExtra, stickerView);
            }
        });
        fontAdapter.setToastCallback(text -> {
            showToast(text);
        });
        GridLayoutManager manager = new GridLayoutManager(activity, 5);
        rvFont.setAdapter(fontAdapter);
        rvFont.setLayoutManager(manager);
        rvFont.addItemDecoration(new GridDecoration(itemWidth, margin, 5));

        ConfigManager.getInstance().loadFontItems(items -> ThreadUtil.runOnMainThread(() -> {
            // The second of the two loads counted by pendingLoads.
            fontAdapter.setFonts(items);

            pendingLoads--;
            refreshTask.run();
        }));
    }

    /**
     * Wires the history callbacks and the slider and ruler listeners; each slider notifies the
     * listener while moving and records a history entry once released.
     */
    private void initListeners() {
        // change kinds: 1 font, 2 color, 3 spacing, 4 stroke, 5 shadow, 6 curve, 7 background
        history.listener = new Callback<TextChange>() {

            @Override
            public void onResult(TextChange change) {
                // The tab is switched first because onTabSelected sets currentTab, which
                // findColorItem and refreshColorList read afterwards; kind 1 (font) maps to tab 0.
                tabAdapter.setSelectedIndex(change.kind - 1);
                onTabSelected(change.kind - 1);
                rvTab.scrollToPosition(change.kind - 1);

                // Works on a TextExtra built from the entry rather than on the entry's own object.
                textExtra = new TextExtra(change.extra);
                // The swatch currently selected for this kind is cleared before a new one is
                // chosen.
                if (getSelectedItemForType(change.kind) != null) {
                    getSelectedItemForType(change.kind).setSelected(false);
                }
                switch (change.kind) {
                    case 1:
                        selectTypeface(textExtra);
                        break;
                    case 2:
                        seekbar1.setProgress((int) (textExtra.colorOpacity * 100));
                        tvSeekbar1Value.setText("" + ((int) (textExtra.colorOpacity * 100)));
                        // The recent list is rebuilt from the entry's colors only when it has
                        // some; an empty list in the entry leaves the current recent swatches
                        // alone. Each createColorItem also inserts its view into newColorLayout,
                        // which refreshColorList then rebuilds in list order.
                        if (change.colors.size() != 0) {
                            colorItems.clear();
                            for (int i = 0; i < change.colors.size(); i++) {
                                colorItems.add(createColorItem(change.colors.get(i)));
                            }
                        }
                        // A color found in neither the palette nor the rebuilt list leaves nothing
                        // selected.
                        selectedColorItem = findColorItem(change.color);
                        if (selectedColorItem != null) {
                            selectedColorItem.setSelected(true);
                        }

                        refreshColorList();

                        break;
                    case 3:
                        seekbar1.setProgress(textExtra.spacingH);
                        seekbar2.setProgress(textExtra.spacingV);
                        tvSeekbar1Value.setText("" + textExtra.spacingH);
                        tvSeekbar2Value.setText("" + textExtra.spacingV);
                        break;
                    case 4:
                        seekbar1.setProgress(textExtra.strokeW);
                        tvSeekbar1Value.setText("" + textExtra.strokeW);
                        if (change.colors.size() != 0) {
                            strokeItems.clear();
                            for (int i = 0; i < change.colors.size(); i++) {
                                strokeItems.add(createColorItem(change.colors.get(i)));
                            }
                        }
                        selectedStrokeItem = findColorItem(change.color);
                        if (selectedStrokeItem != null) {
                            selectedStrokeItem.setSelected(true);
                        }

                        refreshColorList();

                        break;
                    case 5:
                        // shadowType is restored from the entry before applyShadowMode, so
                        // seekbar3 shows the property that was active when the entry was made.
                        shadowType = change.index;
                        applyShadowMode(shadowType);
                        if (change.colors.size() != 0) {
                            shadowItems.clear();
                            for (int i = 0; i < change.colors.size(); i++) {
                                shadowItems.add(createColorItem(change.colors.get(i)));
                            }
                        }
                        selectedShadowItem = findColorItem(change.color);
                        if (selectedShadowItem != null) {
                            selectedShadowItem.setSelected(true);
                        }

                        refreshColorList();
                        break;

                    case 6:
                        rulerView.setValue(textExtra.curve + 100);
                        updateCurveText(textExtra.curve);
                        break;
                    case 7:
                        seekbar1.setProgress((int) (textExtra.backgroundOpacity * 100));
                        tvSeekbar1Value.setText("" + ((int) (textExtra.backgroundOpacity * 100)));
                        if (change.colors.size() != 0) {
                            backgroundItems.clear();
                            for (int i = 0; i < change.colors.size(); i++) {
                                backgroundItems.add(createColorItem(change.colors.get(i)));
                            }
                        }
                        // A background color of 0 is the "original" state set by the tabOriginal
                        // button, so nothing is selected and the original marker shows.
                        if (change.color == 0) {
                            selectedBackgroundItem = null;
                        } else {
                            selectedBackgroundItem = findColorItem(change.color);
                        }
                        if (selectedBackgroundItem != null) {
                            ivOriginalSelect.setVisibility(View.GONE);
                            selectedBackgroundItem.setSelected(true);
                        } else {
                            ivOriginalSelect.setVisibility(View.VISIBLE);
                        }
                        refreshColorList();
                        break;
                    default:
                        break;
                }
                // The sticker is redrawn only after the panel state matches the restored style.
                if (EditTextPanel.this.listener != null) {
                    EditTextPanel.this.listener.onTextChanged(textExtra, stickerView);
                }
            }

            // Restores the panel to the history's current entry, or to originalTextExtra when
            // there is none. Recent lists come from the newest entry of the same kind, and the
            // selection follows the rules traced below.
            @Override
            public void onError(TextChange change) {
                TextChange current = history.current();
                tabAdapter.setSelectedIndex(change.kind - 1);
                onTabSelected(change.kind - 1);
                rvTab.scrollToPosition(change.kind - 1);
                if (getSelectedItemForType(change.kind) != null) {
                    getSelectedItemForType(change.kind).setSelected(false);
                }
                if (current == null) {
                    textExtra = originalTextExtra.clone();
                    if (textExtra == null) {
                        textExtra = new TextExtra();
                    }
                } else {
                    textExtra = new TextExtra(current.extra);
                }
                switch (change.kind) {
                    case 1:
                        selectTypeface(textExtra);
                        break;
                    case 2:
                        TextChange lastColor = history.lastColorChange();
                        seekbar1.setProgress((int) (textExtra.colorOpacity * 100));
                        tvSeekbar1Value.setText("" + ((int) (textExtra.colorOpacity * 100)));
                        // The recent list is rebuilt only when the incoming change carried colors;
                        // the colors themselves come from the last entry of this kind, and with no
                        // such entry the list is emptied.
                        if (change.colors.size() != 0) {
                            if (lastColor != null) {
                                colorItems.clear();
                                for (int i = 0; i < lastColor.colors.size(); i++) {
                                    colorItems.add(createColorItem(lastColor.colors.get(i)));
                                }
                            } else {
                                colorItems.clear();
                            }
                        }

                        // With no color entry left and an original color other than 0, the
                        // original color is selected, found in palette or list or else added as a
                        // new swatch; a noColor entry, or an original color of 0, clears the
                        // selection; otherwise the entry's color is looked up.
                        if (lastColor == null || lastColor.noColor) {
                            // For example, with no stroke entry left and an original strokeColor
                            // not in the palette, the stroke branch below creates a swatch for it,
                            // adds it to strokeItems and selects it.
                            if (lastColor == null && originalTextExtra != null && originalTextExtra.colorColor != 0) {
                                selectedColorItem = findColorItem(originalTextExtra.colorColor);
                                if (selectedColorItem == null) {
                                    selectedColorItem = createColorItem(originalTextExtra.colorColor);
                                    colorItems.add(selectedColorItem);
                                }
                            } else {
                                selectedColorItem = null;
                            }
                        } else {
                            selectedColorItem = findColorItem(lastColor.color);
                        }

                        if (selectedColorItem != null) {
                            selectedColorItem.setSelected(true);
                        }

                        refreshColorList();
                        break;
                    case 3:
                        seekbar1.setProgress(textExtra.spacingH);
                        seekbar2.setProgress(textExtra.spacingV);
                        tvSeekbar1Value.setText("" + textExtra.spacingH);
                        tvSeekbar2Value.setText("" + textExtra.spacingV);
                        break;
                    case 4:
                        TextChange lastStroke = history.lastStrokeChange();
                        seekbar1.setProgress(textExtra.strokeW);
                        tvSeekbar1Value.setText("" + textExtra.strokeW);
                        if (change.colors.size() != 0) {
                            if (lastStroke != null) {
                                strokeItems.clear();
                                for (int i = 0; i < lastStroke.colors.size(); i++) {
                                    strokeItems.add(createColorItem(lastStroke.colors.get(i)));
                                }
                            } else {
                                strokeItems.clear();
                            }
                        }

                        if (lastStroke == null || lastStroke.noColor) {
                            if (lastStroke == null && originalTextExtra != null && originalTextExtra.strokeColor != 0) {
                                selectedStrokeItem = findColorItem(originalTextExtra.strokeColor);
                                if (selectedStrokeItem == null) {
                                    selectedStrokeItem = createColorItem(originalTextExtra.strokeColor);
                                    strokeItems.add(selectedStrokeItem);
                                }
                            } else {
                                selectedStrokeItem = null;
                            }
                        } else {
                            selectedStrokeItem = findColorItem(lastStroke.color);
                        }
                        if (selectedStrokeItem != null) {
                            selectedStrokeItem.setSelected(true);
                        }
                        refreshColorList();
                        break;


                    case 5:
                        TextChange lastShadow = history.lastShadowChange();
                        shadowType = change.index;
                        applyShadowMode(shadowType);
                        if (change.colors.size() != 0) {
                            if (lastShadow != null) {
                                shadowItems.clear();
                                for (int i = 0; i < lastShadow.colors.size(); i++) {
                                    shadowItems.add(createColorItem(lastShadow.colors.get(i)));
                                }
                            } else {
                                shadowItems.clear();
                            }
                        }

                        if (lastShadow == null || lastShadow.noColor) {
                            if (lastShadow == null && originalTextExtra != null && originalTextExtra.shadowColor != 0) {
                                selectedShadowItem = findColorItem(originalTextExtra.shadowColor);
                                if (selectedShadowItem == null) {
                                    selectedShadowItem = createColorItem(originalTextExtra.shadowColor);
                                    shadowItems.add(selectedShadowItem);
                                }
                            } else {
                                selectedShadowItem = null;
                            }
                        } else {
                            selectedShadowItem = findColorItem(lastShadow.color);
                        }
                        if (selectedShadowItem != null) {
                            selectedShadowItem.setSelected(true);
                        }
                        refreshColorList();
                        break;

                    case 6:
                        rulerView.setValue(textExtra.curve + 100);
                        updateCurveText(textExtra.curve);
                        break;
                    case 7:
                        TextChange lastBackground = history.lastBackgroundChange();
                        seekbar1.setProgress((int) (textExtra.backgroundOpacity * 100));
                        tvSeekbar1Value.setText("" + ((int) (textExtra.backgroundOpacity * 100)));
                        if (change.colors.size() != 0) {
                            if (lastBackground != null) {
                                backgroundItems.clear();
                                for (int i = 0; i < lastBackground.colors.size(); i++) {
                                    backgroundItems.add(createColorItem(lastBackground.colors.get(i)));
                                }
                            } else {
                                backgroundItems.clear();
                            }
                        }

                        if (lastBackground == null || lastBackground.noColor) {
                            if (lastBackground == null && originalTextExtra != null && originalTextExtra.backgroundColor != 0) {
                                selectedBackgroundItem = findColorItem(originalTextExtra.backgroundColor);
                                if (selectedBackgroundItem == null) {
                                    selectedBackgroundItem = createColorItem(originalTextExtra.backgroundColor);
                                    backgroundItems.add(selectedBackgroundItem);
                                }
                            } else {
                                selectedBackgroundItem = null;
                            }
                        } else {
                            selectedBackgroundItem = findColorItem(lastBackground.color);
                        }
                        if (selectedBackgroundItem != null) {
                            selectedBackgroundItem.setSelected(true);
                        } else {
                            ivOriginalSelect.setVisibility(View.VISIBLE);
                        }
                        refreshColorList();
                        break;

                    default:
                        break;
                }

                if (EditTextPanel.this.listener != null) {
                    EditTextPanel.this.listener.onTextChanged(textExtra, stickerView);
                }
            }

            // Forwards whether undo and redo are possible so the host can enable its buttons.
            @Override
            public void onStatus(boolean enableUndo, boolean enableRedo) {
                if (listener != null) {
                    listener.onStateChanged(enableUndo, enableRedo);
                }
            }
        };

        // seekbar1's meaning depends on currentTab. Progress changes made in code fire this as
        // well, so when onTabSelected or a history callback sets the bar, the value is written
        // straight back into textExtra and the sticker is redrawn.
        seekbar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                tvSeekbar1Value.setText("" + progress);

                if (EditTextPanel.this.textExtra == null) {
                    EditTextPanel.this.textExtra = new TextExtra();
                }
                switch (currentTab) {
                    case TAB_COLOR:
                        // Opacity is kept as a fraction: progress 75 becomes 0.75f.
                        EditTextPanel.this.textExtra.colorOpacity = 1.0f * seekBar.getProgress() / 100;
                        break;
                    case TAB_STROKE:
                        EditTextPanel.this.textExtra.strokeW = seekBar.getProgress();
                        break;
                    case TAB_BACKGROUND:
                        EditTextPanel.this.textExtra.backgroundOpacity = 1.0f * seekBar.getProgress() / 100;
                        break;
                    case TAB_SPACING:
                        EditTextPanel.this.textExtra.spacingH = seekBar.getProgress();
                        break;
                    default:
                        break;
                }

                if (EditTextPanel.this.listener != null) {
                    EditTextPanel.this.listener.onTextChanged(textExtra, stickerView);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // One history entry per drag, taken on release rather than per step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                switch (currentTab) {
                    case TAB_COLOR:
                        history.recordColorChange(textExtra, colorItems, selectedColorItem);
                        break;
                    case TAB_STROKE:
                        history.recordStrokeChange(textExtra, strokeItems, selectedStrokeItem);
                        break;
                    case TAB_BACKGROUND:
                        history.recordBackgroundChange(textExtra, backgroundItems, selectedBackgroundItem);
                        break;
                    case TAB_SPACING:
                        history.recordSpacingChange(textExtra);
                        break;
                    default:
                        break;
                }
            }
        });
        // Vertical spacing, which only applies to text that has more than one line.
        seekbar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Changes made in code, including the snap-back below, are ignored, so the revert
                // does not call back into itself.
                if (!fromUser) {
                    return;
                }
                // When the drag started on single-line text, every move is undone by restoring the
                // progress saved at touch-down.
                if (!allowChange) {
                    seekBar.setProgress(savedProgress);
                    return;
                }
                allowChange = true;
                tvSeekbar2Value.setText("" + progress);

                if (EditTextPanel.this.textExtra == null) {
                    EditTextPanel.this.textExtra = new TextExtra();
                }
                EditTextPanel.this.textExtra.spacingV = seekBar.getProgress();

                if (listener != null) {
                    listener.onTextChanged(textExtra, stickerView);
                }
            }

            boolean allowChange;
            int savedProgress;

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Multi-line means the text contains a newline: "Hello" is refused with a toast,
                // while "Hello\nWorld" is allowed; null or empty text is also refused.
                if (TextUtils.isEmpty(textExtra.text) || !textExtra.text.contains("\n")) {
                    showToast(activity.getString(R.string.Line_spacing_is_not_supported));
                    allowChange = false;
                    savedProgress = seekBar.getProgress();
                } else {
                    allowChange = true;
                }

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A refused drag ends at its saved progress and leaves no history entry.
                if (!allowChange) {
                    seekBar.setProgress(savedProgress);
                    return;
                }
                history.recordSpacingChange(textExtra);
            }
        });
        // Every change, whether from the user or from applyShadowMode, is written to the property
        // shadowType names.
        seekbar3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvSeekbar3Value.setText("" + progress);
                applyShadowValue(shadowType, seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                history.recordShadowChange(textExtra, shadowItems, selectedShadowItem, shadowType);
            }
        });
        // Curving is refused while the shadow has a non-zero offset; canDrag stores its decision
        // in allowed, which then gates the value and scroll-end callbacks of the same drag.
        rulerView.setListener(new RulerView.RulerListener() {
            boolean allowed = true;

            @Override
            public boolean canDrag() {
                if (textExtra.shadowOffset == 0) {
                    allowed = true;
                } else {
                    allowed = false;
                    showToast(getString(R.string.text_cant_be_curved));
                }
                return allowed;
            }

            @Override
            public void onValueChanged(float value) {
                if (allowed) {
                    // For example, a ruler value of 130 gives a curve of 30; repeated values equal
                    // to the stored curve do not trigger a redraw.
                    int progress = (int) value - 100;
                    if (textExtra.curve != progress) {
                        updateCurveText(progress);

                        textExtra.curve = progress;
                        if (listener != null) {
                            listener.onTextChanged(textExtra, stickerView);
                        }
                    }

                }
            }

            @Override
            public void onScrollEnd() {
                if (allowed) {
                    // One history entry per completed ruler drag.
                    history.recordCurveChange(textExtra);
                }
            }
        });

    }

    /**
     * The label order here defines the tab ids declared at the top of the class.
     */
    private void initTabs() {
        tabAdapter = new TabAdapter(1);
        tabAdapter.setOnTabClickListener(this);
        LinearLayoutManager manager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        rvTab.setLayoutManager(manager);
        rvTab.setAdapter(tabAdapter);
        rvTab.addItemDecoration(new HorizontalDecoration(ScreenUtils.dpToPx(16)));
        tabAdapter.setLabels(getString(R.string.Font),
                getString(R.string.Color),
                getString(R.string.Spacing),
                getString(R.string.Stroke),
                getString(R.string.Shadow),
                getString(R.string.Curve),
                getString(R.string.Background));
    }

    /**
     * Opens the color picker for the current tab: it ends eyedropper mode, re-highlights the
     * current swatch or shows the original marker, builds the dialog on first use and seeds it
     * with the selected color. The dialog is reused on later calls.
     */
    private void showColorPicker() {
        if (ivStrawSelect.getVisibility() == View.VISIBLE) {
            ivStrawSelect.setVisibility(View.GONE);
        }
        if (getSelectedItem(currentTab) != null) {
            getSelectedItem(currentTab).setSelected(true);
        } else {
            // tabOriginal is GONE outside the background tab, so this marker can only be seen
            // there.
            ivOriginalSelect.setVisibility(View.VISIBLE);
        }
        if (this.listener != null) {
            listener.onStrawModeChanged(false);
        }

        if (this.colorPickerDialog == null) {
            ColorPickerDialog.Builder builder = new ColorPickerDialog.Builder(activity, 0);
            builder.setHexInputEnabled(true);
            builder.setColorListener(new ColorPickerDialog.ColorPickerCallback() {
                @Override
                public void onColorPreview(int color) {

                }

                @Override
                public void onConfirm(int color) {
                    // A confirmed color, and a dismissal that reports confirmation, both go
                    // through onColorPicked; previews and cancels change nothing.
                    onColorPicked(color);
                }

                @Override
                public void onCancel(int color) {

                }

                @Override
                public void onDismissed(boolean confirmed, int color) {
                    if (confirmed) {
                        onColorPicked(color);
                    }
                }
            });
            colorPickerDialog = builder.build();
        }
        if (getSelectedItem(currentTab) != null) {
            colorPickerDialog.setInitialColor(getSelectedItem(currentTab).getColor());
        } else {
            // Without a selection the picker starts at opaque white.
            colorPickerDialog.setInitialColor(Color.WHITE);
        }


        colorPickerDialog.show();
    }


    /**
     * Shows a toast when the history reports it has nothing to undo.
     */
    public void undo() {
        if (!history.undo()) {
            showToast(getString(R.string.No_more_undos));
        }
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public void setStrawColor(int color) {
        // Opaque white and 0xffffff, which is white with zero alpha, both get the alternate
        // eyedropper icon.
        if (color == Color.WHITE || color == 0xffffff) {
            ivStraw.setImageResource(R.drawable.editi_color_icon_straw12);
        } else {
            ivStraw.setImageResource(R.drawable.editi_color_icon_straw);
        }

        // The chosen color is always painted on the circle behind the icon.
        strawBg.setColor(color);
    }

    /**
     * Makes a 35dp recent swatch, inserts it at the front of newColorLayout and wires its tap to
     * select and record. The caller still has to add it to the right tab list, and since the view
     * is already attached, refreshColorList detaches it before re-adding it.
     */
    public ColorSwatchView createColorItem(int color) {
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(ScreenUtils.dpToPx(35), ScreenUtils.dpToPx((35)));

        ColorSwatchView item = new ColorSwatchView(activity);
        item.setColor(color);

        params.setMargins(ScreenUtils.dpToPx(2), 0, ScreenUtils.dpToPx(2), 0);
        newColorLayout.addView(item, 0, params);
        item.setOnClickListener(v -> {
            selectColorItem((ColorSwatchView) v);
            recordChange();
        });
        return item;
    }

    public void setPanelListener(PanelListener listener) {
        this.listener = listener;
    }

    /**
     * Puts a picked color at the front of the current tab's recent list and selects it. A color
     * already in the list is moved there by shifting colors across the existing views; a new color
     * gets a new swatch, and the list is trimmed to five.
     */
    public void onColorPicked(int color) {
        boolean exist = false;
        List<ColorSwatchView> items = getColorItems(currentTab);
        for (ColorSwatchView item : items) {
            if (item.getColor() == color) {
                exist = true;
                break;
            }
        }
        if (exist) {
            // move the picked color to the front, shifting the others back
            int prevColor = color;
            for (int j = 0; j < items.size(); j++) {
                int oldColor = items.get(j).getColor();
                items.get(j).setColor(prevColor);
                if (oldColor == color) {
                    break;
                }
                prevColor = oldColor;
            }
        } else {
            ColorSwatchView item = createColorItem(color);
            items.add(0, item);
            // A sixth color pushes out the oldest, whose view is removed from the row as well.
            if (items.size() > 5) {
                newColorLayout.removeView(items.get(items.size() - 1));
                items.remove(items.size() - 1);
            }
        }
        selectColorItem(items.get(0));
        recordChange();
    }

    /**
     * The caller's object becomes the working copy and is edited in place, while a separate copy
     * is kept as the original for onError.
     */
    public void setTextExtra(TextExtra textExtra) {
        this.textExtra = textExtra;
        this.originalTextExtra = new TextExtra(textExtra);

    }

    public void setStickerView(StickerView stickerView) {
        this.stickerView = stickerView;
    }

    public TextExtra getOriginalTextExtra() {
        return originalTextExtra;
    }

    /**
     * Slides the panel open to 198dp and reports undo and redo as available; refreshTask then
     * syncs the controls with the current TextExtra, or does nothing if a load is still pending.
     */
    public void show() {
        ViewAnimHelper.expandAndRestore(rootView, 0, ScreenUtils.dpToPx(198), true);
        if (listener != null) {
            listener.onPanelVisibilityChanged(true);
            listener.onStateChanged(true, true);
        }
        refreshTask.run();

    }

    /**
     * A fixed 198dp, the height show expands to; it is unrelated to panelHeight.
     */
    public int getPanelHeight() {
        return ScreenUtils.dpToPx(198);
    }

    /**
     * Rebuilds the recent row from the current tab's list, paints the eyedropper circle with the
     * newest color (index 0) or defaultColor, and reselects the tab's swatch. Reselecting goes
     * through selectColorItem, so a selected color is also written again into textExtra and the
     * listener is notified.
     */
    public void refreshColorList() {
        newColorLayout.removeAllViews();
        List<ColorSwatchView> items = getColorItems(currentTab);
        if (items.size() != 0) {
            setStrawColor(items.get(0).getColor());
        } else {
            setStrawColor(defaultColor);
        }

        for (ColorSwatchView item : items) {
            // A View can have only one parent, so swatches still attached elsewhere, e.g. by
            // createColorItem, are detached before being added.
            if (item.getParent() != null) {
                ((ViewGroup) item.getParent()).removeView(item);
            }
            newColorLayout.addView(item);
        }
        selectColorItem(getSelectedItem(currentTab));
    }

    public StickerView getStickerView() {
        return stickerView;
    }

    /**
     * Closes the panel and returns it to a blank state: new TextExtra, no highlighted swatches,
     * empty recent row, default eyedropper color, font tab, and cleared history. The recent lists
     * themselves are emptied by restoreSelection on the next show.
     */
    public void resetPanel() {
        ViewAnimHelper.collapseViewHeight(rootView, ScreenUtils.dpToPx(198), 0, true);
        if (listener != null) {
            listener.onPanelVisibilityChanged(false);
            listener.onStrawModeChanged(false);
        }
        this.textExtra = new TextExtra();

        if (selectedStrokeItem != null) {
            selectedStrokeItem.setSelected(false);
        }
        if (selectedShadowItem != null) {
            selectedShadowItem.setSelected(false);
        }
        if (selectedBackgroundItem != null) {
            selectedBackgroundItem.setSelected(false);
        }
        if (selectedColorItem != null) {
            selectedColorItem.setSelected(false);
        }
        if (repeatToast != null && repeatToast.isShowing()) {
            repeatToast.dismiss();
        }

        newColorLayout.removeAllViews();
        ivOriginalSelect.setVisibility(View.VISIBLE);
        setStrawColor(defaultColor);

        rvTab.scrollToPosition(0);
        rvFont.scrollToPosition(0);
        tabAdapter.setSelectedIndex(0);
        onTabSelected(0);

        this.history.clear();
    }

    /**
     * Switches the visible page. The font tab shows the expandable grid and leaves currentTab
     * unchanged; any other tab deselects the previous tab's swatch, sets currentTab, then loads
     * that tab's values into its sliders and color row.
     */
    @Override
    public void onTabSelected(int tab) {
        if (this.textExtra == null) {
            textExtra = new TextExtra();
        }
        if (listener != null) {
            listener.onStrawModeChanged(false);
        }
        switch (tab) {
            case TAB_FONT:
                colorPage.setVisibility(View.GONE);
                rvFont.setVisibility(View.VISIBLE);
                curvePage.setVisibility(View.INVISIBLE);
                tabExpand.setVisibility(View.VISIBLE);
                fontAdapter.selectFontByName(textExtra.typefaceName);
                tabExpandHelper.setEnabled(true);
                break;
            default:
                tabExpandHelper.setEnabled(false);
                tabExpand.setVisibility(View.INVISIBLE);
                colorPage.setVisibility(View.VISIBLE);
                curvePage.setVisibility(View.INVISIBLE);
                rvFont.setVisibility(View.GONE);
                tabOriginal.setVisibility(View.GONE);

                // Only true before any non-font tab has been chosen, since the font branch never
                // assigns currentTab.
                if (currentTab == TAB_FONT) {
                    tabExpandHelper.collapseToMin();
                }
                if (getSelectedItem(currentTab) != null) {
                    getSelectedItem(currentTab).setSelected(false);
                }
                // currentTab must be set before the seekbar calls below, because seekbar1's
                // listener writes progress into the field that currentTab names.
                currentTab = tab;

                if (tab == TAB_COLOR) {
                    tabSb1.setVisibility(View.VISIBLE);
                    tabSb2.setVisibility(View.GONE);
                    tabSb3.setVisibility(View.GONE);
                    ivImage1.setImageResource(R.drawable.edit_icon_transparency);
                    // Opacity shown as whole percent: 0.5 becomes 50.
                    seekbar1.setProgress((int) (textExtra.colorOpacity * 100));
                    tvSeekbar1Value.setText("" + ((int) (textExtra.colorOpacity * 100)));
                    tabColor.setVisibility(View.VISIBLE);
                    refreshColorList();
                } else if (tab == TAB_SPACING) {
                    tabSb1.setVisibility(View.VISIBLE);
                    tabSb2.setVisibility(View.VISIBLE);
                    tabSb3.setVisibility(View.GONE);
                    ivImage1.setImageResource(R.drawable.text_spacing_icon1);
                    ivImage2.setImageResource(R.drawable.text_spacing_icon2);
                    seekbar1.setProgress(textExtra.spacingH);
                    seekbar2.setProgress(textExtra.spacingV);
                    tvSeekbar1Value.setText("" + textExtra.spacingH);
                    tvSeekbar2Value.setText("" + textExtra.spacingV);
                    tabColor.setVisibility(View.INVISIBLE);
                } else if (tab == TAB_STROKE) {
                    tabSb1.setVisibility(View.VISIBLE);
                    tabSb2.setVisibility(View.GONE);
                    tabSb3.setVisibility(View.GONE);
                    ivImage1.setImageResource(R.drawable.text_color_icon_stroke);
                    seekbar1.setProgress(textExtra.strokeW);
                    tvSeekbar1Value.setText("" + textExtra.strokeW);
                    tabColor.setVisibility(View.VISIBLE);
                    refreshColorList();
                } else if (tab == TAB_SHADOW) {
                    tabSb1.setVisibility(View.GONE);
                    tabSb2.setVisibility(View.GONE);
                    tabSb3.setVisibility(View.VISIBLE);
                    tabColor.setVisibility(View.VISIBLE);

                    // Entering the shadow tab with offset as the property logs the offset event;
                    // any entrySource other than 1 uses the second set of names.
                    if (shadowType == 0) {
                        if (entrySource == 1) {
                            EventTracker.logEvent("编辑页面", "添加_文字_阴影_偏移");
                        } else {
                            EventTracker.logEvent("编辑页面", "编二_文字_阴影_偏移");
                        }
                    }
                    applyShadowMode(shadowType);
                    refreshColorList();
                } else if (tab == TAB_CURVE) {
                    // The curve tab hides the whole color page and shows only the ruler page.
                    colorPage.setVisibility(View.INVISIBLE);
                    curvePage.setVisibility(View.VISIBLE);

                    rulerView.setValue(textExtra.curve + 100);

                    updateCurveText(textExtra.curve);

                    if (entrySource == 1) {
                        EventTracker.logEvent("编辑页面", "添加_文字_弯曲");
                    } else {
                        EventTracker.logEvent("编辑页面", "编二_文字_弯曲");
                    }
                } else if (tab == TAB_BACKGROUND) {
                    tabSb1.setVisibility(View.VISIBLE);
                    tabSb2.setVisibility(View.GONE);
                    tabSb3.setVisibility(View.GONE);
                    ivImage1.setImageResource(R.drawable.edit_icon_transparency);
                    tvSeekbar1Value.setText("" + ((int) (textExtra.backgroundOpacity * 100)));
                    seekbar1.setProgress((int) (textExtra.backgroundOpacity * 100));
                    tabColor.setVisibility(View.VISIBLE);
                    refreshColorList();

                    tabOriginal.setVisibility(View.VISIBLE);
                    // A background color of 0 is the "original" state, so its marker shows.
                    if (this.textExtra.backgroundColor == 0) {
                        ivOriginalSelect.setVisibility(View.VISIBLE);
                    } else {
                        ivOriginalSelect.setVisibility(View.INVISIBLE);
                    }
                }

                break;
        }
    }


    /**
     * Together with the ruler's canDrag, this keeps curve and shadow offset from being applied
     * together.
     */
    @Override
    public boolean canSelectTab(int tab) {
        // curved text cannot have a shadow
        if (this.textExtra.curve == 0 || tab != TAB_SHADOW) {
            return true;
        }
        EditTextPanel.this.showToast(getString(R.string.text_cant_be_shadow));

        return false;
    }


    public boolean isEditing() {
        return editing;
    }

    /**
     * Visible means the root view's visibility is VISIBLE; the collapse animation's end state is
     * not checked here.
     */
    public boolean isShowing() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * Dispatches the panel's buttons: done, eyedropper, original background, keyboard, color
     * picker and shadow property menu.
     */
    @OnClick({R.id.ivDone, R.id.tabStraw, R.id.tabOriginal, R.id.ivKeyboard, R.id.ivModulation, R.id.ivImage3})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivDone:
                onConfirm();
                break;
            case R.id.tabStraw:
                // Eyedropper mode: the current swatch loses its highlight, the host is told to
                // start picking, and only the straw marker shows.
                if (getSelectedItem(currentTab) != null) {
                    getSelectedItem(currentTab).setSelected(false);
                }
                if (listener != null) {
                    listener.onStrawModeChanged(true);
                }

                ivStrawSelect.setVisibility(View.VISIBLE);
                ivOriginalSelect.setVisibility(View.INVISIBLE);
                break;
            case R.id.tabOriginal:
                // "Original" means no background color: markers are updated, backgroundColor
                // becomes 0 and the selection is cleared before the history entry is saved; this
                // button is only visible on the background tab, so recordChange records a
                // background change.
                selectColorItem(null);
                this.textExtra.backgroundColor = 0;
                this.selectedBackgroundItem = null;
                if (listener != null) {
                    listener.onTextChanged(this.textExtra, stickerView);
                }
                ivOriginalSelect.setVisibility(View.VISIBLE);
                recordChange();
                break;
            case R.id.ivKeyboard:
                showTextInput();
                break;
            case R.id.ivModulation:
                showColorPicker();
                break;
            case R.id.ivImage3:
                // The same button opens the menu or closes it when it is already open.
                if (shadowMenu == null || !shadowMenu.isShowing()) {
                    showShadowMenu();
                } else {
                    shadowMenu.dismiss();
                }
                break;
        }
    }

    public void refreshFontList() {
        this.fontAdapter.notifyDataSetChanged();
    }

    /**
     * Commits the working style unless it uses a pro font that is neither in StringSetHolder's
     * first set nor covered by a VIP purchase; in that case the purchase screen opens and the
     * panel stays as it is.
     */
    public void onConfirm() {
        if (entrySource == 1) {
            EventTracker.logEvent("编辑页面", "添加_文字_确定");
        } else if (entrySource == 2) {
            EventTracker.logEvent("编辑页面", "编二_文字_确定");
        }

        if (textExtra.typefacePro
                && !StringSetHolder.getFirstSet().contains(textExtra.typefaceName)
                && !BillingManager.hasAnyVip()) {
            EventTracker.logEvent("内购页_进入_付费字体");
            VipActivity.launchWithFlag(activity, true);
            return;
        }

        // Kept before resetPanel, which replaces textExtra with a new object.
        TextExtra committed = textExtra;
        resetPanel();
        if (listener != null) {
            listener.onTextCommitted(committed, stickerView, editing);
        }
    }


    /**
     * Shows a toast when the history reports nothing to redo.
     */
    public void redo() {
        if (!history.redo()) {
            showToast(getString(R.string.No_more_undos));
        }
    }


    /**
     * Opens a text entry overlay prefilled and fully selected with the current text; Done stores
     * the text and the alignment taken from the overlay's gravity, redraws, records a history
     * entry, hides the keyboard and closes.
     */
    public void showTextInput() {
        if (entrySource == 1) {
            EventTracker.logEvent("编辑页面", "添加_文字_输入");
        } else if (entrySource == 2) {
            EventTracker.logEvent("编辑页面", "编二_文字_输入");
        }
        TextInputLayout inputLayout = TextInputLayout.create(activity);
        inputLayout.setCallback(new TextInputLayout.TextInputCallback() {
            @Override
            public void onBack() {
                if (entrySource == 1) {
                    EventTracker.logEvent("编辑页面", "添加_文字_输入_返回");
                } else {
                    EventTracker.logEvent("编辑页面", "编二_文字_输入_返回");
                }
                inputLayout.close();
            }

            @Override
            public void onDone(String text) {
                if (entrySource == 1) {
                    EventTracker.logEvent("编辑页面", "添加_文字_输入_确定");
                } else {
                    EventTracker.logEvent("编辑页面", "编二_文字_输入_确定");
                }
                textExtra.text = text;
                textExtra.alignment = AlignmentUtil.fromGravity(inputLayout.gravity);
                if (EditTextPanel.this.listener != null) {
                    EditTextPanel.this.listener.onTextChanged(textExtra, stickerView);
                }
                history.recordTextChange(textExtra);
                inputLayout.textView.clearFocus();
                KeyboardUtils.hideKeyboard(inputLayout.textView);
                inputLayout.close();
            }
        });
        // The vertical-centering bits are cleared so only the horizontal part of the alignment
        // reaches the input; if toGravity returns Gravity.CENTER, only CENTER_HORIZONTAL is left.
        inputLayout.applyGravity(AlignmentUtil.toGravity(textExtra.alignment) & (~Gravity.CENTER_VERTICAL));
        inputLayout.textView.setText(textExtra.text);
        inputLayout.textView.selectAll();
        inputLayout.show();
    }


    /**
     * Host side of the panel; every call comes from the main thread paths above.
     */
    public interface PanelListener {
        void onPanelVisibilityChanged(boolean visible);

        /**
         * Undo and redo availability; show always reports both as true.
         */
        void onStateChanged(boolean canBack, boolean canForward);

        void onTextCommitted(TextExtra extra, StickerView stickerView, boolean editing);

        /**
         * true only when the eyedropper button is tapped; tab switches, swatch picks, the picker
         * and resetPanel all send false.
         */
        void onStrawModeChanged(boolean visible);

        void onTextChanged(TextExtra extra, StickerView stickerView);
    }

}
