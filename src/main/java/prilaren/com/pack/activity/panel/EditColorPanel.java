/*
 * Drives a bottom panel that chooses how an edited image is filled: a solid color from preset and
 * recent swatches, a gradient or pattern image source, the original look, or (page type 1)
 * brightness, saturation, highlight and shadow adjustments. Taps on tabs, swatches and source
 * items update shared state (the shown currentTab, the applied committedTab, the selected swatch,
 * the sources and adjust values), push the result to a ColorEditCallback and record steps in an
 * ImageHistory. Undo and redo go through that history, whose listener from initHistory rebuilds
 * panel and callback state. enterPanel snapshots state into the saved* fields, which onError falls
 * back to and exitPanel compares against before clearing the history.
 */
package prilaren.com.pack.activity.panel;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prilaren.utils.FileUtils;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;
import com.mockupfor.everything.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import prilaren.com.pack.adapter.ImageSourceAdapter;
import prilaren.com.pack.adapter.itemdecoration.HorizontalDecoration;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.Adjust;
import prilaren.com.pack.bean.downloadSource.ImageSource;
import prilaren.com.pack.bean.downloadSource.TypeSource;
import prilaren.com.pack.data.ConfigManager;
import prilaren.com.pack.dialog.RepeatToastDialog;
import prilaren.com.pack.helper.Callback;
import prilaren.com.pack.helper.history.image.AdjustHistory;
import prilaren.com.pack.helper.history.image.AdjustOpStep;
import prilaren.com.pack.helper.history.image.ImageHistory;
import prilaren.com.pack.helper.history.image.ImageStep;
import prilaren.com.pack.settings.StatusManager;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.ViewAnimHelper;
import prilaren.com.pack.view.colorPicker.ColorPickerDialog;
import prilaren.com.pack.view.colorView.CircleColorView;
import prilaren.com.pack.view.colorView.ColorSwatchView;

public class EditColorPanel {
    /**
     * First argument of every EventTracker.sendEvent call in this class.
     */
    private static final String EDIT_PAGE = "编辑页面";

    /**
     * Container that receives the inflated panel in the constructor.
     */
    private ViewGroup parentView;

    @BindView(R.id.tabGradient)
    View tabGradient;
    @BindView(R.id.tabPattern)
    View tabPattern;
    /**
     * Indexed by tab number (0 color, 1 gradient, 2 pattern, 3 setting, as onViewClicked maps
     * them); selectTab shows only the image at the chosen index, so this order must match those
     * numbers.
     */
    @BindViews({R.id.ivColor, R.id.ivGradient, R.id.ivPattern, R.id.ivSetting})
    List<ImageView> tabIvs;
    /**
     * Same index order as tabIvs; selectTab marks only the label at the chosen index as selected.
     */
    @BindViews({R.id.tvColor, R.id.tvGradient, R.id.tvPattern, R.id.tvSetting})
    List<TextView> tabTvs;
    /**
     * Scroll view around the preset and recent swatch rows; scrollToCenter and scrollToView move
     * it to the chosen swatch or to the original marker.
     */
    @BindView(R.id.colorContainer)
    HorizontalScrollView colorContainer;
    /**
     * Preset swatches built by initColorList; findColorView searches this row before the recent
     * row.
     */
    @BindView(R.id.colorLayout)
    LinearLayout colorLayout;
    @BindView(R.id.llSetting)
    LinearLayout llSetting;
    @BindView(R.id.ivNew)
    ImageView ivNew;
    @BindView(R.id.tabSetting)
    View tabSetting;
    /**
     * Recent colors, newest first; refreshNewColors rebuilds it from recentColors and
     * addRecentColor recolors it in place.
     */
    @BindView(R.id.newColorLayout)
    LinearLayout newColorLayout;
    /**
     * Marker shown while the original choice is active on the color tab.
     */
    @BindView(R.id.ivOriginalSelect)
    ImageView ivOriginalSelect;
    /**
     * Marker shown after the straw tab is tapped; selectColorView hides it again.
     */
    @BindView(R.id.ivStrawSelect)
    ImageView ivStrawSelect;
    @BindView(R.id.rvSource)
    RecyclerView rvSource;
    @BindView(R.id.btnEcBack)
    ImageView btnEcBack;
    @BindView(R.id.tvEcTitle)
    TextView tvEcTitle;
    /**
     * Selected state of these four labels is the only record of the current setting;
     * getSettingIndex reads it and setSettingValue writes the matching Adjust field.
     */
    @BindViews({R.id.tvBrightness, R.id.tvSaturation, R.id.tvHighlight, R.id.tvShadow})
    List<TextView> settingTvs;

    /**
     * Straw icon and the circle behind it, both set by setStrawColor to the newest recent color or
     * a fixed default.
     */
    @BindView(R.id.ivStraw)
    ImageView ivStraw;
    @BindView(R.id.strawBg)
    CircleColorView strawBg;

    private ImageSourceAdapter sourceAdapter;
    private RepeatToastDialog toastDialog;

    /**
     * Tab on screen; it may differ from committedTab while the user browses a tab without picking
     * anything.
     */
    private int currentTab;
    /**
     * Tab whose value is applied to the image, and the key getCurrentType, exitPanel and the
     * history listener switch on.
     */
    private int committedTab;
    /**
     * committedTab at the moment the straw tab was tapped, used by the back button to restore the
     * previous tab.
     */
    private int strawPreviousTab;
    /**
     * The saved* fields below snapshot committed state in enterPanel or saveState; onError uses
     * them when the history has no earlier non-adjust step, and exitPanel compares against them
     * for analytics.
     */
    private int savedTab;
    /**
     * At most five colors, oldest first and newest last, with no duplicates; addRecentColor keeps
     * these rules.
     */
    private LinkedList<Integer> recentColors;
    /**
     * Last applied gradient and pattern; a TypeSource of type original means none, so instanceof
     * TypeSource checks send setOriginal instead of setSource.
     */
    private ImageSource gradientSource;
    private ImageSource patternSource;
    private int savedColor;
    private boolean savedIsOriginal;
    @Nullable
    private ImageSource savedGradientSource;
    @Nullable
    private ImageSource savedPatternSource;
    /**
     * selectColorView moves the old selection into previousColorView, which the back button
     * restores when leaving during straw mode.
     */
    private ColorSwatchView selectedColorView;
    private ColorSwatchView previousColorView;
    /**
     * True when the color tab applies no color; history steps carry it as their flag.
     */
    private boolean isOriginal;

    /**
     * While true, selectTab ignores tabs 1 and 2.
     */
    private boolean hideGradientTab = false;

    private ColorPickerDialog colorPickerDialog;
    private ColorEditCallback callback;
    private RelativeLayout panelView;
    private String pageId;
    private int pageType;
    private Context context;

    private ImageHistory history;
    /**
     * adjust holds the live settings that setSettingValue writes in place; initialAdjust is the
     * value onError restores when no earlier adjust step exists.
     */
    private Adjust adjust;
    private Adjust initialAdjust;
    /**
     * Set by startStraw and cleared by selectColorView or the back button, each only when a
     * callback is set; it decides setColorPicking on tab and dialog changes.
     */
    private boolean strawActive;

    public EditColorPanel(Context context, ViewGroup parentView, ImageHistory history, int pageType) {
        this.context = context;
        this.parentView = parentView;
        this.history = history;
        this.pageType = pageType;

        panelView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.panel_edit_color, parentView, false);
        // An empty click listener makes the panel root clickable, so taps on its empty areas stop
        // here instead of reaching views beneath it.
        panelView.setOnClickListener(v -> {});
        parentView.addView(panelView);
        // Views must be bound before initView, which reads them right away.
        ButterKnife.bind(this, panelView);

        initView();
    }

    /**
     * Resets selection and snapshot fields, builds the color, setting and source lists, shows the
     * color tab and installs the history listener.
     */
    private void initView() {
        currentTab = 0;
        recentColors = new LinkedList<>();
        committedTab = 0;
        selectedColorView = null;
        gradientSource = null;
        patternSource = null;
        strawPreviousTab = 0;

        savedTab = 0;
        savedGradientSource = null;
        savedPatternSource = null;
        savedColor = 0;
        savedIsOriginal = true;

        // Only page type 1 turns the setting tab visible here; other types keep the layout's own
        // visibility.
        if (pageType == 1) {
            tabSetting.setVisibility(View.VISIBLE);
        }

        initColorList();
        initSettingTabs();
        initSourceList();
        // With committedTab 0, no swatch and isOriginal still false, this selects nothing on the
        // color tab.
        selectTab(0);
        initHistory();
    }

    /**
     * Installs the history listener; undo, redo and failed steps arrive here and are the only path
     * that rebuilds panel state from history.
     */
    private void initHistory() {
        history.listener = new Callback<ImageStep>() {
            @Override
            public void onStatus(boolean canUndo, boolean canRedo) {
                if (callback != null) {
                    callback.setUndoRedoState(canUndo, canRedo);
                }
            }

            // Applies the step history reports as current. Adjust steps (type 3) restore their
            // values to the callback and this panel and open the setting tab; any other step sets
            // committedTab to its type and rebuilds that tab's state before the tab is reselected.
            @Override
            public void onResult(ImageStep step) {
                // type 3 is an adjust step
                if (step.type == 3 && step instanceof AdjustOpStep) {
                    Adjust adjust = ((AdjustOpStep) step).adjust;
                    if (callback instanceof AdjustColorCallback) {
                        ((AdjustColorCallback) callback).setAdjust(adjust.clone());
                    }
                    // setSettingValue writes into this.adjust in place, so the panel holds a clone
                    // rather than the step's own object.
                    EditColorPanel.this.adjust = adjust.clone();
                    selectTab(3);
                    updateSettingSelection(getSettingIndex(), true, false);
                    return;
                }
                committedTab = step.type;
                switch (committedTab) {
                    case 0:
                        // The step's list replaces the recent colors and the row is rebuilt before
                        // any swatch is looked up.
                        recentColors.clear();
                        recentColors.addAll(step.items);
                        if (selectedColorView != null) {
                            selectedColorView.setSelected(false);
                            selectedColorView = null;
                        }
                        ivOriginalSelect.setVisibility(View.INVISIBLE);
                        refreshNewColors();
                        isOriginal = step.flag;
                        if (!step.flag) {
                            // Selection waits for a posted task because the swatches
                            // refreshNewColors just added have no laid-out position yet, and getX
                            // would not yet give a usable scroll target.
                            newColorLayout.post(() -> {
                                selectedColorView = findColorView(step.index);
                                if (selectedColorView != null) {
                                    ivOriginalSelect.setVisibility(View.INVISIBLE);
                                    selectedColorView.setSelected(true);

                                    // A swatch's x is relative to its row, so the row's x is
                                    // added; for example a swatch at x 40 in a row at x 300
                                    // scrolls to 340.
                                    float parentX = 0f;
                                    if (selectedColorView.getParent() instanceof ViewGroup) {
                                        parentX = ((ViewGroup) selectedColorView.getParent()).getX();
                                    }
                                    ViewAnimHelper.scrollToCenter(colorContainer, (int) (selectedColorView.getX() + parentX));
                                }
                            });
                        }
                        if (callback != null) {
                            if (step.flag) {
                                callback.setOriginal();
                            } else {
                                callback.setColor(step.index);
                            }
                        }
                        break;
                    case 1: {
                        gradientSource = step.source;
                        // A step without a source is stored as the original TypeSource so later
                        // instanceof checks treat it as no gradient.
                        if (gradientSource == null) {
                            gradientSource = new TypeSource(TypeSource.Type.original);
                        }
                        if (callback != null) {
                            if (gradientSource instanceof TypeSource) {
                                callback.setOriginal();
                            } else {
                                callback.setSource(3, gradientSource);
                            }
                        }
                    }
                    break;
                    case 2: {
                        patternSource = step.source;
                        // Same null handling as the gradient case, for patterns.
                        if (patternSource == null) {
                            patternSource = new TypeSource(TypeSource.Type.original);
                        }
                        if (callback != null) {
                            if (patternSource instanceof TypeSource) {
                                callback.setOriginal();
                            } else {
                                callback.setSource(4, patternSource);
                            }
                        }
                    }
                    break;
                }

                // Runs for every non-adjust step so the tab bar and lists match the restored
                // committedTab.
                selectTab(committedTab);
            }

            // Handles a step history reports as failed by falling back to the state before it.
            // Adjust steps ask history.popUntilType(3) for an earlier step: null restores
            // initialAdjust, an AdjustOpStep restores its values and any other result leaves a
            // default Adjust.
            @Override
            public void onError(ImageStep step) {
                if (step.type == 3 && step instanceof AdjustOpStep) {
                    ImageStep preStep = history.popUntilType(3);
                    Adjust adjust = new Adjust();
                    if (preStep == null) {
                        adjust = initialAdjust.clone();
                    } else if (preStep instanceof AdjustOpStep) {
                        adjust = ((AdjustOpStep) preStep).adjust.clone();
                    }
                    if (callback instanceof AdjustColorCallback) {
                        ((AdjustColorCallback) callback).setAdjust(adjust.clone());
                    }
                    selectTab(3);
                    EditColorPanel.this.adjust = adjust.clone();
                    updateSettingSelection(getSettingIndex(), true, false);
                    return;
                }
                // with no earlier step, fall back to the state saved on entering the panel
                ImageStep preStep = history.peekNonAdjust();
                // Example: the first color step after entering fails, peekNonAdjust returns null,
                // so committedTab becomes savedTab and values come from the snapshot.
                committedTab = preStep == null ? savedTab : preStep.type;
                switch (committedTab) {
                    case 0: {
                        recentColors.clear();
                        if (selectedColorView != null) {
                            selectedColorView.setSelected(false);
                            selectedColorView = null;
                        }
                        ivOriginalSelect.setVisibility(View.INVISIBLE);
                        int color;
                        // With no earlier step the recent list stays empty, since it was cleared
                        // above, and the saved color and flag apply.
                        if (preStep == null) {
                            isOriginal = savedIsOriginal;
                            color = savedColor;
                        } else {
                            recentColors.addAll(preStep.items);
                            isOriginal = preStep.flag;
                            color = preStep.index;
                        }
                        refreshNewColors();
                        if (!isOriginal) {
                            // After layout, a color with no swatch is added back to the recent row
                            // without a history step; addRecentColor then selects it.
                            newColorLayout.post(() -> {
                                selectedColorView = findColorView(color);
                                if (selectedColorView != null) {
                                    ivOriginalSelect.setVisibility(View.INVISIBLE);
                                    selectedColorView.setSelected(true);
                                } else {
                                    addRecentColor(color, false);
                                }
                            });
                        }
                        // Looks the swatch up at once as well, so selectedColorView is set before
                        // the posted task runs; it stays null if no swatch has that color yet.
                        if (!isOriginal) {
                            selectedColorView = findColorView(color);
                        }
                        if (callback != null) {
                            if (isOriginal) {
                                callback.setOriginal();
                            } else {
                                callback.setColor(color);
                            }
                        }
                    }
                    break;
                    case 1: {
                        // The snapshot source may be null, which the next check turns into the
                        // original TypeSource.
                        gradientSource = preStep == null ? savedGradientSource : preStep.source;
                        if (gradientSource == null) {
                            gradientSource = new TypeSource(TypeSource.Type.original);
                        }
                        if (callback != null) {
                            if (gradientSource instanceof TypeSource) {
                                callback.setOriginal();
                            } else {
                                callback.setSource(3, gradientSource);
                            }
                        }
                    }
                    break;
                    case 2: {
                        patternSource = preStep == null ? savedPatternSource : preStep.source;
                        if (patternSource == null) {
                            patternSource = new TypeSource(TypeSource.Type.original);
                        }
                        if (callback != null) {
                            if (patternSource instanceof TypeSource) {
                                callback.setOriginal();
                            } else {
                                callback.setSource(4, patternSource);
                            }
                        }
                    }
                    break;
                }
                selectTab(committedTab);
            }
        };
    }

    /**
     * The adapter click applies a source only on tab 1 (gradient, sent as type 3) or tab 2
     * (pattern, type 4); other tabs ignore it. Gradient clicks record through history.addSource
     * and pattern clicks through addSourceRestore.
     */
    private void initSourceList() {
        sourceAdapter = new ImageSourceAdapter(context, (source, index) -> {
            if (currentTab == 1) {
                committedTab = currentTab;
                if (callback != null) {
                    // Choosing the original item sends setOriginal, records it and returns before
                    // the scroll at the end; this check runs only when a callback is set,
                    // otherwise the item is recorded like any source.
                    if (source instanceof TypeSource && ((TypeSource) source).type == TypeSource.Type.original) {
                        callback.setOriginal();
                        gradientSource = source;
                        history.addSource(source);
                        return;
                    }
                    callback.setSource(3, source);
                }

                gradientSource = source;
                history.addSource(gradientSource);
            } else if (currentTab == 2) {
                committedTab = currentTab;
                if (callback != null) {
                    if (source instanceof TypeSource && ((TypeSource) source).type == TypeSource.Type.original) {
                        callback.setOriginal();
                        patternSource = source;
                        history.addSourceRestore(source);
                        return;
                    }
                    callback.setSource(4, source);
                }
                patternSource = source;
                history.addSourceRestore(patternSource);
            }
            // Reached only after a non-original source or with no callback; keeps the tapped item
            // in view.
            ViewAnimHelper.scrollRecyclerToPosition(rvSource, index, true);
        });
        // Load errors from the adapter go to the shared toast dialog.
        sourceAdapter.setErrorListener((String title) -> showToast(title));
        sourceAdapter.setShowOriginal(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        rvSource.setAdapter(sourceAdapter);
        // 5 dp horizontal spacing between source items.
        rvSource.addItemDecoration(new HorizontalDecoration(ScreenUtils.dpToPx(5.0f)));
        rvSource.setLayoutManager(layoutManager);
    }

    /**
     * Wires the four setting labels and shows the new badge on first use of the setting tab.
     */
    private void initSettingTabs() {
        for (int i = 0; i < settingTvs.size(); i++) {
            int finalIndex = i;
            // A tap selects that setting, reports it and asks the callback to show the setting
            // panel.
            settingTvs.get(i).setOnClickListener(v -> {
                updateSettingSelection(finalIndex, true, true);
            });
        }
        if (StatusManager.getInstance().isFirstUseColorSetting()) {
            ivNew.setVisibility(View.VISIBLE);
        } else {
            ivNew.setVisibility(View.GONE);
        }
        // report is true so the brightness label gets its selected state, since
        // updateSettingSelection only changes selection when reporting; for page type 1 that also
        // sends the brightness event. The callback is still null in the constructor, so no value
        // is pushed.
        updateSettingSelection(0, false, true);
    }

    /**
     * Loads the preset colors and builds one 35 dp swatch with 2 dp side margins for each, on the
     * main thread.
     */
    private void initColorList() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtils.dpToPx(35.0f), ScreenUtils.dpToPx(35.0f));
        params.setMargins(ScreenUtils.dpToPx(2.0f), 0, ScreenUtils.dpToPx(2.0f), 0);

        strawBg.setColor(0xff535353);

        // The loader result may arrive after applyMedia has already chosen a color; the code below
        // reconciles with that.
        ConfigManager.getInstance().loadColors(colors -> ThreadUtil.runOnMainThread(() -> {
            boolean alreadySelected = false;
            for (int i = 0; i < colors.size(); i++) {
                ColorSwatchView colorView = new ColorSwatchView(context);
                colorView.setColor(colors.get(i));
                // Set once per loaded preset, so a non-empty list leaves isOriginal false.
                isOriginal = false;
                colorView.setOnClickListener((v) -> {
                    selectColorView((ColorSwatchView) v);
                    // A preset tap selects the swatch and records a copy of the recent list with
                    // that color and flag false.
                    history.addListStep(new ArrayList<>(recentColors), selectedColorView.getColor(), false);
                });
                // When applyMedia ran before presets loaded it made a detached swatch; a preset
                // with the same color replaces it as the selection.
                if (selectedColorView != null) {
                    if (selectedColorView.getColor() == colorView.getColor()) {
                        alreadySelected = true;
                        selectedColorView = colorView;
                        selectedColorView.setSelected(true);
                    }
                }

                colorLayout.addView(colorView, params);
            }
            // a selected color that is not in the preset list goes to the recent colors
            if (!alreadySelected && selectedColorView != null) {
                // Passing false adds the color without recording a history step.
                addRecentColor(selectedColorView.getColor(), false);
            }
        }));
    }

    /**
     * savedColor keeps its old value when no swatch is selected.
     */
    private void saveState() {
        // Copies committed state into the snapshot; applyMedia calls it once its state is set,
        // including inside the loaders' main-thread tasks.
        savedIsOriginal = isOriginal;
        if (selectedColorView != null) {
            savedColor = selectedColorView.getColor();
        }
        savedTab = committedTab;
        savedGradientSource = gradientSource;
        savedPatternSource = patternSource;
    }

    /**
     * Null becomes a default Adjust; two separate clones keep initialAdjust unchanged when
     * setSettingValue edits adjust.
     */
    public void setInitialAdjust(Adjust adjust) {
        if (adjust == null) {
            adjust = new Adjust();
        }
        this.initialAdjust = adjust.clone();
        this.adjust = adjust.clone();
    }

    /**
     * Restores the panel from the current media. With metadata, the file name picks gradient or
     * pattern and the matching source is found in the loaded list; without it, color is treated as
     * a solid color and 0 clears the selection.
     */
    public void applyMedia(int color, MediaMetadata data, boolean original) {
        isOriginal = false;

        if (data != null) {
            String name = FileUtils.getFileName(data.filePath);
            // "gradient" is checked first, so a name containing both words goes to the gradient
            // branch; a name containing neither changes nothing beyond isOriginal.
            if (name.contains("gradient")) {
                ConfigManager.getInstance().loadGradients((list) -> {
                    ThreadUtil.runOnMainThread(() -> {
                        ImageSource source;
                        for (int i = 0; i < list.size(); i++) {
                            source = list.get(i);
                            // First source whose image equals the file name wins; null entries are
                            // skipped.
                            if (source != null && source.image.equals(name)) {
                                gradientSource = source;
                                break;
                            }
                        }
                        // The tab is committed even when no source matched, and the previous
                        // gradientSource then stays.
                        committedTab = 1;
                        selectTab(1);
                        saveState();
                    });
                });
            } else if (name.contains("pattern")) {
                ConfigManager.getInstance().loadPatterns((list) -> {
                    ThreadUtil.runOnMainThread(() -> {
                        ImageSource source;
                        for (int i = 0; i < list.size(); i++) {
                            source = list.get(i);
                            if (source != null && source.image.equals(name)) {
                                patternSource = source;
                                break;
                            }
                        }
                        committedTab = 2;
                        selectTab(2);
                        saveState();
                    });
                });
            }
        } else {
            committedTab = 0;
            isOriginal = true;
            if (color == 0) {
                // Clears any selection; no color is sent, since selectColorView passes a color to
                // the callback only for a non-null view.
                selectColorView(null);
            } else {
                // Presets not loaded yet: a detached swatch holds the color until initColorList
                // swaps in a matching preset or adds it to the recents.
                if (colorLayout.getChildCount() == 0) {
                    selectedColorView = ColorSwatchView.create(context, color);
                } else {
                    selectedColorView = findColorView(color);
                    // A color in neither row is added and selected through addRecentColor, without
                    // a history step.
                    if (selectedColorView == null) {
                        addRecentColor(color, false);
                    }
                }
            }
            selectTab(0);
            saveState();
        }
    }

    /**
     * Codes: 1 original, 2 solid color, 3 gradient, 4 pattern (the same numbers as setSource
     * types), 0 when committedTab is any other tab. A selected swatch of color 0 counts as
     * original; for example committedTab 1 with the original TypeSource returns 1.
     */
    public int getCurrentType() {
        switch (committedTab) {
            case 0:
                if (selectedColorView != null) {
                    if (selectedColorView.getColor() == 0) {
                        return 1;
                    } else {
                        return 2;
                    }
                } else {
                    return 1;
                }
            case 1:
                return gradientSource instanceof TypeSource ? 1 : 3;
            case 2:
                return patternSource instanceof TypeSource ? 1 : 4;
        }
        return 0;
    }

    /**
     * Same 135 dp height that enterPanel expands to and exitPanel collapses from.
     */
    public int getPanelHeight() {
        return ScreenUtils.dpToPx(135.0f);
    }

    /**
     * Snapshots committed state for onError and exitPanel, switches the callback to editing,
     * refreshes the setting value if that tab is shown and expands the panel from 0 to 135 dp.
     */
    public void enterPanel() {
        if (selectedColorView != null) {
            // savedColor only changes when a swatch is selected; otherwise the old value stays and
            // savedIsOriginal becomes true.
            savedColor = selectedColorView.getColor();
            savedIsOriginal = false;
        } else {
            savedIsOriginal = true;
        }
        isOriginal = savedIsOriginal;
        savedTab = committedTab;
        savedGradientSource = gradientSource;
        savedPatternSource = patternSource;

        if (callback != null) {
            callback.setEditing(true);
            // Both buttons are reported as available on entry; onStatus later reports the
            // history's own state.
            callback.setUndoRedoState(true, true);
        }
        if (currentTab == 3) {
            updateSettingSelection(getSettingIndex(), true, false);
        }
        ViewAnimHelper.expand(panelView, 0, ScreenUtils.dpToPx(135.0f));
    }

    /**
     * Sends change analytics for page type 1, then pushes the setting value with the panel hidden,
     * collapses, closes the toast, turns editing and picking off and clears the history so undo
     * cannot reach past this session.
     */
    public void exitPanel() {
        if (pageType == 2) {
            // 编二不上报
        } else if (pageType == 1) {
            // always true, so the else branch is never taken
            if (committedTab == committedTab) {
                switch (committedTab) {
                    case 0:
                        if (selectedColorView != null) {
                            // A swatch color that differs from the snapshot counts as a change;
                            // with no swatch selected nothing is sent.
                            if (selectedColorView.getColor() != savedColor) {
                                EventTracker.sendEvent(EDIT_PAGE, "颜色_退出_更改");
                                if (selectedColorView.getColor() == 0) {
                                    EventTracker.sendEvent(EDIT_PAGE, "颜色_有更改_选中原色");
                                } else {
                                    EventTracker.sendEvent(EDIT_PAGE, "颜色_有更改_选中纯色");
                                }
                            }
                        }
                        break;
                    case 1:
                        // Sources are compared by reference, so an equal but separate object still
                        // counts as a change.
                        if (savedGradientSource != gradientSource) {
                            EventTracker.sendEvent(EDIT_PAGE, "颜色_退出_更改");
                            if (gradientSource instanceof TypeSource) {
                                EventTracker.sendEvent(EDIT_PAGE, "颜色_有更改_选中原色");
                            } else {
                                EventTracker.sendEvent(EDIT_PAGE, "颜色_有更改_选中渐变");
                            }
                        }
                        break;
                    case 2:
                        if (savedPatternSource != patternSource) {
                            EventTracker.sendEvent(EDIT_PAGE, "颜色_退出_更改");
                            if (patternSource instanceof TypeSource) {
                                EventTracker.sendEvent(EDIT_PAGE, "颜色_有更改_选中原色");
                            } else {
                                EventTracker.sendEvent(EDIT_PAGE, "颜色_有更改_选中图案");
                            }
                        }
                        break;
                }
            } else {
                EventTracker.sendEvent(EDIT_PAGE, "颜色_退出_更改");
                switch (committedTab) {
                    case 0:
                        if (selectedColorView != null) {
                            if (selectedColorView.getColor() == 0) {
                                EventTracker.sendEvent(EDIT_PAGE, "颜色_有更改_选中原色");
                            } else {
                                EventTracker.sendEvent(EDIT_PAGE, "颜色_有更改_选中纯色");
                            }
                        }
                        break;
                    case 1:
                        if (gradientSource instanceof TypeSource) {
                            EventTracker.sendEvent(EDIT_PAGE, "颜色_有更改_选中原色");
                        } else {
                            EventTracker.sendEvent(EDIT_PAGE, "颜色_有更改_选中渐变");
                        }
                        break;
                    case 2:
                        if (patternSource instanceof TypeSource) {
                            EventTracker.sendEvent(EDIT_PAGE, "颜色_有更改_选中原色");
                        } else {
                            EventTracker.sendEvent(EDIT_PAGE, "颜色_有更改_选中图案");
                        }
                        break;
                }
            }
        }

        // Tells the callback to hide the setting panel while keeping the current setting's value.
        updateSettingSelection(getSettingIndex(), false, false);

        // Only the visual state is cleared; selectedColorView stays so the next enterPanel
        // snapshots it.
        if (selectedColorView != null) {
            selectedColorView.setSelected(false);
        }
        ViewAnimHelper.collapseView(panelView, ScreenUtils.dpToPx(135.0f), 0);
        if (toastDialog != null && toastDialog.isShowing()) {
            toastDialog.dismiss();
        }

        if (callback != null) {
            callback.setEditing(false);
            callback.setColorPicking(false);
        }

        if (history != null) {
            history.clear();
        }
    }

    /**
     * Hides or shows the gradient and pattern tabs together and leaves them if one is on screen;
     * committedTab is not changed.
     */
    public void setHideGradient(boolean hidden) {
        hideGradientTab = hidden;
        tabGradient.setVisibility(hidden ? View.GONE : View.VISIBLE);
        tabPattern.setVisibility(hidden ? View.GONE : View.VISIBLE);
        if (hidden) {
            if (currentTab == 1 || currentTab == 2) {
                selectTab(0);
            }
        }
    }

    public boolean isPanelShowing() {
        // True only when the root's visibility is VISIBLE.
        return panelView.getVisibility() == View.VISIBLE;
    }

    /**
     * Writes value into the Adjust field of the selected setting and pushes a clone to an
     * AdjustColorCallback; nothing is recorded in history here, reportSettingTab does that.
     */
    public void setSettingValue(int value) {
        if (adjust == null) {
            adjust = new Adjust();
        }
        int index = getSettingIndex();
        switch (index) {
            case 0:
                adjust.brightness = value;
                break;
            case 1:
                adjust.satuation = value;
                break;
            case 2:
                adjust.hightlight = value;
                break;
            case 3:
                adjust.shadow = value;
                break;
        }

        if (callback instanceof AdjustColorCallback) {
            ((AdjustColorCallback) callback).setAdjust(adjust.clone());
        }
    }

    /**
     * Records the current adjust values as a history step when history is an AdjustHistory, after
     * sending the setting event for page type 1; values from setSettingValue reach history only
     * through this call.
     */
    public void reportSettingTab() {
        if (adjust == null) {
            adjust = new Adjust();
        }
        if (pageType == 1) {
            int index = getSettingIndex();
            switch (index) {
                case 0:
                    EventTracker.sendEvent(EDIT_PAGE, "颜色_设置_调节亮度");
                    break;
                case 1:
                    EventTracker.sendEvent(EDIT_PAGE, "颜色_设置_调节饱和度");
                    break;
                case 2:
                    EventTracker.sendEvent(EDIT_PAGE, "颜色_设置_调节亮光");
                    break;
                case 3:
                    EventTracker.sendEvent(EDIT_PAGE, "颜色_设置_调节阴影");
                    break;
            }
        }
        if (history instanceof AdjustHistory) {
            ((AdjustHistory) history).addAdjust(adjust.clone());
        }
    }

    @OnClick({R.id.tabOriginal, R.id.tabColor, R.id.tabStraw, R.id.ivModulation, R.id.tabGradient, R.id.btnEcBack, R.id.tabPattern, R.id.tabSetting})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tabColor:
                selectTab(0);
                break;
            case R.id.tabGradient:
                selectTab(1);
                break;
            case R.id.tabPattern:
                selectTab(2);
                break;
            case R.id.tabSetting:
                selectTab(3);
                break;
            case R.id.tabStraw:
                // committedTab is read before selectColorView(null), which leaves committedTab as
                // it is for a null view.
                strawPreviousTab = committedTab;
                // Clearing the selection moves the old swatch into previousColorView and turns
                // picking off, before startStraw turns it on again.
                selectColorView(null);
                ivStrawSelect.setVisibility(View.VISIBLE);
                startStraw();
                break;
            case R.id.tabOriginal:
                // Commits the color tab as original and records color 0 with flag true.
                committedTab = 0;
                isOriginal = true;
                selectColorView(null);
                ivOriginalSelect.setVisibility(View.VISIBLE);
                if (callback != null && view != null) {
                    callback.setOriginal();
                }
                history.addListStep(new ArrayList<>(recentColors), 0, true);
                break;
            case R.id.ivModulation:
                showColorPicker();
                break;
            case R.id.btnEcBack:
                if (pageType == 1) {
                    EventTracker.sendEvent(EDIT_PAGE, "颜色_退出");
                } else if (pageType == 2) {
                    EventTracker.sendEvent(EDIT_PAGE, String.format("编二_%s_颜色_退出", pageId));
                }

                // leaving while the straw is active restores the previous selection
                if (strawActive) {
                    boolean selectOriginal = false;
                    // Tab 0 restores the swatch selected before the straw, or the original marker
                    // if there was none; tabs 1 and 2 only reselect their tab, since the straw
                    // does not touch sources.
                    switch (strawPreviousTab) {
                        case 0:
                            if (previousColorView == null) {
                                selectOriginal = true;
                            }
                            selectColorView(previousColorView);
                            if (selectOriginal) {
                                ivOriginalSelect.setVisibility(View.VISIBLE);
                            }
                            break;
                        case 1:
                        case 2:
                            selectTab(strawPreviousTab);
                            break;
                    }
                    if (callback != null) {
                        callback.setColorPicking(false);
                        strawActive = false;
                    }
                }

                // Every back tap ends by leaving the panel.
                exitPanel();
                break;
        }
    }

    /**
     * Builds the picker dialog on first use and reuses it afterwards. Preview pushes colors
     * straight to the callback without history; cancel restores the committed choice; a confirmed
     * color becomes the newest recent color, is selected and is recorded.
     */
    private void showColorPicker() {
        if (pageType == 1) {
            EventTracker.sendEvent(EDIT_PAGE, "颜色_纯色_调色盘");
        } else if (pageType == 2) {
            EventTracker.sendEvent(EDIT_PAGE, String.format("编二_%s_颜色_纯色_调色盘", pageId));
        }
        if (callback != null) {
            callback.setColorPicking(false);
        }
        if (colorPickerDialog == null) {
            ColorPickerDialog.Builder builder = new ColorPickerDialog.Builder(context, 0);
            builder.setHexInputEnabled(true);
            builder.setColorListener(new ColorPickerDialog.ColorPickerCallback() {
                @Override
                public void onColorPreview(int color) {
                    callback.setColor(color);
                }

                @Override
                public void onCancel(int color) {
                    // Cancel re-sends the committed choice; an original gradient or pattern
                    // returns right after setOriginal, so the cancel event and picking update are
                    // skipped for it.
                    if (committedTab == 0) {
                        if (selectedColorView != null) {
                            callback.setColor(selectedColorView.getColor());
                        } else {
                            callback.setOriginal();
                        }
                    } else if (committedTab == 1) {
                        if (gradientSource == null) {
                            gradientSource = new TypeSource(TypeSource.Type.original);
                        }
                        if (gradientSource instanceof TypeSource) {
                            callback.setOriginal();
                            return;
                        }
                        callback.setSource(3, gradientSource);
                    } else if (committedTab == 2) {
                        if (patternSource == null) {
                            patternSource = new TypeSource(TypeSource.Type.original);
                        }
                        if (patternSource instanceof TypeSource) {
                            callback.setOriginal();
                            return;
                        }
                        callback.setSource(4, patternSource);
                    }
                    if (pageType == 1) {
                        EventTracker.sendEvent(EDIT_PAGE, "颜色_纯色_调色盘_取消");
                    } else if (pageType == 2) {
                        EventTracker.sendEvent(EDIT_PAGE, String.format("编二_%s_颜色_纯色_调色盘_取消", pageId));
                    }
                    if (callback != null) {
                        callback.setColorPicking(strawActive);
                    }
                }

                @Override
                public void onConfirm(int color) {
                    if (pageType == 1) {
                        EventTracker.sendEvent(EDIT_PAGE, "颜色_纯色_调色盘_确定");
                    } else if (pageType == 2) {
                        EventTracker.sendEvent(EDIT_PAGE, String.format("编二_%s_颜色_纯色_调色盘_确定", pageId));
                    }
                    if (callback != null) {
                        callback.setColorPicking(strawActive);
                    }
                    // Adds the color as newest recent color, selects it and records a history
                    // step.
                    addRecentColor(color, true);
                }

                @Override
                public void onDismissed(boolean confirmed, int color) {
                    if (confirmed) {
                        if (pageType == 1) {
                            EventTracker.sendEvent(EDIT_PAGE, "颜色_纯色_调色盘_确定");
                        } else if (pageType == 2) {
                            EventTracker.sendEvent(EDIT_PAGE, String.format("编二_%s_颜色_纯色_调色盘_确定", pageId));
                        }
                        if (callback != null) {
                            callback.setColorPicking(strawActive);
                        }
                        addRecentColor(color, true);
                    }
                    // Pairs with setDialogVisible(false) after show, so the callback knows when
                    // the dialog is gone.
                    if (callback != null) {
                        callback.setDialogVisible(true);
                    }
                }
            });
            colorPickerDialog = builder.build();
        }
        // Only a selected swatch on the committed color tab sets the starting color; otherwise
        // setInitialColor is not called.
        if (committedTab == 0) {
            if (selectedColorView != null) {
                colorPickerDialog.setInitialColor(selectedColorView.getColor());
            }
        }

        colorPickerDialog.show();

        if (callback != null) {
            callback.setDialogVisible(false);
        }
    }

    /**
     * Shows one tab: updates indicators, sends its event, switches the visible list and pushes the
     * current setting value, with the setting panel shown only for tab 3. currentTab changes at
     * once; committedTab does not.
     */
    private void selectTab(int tab) {
        if (hideGradientTab && (tab == 1 || tab == 2)) {
            return;
        }
        currentTab = tab;
        for (int i = 0; i < tabIvs.size(); i++) {
            if (i == tab) {
                tabIvs.get(i).setVisibility(View.VISIBLE);
                tabTvs.get(i).setSelected(true);
            } else {
                tabIvs.get(i).setVisibility(View.INVISIBLE);
                tabTvs.get(i).setSelected(false);
            }
        }

        if (tab == 0) {
            if (pageType == 1) {
                EventTracker.sendEvent(EDIT_PAGE, "颜色_纯色");
            } else if (pageType == 2) {
                EventTracker.sendEvent(EDIT_PAGE, String.format("编二_%s_颜色_纯色", pageId));
            }
            // The original marker is hidden first and shown again only when the color tab is
            // committed and original.
            ivOriginalSelect.setVisibility(View.INVISIBLE);
            colorContainer.setVisibility(View.VISIBLE);
            rvSource.setVisibility(View.GONE);
            llSetting.setVisibility(View.GONE);
            updateSettingSelection(getSettingIndex(), false, false);
            // Opening the color tab while a gradient or pattern is committed clears the swatch
            // selection, which also moves it into previousColorView.
            if (tab != committedTab) {
                selectColorView(null);
            } else {
                if (selectedColorView == null) {
                    if (isOriginal) {
                        ivOriginalSelect.setVisibility(View.VISIBLE);
                        ViewAnimHelper.scrollToView(colorContainer, ivOriginalSelect);
                    }
                } else {
                    selectedColorView.setSelected(true);

                    float parentX = 0f;
                    if (selectedColorView.getParent() instanceof ViewGroup) {
                        parentX = ((ViewGroup) selectedColorView.getParent()).getX();
                    }
                    ViewAnimHelper.scrollToCenter(colorContainer, (int) (selectedColorView.getX() + parentX));
                }
            }

            if (callback != null) {
                callback.setColorPicking(strawActive);
            }
        } else if (tab == 1) {
            if (pageType == 1) {
                EventTracker.sendEvent(EDIT_PAGE, "颜色_渐变");
            } else if (pageType == 2) {
                EventTracker.sendEvent(EDIT_PAGE, String.format("编二_%s_颜色_渐变", pageId));
            }
            colorContainer.setVisibility(View.GONE);
            llSetting.setVisibility(View.GONE);
            rvSource.setVisibility(View.VISIBLE);
            updateSettingSelection(getSettingIndex(), false, false);
            ConfigManager.getInstance().loadGradients((sources) -> {
                ThreadUtil.runOnMainThread(() -> {
                    // Drops a late result when the user has already switched to another tab.
                    if (currentTab != tab) return;
                    sourceAdapter.setSources(sources);
                    ImageSource source = gradientSource;
                    int pos = 0;
                    if (source != null) {
                        pos = sources.indexOf(source);
                    }
                    // The gradient item is highlighted only when gradients are the committed
                    // choice.
                    if (tab == committedTab) {
                        sourceAdapter.setSelectedSource(gradientSource);
                    } else {
                        sourceAdapter.setSelectedSource(null);
                    }

                    ViewAnimHelper.scrollRecyclerToPosition(rvSource, pos, true);

                    if (callback != null) {
                        callback.setColorPicking(false);
                    }
                });
            });
        } else if (tab == 2) {
            if (pageType == 1) {
                EventTracker.sendEvent(EDIT_PAGE, "颜色_图案");
            } else if (pageType == 2) {
                EventTracker.sendEvent(EDIT_PAGE, String.format("编二_%s_颜色_图案", pageId));
            }
            colorContainer.setVisibility(View.GONE);
            rvSource.setVisibility(View.VISIBLE);
            llSetting.setVisibility(View.GONE);
            updateSettingSelection(getSettingIndex(), false, false);
            ConfigManager.getInstance().loadPatterns((sources) -> {
                ThreadUtil.runOnMainThread(() -> {
                    // Same stale-result guard as the gradient tab.
                    if (currentTab != tab) return;
                    sourceAdapter.setSources(sources);
                    ImageSource source = patternSource;
                    int pos = 0;
                    if (source != null) {
                        pos = sources.indexOf(source);
                    }
                    if (tab == committedTab) {
                        sourceAdapter.setSelectedSource(patternSource);
                    } else {
                        sourceAdapter.setSelectedSource(null);
                    }
                    ViewAnimHelper.scrollRecyclerToPosition(rvSource, pos, true);

                    if (callback != null) {
                        callback.setColorPicking(false);
                    }
                });
            });
        } else if (tab == 3) {
            if (pageType == 1) {
                EventTracker.sendEvent(EDIT_PAGE, "颜色_设置");
            }

            colorContainer.setVisibility(View.GONE);
            rvSource.setVisibility(View.GONE);
            llSetting.setVisibility(View.VISIBLE);
            updateSettingSelection(getSettingIndex(), true, false);

            // The first visit to the setting tab removes the badge and stores that the setting was
            // used.
            if (ivNew.getVisibility() == View.VISIBLE) {
                ivNew.setVisibility(View.GONE);
                StatusManager.getInstance().setFirstUseColorSetting(false);
            }
        }
    }

    /**
     * Sends the straw event and turns picking on; strawActive is set only when a callback exists.
     */
    private void startStraw() {
        if (pageType == 1) {
            EventTracker.sendEvent(EDIT_PAGE, "颜色_纯色_取色器");
        } else if (pageType == 2) {
            EventTracker.sendEvent(EDIT_PAGE, String.format("编二_%s_颜色_纯色_取色器", pageId));
        }
        if (callback != null) {
            callback.setColorPicking(true);
            strawActive = true;
        }
    }

    /**
     * Central swatch selection: clears both markers, deselects the old swatch, keeps it as
     * previousColorView and selects the new one. A non-null view also commits currentTab, scrolls
     * to it and sends its color; null only clears. Picking is always turned off.
     */
    private void selectColorView(ColorSwatchView view) {
        ivOriginalSelect.setVisibility(View.INVISIBLE);
        ivStrawSelect.setVisibility(View.INVISIBLE);
        if (selectedColorView != null) {
            selectedColorView.setSelected(false);
        }
        if (view != null) {
            view.setSelected(true);
            committedTab = currentTab;

            float parentX = 0f;
            if (view.getParent() instanceof ViewGroup) {
                parentX = ((ViewGroup) view.getParent()).getX();
            }
            ViewAnimHelper.scrollToCenter(colorContainer, (int) (view.getX() + parentX));
        }
        previousColorView = selectedColorView;
        selectedColorView = view;
        if (selectedColorView != null) {
            selectedColorView.setSelected(true);
        }
        if (callback != null) {
            callback.setColorPicking(false);
            strawActive = false;
        }
        if (callback != null && view != null) {
            callback.setColor(selectedColorView.getColor());
        }
    }

    /**
     * One dialog is created lazily and reused; exitPanel dismisses it.
     */
    private void showToast(String title) {
        if (toastDialog == null) {
            toastDialog = new RepeatToastDialog(context);
        }
        toastDialog.showMessage(title);
    }

    /**
     * Rebuilds the recent row from recentColors newest first; for [A, B, C] the views read C, B, A
     * and the straw shows C. With no colors the row stays hidden and the straw gets the fixed
     * default color.
     */
    private void refreshNewColors() {
        newColorLayout.removeAllViewsInLayout();
        if (recentColors.size() == 0) {
            setStrawColor(0xff535353);
        } else {
            setStrawColor(recentColors.get(recentColors.size() - 1));
        }
        newColorLayout.setVisibility(View.GONE);
        for (int i = recentColors.size() - 1; i >= 0; i--) {
            newColorLayout.setVisibility(View.VISIBLE);
            addNewColorView(recentColors.get(i));
        }
    }

    public void setCallback(ColorEditCallback callback) {
        this.callback = callback;
    }

    public void setStrawColor(int color) {
        // Opaque white gets its own straw icon.
        if (color == Color.WHITE) {
            ivStraw.setImageResource(R.drawable.editi_color_icon_straw12);
        } else {
            ivStraw.setImageResource(R.drawable.editi_color_icon_straw);
        }
        strawBg.setColor(color);
    }

    /**
     * With report true, selects the label at index and sends its event for page type 1; with false
     * the selection is left as is. Either way an AdjustColorCallback receives that setting's
     * percent and showSettingPanel as the second argument.
     */
    private void updateSettingSelection(int index, boolean showSettingPanel, boolean report) {
        if (report) {
            for (int i = 0; i < settingTvs.size(); i++) {
                settingTvs.get(i).setSelected(index == i);
            }
            if (pageType == 1) {
                switch (index) {
                    case 0:
                        EventTracker.sendEvent(EDIT_PAGE, "颜色_设置_点击亮度");
                        break;
                    case 1:
                        EventTracker.sendEvent(EDIT_PAGE, "颜色_设置_点击饱和度");
                        break;
                    case 2:
                        EventTracker.sendEvent(EDIT_PAGE, "颜色_设置_点击亮光");
                        break;
                    case 3:
                        EventTracker.sendEvent(EDIT_PAGE, "颜色_设置_点击阴影");
                        break;
                }
            }
        }
        if (callback instanceof AdjustColorCallback) {
            ((AdjustColorCallback) callback).setAdjustValue(getAdjustPercent(index), showSettingPanel);
        }
    }

    /**
     * Lazily creates adjust; an index outside 0 to 3 returns 0.5f.
     */
    private float getAdjustPercent(int index) {
        if (adjust == null) {
            adjust = new Adjust();
        }
        switch (index) {
            case 0:
                return adjust.getBrightPercent();
            case 1:
                return adjust.getSatuationPercent();
            case 2:
                return adjust.getHightlightPercent();
            case 3:
                return adjust.getShadowPercent();
        }
        return 0.5f;
    }

    /**
     * Returns the first selected label; with none selected it pushes index 0 with the panel shown
     * and returns 0, without marking the label, so later calls repeat this until a label is
     * selected.
     */
    private int getSettingIndex() {
        for (int i = 0; i < settingTvs.size(); i++) {
            if (settingTvs.get(i).isSelected()) {
                return i;
            }
        }
        updateSettingSelection(0, true, false);
        return 0;
    }

    /**
     * Presets first, then recents, by exact int color; each child is cast to ColorSwatchView, so
     * both rows must hold only swatches. Returns null when no swatch matches.
     */
    private ColorSwatchView findColorView(int color) {
        for (int i = 0; i < colorLayout.getChildCount(); i++) {
            ColorSwatchView colorView = (ColorSwatchView) colorLayout.getChildAt(i);
            if (colorView.getColor() == color) {
                return colorView;
            }
        }
        for (int i = 0; i < newColorLayout.getChildCount(); i++) {
            ColorSwatchView colorView = (ColorSwatchView) newColorLayout.getChildAt(i);
            if (colorView.getColor() == color) {
                return colorView;
            }
        }
        return null;
    }

    /**
     * Moves color to the end of recentColors, keeps at most five and selects the newest swatch.
     * Example: [A, B, C, D, E] plus F becomes [B, C, D, E, F]; plus C becomes [A, B, D, E, C].
     */
    public ColorSwatchView addRecentColor(int color, boolean saveHistory) {
        newColorLayout.setVisibility(View.VISIBLE);
        if (recentColors.contains(color)) {
            recentColors.remove((Integer) color);
        }
        recentColors.addLast(color);
        if (recentColors.size() > 5) {
            recentColors.removeFirst();
        }

        // recolor the existing views newest first, then add views for the remaining colors
        int index;
        // Existing views take colors from newest down; for [A, B, C] with two views, they become C
        // and B, index ends at 0 and one new view is appended for A, so the row stays newest
        // first.
        index = recentColors.size() - 1;
        ColorSwatchView newColor = null;
        for (int i = 0; i < newColorLayout.getChildCount(); i++) {
            ColorSwatchView colorView = (ColorSwatchView) newColorLayout.getChildAt(i);
            try {
                // With more views than colors, index reaches -1 and get throws; the catch logs it
                // and that view keeps its color.
                colorView.setColor(recentColors.get(index--));
                if (newColor == null) {
                    newColor = colorView;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        for (int i = index; i >= 0; i--) {
            ColorSwatchView colorSwatchView = addNewColorView(recentColors.get(i));
            if (newColor == null) {
                newColor = colorSwatchView;
            }
        }

        // newColor is the first view in the row, which now holds the newest color.
        selectColorView(newColor);

        if (saveHistory) {
            // A copy of the list is stored, so later edits to recentColors do not change the step.
            history.addListStep(new ArrayList<>(recentColors), color, false);
        }
        return newColor;
    }

    /**
     * Appends a 35 dp swatch with 2 dp side margins to the end of the recent row; tapping it
     * clears isOriginal, selects it and records the current recent list with its color.
     */
    public ColorSwatchView addNewColorView(int color) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtils.dpToPx(35.0f), ScreenUtils.dpToPx(35.0f));
        ColorSwatchView colorView = new ColorSwatchView(context);
        colorView.setColor(color);
        params.setMargins(ScreenUtils.dpToPx(2.0f), 0, ScreenUtils.dpToPx(2.0f), 0);
        newColorLayout.addView(colorView, params);
        colorView.setOnClickListener(v -> {
            isOriginal = false;
            selectColorView((ColorSwatchView) v);
            history.addListStep(new ArrayList<>(recentColors), colorView.getColor(), false);
        });
        return colorView;
    }

    /**
     * Shows a toast when history has nothing to undo; the panel changes nothing here, as steps are
     * applied in the listener from initHistory.
     */
    public void undo() {
        if (!history.undo()) {
            showToast(context.getString(R.string.No_more_undos));
        }
    }

    /**
     * Shows a toast when history has nothing to redo; applying the step is left to the history
     * listener.
     */
    public void redo() {
        if (!history.redo()) {
            showToast(context.getString(R.string.No_more_redos));
        }
    }

    /**
     * Used only in the event names built with String.format for page type 2.
     */
    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    /**
     * Receives every applied change; this class sends setSource type 3 for gradients and 4 for
     * patterns, and setColorPicking follows strawActive.
     */
    public interface ColorEditCallback {

        void setColor(int color);

        void setOriginal();

        void setSource(int type, ImageSource source);

        void setColorPicking(boolean picking);

        void setEditing(boolean editing);

        void setDialogVisible(boolean visible);

        void setUndoRedoState(boolean canUndo, boolean canRedo);
    }

    /**
     * Extra calls made only when the callback implements this type: setAdjust gets a clone of the
     * values, setAdjustValue gets a percent from getAdjustPercent and the showSettingPanel flag.
     */
    public interface AdjustColorCallback extends ColorEditCallback {
        void setAdjust(Adjust adjust);

        void setAdjustValue(float value, boolean horizontal);
    }
}
