/*
 * Runs a bottom panel that picks an edit-page background from four tabs: solid color, gradient,
 * pattern and image. A pick on any tab updates fields such as tabMode, currentColor,
 * gradientSource, patternSource and imagePath, sends the change to a PanelListener and records a
 * step in a SourceHistory. Undo and redo come back through the history callback, which restores
 * those fields, applies the background again and reselects the matching tab. currentTab is the tab
 * on screen and tabMode is the tab whose choice is applied, so selection marks appear only when
 * the two match. setBackground and show take a snapshot into the saved fields, and onError falls
 * back to it when the history has no current step.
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

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import prilaren.com.pack.helper.background.SourceHistory;
import prilaren.com.pack.helper.background.SourceStep;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.ViewAnimHelper;
import prilaren.com.pack.view.colorPicker.ColorPickerDialog;
import prilaren.com.pack.view.colorView.CircleColorView;
import prilaren.com.pack.view.colorView.ColorSwatchView;

public class EditBackgroundPanel {

    private Activity activity;
    private ViewGroup parentView;
    private RelativeLayout panelView;
    private PanelListener listener;

    /**
     * Icons in tab order 0 to 3, matching tabTvs and the tab numbers used by selectTab, which
     * shows only the icon at the chosen index.
     */
    @BindViews({R.id.ivColor, R.id.ivGradient, R.id.ivPattern, R.id.ivImage})
    List<ImageView> tabIvs;

    @BindViews({R.id.tvColor, R.id.tvGradient, R.id.tvPattern, R.id.tvImage})
    List<TextView> tabTvs;

    @BindView(R.id.tvEcTitle)
    TextView tvEcTitle;

    @BindView(R.id.colorContainer)
    HorizontalScrollView colorContainer;

    @BindView(R.id.colorLayout)
    LinearLayout colorLayout;

    @BindView(R.id.newColorLayout)
    LinearLayout newColorLayout;

    @BindView(R.id.strawBg)
    CircleColorView strawBg;

    @BindView(R.id.ivStraw)
    ImageView ivStraw;

    @BindView(R.id.ivOriginalSelect)
    ImageView ivOriginalSelect;

    @BindView(R.id.ivTransparentSelect)
    ImageView ivTransparentSelect;

    @BindView(R.id.ivStrawSelect)
    ImageView ivStrawSelect;

    @BindView(R.id.rvSource)
    RecyclerView rvSource;

    /**
     * One adapter serves both the gradient and the pattern tab; selectTab replaces its sources
     * each time either tab opens.
     */
    private ImageSourceAdapter imageAdapter;

    @BindView(R.id.imageContainer)
    View imageContainer;

    @BindView(R.id.tabImageAdd)
    View tabImageAdd;

    @BindView(R.id.ivImageAdd)
    ImageView ivImageAdd;

    @BindView(R.id.ivOriginalAddSelect)
    ImageView ivOriginalAddSelect;

    @BindView(R.id.ivImageAddSelect)
    ImageView ivImageAddSelect;

    @BindView(R.id.btnEcBack)
    ImageView btnEcBack;

    /**
     * Value 1 or 2 picks which analytics event names are sent; any other value sends none.
     */
    private int pageType;
    private RepeatToastDialog toastDialog;
    /**
     * Holds at most five colors, oldest first and newest last; newColorLayout shows them newest
     * first.
     */
    private LinkedList<Integer> recentColors;
    private ColorPickerDialog colorPickerDialog;
    private SourceHistory history;

    private String imagePath;
    private String imageAddPath;
    /**
     * The tab on screen, set only by selectTab; the async loaders in selectTab compare against it
     * to drop stale results.
     */
    private int currentTab;
    /**
     * The tab whose choice is applied: 0 color, 1 gradient, 2 pattern, 3 image, matching
     * SourceStep.type in the history callback.
     */
    private int tabMode;
    /**
     * tabMode at the moment the straw starts; the back button uses it to restore the earlier tab.
     */
    private int lastTabMode;
    private ColorSwatchView selectedColorView;
    /**
     * The swatch that was selected before the latest selectColorView call, which the back button
     * reselects to cancel a straw session.
     */
    private ColorSwatchView previousColorView;
    private boolean isOriginal;
    /**
     * -1 when the original background is used, 0 for transparent, otherwise the chosen ARGB color.
     */
    private int currentColor;
    private ImageSource gradientSource;
    private ImageSource patternSource;
    /**
     * Set only while a listener exists and color pick mode is on, so it matches what the listener
     * was last told.
     */
    private boolean strawActive;

    /**
     * Snapshot of the applied state, written by saveState and show and read by onError when
     * history.current() is null.
     */
    private boolean savedOriginal;
    private int savedColor;
    @Nullable
    private ImageSource savedGradient;
    @Nullable
    private ImageSource savedPattern;
    private int savedTabMode;

    /**
     * Opaque dark gray shown behind the straw icon when there are no recent colors.
     */
    private int defaultColor = 0xff535353;

    /**
     * Needs the history first, because bindHistoryCallbacks replaces its listener during init.
     */
    public EditBackgroundPanel(Activity activity, ViewGroup parentView, SourceHistory history, int pageType) {
        super();
        this.activity = activity;
        this.parentView = parentView;
        this.history = history;
        this.pageType = pageType;
        LayoutInflater inflater = LayoutInflater.from(activity);
        this.panelView = (RelativeLayout) inflater.inflate(R.layout.panel_edit_background, parentView, false);
        // An empty click listener makes the panel clickable, so taps on its blank areas are
        // consumed and do not reach views behind it.
        this.panelView.setOnClickListener(view -> {
        });
        parentView.addView(this.panelView);
        // Binding must come before init, since init and selectTab use the bound views at once.
        ButterKnife.bind(this, this.panelView);
        init();
    }

    /**
     * Resets the state, shows the color tab, starts the async preset color load, then wires the
     * adapter and the history callback.
     */
    private void init() {
        this.currentTab = 0;
        this.recentColors = new LinkedList<>();
        this.tabMode = 0;
        this.currentColor = -1;
        this.selectedColorView = null;
        this.gradientSource = null;
        this.patternSource = null;
        this.imageAddPath = null;
        selectTab(0);
        loadColors();
        setupImageAdapter();
        bindHistoryCallbacks();
    }

    private void setupImageAdapter() {
        // The click callback records a step only on the gradient or pattern tab. Choosing the
        // original entry records it, clears the background and returns before the scroll.
        this.imageAdapter = new ImageSourceAdapter(activity, (source, position) -> {
            // Assigning currentTab to tabMode makes the gradient the applied choice, so selectTab
            // will mark it later.
            if (this.currentTab == 1) {
                tabMode = currentTab;
                gradientSource = source;
                if (listener != null) {
                    if (source instanceof TypeSource) {
                        if (((TypeSource) source).type == TypeSource.Type.original) {
                            // The step is recorded even when listener is null, because the
                            // listener check only guards the call that applies the background.
                            history.addSource(source);
                            listener.clearBackground();
                            return;
                        }
                    }
                    listener.setSource(3, source);
                }

                history.addSource(gradientSource);
            } else if (this.currentTab == 2) {
                tabMode = currentTab;
                patternSource = source;
                if (listener != null) {
                    if (source instanceof TypeSource) {
                        if (((TypeSource) source).type == TypeSource.Type.original) {
                            history.addSourceStep(source);
                            listener.clearBackground();
                            return;
                        }
                    }
                    listener.setSource(4, source);
                }

                history.addSourceStep(patternSource);
            }
            // Centers the tapped item; an original pick never gets here, as it returns early.
            ViewAnimHelper.scrollRecyclerToPosition(rvSource, position, true);
        });
        // Adapter errors are shown through the panel's single toast dialog.
        this.imageAdapter.setErrorListener(this::showToast);
        this.imageAdapter.setShowOriginal(true);

        // Horizontal list with 5dp spacing between items.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        this.rvSource.setAdapter(this.imageAdapter);
        rvSource.addItemDecoration(new HorizontalDecoration(ScreenUtils.dpToPx(5f)));
        this.rvSource.setLayoutManager(linearLayoutManager);

    }

    // 记录当前状态，撤销到底时用于还原
    private void saveState() {
        // With no swatch selected, savedColor is 0, which is the same value as transparent;
        // onError reads savedOriginal first to tell the two apart.
        savedOriginal = isOriginal;
        if (selectedColorView != null) {
            savedColor = selectedColorView.getColor();
        } else {
            savedColor = 0;
        }
        savedGradient = gradientSource;
        savedPattern = patternSource;
        savedTabMode = tabMode;
    }

    /**
     * Installs the panel's callback on the shared history, replacing any listener set earlier.
     */
    private void bindHistoryCallbacks() {
        this.history.listener = new Callback<SourceStep>() {
            @Override
            public void onStatus(boolean canUndo, boolean canRedo) {
                // Forwards availability so the host can enable or disable its undo and redo
                // buttons.
                if (listener != null) {
                    listener.setUndoRedoState(canUndo, canRedo);
                }
            }

            @Override
            public void onResult(SourceStep data) {

                // Fields of a step by type: 0 uses items (recent colors), flag (original) and
                // index (color); 1 and 2 use source; 3 uses first (added image) and second
                // (applied path).
                tabMode = data.type;
                switch (tabMode) {
                    case 0: {
                        recentColors.clear();
                        recentColors.addAll(data.items);
                        // Rebuilds the recent row from the step so the posted lookup below can
                        // find the restored color among fresh swatches.
                        refreshNewColors();

                        if (selectedColorView != null) {
                            selectedColorView.setSelected(false);
                            selectedColorView = null;
                        }
                        ivOriginalSelect.setVisibility(View.INVISIBLE);

                        isOriginal = data.flag;
                        currentColor = -1;
                        if (!isOriginal) {
                            currentColor = data.index;
                            // Color 0 is transparent and has no swatch, so nothing is selected.
                            if (currentColor == 0) {
                                selectedColorView = null;
                            } else {
                                // 确保已经布局好了再选择
                                newColorLayout.post(() -> {
                                    selectedColorView = findColorView(currentColor);
                                    if (selectedColorView != null) {
                                        ivOriginalSelect.setVisibility(View.INVISIBLE);
                                        selectedColorView.setSelected(true);
                                        float offsetX = 0;
                                        if (selectedColorView.getParent() instanceof ViewGroup) {
                                            // A swatch's x is relative to its own row; adding the
                                            // row's x gives its place in the scroll content. A
                                            // swatch at 40 in a row placed at 300 is centered at
                                            // 340.
                                            offsetX = ((ViewGroup) selectedColorView.getParent()).getX();
                                        }
                                        ViewAnimHelper.scrollToCenter(colorContainer, (int) (selectedColorView.getX() + offsetX));
                                    }
                                });
                            }
                        }

                        if (listener != null) {
                            if (isOriginal) {
                                listener.clearBackground();
                            } else {
                                listener.setColor(currentColor);
                            }
                        }
                        break;
                    }
                    case 1: {
                        gradientSource = data.source;
                        // A null source becomes an original TypeSource so the instanceof check
                        // below clears the background.
                        if (gradientSource == null) {
                            gradientSource = new TypeSource(TypeSource.Type.original);
                        }
                        if (listener != null) {
                            if (gradientSource instanceof TypeSource) {
                                listener.clearBackground();
                            } else {
                                listener.setSource(3, gradientSource);
                            }
                        }
                        break;
                    }
                    case 2: {
                        patternSource = data.source;
                        if (patternSource == null) {
                            patternSource = new TypeSource(TypeSource.Type.original);
                        }
                        if (listener != null) {
                            if (patternSource instanceof TypeSource) {
                                listener.clearBackground();
                            } else {
                                listener.setSource(4, patternSource);
                            }
                        }
                        break;
                    }
                    case 3: {
                        // second is the applied path and first the added image; either may be null
                        // when the original image is used.
                        imagePath = data.second;
                        imageAddPath = data.first;
                        if (listener != null) {
                            if (imagePath == null) {
                                listener.clearBackground();
                            } else {
                                listener.setImagePath(imagePath);
                            }
                        }
                        if (imageAddPath != null) {
                            setImageAddPath(imageAddPath, false);
                            // setImageAddPath also copies the added path into imagePath. For a
                            // step with first set and second null, this line puts back null so the
                            // tab marks the original image.
                            imagePath = data.second;
                        }
                        break;
                    }
                }
                // Runs last so tab marks reflect the restored tabMode and fields.
                selectTab(tabMode);
            }

            @Override
            public void onError(SourceStep err) {
                // Restores from the history's current step, or from the snapshot when there is no
                // current step.
                SourceStep step = history.current();
                tabMode = step == null ? savedTabMode : step.type;
                switch (tabMode) {
                    case 0: {
                        int color;
                        recentColors.clear();
                        if (selectedColorView != null) {
                            selectedColorView.setSelected(false);
                            selectedColorView = null;
                        }
                        ivOriginalSelect.setVisibility(View.INVISIBLE);
                        if (step == null) {
                            isOriginal = savedOriginal;
                            // -1 marks no color when the snapshot was the original background.
                            color = isOriginal ? -1 : savedColor;
                        } else {
                            recentColors.addAll(step.items);
                            isOriginal = step.flag;
                            color = step.index;
                        }
                        // Rebuilds the recent row before the posted lookup; when step is null the
                        // list stays empty, so the snapshot color is found only among the presets.
                        refreshNewColors();

                        if (!isOriginal) {
                            if (color == 0) {
                                selectedColorView = null;
                            } else {
                                // 等 UI 刷新后
                                newColorLayout.post(() -> {
                                    selectedColorView = findColorView(color);
                                    if (selectedColorView != null) {
                                        ivOriginalSelect.setVisibility(View.INVISIBLE);
                                        selectedColorView.setSelected(true);
                                    } else {
                                        // 不存在，则添加进去
                                        addColor(color, false);
                                    }
                                });
                            }
                            // Assigned here, after the posted task was queued; the posted task
                            // does not read this field, so the order does not matter.
                            currentColor = color;
                        } else {
                            currentColor = -1;
                        }

                        if (listener != null) {
                            if (isOriginal) {
                                listener.clearBackground();
                            } else {
                                listener.setColor(currentColor);
                            }
                        }
                        break;
                    }
                    case 1: {
                        // With no current step the gradient comes from the snapshot; null becomes
                        // the original entry.
                        gradientSource = step == null ? savedGradient : step.source;
                        if (gradientSource == null) {
                            gradientSource = new TypeSource(TypeSource.Type.original);
                        }
                        if (listener != null) {
                            if (gradientSource instanceof TypeSource) {
                                listener.clearBackground();
                            } else {
                                listener.setSource(3, gradientSource);
                            }
                        }
                        break;
                    }
                    case 2: {
                        patternSource = step == null ? savedPattern : step.source;
                        if (patternSource == null) {
                            patternSource = new TypeSource(TypeSource.Type.original);
                        }
                        if (listener != null) {
                            if (patternSource instanceof TypeSource) {
                                listener.clearBackground();
                            } else {
                                listener.setSource(4, patternSource);
                            }
                        }
                        break;
                    }
                    case 3: {
                        // With no current step both paths keep their present values.
                        imagePath = step == null ? imagePath : step.second;
                        imageAddPath = step == null ? imageAddPath : step.first;
                        if (listener != null) {
                            if (imagePath == null) {
                                listener.clearBackground();
                            } else {
                                listener.setImagePath(imagePath);
                            }
                        }
                        if (imageAddPath != null) {
                            // setImageAddPath overwrites imagePath with the added path, so the
                            // applied path is saved first and put back after.
                            String appliedPath = imagePath;
                            setImageAddPath(imageAddPath, false);
                            imagePath = appliedPath;
                        }
                        break;
                    }
                }
                selectTab(tabMode);
            }
        };

    }

    /**
     * Preset swatches are 35dp squares with 2dp side margins; the load is async and the views are
     * built on the main thread.
     */
    private void loadColors() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ScreenUtils.dpToPx(35f), ScreenUtils.dpToPx(35f));

        layoutParams.setMargins(ScreenUtils.dpToPx(2f), 0, ScreenUtils.dpToPx(2f), 0);

        strawBg.setColor(defaultColor);

        // The colors callback may arrive after setBackground has already chosen a color, which the
        // match below deals with.
        ConfigManager.getInstance().loadColors(colors -> {
            ThreadUtil.runOnMainThread(() -> {

                boolean alreadySelected = false;
                for (int i = 0; i < colors.size(); i++) {
                    ColorSwatchView colorSwatchView = new ColorSwatchView(activity);
                    colorSwatchView.setColor(colors.get(i));
                    colorSwatchView.setOnClickListener(v -> {

                        // selectColorView sets currentColor before the step is recorded, so the
                        // step holds the tapped color.
                        isOriginal = false;
                        selectColorView((ColorSwatchView) v);

                        history.addListStep(new ArrayList<>(recentColors), false, currentColor);
                    });

                    // setBackground may have made a detached swatch before the presets loaded; a
                    // preset with the same color takes its place and gets the selection.
                    if (selectedColorView != null && selectedColorView.getColor() == colorSwatchView.getColor()) {
                        // 已经被选择，则已加载颜色
                        alreadySelected = true;
                        selectedColorView = colorSwatchView;
                        selectedColorView.setSelected(true);
                    }
                    colorLayout.addView(colorSwatchView, layoutParams);
                }

                // 不存在之前选择的色块
                if (!alreadySelected && selectedColorView != null) {
                    addColor(selectedColorView.getColor(), false);
                }
            });
        });
    }

    /**
     * Replacing the image is left to the host through the listener.
     */
    private void replaceImageClick() {
        if (listener != null) {
            listener.replaceImage();
        }
    }

    @OnClick({R.id.tabColor, R.id.tabGradient, R.id.tabPattern, R.id.tabImage, R.id.tabImageAdd, R.id.tabImageAdd2,
            R.id.tabOriginal, R.id.tabOriginalImage, R.id.tabTransparent, R.id.tabStraw, R.id.btnEcBack, R.id.ivModulation})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tabColor:
                if (pageType == 1) {
                    EventTracker.trackEvent("编辑页面", "背景_纯色");
                } else if (pageType == 2) {
                    EventTracker.trackEvent("编辑页面", "编二_背景_纯色");
                }
                selectTab(0);
                break;

            case R.id.tabGradient:
                if (pageType == 1) {
                    EventTracker.trackEvent("编辑页面", "背景_渐变");
                } else if (pageType == 2) {
                    EventTracker.trackEvent("编辑页面", "编二_背景_渐变");
                }
                selectTab(1);
                break;

            case R.id.tabPattern:
                if (pageType == 1) {
                    EventTracker.trackEvent("编辑页面", "背景_材质");
                } else if (pageType == 2) {
                    EventTracker.trackEvent("编辑页面", "编二_背景_材质");
                }
                selectTab(2);
                break;

            case R.id.tabImage:
                if (pageType == 1) {
                    EventTracker.trackEvent("编辑页面", "背景_图片");
                } else if (pageType == 2) {
                    EventTracker.trackEvent("编辑页面", "编二_背景_图片");
                }
                selectTab(3);
                break;

            case R.id.tabOriginal:
                // The original background records a list step with flag true and color -1, keeping
                // the recent colors in the step.
                tabMode = 0;
                // 选择纯色页面下的原图
                isOriginal = true;
                currentColor = -1;
                selectColorView(null);
                ivOriginalSelect.setVisibility(View.VISIBLE);
                if (listener != null && view != null) {
                    listener.clearBackground();
                }
                history.addListStep(new ArrayList<>(recentColors), true, currentColor);
                break;

            case R.id.tabTransparent:
                tabMode = 0;
                isOriginal = false;
                // Transparent is color 0 with no swatch selected; ivTransparentSelect marks it
                // instead.
                currentColor = 0;
                selectColorView(null);
                ivTransparentSelect.setVisibility(View.VISIBLE);
                if (listener != null && view != null) {
                    listener.setColor(0);
                }
                history.addListStep(new ArrayList<>(recentColors), false, currentColor);
                break;

            case R.id.tabStraw:
                // 使用取色器
                lastTabMode = tabMode;
                selectColorView(null);
                ivStrawSelect.setVisibility(View.VISIBLE);
                startStraw();
                break;

            case R.id.tabImageAdd:
                if (pageType == 1) {
                    EventTracker.trackEvent("编辑页面", "背景_图片_旧图");
                } else if (pageType == 2) {
                    EventTracker.trackEvent("编辑页面", "编二_背景_图片_旧图");
                }
                // Applies the added image; the recorded pair has the same path as both the added
                // and the applied image.
                tabMode = 3;
                ivOriginalAddSelect.setVisibility(View.INVISIBLE);
                ivImageAddSelect.setVisibility(View.VISIBLE);
                imagePath = imageAddPath;
                if (listener != null) {
                    listener.setImagePath(imagePath);
                }
                history.addPair(imageAddPath, imagePath);
                break;

            case R.id.tabImageAdd2:
                if (pageType == 1) {
                    EventTracker.trackEvent("编辑页面", "背景_图片_换图");
                } else if (pageType == 2) {
                    EventTracker.trackEvent("编辑页面", "编二_背景_图片_换图");
                }
                replaceImageClick();
                break;

            case R.id.tabOriginalImage:
                if (pageType == 1) {
                    EventTracker.trackEvent("编辑页面", "背景_图片_原图");
                } else if (pageType == 2) {
                    EventTracker.trackEvent("编辑页面", "编二_背景_图片_原图");
                }
                tabMode = 3;
                ivOriginalAddSelect.setVisibility(View.VISIBLE);
                // A null imagePath means the original image; the pair keeps the added path so undo
                // can show it again.
                imagePath = null;
                ivImageAddSelect.setVisibility(View.INVISIBLE);
                if (listener != null && view != null) {
                    listener.clearBackground();
                }
                history.addPair(imageAddPath, imagePath);
                break;

            case R.id.ivModulation:
                showColorPicker();
                break;

            case R.id.btnEcBack:
                if (pageType == 2) {
                    EventTracker.trackEvent("编辑页面", "编二_背景_退出");
                }
                // During a straw session, back restores the earlier selection before the panel
                // hides.
                if (strawActive) {
                    if (lastTabMode == 0) {
                        boolean selectOriginal = false;
                        if (previousColorView == null) {
                            selectOriginal = true;
                        }
                        // previousColorView is the swatch selected before the straw cleared it, or
                        // null if none was.
                        selectColorView(previousColorView);
                        if (selectOriginal) {
                            if (previousColorView != null) {
                                previousColorView.setVisibility(View.VISIBLE);
                            }
                        }
                    } else if (lastTabMode == 1 || lastTabMode == 2) {
                        // Reopening the gradient or pattern tab reloads the list and marks its
                        // applied item.
                        selectTab(lastTabMode);
                    }
                    // strawActive is reset only when a listener exists, which matches how
                    // startStraw set it.
                    if (listener != null) {
                        listener.setColorPickMode(false);
                        strawActive = false;
                    }
                }
                // Hides on every back press, with or without a straw session; hide also clears the
                // history.
                hide();
                break;
        }
    }

    /**
     * Turns on the host's color pick mode; picked colors come back through setStrawColor or
     * addColor.
     */
    private void startStraw() {
        if (pageType == 1) {
            EventTracker.trackEvent("编辑页面", "背景_纯色_取色器");
        } else if (pageType == 2) {
            EventTracker.trackEvent("编辑页面", "编二_背景_纯色_取色器");
        }
        if (listener != null) {
            listener.setColorPickMode(true);
            strawActive = true;
        }
    }

    @Nullable
    private ColorSwatchView findColorView(int color) {

        for (int i = 0; i < colorLayout.getChildCount(); i++) {
            ColorSwatchView colorSwatchView = (ColorSwatchView) colorLayout.getChildAt(i);
            if (colorSwatchView.getColor() == color) {
                return colorSwatchView;
            }
        }

        for (int i = 0; i < newColorLayout.getChildCount(); i++) {
            ColorSwatchView colorSwatchView = (ColorSwatchView) newColorLayout.getChildAt(i);
            if (colorSwatchView.getColor() == color) {
                return colorSwatchView;
            }
        }
        return null;
    }

    private void selectTab(int tab) {
        // Set before the async loads start, so a callback for a tab that is no longer shown
        // returns without touching the adapter.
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

        // 切换到纯色，加载之前选择的颜色
        // 切换到渐变，加载上一次选择的渐变
        // 切换到材质，加载上一次选择的材质
        // 切换到图片，加载使用过的图片
        if (tab == 0) {
            ivOriginalSelect.setVisibility(View.INVISIBLE);
            ivTransparentSelect.setVisibility(View.INVISIBLE);

            colorContainer.setVisibility(View.VISIBLE);
            imageContainer.setVisibility(View.GONE);
            rvSource.setVisibility(View.GONE);

            // Opening the color tab while another tab is applied clears any swatch mark.
            if (tab != tabMode) {
                selectColorView(null);
            } else {
                if (selectedColorView == null) {
                    // No swatch selected: 0 marks transparent, otherwise the original mark shows
                    // if isOriginal.
                    if (currentColor == 0) {
                        ivTransparentSelect.setVisibility(View.VISIBLE);
                        ViewAnimHelper.scrollToView(colorContainer, ivTransparentSelect);
                    } else if (isOriginal) {
                        ivOriginalSelect.setVisibility(View.VISIBLE);
                        ViewAnimHelper.scrollToView(colorContainer, ivOriginalSelect);
                    }
                } else {
                    selectedColorView.setSelected(true);
                    float offsetX = 0;
                    if (selectedColorView.getParent() instanceof ViewGroup) {
                        offsetX = ((ViewGroup) selectedColorView.getParent()).getX();
                    }
                    ViewAnimHelper.scrollToCenter(colorContainer, (int) (selectedColorView.getX() + offsetX));
                }
            }

            // Restores the straw's pick mode when coming back to the color tab.
            if (listener != null) {
                listener.setColorPickMode(strawActive);
            }

        } else if (tab == 1) {
            colorContainer.setVisibility(View.GONE);
            imageContainer.setVisibility(View.GONE);
            rvSource.setVisibility(View.VISIBLE);
            if (listener != null) listener.setColorPickMode(false);
            // Loads the gradient list each time the tab opens and shows it on the main thread.
            ConfigManager.getInstance().loadGradients(sources -> {
                ThreadUtil.runOnMainThread(() -> {
                    if (currentTab != tab) return;
                    imageAdapter.setSources(sources);
                    int index = 0;
                    if (gradientSource != null) {
                        // With no gradient chosen the list scrolls to its start.
                        index = sources.indexOf(gradientSource);
                    }

                    // The applied gradient is marked only when the gradient tab is the applied
                    // mode.
                    if (tab == tabMode) {
                        imageAdapter.setSelectedSource(gradientSource);
                    } else {
                        imageAdapter.setSelectedSource(null);
                    }
                    ViewAnimHelper.scrollRecyclerToPosition(rvSource, index, true);
                });
            });
        } else if (tab == 2) {
            colorContainer.setVisibility(View.GONE);
            imageContainer.setVisibility(View.GONE);
            rvSource.setVisibility(View.VISIBLE);
            if (listener != null) listener.setColorPickMode(false);
            ConfigManager.getInstance().loadPatterns(sources -> {
                ThreadUtil.runOnMainThread(() -> {
                    if (currentTab != tab) return;
                    imageAdapter.setSources(sources);
                    int index = 0;
                    if (patternSource != null) {
                        index = sources.indexOf(patternSource);
                    }
                    // Same marking rule as the gradient tab, using the pattern source.
                    if (tab == tabMode) {
                        imageAdapter.setSelectedSource(patternSource);
                    } else {
                        imageAdapter.setSelectedSource(null);
                    }
                    ViewAnimHelper.scrollRecyclerToPosition(rvSource, index, true);
                });

            });
        } else if (tab == 3) {
            colorContainer.setVisibility(View.GONE);
            imageContainer.setVisibility(View.VISIBLE);
            rvSource.setVisibility(View.GONE);

            ivOriginalAddSelect.setVisibility(View.INVISIBLE);
            ivImageAddSelect.setVisibility(View.INVISIBLE);

            // Marks the original when imagePath is null and the added image when imagePath equals
            // imageAddPath; other paths leave both unmarked.
            if (tab == tabMode) {
                if (imagePath == null) {
                    ivOriginalAddSelect.setVisibility(View.VISIBLE);
                } else if (imagePath.equals(imageAddPath)) {
                    ivImageAddSelect.setVisibility(View.VISIBLE);
                }
            }

            if (listener != null) {
                listener.setColorPickMode(false);
            }
        }
    }

    /**
     * Appends a swatch to the end of the recent row. The click handler records the swatch's color
     * as read at click time, and addColor may have recolored it since.
     */
    public ColorSwatchView addNewColorView(int color) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ScreenUtils.dpToPx(35f), ScreenUtils.dpToPx(35f));

        ColorSwatchView colorSwatchView = new ColorSwatchView(activity);
        colorSwatchView.setColor(color);

        layoutParams.setMargins(ScreenUtils.dpToPx(2f), 0, ScreenUtils.dpToPx(2f), 0);
        newColorLayout.addView(colorSwatchView, layoutParams);
        colorSwatchView.setOnClickListener(v -> {
            isOriginal = false;
            selectColorView((ColorSwatchView) v);

            history.addListStep(new ArrayList<>(recentColors), false, colorSwatchView.getColor());
        });

        return colorSwatchView;
    }

    /**
     * Clears the original, transparent and straw marks and moves the selection to colorView, or to
     * nothing when null.
     */
    private void selectColorView(@Nullable ColorSwatchView colorView) {
        ivOriginalSelect.setVisibility(View.INVISIBLE);
        ivTransparentSelect.setVisibility(View.INVISIBLE);
        ivStrawSelect.setVisibility(View.INVISIBLE);

        if (selectedColorView != null) {
            selectedColorView.setSelected(false);
        }

        if (colorView != null) {
            colorView.setSelected(true);
            // Only a real swatch makes the color tab the applied mode.
            tabMode = currentTab;
            float offsetX = 0;
            if (colorView.getParent() instanceof ViewGroup) {
                offsetX = ((ViewGroup) colorView.getParent()).getX();
            }
            ViewAnimHelper.scrollToCenter(colorContainer, (int) (colorView.getX() + offsetX));
        }

        // Updated on every call, null included, so it always holds the selection just replaced.
        previousColorView = selectedColorView;
        selectedColorView = colorView;
        if (selectedColorView != null) {
            selectedColorView.setSelected(true);
            // A null argument leaves currentColor as it was, so callers such as the transparent
            // and original handlers set it themselves.
            currentColor = selectedColorView.getColor();
        }
        // Any selection change ends the straw session.
        if (listener != null) {
            listener.setColorPickMode(false);
            strawActive = false;
        }
        if (listener != null && colorView != null) {
            listener.setColor(selectedColorView.getColor());
        }
    }

    /**
     * Builds the picker dialog once and reuses it; its callbacks read the panel's fields at call
     * time, not when it was built.
     */
    private void showColorPicker() {

        if (pageType == 1) {
            EventTracker.trackEvent("编辑页面", "背景_纯色_调色盘");
        } else if (pageType == 2) {
            EventTracker.trackEvent("编辑页面", "编二_背景_纯色_调色盘");
        }

        if (this.listener != null) {
            this.listener.setColorPickMode(false);
        }
        if (colorPickerDialog == null) {
            ColorPickerDialog.Builder builder = new ColorPickerDialog.Builder(activity, 0);
            builder.setHexInputEnabled(true);
            builder.setColorListener(new ColorPickerDialog.ColorPickerCallback() {
                @Override
                public void onColorPreview(int color) {
                    // Preview applies each color live, so cancelling has to apply the real
                    // background again.
                    listener.setColor(color);
                }

                @Override
                public void onCancel(int color) {
                    // Cancel applies the background that the applied tab holds, undoing the
                    // preview.
                    if (tabMode == 0) {
                        if (selectedColorView != null) {
                            listener.setColor(selectedColorView.getColor());
                        } else {
                            listener.clearBackground();
                        }
                    } else if (tabMode == 1) {
                        if (gradientSource instanceof TypeSource) {
                            listener.clearBackground();
                            return;
                        }
                        listener.setSource(3, gradientSource);
                    } else if (tabMode == 2) {
                        if (patternSource instanceof TypeSource) {
                            listener.clearBackground();
                            return;
                        }
                        listener.setSource(4, patternSource);
                    } else if (tabMode == 3) {
                        if (imagePath == null) {
                            listener.clearBackground();
                        } else {
                            listener.setImagePath(imagePath);
                        }
                    }
                    if (pageType == 1) {
                        EventTracker.trackEvent("编辑页面", "背景_纯色_调色盘_取消");
                    } else if (pageType == 2) {
                        EventTracker.trackEvent("编辑页面", "编二_背景_纯色_调色盘_取消");
                    }
                    if (listener != null) {
                        listener.setColorPickMode(strawActive);
                    }
                }

                @Override
                public void onConfirm(int color) {
                    if (pageType == 1) {
                        EventTracker.trackEvent("编辑页面", "背景_纯色_调色盘_确定");
                    } else if (pageType == 2) {
                        EventTracker.trackEvent("编辑页面", "编二_背景_纯色_调色盘_确定");
                    }
                    if (listener != null) {
                        listener.setColorPickMode(strawActive);
                    }
                    // Confirm adds the color to the recent list, selects it and records a step.
                    addColor(color, true);
                }

                @Override
                public void onDismissed(boolean clicked, int color) {
                    // clicked repeats the confirm path; the host's picker is made visible again
                    // whether or not it was clicked.
                    if (clicked) {
                        if (pageType == 1) {
                            EventTracker.trackEvent("编辑页面", "背景_纯色_调色盘_确定");
                        } else if (pageType == 2) {
                            EventTracker.trackEvent("编辑页面", "编二_背景_纯色_调色盘_确定");
                        }
                        if (listener != null) {
                            listener.setColorPickMode(strawActive);
                        }
                        addColor(color, true);
                    }
                    if (listener != null) {
                        listener.setPickerVisible(true);
                    }
                }
            });
            colorPickerDialog = builder.build();
        }

        // The picker starts at the selected swatch only when the color tab is applied and has a
        // selection; otherwise no initial color is set here.
        if (tabMode == 0) {
            if (selectedColorView != null) {
                colorPickerDialog.setInitialColor(selectedColorView.getColor());
            }
        }
        colorPickerDialog.show();
        if (listener != null) {
            // Hides the host's picker while the dialog is open; onDismissed shows it again.
            listener.setPickerVisible(false);
        }
    }

    /**
     * One toast dialog is created on first use and reused for later messages.
     */
    private void showToast(String msg) {
        if (this.toastDialog == null) {
            this.toastDialog = new RepeatToastDialog(activity);
        }
        this.toastDialog.showMessage(msg);
    }

    /**
     * Moves color to the newest end of the recent list and keeps at most five. Example:
     * [A,B,C,D,E] plus B gives [A,C,D,E,B]; adding F then gives [A,C,D,E,B,F], and dropping the
     * oldest leaves [C,D,E,B,F]. With record false the row is rebuilt but no undo step is
     * recorded.
     */
    public ColorSwatchView addColor(int color, boolean record) {
        // The row is made visible as soon as a color is added.
        newColorLayout.setVisibility(View.VISIBLE);

        if (recentColors.contains(color)) {
            // The Integer cast calls remove(Object), so a value is removed and not an index;
            // without it, color 3 would remove whatever is at position 3.
            recentColors.remove((Integer) color);
        }
        recentColors.addLast(color);
        if (recentColors.size() > 5) {
            recentColors.removeFirst();
        }
        // Existing swatches are recolored newest first. If the row has more swatches than colors,
        // get gets a negative index and throws; the exception is printed and the loop moves on.
        int index = recentColors.size() - 1;
        ColorSwatchView newColorView = null;
        for (int i = 0; i < newColorLayout.getChildCount(); i++) {
            ColorSwatchView colorSwatchView = (ColorSwatchView) newColorLayout.getChildAt(i);
            try {
                colorSwatchView.setColor(recentColors.get(index--));
                if (newColorView == null) {
                    newColorView = colorSwatchView;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Colors left over become new swatches at the end. For [C,D,E,B,F] and a row of four, the
        // row turns into F,B,E,D and C is appended; the newest, F, is selected.
        for (int i = index; i >= 0; i--) {
            ColorSwatchView colorSwatchView = addNewColorView(recentColors.get(i));
            if (newColorView == null) {
                newColorView = colorSwatchView;
            }
        }

        selectColorView(newColorView);

        // Undo and redo restores pass false so they do not record steps while replaying history.
        if (record) {
            history.addListStep(new ArrayList<>(recentColors), false, color);
        }


        return newColorView;
    }


    /**
     * Syncs the panel with an existing background. original true means the original background; a
     * non-null metadata means a gradient, pattern or image file; otherwise it is a color, where 0
     * means transparent. Each path ends in saveState(), some only after an async load.
     */
    public void setBackground(MediaMetadata metadata, int color, boolean original, boolean isUndoRedo) {
        // Clears the selection and the applied mode before the branch below chooses the new state.
        isOriginal = false;
        if (selectedColorView != null) {
            selectedColorView.setSelected(false);
        }
        currentColor = -1;
        selectedColorView = null;
        tabMode = 0;
        if (original) {
            selectColorView(null);
            isOriginal = true;
            selectTab(0);
            saveState();
        } else {
            if (metadata != null) {
                // The type is taken from the file name: names containing "gradient" or "pattern"
                // are matched by the exact file name against the loaded sources, and any other
                // name is treated as an added image.
                String name = FileUtils.getFileName(metadata.filePath);
                if (name.contains("gradient")) {
                    ConfigManager.getInstance().loadGradients(sources -> {
                        ThreadUtil.runOnMainThread(() -> {
                            for (int i = 0; i < sources.size(); i++) {
                                ImageSource source = sources.get(i);
                                if (source != null && source.image.equals(name)) {
                                    gradientSource = source;
                                    break;
                                }
                            }
                            // If no source matched, gradientSource keeps its earlier value.
                            tabMode = 1;
                            selectTab(1);
                            saveState();
                        });
                    });
                } else if (name.contains("pattern")) {
                    ConfigManager.getInstance().loadPatterns(sources -> {
                        ThreadUtil.runOnMainThread(() -> {
                            for (int i = 0; i < sources.size(); i++) {
                                ImageSource source = sources.get(i);
                                if (source != null && source.image.equals(name)) {
                                    patternSource = source;
                                    break;
                                }
                            }
                            tabMode = 2;
                            selectTab(2);
                            saveState();
                        });
                    });
                } else {
                    // The posted task reads imageAddPath when it runs, after the assignment below,
                    // so it loads the new file and then saves the snapshot.
                    ivImageAdd.post(() -> {
                        setImageAddPath(imageAddPath, false);
                        saveState();
                    });
                    imageAddPath = metadata.filePath;
                    tabMode = 3;
                    selectTab(3);
                }
            } else {
                tabMode = 0;
                if (color == 0) {
                    selectColorView(null);
                    currentColor = 0;
                } else {
                    // When the presets are not loaded yet, a detached swatch holds the color until
                    // loadColors matches it or adds it as a recent color.
                    if (colorLayout.getChildCount() == 0) {
                        selectedColorView = ColorSwatchView.create(activity, color);
                    } else {
                        // When the color is found, the swatch is stored without calling
                        // selectColorView; selectTab below marks it and scrolls to it.
                        selectedColorView = findColorView(color);
                        if (selectedColorView == null) {
                            // 还不存在，则添加
                            addColor(color, false);
                        }
                    }
                }
                selectTab(0);
                saveState();
            }
        }
    }

    /**
     * The host reads this to learn which kind of background is applied.
     */
    public int getTabMode() {
        return this.tabMode;
    }

    /**
     * Collapses the panel from 135dp to 0 and clears the history, so undo does not span two panel
     * sessions.
     */
    public void hide() {
        if (toastDialog != null && toastDialog.isShowing()) {
            toastDialog.dismiss();
        }
        if (listener != null) {
            listener.setPanelVisible(false);
        }
        ViewAnimHelper.collapseView(panelView, ScreenUtils.dpToPx(135f), 0);
        if (history != null) {
            history.clear();
        }
    }

    public boolean isShowing() {
        return panelView.getVisibility() == View.VISIBLE;
    }

    /**
     * A false result means there was no step to redo, and the user gets a toast.
     */
    public void onRedo() {
        if (!history.redo()) {
            showToast(activity.getString(R.string.No_more_redos));
        }
    }

    public void onUndo() {
        if (!history.undo()) {
            showToast(activity.getString(R.string.No_more_undos));
        }
    }

    public void setListener(PanelListener listener) {
        this.listener = listener;
    }

    /**
     * Makes the file both the added and the applied image, and records a pair only when record is
     * true.
     */
    public void setImageAddPath(String imageAddPath, boolean record) {
        this.imageAddPath = imageAddPath;
        this.tabMode = 3;
        tabImageAdd.setVisibility(View.VISIBLE);
        ivOriginalAddSelect.setVisibility(View.INVISIBLE);
        ivImageAddSelect.setVisibility(View.VISIBLE);


        this.imagePath = imageAddPath;
        // The Glide load is skipped when the activity is destroyed or finishing.
        if (this.activity != null && !this.activity.isDestroyed() && !this.activity.isFinishing()) {
            Glide.with(this.activity).asBitmap().load(imageAddPath).into(this.ivImageAdd);
        }

        if (record) {
            history.addPair(imageAddPath, imagePath);
        }
    }

    public void setStrawColor(int color) {
        // Opaque white gets the alternate straw icon.
        if (color == Color.WHITE) {
            ivStraw.setImageResource(R.drawable.editi_color_icon_straw12);
        } else {
            ivStraw.setImageResource(R.drawable.editi_color_icon_straw);
        }
        strawBg.setColor(color);
    }

    private void refreshNewColors() {
        // Clears the row, points the straw at the newest color or the default, then adds swatches
        // newest first; the row stays hidden when the list is empty.
        newColorLayout.removeAllViewsInLayout();
        if (recentColors.size() != 0) {
            setStrawColor(recentColors.get(recentColors.size() - 1));
        } else {
            setStrawColor(defaultColor);
        }
        newColorLayout.setVisibility(View.GONE);
        for (int i = recentColors.size() - 1; i >= 0; i--) {
            newColorLayout.setVisibility(View.VISIBLE);
            addNewColorView(recentColors.get(i));
        }
    }

    /**
     * Implemented by the host to apply backgrounds and show UI state; setSource receives 3 for
     * gradients and 4 for patterns.
     */
    public interface PanelListener {
        void setPanelVisible(boolean visible);

        void setUndoRedoState(boolean canUndo, boolean canRedo);

        void setColorPickMode(boolean enable);

        void setColor(int color);

        void clearBackground();

        void setSource(int cat, ImageSource source);

        void setPickerVisible(boolean pickerVisible);

        void replaceImage();

        void setImagePath(String imagePath);
    }

    /**
     * Shows the panel and takes the snapshot that onError restores when the history has no current
     * step.
     */
    public void show() {
        if (listener != null) {
            // Both buttons start enabled; the history's onStatus updates them after that.
            listener.setUndoRedoState(true, true);
            listener.setPanelVisible(true);
        }
        // With no swatch selected, the snapshot records transparency or the original background.
        if (selectedColorView != null) {
            savedColor = selectedColorView.getColor();
            savedOriginal = false;
        } else {
            savedColor = 0;
            savedOriginal = currentColor != 0;
        }
        // isOriginal now follows the snapshot, so a panel with no swatch and a nonzero color
        // starts in the original state.
        isOriginal = savedOriginal;
        savedGradient = gradientSource;
        savedPattern = patternSource;
        savedTabMode = tabMode;

        // Expands the panel from 0 to 135dp, the reverse of hide.
        ViewAnimHelper.expand(this.panelView, 0, ScreenUtils.dpToPx(135f));
    }
}
