/*
 * Lets the user choose a canvas size, either a fixed aspect-ratio preset or a custom size from a
 * dialog, and a background: the default "original" background, a color swatch, or an image from
 * one of three lists. It previews both on ivCanvas and then builds a new design and opens
 * DesignActivity. Every background change goes through applyBackground, which keeps
 * selectedSource, selectedColor and solidColor in step with the preview. selectedTab records which
 * group owns the current selection, and each selection handler stores the new tab before calling
 * clearTabSelection with the old one. Start-up is posted twice: first the panels are sized after
 * rootContainer is measured, then the 1:1 preset is applied once tabCanvas has a size.
 */
package prilaren.com.pack.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mockupfor.everything.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import prilaren.com.pack.activity.edit.DesignActivity;
import prilaren.com.pack.adapter.ImageSourceAdapter;
import prilaren.com.pack.adapter.MenuAdapter;
import prilaren.com.pack.adapter.itemdecoration.HorizontalDecoration;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.CanvasSize;
import prilaren.com.pack.bean.Menu;
import prilaren.com.pack.bean.design.Design;
import prilaren.com.pack.bean.design.TempDesign;
import prilaren.com.pack.bean.downloadSource.GradientSource;
import prilaren.com.pack.bean.downloadSource.ImageSource;
import prilaren.com.pack.bean.downloadSource.PatternSource;
import prilaren.com.pack.bean.downloadSource.ThemeSource;
import prilaren.com.pack.data.ConfigManager;
import prilaren.com.pack.databinding.ActivityCanvasSizeBinding;
import prilaren.com.pack.dialog.CustomSizeDialog;
import prilaren.com.pack.utils.BitmapUtil;
import prilaren.com.pack.utils.FontCache;
import prilaren.com.pack.utils.GeometryUtils;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.ToastUtil;
import prilaren.com.pack.utils.ViewAnimHelper;
import prilaren.com.pack.view.RoundOutlineProvider;
import prilaren.com.pack.view.colorPicker.ColorPickerDialog;
import prilaren.com.pack.view.colorView.ColorSwatchView;

public class CanvasSizeActivity extends BaseActivity {

    /**
     * Parallel ratio tables indexed by the menu id, so index 3 means 3:2. Index 0 is the Custom
     * entry, which opens the size dialog and never reaches the ratio division.
     */
    private static final int[] ratioWidths = {0, 1, 2, 3, 3, 4, 4, 5, 9, 16};
    private static final int[] ratioHeights = {1, 1, 3, 2, 4, 3, 5, 4, 16, 9};
    private ColorPickerDialog colorPickerDialog;
    private CustomSizeDialog customSizeDialog;
    private ActivityCanvasSizeBinding binding;
    private MenuAdapter menuAdapter;
    private ImageSourceAdapter firstSourceAdapter;
    private ImageSourceAdapter secondSourceAdapter;
    private ImageSourceAdapter thirdSourceAdapter;
    /**
     * Size of the design to create, kept apart from the on-screen preview size that setCanvasSize
     * derives from it.
     */
    private int canvasWidth;
    private int canvasHeight;
    private int selectedColor;
    /**
     * True when the background is the default "original" drawable rather than a color or image;
     * sent on to TempDesign and used for the emptyDesign extra.
     */
    private boolean solidColor;
    private ColorSwatchView selectedSwatch;
    /**
     * 0 is the color and original group, 1 to 3 are the three image lists; the handlers read it to
     * know which selection to clear.
     */
    private int selectedTab;

    private ImageSource selectedSource;

    /**
     * Passes a square bound of CanvasSize.useSize.maxSize on each side to fitRatio and takes the
     * rounded width and height of the result as the canvas size.
     */
    private void setSizeByRatio(float ratio) {
        int maxRatioUnit = CanvasSize.useSize.maxSize;
        GeometryUtils.FloatRect r = GeometryUtils.fitRatio(maxRatioUnit, maxRatioUnit, ratio);
        setCanvasSize(r.wInt(), r.hInt());
    }

    private void selectRatioPreset(int index) {
        if (index == 0) {
            showCustomSizeDialog();
        } else {
            // Event name carries the preset's numbers, e.g. index 8 gives 9 and 16.
            String tag = String.format("首页_logo_创建_%d_%d尺寸", ratioWidths[index], ratioHeights[index]);
            EventTracker.sendEvent(tag);

            // The 1.0f forces float division; integer 2/3 would give 0. Index 8 gives 9/16 =
            // 0.5625.
            float ratio = ratioWidths[index] * 1.0f / ratioHeights[index];
            setSizeByRatio(ratio);
        }

        // Runs for both branches, so Custom is scrolled into view like any preset.
        ViewAnimHelper.scrollRecyclerToPosition(binding.rvSize, index, true);
    }

    /**
     * Stores the logical size, shows it as text, then scales the preview to fit tabCanvas at the
     * same ratio. tabCanvas must already be laid out, or its width and height read as 0.
     */
    private void setCanvasSize(int w, int h) {
        canvasWidth = w;
        canvasHeight = h;

        binding.tvCanvasSize.setText(w + "x" + h);

        int fitW = binding.tabCanvas.getWidth();
        int fitH = binding.tabCanvas.getHeight();
        // A zero height would divide by zero, so ratio 0 is passed to fitRatio instead.
        float ratio = h == 0 ? 0f : w * 1.0f / h;
        GeometryUtils.FloatRect r = GeometryUtils.fitRatio(fitW, fitH, ratio);

        FrameLayout.LayoutParams lpp = (FrameLayout.LayoutParams) binding.ivCanvas.getLayoutParams();
        lpp.width = r.wInt();
        lpp.height = r.hInt();
        binding.ivCanvas.requestLayout();
    }

    /**
     * INVISIBLE rather than GONE keeps the toolbar's layout fixed while a dialog covers the
     * screen.
     */
    private void setControlsVisible(boolean show) {
        binding.ivBack.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        binding.tvNext.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    // create design
    private void openDesignActivity() {
        // Probes whether the current preview can be captured; if not, the size is rejected with a
        // toast and nothing is created.
        boolean ratioSupport = hasCanvasBitmap();
        if (!ratioSupport) {
            ToastUtil.showText(getString(R.string.This_ratio_is_not_supported));
            return;
        }

        reportCreateEvent();

        // 创建画布
        String bgPath = selectedSource == null ? null : selectedSource.getImagePath();
        Design design = TempDesign.createByNewCanvas(canvasWidth, canvasHeight, bgPath, selectedColor, solidColor);

        // 打开画布界面
        Intent intent = new Intent(this, DesignActivity.class);
        intent.putExtra("designFromType", 4);
        intent.putExtra("designJsonPath", design.getInfoPath());
        intent.putExtra("activityType", 3);
        // True only when the 1:1 preset (menu index 1) is selected and the original background is
        // in use.
        intent.putExtra("emptyDesign", menuAdapter.getSelectedIndex() == 1 && solidColor);
        startActivity(intent);
        // Closing this screen means backing out of the editor does not return here.
        finish();
    }

    // clears the selection of the previously selected tab
    private void clearTabSelection(int previousTab) {
        // Callers must set selectedTab to the new tab before calling, passing the old one. Staying
        // in the same tab clears nothing, so a list's own adapter moves its highlight.
        if (selectedTab == previousTab) {
            return;
        }

        if (previousTab == 0) {
            binding.ivOriginalSelect.setVisibility(View.GONE);
            setSelectedSwatch(null);
        } else if (previousTab == 1) {
            firstSourceAdapter.setSelectedSource(null);
        } else if (previousTab == 2) {
            secondSourceAdapter.setSelectedSource(null);
        } else if (previousTab == 3) {
            thirdSourceAdapter.setSelectedSource(null);
        }
    }

    /**
     * Always hides the original-tick indicator and unselects the old swatch. A non-null swatch is
     * highlighted, applied as a plain color background and scrolled into view; null only clears.
     */
    private void setSelectedSwatch(ColorSwatchView swatch) {
        binding.ivOriginalSelect.setVisibility(View.INVISIBLE);
        if (selectedSwatch != null) {
            selectedSwatch.setSelected(false);
        }
        selectedSwatch = swatch;
        if (swatch != null) {
            swatch.setSelected(true);
            applyBackground(null, swatch.getColor(), false);
            ViewAnimHelper.scrollToView(binding.colorContainer, swatch);
        }
    }

    /**
     * The capture is used only as a probe and is recycled straight away; success means the preview
     * at its current size yields a bitmap.
     */
    private boolean hasCanvasBitmap() {
        Bitmap capture = BitmapUtil.captureView(binding.ivCanvas);
        if (capture == null) {
            BitmapUtil.recycleSafely(capture);
            return false;
        }

        BitmapUtil.recycleSafely(capture);
        return true;
    }

    private void selectDefaultRatio() {
        // Posted so it runs after initCanvasLayout's resize has been laid out, giving
        // setCanvasSize a measured tabCanvas.
        binding.ivCanvas.post(() -> {
            selectRatioPreset(1);
            // selectRatioPreset only scrolls, so the adapter's highlight is set here.
            menuAdapter.setSelectedIndex(1);
            // Starts on the original background with no color or image.
            applyBackground(null, 0, true);
        });
    }

    private void initColorList() {
        LinearLayout.LayoutParams lpParams = new LinearLayout.LayoutParams(ScreenUtils.dpToPx(35.0F), ScreenUtils.dpToPx(35.0F));
        // Half of 5dp on each side, so neighbouring swatches sit 5dp apart.
        lpParams.setMargins(ScreenUtils.dpToPx(5.0F) / 2, 0, ScreenUtils.dpToPx(5.0F) / 2, 0);
        ConfigManager.getInstance().loadColors(list -> {
            // Views are built on the main thread, as the color list comes back through a callback.
            ThreadUtil.runOnMainThread(() -> {
                for (int i = 0; i < list.size(); i++) {
                    ColorSwatchView swatchView = new ColorSwatchView(this);
                    swatchView.setColor(list.get(i));
                    swatchView.setOnClickListener((v) -> {
                        // The background is applied first; the tab switch then clears any
                        // image-list selection.
                        setSelectedSwatch((ColorSwatchView) v);

                        int lastTab = selectedTab;
                        selectedTab = 0;
                        clearTabSelection(lastTab);
                    });

                    // If a swatch with this color was selected before the list loaded, the
                    // selection moves to the new view so later deselection reaches it.
                    if (selectedSwatch != null && selectedSwatch.getColor() == swatchView.getColor()) {
                        selectedSwatch = swatchView;
                        swatchView.setSelected(true);
                    }

                    binding.colorLayout.addView(swatchView, lpParams);
                }
            });
        });
    }

    private void initFirstSourceList() {
        // Picking an item moves the selection to tab 1, clears the old tab's selection, applies
        // the image as background and scrolls the item into view.
        firstSourceAdapter = new ImageSourceAdapter(this, (source, pos) -> {
            int lastSelected = selectedTab;
            selectedTab = 1;
            clearTabSelection(lastSelected);

            applyBackground(source, 0, false);

            ViewAnimHelper.scrollRecyclerToPosition(binding.rvGradient, pos, true);
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        binding.rvGradient.setAdapter(firstSourceAdapter);
        binding.rvGradient.addItemDecoration(new HorizontalDecoration(ScreenUtils.dpToPx(5.0F)));
        binding.rvGradient.setLayoutManager(layoutManager);

        // Sources load through a callback; the adapter is only updated on the main thread.
        ConfigManager.getInstance().loadGradients(list -> ThreadUtil.runOnMainThread(() -> firstSourceAdapter.setSources(list)));
    }

    private void initSecondSourceList() {
        // Same flow as the first list, for tab 2 and rvPattern.
        secondSourceAdapter = new ImageSourceAdapter(this, (source, pos) -> {
            int lastSelected = selectedTab;
            selectedTab = 2;
            clearTabSelection(lastSelected);

            applyBackground(source, 0, false);

            ViewAnimHelper.scrollRecyclerToPosition(binding.rvPattern, pos, true);
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        binding.rvPattern.setAdapter(secondSourceAdapter);
        binding.rvPattern.addItemDecoration(new HorizontalDecoration(ScreenUtils.dpToPx(5.0F)));
        binding.rvPattern.setLayoutManager(layoutManager);

        ConfigManager.getInstance().loadPatterns((list) -> ThreadUtil.runOnMainThread(() -> secondSourceAdapter.setSources(list)));
    }

    /**
     * Menu ids equal their list positions and the ratio table indices; the listener passes menu.id
     * straight to selectRatioPreset.
     */
    private void initRatioMenu() {
        menuAdapter = new MenuAdapter();
        List<Menu> menus = new ArrayList<>(ratioHeights.length);
        menus.add(new Menu(0, R.drawable.selector_crop_original, getString(R.string.Custom)));
        menus.add(new Menu(1, R.drawable.selector_crop_1_1, getString(R.string._1_1)));
        menus.add(new Menu(2, R.drawable.selector_crop_2_3, getString(R.string._2_3)));
        menus.add(new Menu(3, R.drawable.selector_crop_3_2, getString(R.string._3_2)));
        menus.add(new Menu(4, R.drawable.selector_crop_3_4, getString(R.string._3_4)));
        menus.add(new Menu(5, R.drawable.selector_crop_4_3, getString(R.string._4_3)));
        menus.add(new Menu(6, R.drawable.selector_crop_4_5, getString(R.string._4_5)));
        menus.add(new Menu(7, R.drawable.selector_crop_5_4, getString(R.string._5_4)));
        menus.add(new Menu(8, R.drawable.selector_crop_9_16, getString(R.string._9_16)));
        menus.add(new Menu(9, R.drawable.selector_crop_16_9, getString(R.string._16_9)));
        menuAdapter.setMenus(menus);

        // Each item gets a sixth and a half of the usable width. On a 1080px screen at density 3
        // that is (1080 - 45) / 6.5 = 159px.
        int screenWidth = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(15.0F);
        menuAdapter.setItemWidth((int) (screenWidth / 6.5f));

        menuAdapter.setListener(menu -> selectRatioPreset(menu.id));

        binding.rvSize.setAdapter(menuAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        binding.rvSize.setLayoutManager(layoutManager);
        ((DefaultItemAnimator) binding.rvSize.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    private void initThirdSourceList() {
        // Same flow as the other lists, for tab 3 and rvTheme.
        thirdSourceAdapter = new ImageSourceAdapter(this, (source, pos) -> {
            int lastSelected = selectedTab;
            selectedTab = 3;
            clearTabSelection(lastSelected);

            applyBackground(source, 0, false);

            ViewAnimHelper.scrollRecyclerToPosition(binding.rvTheme, pos, true);
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        binding.rvTheme.setAdapter(thirdSourceAdapter);
        binding.rvTheme.addItemDecoration(new HorizontalDecoration(ScreenUtils.dpToPx(5.0F)));
        binding.rvTheme.setLayoutManager(layoutManager);

        ConfigManager.getInstance().loadThemes(list -> ThreadUtil.runOnMainThread(() -> thirdSourceAdapter.setSources(list)));
    }

    private void initViews() {
        binding.tabOriginal.setOnClickListener(this::onClick);
        binding.ivModulation.setOnClickListener(this::onClick);
        binding.tvNext.setOnClickListener(this::onClick);
        binding.ivBack.setOnClickListener(this::onClick);

        binding.tvNext.setTypeface(FontCache.getInstance().getDefaultFont());

        // initCanvasLayout only posts its work, so menuAdapter, used by the later posted default
        // selection, is created by the following calls first.
        initCanvasLayout();
        initRatioMenu();
        initColorList();
        initFirstSourceList();
        initSecondSourceList();
        initThirdSourceList();
    }

    private void initCanvasLayout() {
        float currentCanvasRadius = 5.0F;
        // Clipping to a 5dp rounded outline also rounds loaded images, not just the background.
        binding.ivCanvas.setOutlineProvider(new RoundOutlineProvider(ScreenUtils.dpToPx(currentCanvasRadius)));
        binding.ivCanvas.setClipToOutline(true);

        // Posted so rootContainer has its measured height.
        binding.rootContainer.post(() -> {
            int totalHeight = binding.rootContainer.getHeight();

            // 控件默认的大小
            int titleHeight = ScreenUtils.dpToPx(177.0F);
            // The list area starts at five 88dp rows.
            int colorListHeight = ScreenUtils.dpToPx(88.0F) * 5;
            int toolbarHeight = ScreenUtils.dpToPx(55.0F);
            int spaceHeight = titleHeight + toolbarHeight;

            int openSize = colorListHeight;
            // shrink the list area step by step until everything fits
            int totalRecyclerListUnitHeight = ScreenUtils.dpToPx(44.0F);
            // Drops one 44dp step at a time until title, toolbar and list fit. At density 3, with
            // total 1800px: space 696, list 1320 becomes 1188, then 1056, where 696 + 1056 = 1752
            // fits.
            while (spaceHeight + openSize > totalHeight) {
                openSize -= totalRecyclerListUnitHeight;
            }

            // 调整各元素大小
            RelativeLayout.LayoutParams lpp = (RelativeLayout.LayoutParams) binding.scrollView.getLayoutParams();
            lpp.height = openSize;
            binding.scrollView.requestLayout();
            // Animates the list area open from 0 to its fitted height.
            ViewAnimHelper.expand(binding.scrollView, 0, openSize);

            RelativeLayout.LayoutParams containerLpp = (RelativeLayout.LayoutParams) binding.mainContainer.getLayoutParams();
            // The preview area takes whatever height the toolbar and the list area leave.
            containerLpp.height = totalHeight - toolbarHeight - openSize;
            binding.mainContainer.requestLayout();

            // The default ratio is chosen only after these heights are set, so the preview fits
            // the final mainContainer.
            selectDefaultRatio();
        });
    }

    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                EventTracker.sendEvent("首页_logo_创建_返回");
                finish();
                break;

            case R.id.ivModulation:
                showColorPicker();
                break;

            // Switching back to the original background: clears other selections, shows the tick
            // and applies the original drawable.
            case R.id.tabOriginal:
                int lastTab = selectedTab;
                selectedTab = 0;
                clearTabSelection(lastTab);

                setSelectedSwatch(null);
                binding.ivOriginalSelect.setVisibility(View.VISIBLE);
                applyBackground(null, 0, true);
                break;

            case R.id.tvNext:
                EventTracker.sendEvent("首页_logo_创建_下一步");
                openDesignActivity();
                break;
        }
    }

    /**
     * The dialog is built once and reused. Each open seeds it with the current size and hides the
     * toolbar until it is confirmed or closed.
     */
    private void showCustomSizeDialog() {
        EventTracker.sendEvent("首页_logo_创建_自定义尺寸");
        if (customSizeDialog == null) {
            customSizeDialog = new CustomSizeDialog(this);
            customSizeDialog.setListener(new CustomSizeDialog.OnSizeListener() {
                @Override
                public boolean isRatioSupported(int w, int h) {
                    // Ignores the passed size and probes the preview, which reflects the size last
                    // applied by onValueChanged.
                    return hasCanvasBitmap();
                }

                @Override
                public void onValueChanged(int w, int h) {
                    // Each edit resizes the preview live.
                    setCanvasSize(w, h);
                }

                @Override
                public void onConfirm(int w, int h) {
                    EventTracker.sendEvent("首页_logo_创建_自定义尺寸_确定");
                    setControlsVisible(true);
                }

                @Override
                public void onClose(int w, int h) {
                    // Applies the size the dialog hands back on close.
                    setCanvasSize(w, h);
                    EventTracker.sendEvent("首页_logo_创建_自定义尺寸_取消");
                    setControlsVisible(true);
                }
            });
        }

        customSizeDialog.setSize(canvasWidth, canvasHeight);
        customSizeDialog.show();
        setControlsVisible(false);
    }

    /**
     * The picker is built once and reused; the toolbar stays hidden until it is dismissed.
     */
    private void showColorPicker() {
        setControlsVisible(false);
        if (colorPickerDialog == null) {
            ColorPickerDialog.Builder builder = new ColorPickerDialog.Builder(this, 0);
            builder.setLayoutIndex(1);
            builder.setHexInputEnabled(true);
            builder.setColorListener(new ColorPickerDialog.ColorPickerCallback() {
                @Override
                public void onColorPreview(int color) {
                    // Preview only: paints the canvas and drops any image without touching the
                    // saved background state.
                    binding.ivCanvas.setBackgroundColor(color);
                    Glide.with(CanvasSizeActivity.this).clear(binding.ivCanvas);
                }

                @Override
                public void onCancel(int color) {
                    // Restores the preview from the state last saved by applyBackground.
                    applyBackground(selectedSource, selectedColor, solidColor);
                }

                @Override
                public void onConfirm(int color) {
                    // Confirming goes through the recent-color row, which selects and applies the
                    // color.
                    addRecentColor(color);
                }

                @Override
                public void onDismissed(boolean canceled, int color) {
                    setControlsVisible(true);
                }
            });
            colorPickerDialog = builder.build();
        }

        // 设置色板相应的初始颜色
        if (selectedTab == 0 && selectedSwatch != null) {
            colorPickerDialog.setInitialColor(selectedSwatch.getColor());
        }
        colorPickerDialog.setCancelOnTouchOutside(false);
        colorPickerDialog.show();
    }

    private void reportCreateEvent() {
        // Uses the adapter's highlighted index, not the stored size, so a custom size is reported
        // as Custom.
        int selected = menuAdapter.getSelectedIndex();
        if (selected == 0) {
            EventTracker.sendEvent("首页_logo_确定创建_自定义尺寸");
        } else {
            EventTracker.sendEvent(String.format("首页_logo_创建_%d_%d尺寸", ratioWidths[selected], ratioHeights[selected]));
        }

        if (selectedSource != null) {
            if (selectedSource instanceof GradientSource) {
                EventTracker.sendEvent("首页_logo_创建_渐变填充");
            } else if (selectedSource instanceof PatternSource) {
                EventTracker.sendEvent("首页_logo_创建_样式填充");
            } else if (selectedSource instanceof ThemeSource) {
                EventTracker.sendEvent("首页_logo_创建_主题填充");
            }
        } else if (solidColor) {
            EventTracker.sendEvent("首页_logo_创建_纯色");
        } else {
            EventTracker.sendEvent("首页_logo_创建_纯色");
        }
    }

    /**
     * The only writer of the three background fields, so they always match what the preview shows.
     * An image is loaded over a transparent background; otherwise any Glide image is cleared so it
     * cannot cover the color or drawable.
     */
    private void applyBackground(ImageSource source, int color, boolean solid) {
        if (source != null) {
            if (source instanceof GradientSource) {
                EventTracker.sendEvent("首页_logo_创建_渐变填充");
            } else if (source instanceof PatternSource) {
                EventTracker.sendEvent("首页_logo_创建_样式填充");
            } else if (source instanceof ThemeSource) {
                EventTracker.sendEvent("首页_logo_创建_主题填充");
            }

            binding.ivCanvas.setBackgroundColor(Color.TRANSPARENT);
            Glide.with(this).load(source.getImagePath()).into(binding.ivCanvas);
        } else {
            if (solid) {
                EventTracker.sendEvent("首页_logo_创建_纯色");
                binding.ivCanvas.setBackgroundResource(R.drawable.edit_bg_rects);
                Glide.with(this).clear(binding.ivCanvas);
            } else {
                EventTracker.sendEvent("首页_logo_创建_纯色");
                binding.ivCanvas.setBackgroundColor(color);
                Glide.with(this).clear(binding.ivCanvas);
            }
        }

        selectedSource = source;
        selectedColor = color;
        solidColor = solid;
    }

    /**
     * Recent colors, oldest first, at most five, with no duplicates.
     */
    private LinkedList<Integer> recentColors = new LinkedList<>();

    /**
     * Appends one swatch to the recent row; clicking it selects it as a color and switches to tab
     * 0.
     */
    public ColorSwatchView addRecentSwatch(int color) {
        LinearLayout.LayoutParams lpParam = new LinearLayout.LayoutParams(ScreenUtils.dpToPx(35.0F),
                ScreenUtils.dpToPx(35.0F));
        ColorSwatchView swatchView = new ColorSwatchView(this);
        swatchView.setColor(color);
        lpParam.setMargins(ScreenUtils.dpToPx(2.0F), 0, ScreenUtils.dpToPx(2.0F), 0);
        binding.newColorLayout.addView(swatchView, lpParam);
        swatchView.setOnClickListener((v) -> {
            setSelectedSwatch((ColorSwatchView) v);

            int lastTab = selectedTab;
            selectedTab = 0;
            clearTabSelection(lastTab);
        });

        return swatchView;
    }

    /**
     * Moves or adds the color to the newest end and drops the oldest past five. The row is then
     * repainted newest-first and the newest swatch is selected.
     */
    public ColorSwatchView addRecentColor(int color) {
        binding.newColorLayout.setVisibility(View.VISIBLE);
        if (recentColors.contains(color)) {
            // The Integer cast picks remove(Object); with a plain int, remove would treat the
            // color as an index.
            recentColors.remove((Integer) color);
        }

        recentColors.addLast(color);
        if (recentColors.size() > 5) {
            recentColors.removeFirst();
        }

        ColorSwatchView selected = null;
        // Existing children are repainted from the newest color down, so child 0 always shows the
        // newest color.
        int index = recentColors.size() - 1;
        for (int i = 0; i < binding.newColorLayout.getChildCount(); i++) {
            ColorSwatchView swatch = (ColorSwatchView) binding.newColorLayout.getChildAt(i);
            try {
                swatch.setColor(recentColors.get(index--));
                if (selected == null) {
                    selected = swatch;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Colors left over after the existing children get new swatches. With [A, B] shown as B,
        // A, adding C gives C, B, then a new swatch for A.
        for (int i = index; i >= 0; i--) {
            ColorSwatchView swatchView = addRecentSwatch(recentColors.get(i));
            if (selected == null) {
                selected = swatchView;
            }
        }

        // The newest swatch becomes the background, then the selection moves to tab 0.
        setSelectedSwatch(selected);
        int lastTab = selectedTab;
        selectedTab = 0;
        clearTabSelection(lastTab);

        return selected;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The binding has to exist before initViews, since every init step reads its views.
        binding = ActivityCanvasSizeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A picker still showing is dismissed so its window does not outlive the activity.
        if (colorPickerDialog != null && colorPickerDialog.isShowing()) {
            colorPickerDialog.dismiss();
        }
    }
}
