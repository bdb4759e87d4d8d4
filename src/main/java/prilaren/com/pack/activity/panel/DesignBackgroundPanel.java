/*
 * Drives a bottom panel where the user picks an editor background: an aspect ratio, an original,
 * transparent or solid color, a gradient, a pattern, or an added image. Clicks bound through
 * ButterKnife update the selection fields, push the choice to the host through BackgroundCallback
 * and record a step in SourceTransformHistory. Steps replayed by the history arrive in the
 * listener set by bindHistoryCallbacks, which rebuilds the same fields and reselects the matching
 * tab. The integer mode (1 color, 2 gradient, 3 pattern, 4 image) shares its numbering with tab
 * indices 1 to 4, and tab 0 is the ratio row. showPanel and applyMediaMetadata snapshot the state
 * into the saved* fields, and onError falls back to them when the history has no earlier step.
 */
package prilaren.com.pack.activity.panel;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AspectUtil;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.prilaren.utils.FileUtils;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;
import com.mockupfor.everything.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import prilaren.com.pack.adapter.ImageSourceAdapter;
import prilaren.com.pack.adapter.itemdecoration.HorizontalDecoration;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.downloadSource.ImageSource;
import prilaren.com.pack.bean.downloadSource.TypeSource;
import prilaren.com.pack.data.ConfigManager;
import prilaren.com.pack.dialog.RepeatToastDialog;
import prilaren.com.pack.helper.Callback;
import prilaren.com.pack.helper.background.SourceStep;
import prilaren.com.pack.helper.background.SourceTransformHistory;
import prilaren.com.pack.helper.background.SourceTransformStep;
import prilaren.com.pack.settings.StatusManager;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.ViewAnimHelper;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.view.colorPicker.ColorPickerDialog;
import prilaren.com.pack.view.colorView.CircleColorView;
import prilaren.com.pack.view.colorView.ColorSwatchView;

public class DesignBackgroundPanel {

    /**
     * These are parallel arrays, so preset i has ratio ratioWidths[i] / ratioHeights[i]. Their
     * order matches scaleBtns, scaleIvs, scaleTvs and the indices used in onRatioClicked. Index 0
     * gives 0 / 1 = 0, the value the free button stands for. Index 8 gives 9 / 16 = 0.5625.
     */
    static private final int[] ratioWidths  = new int[]{0,1,2,3,3,4,4,5, 9,16};
    static private final int[] ratioHeights = new int[]{1,1,3,2,4,3,5,4,16, 9};

    /**
     * Host-side hooks that the panel calls to apply its choices. Every call site checks that the
     * callback is non-null, except inside the color picker listener.
     */
    public interface BackgroundCallback {
        void setPanelVisible(boolean panelVisible);
        void setUndoRedoState(boolean undoEnable, boolean redoEnable);
        void setStrawPicking(boolean isPicking);
        void setColor(@ColorInt int color);
        /**
         * The panel passes mode 3 for a gradient source and 4 for a pattern source.
         */
        void setImageSource(int mode, ImageSource source);
        void setInteractive(boolean interactive);
        void setOriginal();
        void setImagePath(String path);
        void setRatio(float ratio);
        void requestImageReplace();
    }

    /**
     * The activity is used to inflate views, build swatches, dialogs and the adapter, and to give
     * Glide a lifecycle.
     */
    private Activity activity;
    private ViewGroup container;
    /**
     * Undo/redo store shared with the host. Its listener field is overwritten in
     * bindHistoryCallbacks, and hidePanel clears it.
     */
    private SourceTransformHistory history;

    private RelativeLayout panelView;

    private BackgroundCallback callback;

    /// type
    private int variant;
    @BindView(R.id.tvEcTitle)
    TextView tvEcTitle;

    /// ratio range
    @BindView(R.id.ratioContainer)
    HorizontalScrollView ratioContainer;
    /**
     * The ten views in each of these lists are listed in the same order as ratioWidths, so one
     * index addresses the button, the icon, the label and the ratio together.
     */
    @BindViews({R.id.btnFree, R.id.btn1_1, R.id.btn2_3, R.id.btn3_2, R.id.btn3_4, R.id.btn4_3, R.id.btn4_5, R.id.btn5_4, R.id.btn9_16, R.id.btn16_9})
    public List<View> scaleBtns;
    @BindViews({R.id.ivFree, R.id.iv1_1, R.id.iv2_3, R.id.iv3_2, R.id.iv3_4, R.id.iv4_3, R.id.iv4_5, R.id.iv5_4, R.id.iv9_16, R.id.iv16_9})
    public List<ImageView> scaleIvs;
    @BindViews({R.id.tvFree, R.id.tv1_1, R.id.tv2_3, R.id.tv3_2, R.id.tv3_4, R.id.tv4_3, R.id.tv4_5, R.id.tv5_4, R.id.tv9_16, R.id.tv16_9})
    public List<TextView> scaleTvs;

    /// color
    @BindView(R.id.colorContainer)
    HorizontalScrollView colorContainer;
    @BindView(R.id.colorLayout)
    LinearLayout colorLayout;
    @BindView(R.id.newColorLayout)
    LinearLayout newColorLayout;
    @BindView(R.id.ivOriginalSelect)
    ImageView ivOriginalSelect;
    @BindView(R.id.ivTransparentSelect)
    ImageView ivTransparentSelect;
    @BindView(R.id.ivStrawSelect)
    ImageView ivStrawSelect;
    @BindView(R.id.strawBg)
    CircleColorView strawBg;

    /**
     * Holds recent custom colors, oldest first and newest last, with at most 5 entries (see
     * addRecentColor). refreshRecentColors lays them out newest first.
     */
    private LinkedList<Integer> recentColors;

    /// image
    @BindView(R.id.imageContainer)
    View imageContainer;
    @BindView(R.id.ivOriginalAddSelect)
    ImageView ivOriginalAddSelect;
    @BindView(R.id.ivImageAddSelect)
    ImageView ivImageAddSelect;
    @BindView(R.id.ivImageAdd)
    ImageView ivImageAdd;

    /**
     * A null value means the original image is applied. When it equals imageAddPath, the added
     * image is applied.
     */
    private String selectedImagePath; // 当前选中的图片
    private String imageAddPath; // 需要替换的图片

    /// source
    @BindView(R.id.rvSource)
    RecyclerView rvSource;
    @BindView(R.id.btnEcBack)
    ImageView btnEcBack;
    @BindView(R.id.ivStraw)
    ImageView ivStraw;

    private ImageSourceAdapter sourceAdapter;

    /// model
    private int ratioIndex;
    /**
     * This is the visible tab (0 ratio to 4 image). Async loads compare it to drop results for a
     * tab the user has already left.
     */
    private int selectedTab;

    /**
     * True while the host is in eyedropper mode. The flag is only changed in places where a
     * callback exists.
     */
    private boolean strawPicking;
    /**
     * Saves the mode that was active when the straw was tapped, so the back button can restore it.
     */
    private int modeBeforeStraw;

    /**
     * Sentinel values: -1 means the original color and 0 means transparent. Any other value is the
     * applied color.
     */
    private @ColorInt int selectedColor;
    private ColorSwatchView selectedSwatch;
    private boolean useOriginalColor;
    /**
     * The saved* fields are a snapshot taken by showPanel and saveCurrentState. onError reads them
     * when the history has no earlier non-ratio step.
     */
    private int savedColor;
    private boolean savedUseOriginal;

    /**
     * History replay replaces a null value with a TypeSource of type original, so after an undo or
     * redo this field is non-null.
     */
    private ImageSource gradientSource; // 当前应用到编辑页的渐变背景，为空表示使用原素材
    @Nullable
    private ImageSource savedGradientSource;

    private ImageSource patternSource;  // 当前应用到编辑页的材质背景，为空表示使用原素材
    @Nullable
    private ImageSource savedPatternSource;

    private ColorPickerDialog colorPickerDialog;
    private RepeatToastDialog repeatToastDialog;

    /**
     * Numbered so that tab == mode means the visible tab is the one currently applied. A history
     * step's type maps to mode as type + 1.
     */
    private int mode; // 当前模式 1颜色 2渐变 3材质 4图片
    private int savedMode;

    /**
     * Set by selectSwatch to the swatch that was selected before the latest change. The back
     * button uses it to undo a straw selection.
     */
    private ColorSwatchView previousSwatch;

    /**
     * Inflates the panel layout into the container, binds the views, and then sets the initial
     * state. ButterKnife must bind before initPanel, because initPanel reads the bound views.
     */
    public DesignBackgroundPanel(Activity activity, ViewGroup container, SourceTransformHistory history, int variant) {
        this.activity = activity;
        this.container = container;
        this.history = history;
        this.variant = variant;
        panelView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.panel_design_background, container, false);
        // An empty listener makes the panel clickable, so taps on the panel's empty areas are
        // consumed and do not reach the views beneath it.
        panelView.setOnClickListener(v -> {});
        container.addView(panelView);
        ButterKnife.bind(this, panelView);

        initPanel();
    }

    /**
     * Shows the content row for the tab and restores that tab's selection markers. Markers are
     * only restored when the tab is also the applied mode. Otherwise the tab opens with nothing
     * selected.
     */
    private void selectTab(int tab) {
        selectedTab = tab;

        for (int i=0; i<tabIvs.size(); i++){
            if (i == tab) {
                tabIvs.get(i).setVisibility(View.VISIBLE);
                tabTvs.get(i).setSelected(true);
            } else {
                tabIvs.get(i).setVisibility(View.INVISIBLE);
                tabTvs.get(i).setSelected(false);
            }
        }

        if (tab == 0) {
            EventTracker.logEvent("编辑页面","编二_背景_比例");
            ratioContainer.setVisibility(View.VISIBLE);
            colorContainer.setVisibility(View.GONE);
            imageContainer.setVisibility(View.GONE);
            rvSource.setVisibility(View.GONE);

            // The "new" badge is shown only on first use. Opening the ratio tab hides it and
            // clears the first-use flag permanently.
            if (ivNew.getVisibility()==View.VISIBLE) {
                ivNew.setVisibility(View.INVISIBLE);
                StatusManager.getInstance().setFirstUseBgRatio(false);
            }
        } else if (tab == 1) {
            ivOriginalSelect.setVisibility(View.INVISIBLE);
            ivTransparentSelect.setVisibility(View.INVISIBLE);
            imageContainer.setVisibility(View.GONE);
            ratioContainer.setVisibility(View.GONE);
            rvSource.setVisibility(View.GONE);
            colorContainer.setVisibility(View.VISIBLE);
            // Entering the color tab while another mode is applied clears any swatch highlight.
            // This goes through selectSwatch(null), which also stops straw picking.
            if (tab != mode) {
                selectSwatch(null);
            } else {
                if (selectedSwatch == null) {
                    // With no swatch selected, selectedColor 0 shows the transparent marker and
                    // useOriginalColor shows the original marker. A -1 without the original flag
                    // shows no marker.
                    if (selectedColor == 0) {
                        ivTransparentSelect.setVisibility(View.VISIBLE);
                        ViewAnimHelper.scrollToView(colorContainer, ivTransparentSelect);
                    } else if (useOriginalColor) {
                        ivOriginalSelect.setVisibility(View.VISIBLE);
                        ViewAnimHelper.scrollToView(colorContainer, ivOriginalSelect);
                    }
                } else {
                    selectedSwatch.setSelected(true);
                    // A swatch's x is relative to its own row, colorLayout or newColorLayout, so
                    // the row's x is added to get a position inside the scroll container.
                    float offsetX = selectedSwatch.getParent() instanceof ViewGroup ? ((ViewGroup) selectedSwatch.getParent()).getX() : 0f;
                    ViewAnimHelper.scrollToCenter(colorContainer, (int) (selectedSwatch.getX() + offsetX));
                }
            }
            if (callback != null) {
                callback.setStrawPicking(strawPicking);
            }
        } else if (tab == 2) {
            colorContainer.setVisibility(View.GONE);
            imageContainer.setVisibility(View.GONE);
            ratioContainer.setVisibility(View.GONE);
            rvSource.setVisibility(View.VISIBLE);
            if (callback != null) {
                callback.setStrawPicking(false);
            }

            // Gradients load asynchronously and are applied on the main thread. If the user
            // switches tab before they arrive, the result is ignored.
            ConfigManager.getInstance().loadGradients(sources -> ThreadUtil.runOnMainThread(() -> {
                if (selectedTab != tab) return;
                sourceAdapter.setSources(sources);
                // With no gradient applied, the list scrolls to the start. indexOf returns -1 when
                // the stored source is not in the loaded list.
                int index = gradientSource != null ? sources.indexOf(gradientSource) : 0;
                if (tab == mode) {
                    sourceAdapter.setSelectedSource(gradientSource);
                } else {
                    sourceAdapter.setSelectedSource(null);
                }
                ViewAnimHelper.scrollRecyclerToPosition(rvSource, index, true);
            }));
        } else if (tab == 3) {
            colorContainer.setVisibility(View.GONE);
            imageContainer.setVisibility(View.GONE);
            ratioContainer.setVisibility(View.GONE);
            rvSource.setVisibility(View.VISIBLE);
            if (callback != null) {
                callback.setStrawPicking(false);
            }

            ConfigManager.getInstance().loadPatterns(sources -> ThreadUtil.runOnMainThread(() -> {
                if (selectedTab != tab) return;
                sourceAdapter.setSources(sources);
                int index = patternSource != null ? sources.indexOf(patternSource) : 0;
                if (tab == mode) {
                    sourceAdapter.setSelectedSource(patternSource);
                } else {
                    sourceAdapter.setSelectedSource(null);
                }
                ViewAnimHelper.scrollRecyclerToPosition(rvSource, index, true);
            }));
        } else if (tab == 4) {
            colorContainer.setVisibility(View.GONE);
            ratioContainer.setVisibility(View.GONE);
            rvSource.setVisibility(View.GONE);
            imageContainer.setVisibility(View.VISIBLE);
            ivOriginalAddSelect.setVisibility(View.INVISIBLE);
            ivImageAddSelect.setVisibility(View.INVISIBLE);
            // When the image mode is applied, the original marker is shown if no image path is
            // set, and the added-image marker is shown if the applied path is the added image.
            if (tab == mode) {
                if (selectedImagePath == null) {
                    ivOriginalAddSelect.setVisibility(View.VISIBLE);
                } else if (selectedImagePath.equals(imageAddPath)) {
                    ivImageAddSelect.setVisibility(View.VISIBLE);
                }
            }
            if (callback != null) {
                callback.setStrawPicking(false);
            }
        }
    }

    private void setScaleFromValue(float realValue) {
        setRatioFromValue(realValue, true);
    }

    // Leaves the selection unchanged when no preset ratio matches the value
    private void setRatioFromValue(float realValue, boolean callRatio) {
        int selected = -1;
        for (int i=0; i<ratioHeights.length; i++) {
            float value = ratioWidths[i] * 1f / ratioHeights[i];
            if (AspectUtil.FloatUtils.isEqual(realValue, value)) {
                selected = i;
                break;
            }
        }
        if (selected == -1) {
            return;
        }
        selectRatioIndex(selected, callRatio);
    }

    /**
     * Highlights one preset, scrolls it into view and stores it as ratioIndex. index must be
     * within 0 to 9. When callRatio is false, the host is not told, which lets outside ratio
     * changes be mirrored without a feedback loop.
     */
    private void selectRatioIndex(int index, boolean callRatio) {
        for (int i = 0; i < scaleTvs.size(); i++) {
            if (i == index) {
                scaleTvs.get(i).setSelected(true);
                scaleIvs.get(i).setSelected(true);
            } else {
                scaleTvs.get(i).setSelected(false);
                scaleIvs.get(i).setSelected(false);
            }
        }
        if (callback != null && callRatio) {
            // Example: index 9 sends 16 / 9 ≈ 1.778.
            callback.setRatio(ratioWidths[index] * 1f / ratioHeights[index]);
        }
        ViewAnimHelper.scrollToView(ratioContainer, scaleBtns.get(index));
        ratioIndex = index;
    }

    /**
     * Handles a user tap on a ratio preset and records the old and new ratio values as one history
     * transform. Example: moving from 1:1 to 3:2 records (1.0, 1.5). Tapping the preset that is
     * already selected records nothing.
     */
    private void changeRatioIndex(int index) {
        if (ratioIndex == index) return;

        float value = ratioWidths[ratioIndex] * 1f / ratioHeights[ratioIndex];

        selectRatioIndex(index, true);

        // At this point ratioIndex already holds the new index, because selectRatioIndex updates
        // it.
        float newValue = ratioWidths[ratioIndex] * 1f / ratioHeights[ratioIndex];

        history.addTransform(value, newValue);
    }

    /**
     * Makes path the added image and applies it: it sets image mode, reveals the added-image tab
     * and loads its thumbnail. History replay passes add false, so restoring a step does not push
     * a new one.
     */
    public void setImageAddPath(String path, boolean add) {
        imageAddPath = path;
        mode = 4;
        tabImageAdd.setVisibility(View.VISIBLE);
        ivOriginalAddSelect.setVisibility(View.INVISIBLE);
        ivImageAddSelect.setVisibility(View.VISIBLE);
        selectedImagePath = imageAddPath;

        // Glide.with rejects an activity that has been destroyed, so the thumbnail load is skipped
        // when the activity is gone.
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            Glide.with(activity).asBitmap().load(imageAddPath).into(ivImageAdd);
        }

        if (add)
            history.addPair(imageAddPath, selectedImagePath);
    }

    /**
     * This is the only place that changes selectedSwatch on user action. It clears the original,
     * transparent and straw markers, moves the highlight, and remembers the previous swatch for
     * the back button. A non-null swatch sets mode to the current tab and sends its color to the
     * host. A null swatch leaves selectedColor unchanged.
     */
    private void selectSwatch(ColorSwatchView swatch) {
        ivOriginalSelect.setVisibility(View.INVISIBLE);
        ivTransparentSelect.setVisibility(View.INVISIBLE);
        ivStrawSelect.setVisibility(View.INVISIBLE);

        if (selectedSwatch != null) {
            selectedSwatch.setSelected(false);
        }
        if (swatch != null) {
            swatch.setSelected(true);
            mode = selectedTab;

            float offsetX = swatch.getParent() instanceof ViewGroup ? ((ViewGroup) swatch.getParent()).getX() : 0f;
            ViewAnimHelper.scrollToCenter(colorContainer, (int) (swatch.getX() + offsetX));
        }

        previousSwatch = selectedSwatch;
        selectedSwatch = swatch;
        if (selectedSwatch != null) {
            selectedSwatch.setSelected(true);
            selectedColor = selectedSwatch.getColor();
        }
        // Any swatch change ends eyedropper mode. If there is no callback, strawPicking stays as
        // it is.
        if (callback != null) {
            callback.setStrawPicking(false);
            strawPicking = false;
        }
        if (callback != null && selectedSwatch != null) {
            callback.setColor(selectedSwatch.getColor());
        }
    }

    /**
     * This 135dp matches the heights used by showPanel and hidePanel to expand and collapse the
     * panel.
     */
    public int getPanelHeight() {
        return ScreenUtils.dpToPx(135);
    }

    public boolean isPanelShowing() {
        return panelView.getVisibility() == View.VISIBLE;
    }

    /**
     * Opens the color picker dialog, which is built once and reused. While it is open, the host is
     * set non-interactive. Previews are applied live, and onDismissed turns interaction back on.
     */
    private void showColorPicker() {

        if (variant == 1) {
            EventTracker.logEvent("编辑页面","背景_纯色_调色盘");
        } else if (variant == 2){
            EventTracker.logEvent("编辑页面","编二_背景_纯色_调色盘");
        }

        if (callback != null) {
            callback.setStrawPicking(false);
        }

        if (colorPickerDialog == null) {
            ColorPickerDialog.Builder builder = new ColorPickerDialog.Builder(activity, 0);

            builder.setHexInputEnabled(true);
            builder.setColorListener(new ColorPickerDialog.ColorPickerCallback() {
                @Override
                public void onColorPreview(int color) {
                    // Each preview goes to the host directly. Nothing is recorded until the color
                    // is confirmed.
                    callback.setColor(color);
                }

                @Override
                public void onCancel(int finalColor) {
                    if (mode == 1) {
                        if (selectedSwatch != null) {
                            callback.setColor(selectedSwatch.getColor());
                        } else {
                            callback.setOriginal();
                        }
                    } else if (mode == 2) {
                        if (gradientSource instanceof TypeSource) {
                            callback.setOriginal();
                            return;
                        } else {
                            callback.setImageSource(3, gradientSource);
                        }
                    } else if (mode == 3) {
                        if (patternSource instanceof TypeSource) {
                            callback.setOriginal();
                            return;
                        } else {
                            callback.setImageSource(4, patternSource);
                        }
                    } else if (mode == 4) {
                        if (selectedImagePath == null) {
                            callback.setOriginal();
                        } else {
                            callback.setImagePath(selectedImagePath);
                        }
                    }
                    if (variant == 1) {
                        EventTracker.logEvent("编辑页面","背景_纯色_调色盘_取消");
                    } else if (variant == 2){
                        EventTracker.logEvent("编辑页面","编二_背景_纯色_调色盘_取消");
                    }

                    if (callback != null) {
                        callback.setStrawPicking(strawPicking);
                    }
                }

                @Override
                public void onConfirm(int color) {
                    if (variant == 1) {
                        EventTracker.logEvent("编辑页面","背景_纯色_调色盘_确定");
                    } else if (variant == 2){
                        EventTracker.logEvent("编辑页面","编二_背景_纯色_调色盘_确定");
                    }

                    if (callback != null) {
                        callback.setStrawPicking(strawPicking);
                    }
                    // A confirmed color becomes the newest recent color. It is selected and
                    // recorded in history.
                    addRecentColor(color, true);
                }

                @Override
                public void onDismissed(boolean confirm, int color) {
                    if (confirm) {
                        if (variant == 1) {
                            EventTracker.logEvent("编辑页面","背景_纯色_调色盘_确定");
                        } else if (variant == 2){
                            EventTracker.logEvent("编辑页面","编二_背景_纯色_调色盘_确定");
                        }

                        if (callback != null) {
                            callback.setStrawPicking(strawPicking);
                        }
                        addRecentColor(color, true);
                    }
                    if (callback != null) {
                        callback.setInteractive(true);
                    }
                }
            });
            colorPickerDialog = builder.build();
        }
        // The initial color is only set for a selected swatch in color mode. Otherwise the dialog
        // shows whatever it held before.
        if (mode == 1 && selectedSwatch != null) {
            colorPickerDialog.setInitialColor(selectedSwatch.getColor());
        }
        colorPickerDialog.show();
        if (callback != null) {
            callback.setInteractive(false);
        }
    }

    /**
     * Turns on the host's eyedropper. strawPicking is set only when a callback exists, so that it
     * matches the host's state.
     */
    private void startColorPicking() {
        if (variant == 1) {
            EventTracker.logEvent("编辑页面","背景_纯色_取色器");
        } else if (variant == 2){
            EventTracker.logEvent("编辑页面","编二_背景_纯色_取色器");
        }

        if (callback != null) {
            callback.setStrawPicking(true);
            strawPicking = true;
        }
    }

    @OnClick({R.id.btnFree, R.id.btn1_1, R.id.btn2_3, R.id.btn3_2, R.id.btn3_4, R.id.btn4_3, R.id.btn4_5, R.id.btn5_4, R.id.btn9_16, R.id.btn16_9})
    public void onRatioClicked(View view) {
        switch (view.getId()) {
            case R.id.btnFree:
                changeRatioIndex(0);
                break;
            case R.id.btn1_1:
                changeRatioIndex(1);
                break;
            case R.id.btn2_3:
                changeRatioIndex(2);
                break;
            case R.id.btn3_2:
                changeRatioIndex(3);
                break;
            case R.id.btn3_4:
                changeRatioIndex(4);
                break;
            case R.id.btn4_3:
                changeRatioIndex(5);
                break;
            case R.id.btn4_5:
                changeRatioIndex(6);
                break;
            case R.id.btn5_4:
                changeRatioIndex(7);
                break;
            case R.id.btn9_16:
                changeRatioIndex(8);
                break;
            case R.id.btn16_9:
                changeRatioIndex(9);
                break;
        }
    }

    @OnClick({R.id.btnEcBack, R.id.ivModulation, R.id.tabColor, R.id.tabGradient, R.id.tabImage, R.id.tabImageAdd, R.id.tabImageAdd2, R.id.tabOriginal, R.id.tabOriginalImage, R.id.tabPattern, R.id.tabRatio, R.id.tabStraw, R.id.tabTransparent})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivModulation:
                showColorPicker();
                break;
            case R.id.btnEcBack:
                if (variant == 2) {
                    EventTracker.logEvent("编辑页面","编二_背景_退出");
                }
                // Leaving while the straw is active first restores the pre-straw choice. In color
                // mode, this reselects the swatch that was highlighted before the straw was tapped
                // (held in previousSwatch). When the prior mode was gradient, its tab is reopened.
                if (strawPicking) {
                    if (modeBeforeStraw == 1) {
                        boolean selectOriginal = previousSwatch == null;

                        selectSwatch(previousSwatch);

                        if (selectOriginal && previousSwatch != null) {
                            previousSwatch.setVisibility(View.VISIBLE);
                        }
                    } else if (modeBeforeStraw == 1 || modeBeforeStraw == 2) {
                        selectTab(modeBeforeStraw);
                    }
                    if (callback != null) {
                        callback.setStrawPicking(false);
                        strawPicking = false;
                    }
                }
                // Hiding also clears the history, so undo and redo do not carry over to the next
                // opening.
                hidePanel();
                break;
            case R.id.tabColor:

                if (variant == 1) {
                    EventTracker.logEvent("编辑页面","背景_纯色");
                } else if (variant == 2){
                    EventTracker.logEvent("编辑页面","编二_背景_纯色");
                }

                selectTab(1);
                break;
            case R.id.tabGradient:

                if (variant == 1) {
                    EventTracker.logEvent("编辑页面","背景_渐变");
                } else if (variant == 2){
                    EventTracker.logEvent("编辑页面","编二_背景_渐变");
                }

                selectTab(2);
                break;
            case R.id.tabPattern:

                if (variant == 1) {
                    EventTracker.logEvent("编辑页面","背景_材质");
                } else if (variant == 2){
                    EventTracker.logEvent("编辑页面","编二_背景_材质");
                }

                selectTab(3);
                break;
            case R.id.tabImage:

                if (variant == 1) {
                    EventTracker.logEvent("编辑页面","背景_图片");
                } else if (variant == 2){
                    EventTracker.logEvent("编辑页面","编二_背景_图片");
                }

                selectTab(4);
                break;
            case R.id.tabOriginal:
                // selectedColor -1 together with useOriginalColor marks the original color. The
                // recorded step stores flag true and index -1.
                mode = 1;
                useOriginalColor = true;
                selectedColor = -1;
                selectSwatch(null);
                ivOriginalSelect.setVisibility(View.VISIBLE);
                if (callback != null && view != null) {
                    callback.setOriginal();
                }
                // The recent list is copied into a new ArrayList, so later edits to recentColors
                // do not change the recorded step.
                history.addListStep(new ArrayList<>(recentColors), true, selectedColor);
                break;
            case R.id.tabOriginalImage:

                if (variant == 1) {
                    EventTracker.logEvent("编辑页面","背景_图片_原图");
                } else if (variant == 2){
                    EventTracker.logEvent("编辑页面","编二_背景_图片_原图");
                }

                mode = 4;
                ivOriginalAddSelect.setVisibility(View.VISIBLE);
                // A null selected path means the original image. The pair recorded is (added
                // image, null).
                selectedImagePath = null;
                ivImageAddSelect.setVisibility(View.INVISIBLE);
                if (callback != null && view != null) {
                    callback.setOriginal();
                }
                history.addPair(imageAddPath, selectedImagePath);
                break;
            case R.id.tabTransparent:
                mode = 1;
                useOriginalColor = false;
                // Color int 0 is fully transparent. The step stores flag false and index 0, which
                // replay treats as "no swatch".
                selectedColor = 0;
                selectSwatch(null);
                ivTransparentSelect.setVisibility(View.VISIBLE);
                if (callback != null && view != null) {
                    callback.setColor(selectedColor);
                }
                history.addListStep(new ArrayList<>(recentColors), false, selectedColor);
                break;
            case R.id.tabImageAdd:

                if (variant == 1) {
                    EventTracker.logEvent("编辑页面","背景_图片_旧图");
                } else if (variant == 2){
                    EventTracker.logEvent("编辑页面","编二_背景_图片_旧图");
                }

                mode = 4;
                ivOriginalAddSelect.setVisibility(View.INVISIBLE);
                ivImageAddSelect.setVisibility(View.VISIBLE);
                // Reapplies the already added image and records a pair where both values are the
                // same path.
                selectedImagePath = imageAddPath;
                if (callback != null) {
                    callback.setImagePath(selectedImagePath);
                }
                history.addPair(imageAddPath, selectedImagePath);
                break;
            case R.id.tabImageAdd2:

                if (variant == 1) {
                    EventTracker.logEvent("编辑页面","背景_图片_换图");
                } else if (variant == 2){
                    EventTracker.logEvent("编辑页面","编二_背景_图片_换图");
                }

                // Only asks the host for a new image. Nothing changes here until an image path
                // comes back.
                requestImageReplace();
                break;
            case R.id.tabRatio:
                selectTab(0);
                break;
            case R.id.tabStraw:
                // The mode is saved before selectSwatch(null). That call also stores the current
                // swatch in previousSwatch, which btnEcBack needs to undo the straw choice.
                modeBeforeStraw = mode;
                selectSwatch(null);
                ivStrawSelect.setVisibility(View.VISIBLE);
                startColorPicking();
                break;
        }
    }

    private void requestImageReplace() {
        if (callback != null) {
            callback.requestImageReplace();
        }
    }

    /**
     * Searches the preset row first and then the recent row, and returns the first swatch with
     * exactly this ARGB value, or null. It expects every child of both rows to be a
     * ColorSwatchView.
     */
    private ColorSwatchView findSwatchByColor(@ColorInt int color) {
        for (int i = 0; i < colorLayout.getChildCount(); i++) {
            ColorSwatchView swatch = (ColorSwatchView) colorLayout.getChildAt(i);
            if (swatch.getColor() == color) {
                return swatch;
            }
        }
        for (int i = 0; i < newColorLayout.getChildCount(); i++) {
            ColorSwatchView swatch = (ColorSwatchView) newColorLayout.getChildAt(i);
            if (swatch.getColor() == color) {
                return swatch;
            }
        }
        return null;
    }

    /**
     * A false return from history means there is no step to redo, and the user is told with a
     * toast. Applied steps reach the panel through the history listener.
     */
    public void redo() {
        if (!history.redo()) {
            showToast(activity.getString(R.string.No_more_redos));
        }
    }

    public void undo() {
        if (!history.undo()) {
            showToast(activity.getString(R.string.No_more_undos));
        }
    }

    /**
     * Dismisses any toast, tells the host, animates the panel from 135dp down to 0 and drops the
     * undo/redo history.
     */
    private void hidePanel() {
        if (repeatToastDialog != null && repeatToastDialog.isShowing()) {
            repeatToastDialog.dismiss();
        }
        if (callback != null) {
            callback.setPanelVisible(false);
        }
        ViewAnimHelper.collapseView(panelView, ScreenUtils.dpToPx(135), 0);
        if (history != null) {
            history.clear();
        }
    }

    public void setCallback(BackgroundCallback callback) {
        this.callback = callback;
    }

    /**
     * Default state is color tab and color mode with selectedColor -1. The rows are then built and
     * the history listener is attached last. The callback is normally still null here, because it
     * is set after construction, so these initial calls send nothing to the host.
     */
    private void initPanel() {
        selectedTab = 1;

        recentColors = new LinkedList<>();

        mode = 1;
        selectedColor = -1;
        selectedSwatch = null;
        gradientSource = null;
        patternSource = null;
        imageAddPath = null;

        if (StatusManager.getInstance().isFirstUseBgRatio()) {
            ivNew.setVisibility(View.VISIBLE);
        }

        selectTab(1);
        layoutRatioButtons();
        populateColorList();
        setupImageList();
        bindHistoryCallbacks();
    }

    /**
     * Connects history playback to the panel. onResult applies the step it receives, and onError
     * applies the latest remaining non-ratio step, or the saved snapshot if there is none. Both
     * end by reopening the tab for the restored mode.
     */
    private void bindHistoryCallbacks() {
        history.listener = new Callback<SourceStep>() {
            @Override
            public void onStatus(boolean undo, boolean redo) {
                if (callback != null) {
                    callback.setUndoRedoState(undo, redo);
                }
            }

            @Override
            public void onResult(SourceStep step) {
                // Step type 4 carried as a SourceTransformStep is a ratio change. Its value is
                // mirrored into the ratio row, the host is sent the ratio, the ratio tab opens,
                // and the mode is left unchanged.
                if (step.type == 4 && step instanceof SourceTransformStep) {
                    SourceTransformStep ts = (SourceTransformStep) step;
                    setScaleFromValue(ts.offsetY);
                    selectTab(0);
                    return;
                }

                // Step types 0 to 3 map to modes 1 to 4. Example: a type 2 step restores a
                // pattern.
                mode = step.type + 1;
                switch (mode) {
                    case 1:
                        recentColors.clear();
                        // The recent row is rebuilt from the step's copy, so the swatches match
                        // the list as it was when the step was recorded.
                        recentColors.addAll(step.items);
                        refreshRecentColors();
                        if (selectedSwatch != null) {
                            selectedSwatch.setSelected(false);
                            selectedSwatch = null;
                        }
                        ivOriginalSelect.setVisibility(View.INVISIBLE);
                        useOriginalColor = step.flag;
                        selectedColor = -1;
                        if (!step.flag) {
                            selectedColor = step.index;
                            if (selectedColor == 0) {
                                selectedSwatch = null;
                            } else {
                                // The swatch lookup is posted to the row's queue. It runs after
                                // this callback and after the row rebuilt above, so the swatch's
                                // position is read later than the rebuild.
                                newColorLayout.post(() -> {
                                    selectedSwatch = findSwatchByColor(selectedColor);
                                    if (selectedSwatch != null) {
                                        ivOriginalSelect.setVisibility(View.INVISIBLE);
                                        selectedSwatch.setSelected(true);
                                        float offsetX = selectedSwatch.getParent() instanceof ViewGroup ? ((ViewGroup) selectedSwatch.getParent()).getX() : 0f;
                                        ViewAnimHelper.scrollToCenter(colorContainer, (int) (selectedSwatch.getX() + offsetX));
                                    }
                                });
                            }
                        }
                        if (callback != null) {
                            if (useOriginalColor) {
                                callback.setOriginal();
                            } else {
                                callback.setColor(selectedColor);
                            }
                        }
                        break;
                    case 2:
                        gradientSource = step.source;
                        if (gradientSource == null) {
                            // A null source becomes an original TypeSource, so the instanceof
                            // checks here and in the color picker cancel always see an object.
                            gradientSource = new TypeSource(TypeSource.Type.original);
                        }
                        if (callback != null) {
                            if (gradientSource instanceof TypeSource) {
                                callback.setOriginal();
                            } else {
                                callback.setImageSource(3, gradientSource);
                            }
                        }
                        break;
                    case 3:
                        patternSource = step.source;
                        if (patternSource == null) {
                            patternSource = new TypeSource(TypeSource.Type.original);
                        }

                        if (callback != null) {
                            if (patternSource instanceof TypeSource) {
                                callback.setOriginal();
                            } else {
                                callback.setImageSource(4, patternSource);
                            }
                        }

                        break;
                    case 4:
                        // In an image step, first is the added image and second is the applied
                        // path, where null means original.
                        selectedImagePath = step.second;
                        imageAddPath = step.first;
                        if (callback != null) {
                            if (selectedImagePath == null) {
                                callback.setOriginal();
                            } else {
                                callback.setImagePath(selectedImagePath);
                            }
                        }
                        if (imageAddPath != null) {
                            setImageAddPath(imageAddPath, false);
                            // setImageAddPath overwrites selectedImagePath with the added path, so
                            // the step's applied path is put back afterwards. Without this, an
                            // "original" step would show the added image as selected.
                            selectedImagePath = step.second;
                        }
                        break;
                }

                selectTab(mode);
            }

            @Override
            public void onError(SourceStep step) {
                if (step.type == 4 && step instanceof SourceTransformStep) {
                    SourceTransformStep ts = (SourceTransformStep) step;
                    setScaleFromValue(ts.offsetX);
                    selectTab(0);
                    return;
                }

                // peekNonTransform skips ratio steps, so undoing past a color, gradient, pattern
                // or image step falls back to the one recorded before it.
                SourceStep fallbackStep = history.peekNonTransform();

                // A null fallbackStep means every branch below reads the saved* fields instead of
                // the step.
                mode = fallbackStep == null ? savedMode : fallbackStep.type + 1;
                switch (mode) {
                    case 1:
                        recentColors.clear();
                        if (selectedSwatch != null) {
                            selectedSwatch.setSelected(false);
                            selectedSwatch = null;
                        }
                        ivOriginalSelect.setVisibility(View.INVISIBLE);
                        int color;
                        if (fallbackStep == null) {
                            useOriginalColor = savedUseOriginal;
                            if (useOriginalColor) {
                                // The saved original state maps to -1, which matches the sentinel
                                // used by tabOriginal.
                                color = -1;
                            } else {
                                color = savedColor;
                            }
                        } else {
                            recentColors.addAll(fallbackStep.items);
                            useOriginalColor = fallbackStep.flag;
                            color = fallbackStep.index;
                        }
                        refreshRecentColors();
                        if (!useOriginalColor) {
                            if (color == 0) {
                                selectedSwatch = null;
                            } else {
                                newColorLayout.post(() -> {
                                    selectedSwatch = findSwatchByColor(color);
                                    if (selectedSwatch != null) {
                                        ivOriginalSelect.setVisibility(View.INVISIBLE);
                                        selectedSwatch.setSelected(true);
                                    } else {
                                        // A saved color that is in neither row is added back as
                                        // the newest recent color without being recorded. That
                                        // also selects it.
                                        addRecentColor(color, false);
                                    }
                                });
                            }
                            selectedColor = color;
                        } else {
                            selectedColor = -1;
                        }
                        if (callback != null) {
                            if (useOriginalColor) {
                                callback.setOriginal();
                            } else {
                                callback.setColor(selectedColor);
                            }
                        }
                        break;
                    case 2:
                        gradientSource = fallbackStep == null ? savedGradientSource : fallbackStep.source;
                        if (gradientSource == null) {
                            gradientSource = new TypeSource(TypeSource.Type.original);
                        }
                        if (callback != null) {
                            if (gradientSource instanceof TypeSource) {
                                callback.setOriginal();
                            } else {
                                callback.setImageSource(3, gradientSource);
                            }
                        }
                        break;
                    case 3:
                        patternSource = fallbackStep == null ? savedPatternSource : fallbackStep.source;
                        if (patternSource == null) {
                            patternSource = new TypeSource(TypeSource.Type.original);
                        }

                        if (callback != null) {
                            if (patternSource instanceof TypeSource) {
                                callback.setOriginal();
                            } else {
                                callback.setImageSource(4, patternSource);
                            }
                        }

                        break;
                    case 4:
                        // With no fallback step, the current image paths are kept.
                        selectedImagePath = fallbackStep == null ? selectedImagePath : fallbackStep.second;
                        imageAddPath = fallbackStep == null ? imageAddPath : fallbackStep.first;
                        if (callback != null) {
                            if (selectedImagePath == null) {
                                callback.setOriginal();
                            } else {
                                callback.setImagePath(selectedImagePath);
                            }
                        }
                        if (imageAddPath != null) {
                            // The applied path is kept across setImageAddPath, which would
                            // otherwise mark the added image as selected.
                            String appliedPath = selectedImagePath;
                            setImageAddPath(imageAddPath, false);
                            selectedImagePath = appliedPath;
                        }
                        break;
                }

                selectTab(mode);
            }
        };
    }

    /**
     * Sizes each ratio icon to screen width / 6.5, so about six and a half icons fit across.
     * Example: 1080px gives 166px. It then selects free (index 0) without notifying the host.
     */
    private void layoutRatioButtons() {
        float itemSize = ScreenUtils.getScreenWidth() * 1f / 6.5f;
        for (ImageView iv : scaleIvs) {
            ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
            layoutParams.width = (int) itemSize;
            iv.setLayoutParams(layoutParams);
        }
        selectRatioIndex(0, false);
    }

    private void setupImageList() {
        (sourceAdapter = new ImageSourceAdapter(activity, (source, position) -> {
            if (selectedTab == 2) {
                mode = selectedTab;
                gradientSource = source;
                if (callback != null) {
                    if (source instanceof TypeSource && ((TypeSource) source).type == TypeSource.Type.original) {
                        history.addSource(source);
                        callback.setOriginal();
                        return;
                    } else {
                        callback.setImageSource(3, source);
                    }
                }
                // If there is no callback, the choice is still stored and recorded, but nothing is
                // sent to the host.
                history.addSource(gradientSource);
            } else if (selectedTab == 3) {
                mode = selectedTab;
                patternSource = source;
                if (callback != null) {
                    if (source instanceof TypeSource && ((TypeSource) source).type == TypeSource.Type.original) {
                        history.addSourceStep(source);
                        callback.setOriginal();
                        return;
                    } else {
                        callback.setImageSource(4, source);
                    }
                }
                history.addSourceStep(patternSource);
            }
            ViewAnimHelper.scrollRecyclerToPosition(rvSource, position, true);
        })).setErrorListener(this::showToast);
        sourceAdapter.setShowOriginal(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                activity, RecyclerView.HORIZONTAL, false);
        rvSource.setAdapter(sourceAdapter);
        rvSource.addItemDecoration(new HorizontalDecoration(ScreenUtils.dpToPx(5)));
        rvSource.setLayoutManager(layoutManager);
    }

    /**
     * Snapshot read by onError when there is no fallback step. If no swatch is selected,
     * savedColor is 0, which onError treats as transparent unless savedUseOriginal is set.
     */
    private void saveCurrentState() {
        savedUseOriginal = useOriginalColor;
        if (selectedSwatch != null) {
            savedColor = selectedSwatch.getColor();
        } else {
            savedColor = 0;
        }
        savedGradientSource = gradientSource;
        savedPatternSource = patternSource;
        savedMode = mode;
    }

    /**
     * Fills the preset row with 35dp swatches that have 2dp side margins. The presets load
     * asynchronously and are added on the main thread.
     */
    private void populateColorList() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtils.dpToPx(35), ScreenUtils.dpToPx(35));
        layoutParams.setMargins(ScreenUtils.dpToPx(2), 0, ScreenUtils.dpToPx(2), 0);

        strawBg.setColor(defaultStrawColor);
        ConfigManager.getInstance().loadColors((list) -> ThreadUtil.runOnMainThread(() -> {
            boolean hasColor = false;
            for (int i = 0; i < list.size(); i++) {
                int color = list.get(i);
                ColorSwatchView swatchView = new ColorSwatchView(activity);
                swatchView.setColor(color);
                // Tapping a preset clears the original flag, selects the swatch and records the
                // recent list, with flag false and the selected color.
                swatchView.setOnClickListener(v -> {
                    useOriginalColor = false;
                    selectSwatch((ColorSwatchView) v);
                    history.addListStep(new ArrayList<>(recentColors), false, selectedColor);
                });
                // Before the presets load, selectedSwatch can be a detached swatch made by
                // applyMediaMetadata. A preset of the same color takes its place, and if no preset
                // matches, the color goes into the recent row.
                if (selectedSwatch != null && selectedSwatch.getColor() == swatchView.getColor()) {
                    selectedSwatch = swatchView;
                    selectedSwatch.setSelected(true);
                    hasColor = true;
                }
                colorLayout.addView(swatchView, layoutParams);
            }
            if (!hasColor && selectedSwatch != null) {
                addRecentColor(selectedSwatch.getColor(), false);
            }
        }));
    }

    /**
     * Straw background shown when the recent list is empty.
     */
    private int defaultStrawColor = 0xFF535353;

    /**
     * A single RepeatToastDialog is created on first use and reused for every message. hidePanel
     * dismisses it.
     */
    private void showToast(String msg) {
        if (repeatToastDialog == null) {
            repeatToastDialog = new RepeatToastDialog(activity);
        }
        repeatToastDialog.showMessage(msg);
    }

    /**
     * Rebuilds the recent row from recentColors, newest first, and colors the straw with the
     * newest entry. Example: [A, B, C] gives a row of C, B, A and a straw of C. The row stays
     * hidden when the list is empty.
     */
    private void refreshRecentColors() {
        newColorLayout.removeAllViewsInLayout();
        if (recentColors.size() != 0) {
            setStrawColor(recentColors.get(recentColors.size() - 1));
        } else {
            setStrawColor(defaultStrawColor);
        }
        newColorLayout.setVisibility(View.GONE);
        for (int i = recentColors.size() - 1; i >= 0; --i) {
            newColorLayout.setVisibility(View.VISIBLE);
            addColorSwatch(recentColors.get(i));
        }
    }

    /**
     * Appends one swatch to the recent row. A tap selects it and records the list, using that
     * swatch's own color as the step index.
     */
    public ColorSwatchView addColorSwatch(@ColorInt final int color) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtils.dpToPx(35), ScreenUtils.dpToPx(35));
        ColorSwatchView swatchView = new ColorSwatchView(activity);
        swatchView.setColor(color);
        layoutParams.setMargins(ScreenUtils.dpToPx(2), 0, ScreenUtils.dpToPx(2), 0);
        newColorLayout.addView(swatchView, layoutParams);
        swatchView.setOnClickListener(v -> {
            useOriginalColor = false;
            selectSwatch((ColorSwatchView) v);
            history.addListStep(new ArrayList<>(recentColors), false, swatchView.getColor());
        });
        return swatchView;
    }

    // Keeps at most 5 recent colors, newest first in the layout
    public ColorSwatchView addRecentColor(@ColorInt final int color, boolean record) {
        newColorLayout.setVisibility(View.VISIBLE);
        // An existing entry is removed by value, cast to Integer, so a color never appears twice.
        // The plain int overload would remove by index instead.
        if (recentColors.contains(color)) {
            recentColors.remove((Integer) color);
        }
        recentColors.addLast(color);
        if (recentColors.size() > 5)
            recentColors.removeFirst();
        ColorSwatchView swatchView;
        int index = recentColors.size() - 1;
        ColorSwatchView returnColorView = null;

        for (int i = 0; i < newColorLayout.getChildCount(); i++) {
            swatchView = (ColorSwatchView) newColorLayout.getChildAt(i);
            try {
                // index counts down from the newest entry. If the row has more children than
                // entries, a negative index throws, and that child keeps its color.
                swatchView.setColor(recentColors.get(index--));
                if (returnColorView == null) {
                    returnColorView = swatchView;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Whatever index is left covers the entries that had no child view yet. They are appended
        // oldest-last to continue the newest-first order.
        for (int i = index; i >= 0; --i) {
            swatchView = addColorSwatch(recentColors.get(i));
            if (returnColorView == null) {
                returnColorView = swatchView;
            }
        }
        selectSwatch(returnColorView);
        if (record)
            history.addListStep(new ArrayList<>(recentColors), false, color);
        return returnColorView;
    }

    /**
     * Mirrors an outside ratio into the highlight without calling setRatio and without recording
     * history. A value that matches no preset leaves the highlight as it is.
     */
    public void previewRatio(float value) {
        setRatioFromValue(value, false);
    }

    public void setStrawColor(@ColorInt int color) {
        // A color that is exactly Color.WHITE gets a different straw drawable. Every other color
        // uses the default icon.
        if (color == Color.WHITE) {
            ivStraw.setImageResource(R.drawable.editi_color_icon_straw12);
        } else {
            ivStraw.setImageResource(R.drawable.editi_color_icon_straw);
        }
        strawBg.setColor(color);
    }

    /**
     * Loads the panel from the background already in use. useOriginalColor selects the original
     * color. Otherwise the file name decides gradient, pattern or added image. With no metadata,
     * color picks transparent, a preset or a recent color. Each path ends by snapshotting the
     * result with saveCurrentState.
     */
    public void applyMediaMetadata(MediaMetadata mediaMetadata, @ColorInt int color, boolean useOriginalColor, boolean save) {
        this.useOriginalColor = false;
        if (selectedSwatch != null) {
            selectedSwatch.setSelected(false);
        }
        selectedColor = -1;
        selectedSwatch = null;
        mode = 1;

        if (useOriginalColor) {
            selectSwatch(null);
            this.useOriginalColor = true;
            selectTab(1);
            saveCurrentState();
        } else if (mediaMetadata != null) {
            final String path = FileUtils.getFileName(mediaMetadata.filePath);
            // The match is a case-sensitive substring test on the file name. The source is then
            // found by comparing each source's image to that file name.
            if (path.contains("gradient")) {
                ConfigManager.getInstance().loadGradients(sources -> ThreadUtil.runOnMainThread(() -> {
                    for (int i = 0; i < sources.size(); i++) {
                        ImageSource s = sources.get(i);
                        if (s != null && s.image.equals(path)) {
                            gradientSource = s;
                            break;
                        }
                    }
                    mode = 2;
                    selectTab(2);

                    // The snapshot is taken inside the async callback, so it includes the loaded
                    // source and not the reset state.
                    saveCurrentState();
                }));
            } else if (path.contains("pattern")) {
                ConfigManager.getInstance().loadPatterns(sources -> ThreadUtil.runOnMainThread(() -> {
                    for (int i = 0; i < sources.size(); i++) {
                        ImageSource s = sources.get(i);
                        if (s != null && s.image.equals(path)) {
                            patternSource = s;
                            break;
                        }
                    }
                    mode = 3;
                    selectTab(3);

                    saveCurrentState();
                }));
            } else {
                // The posted runnable runs after this method returns, so it reads the imageAddPath
                // assigned just below and not the old value.
                ivImageAdd.post(() -> {
                    setImageAddPath(imageAddPath, false);
                    saveCurrentState();
                });
                imageAddPath = mediaMetadata.filePath;
                mode = 4;
                selectTab(4);

            }
        } else {
            mode = 1;
            if (color == 0) {
                selectSwatch(null);
                selectedColor = 0;
            } else if (colorLayout.getChildCount() == 0) {
                // Before the presets load, a detached swatch holds the color. populateColorList
                // later swaps in the matching preset or adds the color to the recent row.
                selectedSwatch = ColorSwatchView.create(activity, color);
            } else {
                selectedSwatch = findSwatchByColor(color);
                if (selectedSwatch == null) {
                    // A color found in neither row becomes a recent color and is selected, without
                    // a history step.
                    addRecentColor(color, false);
                }
            }

            selectTab(1);

            saveCurrentState();
        }
    }

    /**
     * Tells the host to show the panel and to enable both undo and redo, takes the saved snapshot,
     * and expands the panel from 0 to 135dp.
     */
    public void showPanel() {
        if (callback != null) {
            callback.setUndoRedoState(true, true);
            callback.setPanelVisible(true);
        }
        if (selectedSwatch != null) {
            savedColor = selectedSwatch.getColor();
            // A selected swatch is always a concrete color, so the original flag is saved as
            // false.
            savedUseOriginal = false;
        } else {
            // Without a selected swatch, transparent is saved as color 0 and any other state as
            // original.
            savedColor = 0;
            savedUseOriginal = useOriginalColor || selectedColor != 0;
        }
        // The live flag is synced to the snapshot, so the state onError may restore matches the
        // state shown.
        useOriginalColor = savedUseOriginal;
        savedGradientSource = gradientSource;
        savedPatternSource = patternSource;
        savedMode = mode;
        ViewAnimHelper.expand(panelView, 0, ScreenUtils.dpToPx(135));
    }

    /**
     * Indexed by tab number: 0 ratio, 1 color, 2 gradient, 3 pattern, 4 image. selectTab shows one
     * icon and marks one label as selected.
     */
    @BindViews({R.id.ivRatio, R.id.ivColor, R.id.ivGradient, R.id.ivPattern, R.id.ivImage})
    List<ImageView> tabIvs;
    @BindViews({R.id.tvRatio, R.id.tvColor, R.id.tvGradient, R.id.tvPattern, R.id.tvImage})
    List<TextView> tabTvs;
    /**
     * Hidden until setImageAddPath reveals it, so the added-image choice only appears once an
     * image exists.
     */
    @BindView(R.id.tabImageAdd)
    View tabImageAdd;

    /**
     * First-use badge for the ratio tab. initPanel shows it and selectTab(0) hides it.
     */
    @BindView(R.id.ivNew)
    ImageView ivNew;
}
