/*
 * A bottom panel for editing a shadow's color, offset, angle, blur and opacity. currentParams
 * holds the working state. Swatch taps, seek-bar drags and the color picker write into it, report
 * it through ShadowListener.onParamsChanged, and pass before and after snapshots to ShadowHistory.
 * The history's callbacks later put a stored state back into currentParams and resync the swatches
 * and seek bar. Preset swatches arrive asynchronously, so setParams parks the selection of the
 * starting color in pendingRunnable until they exist, and show() and hide() open and collapse the
 * panel.
 */
package prilaren.com.pack.activity.panel;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mockupfor.everything.R;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.ShadowParams;
import prilaren.com.pack.data.ConfigManager;
import prilaren.com.pack.databinding.PanelEditShadowBinding;
import prilaren.com.pack.dialog.RepeatToastDialog;
import prilaren.com.pack.helper.Callback;
import prilaren.com.pack.helper.history.shadow.ShadowChange;
import prilaren.com.pack.helper.history.shadow.ShadowHistory;
import prilaren.com.pack.utils.FontCache;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.ViewAnimHelper;
import prilaren.com.pack.view.colorPicker.ColorPickerDialog;
import prilaren.com.pack.view.colorView.ColorSwatchView;

/**
 * The panel adds its own inflated view to the container given to the constructor. setParams must
 * have run before any edit, because every edit path reads or writes currentParams.
 */
public class ShadowEditPanel {

    /**
     * Callbacks to the host. Every call site checks for a null listener, so the panel also runs
     * without one.
     */
    public interface ShadowListener {
        void onActiveChanged(boolean active);

        void onUndoRedoStateChanged(boolean undoEnabled, boolean redoEnabled);

        void onFinish(boolean canceled);

        /**
         * Receives true only from enterStrawMode. Swatch selection, opening the picker, leaving
         * the color tab and hide() all send false.
         */
        void setStrawEnabled(boolean enabled);

        void onParamsChanged(ShadowParams params);
    }

    private ShadowHistory historyManager;
    private ShadowListener listener;
    private Context context;
    private ViewGroup container;
    private View rootView;
    /**
     * Starting state from setParams. Its color is what the pending selection looks for among the
     * presets.
     */
    private ShadowParams originalParams;
    /**
     * Every edit mutates this object in place. History records get new ShadowParams built from it,
     * while several listener calls pass this instance itself.
     */
    private ShadowParams currentParams;
    private ColorPickerDialog colorPicker;
    /**
     * Snapshot taken when the picker opens. Whichever picker callback records the change uses it
     * as the before state.
     */
    private ShadowParams pickerStartParams;
    /**
     * Becomes true only after the presets are added. Until then, setParams leaves its runnable for
     * initColorList to post.
     */
    private boolean colorsLoaded = false;
    private Runnable pendingRunnable;
    private boolean active;
    private RepeatToastDialog toastDialog;
    private ColorSwatchView selectedColorView;
    private String pageName;

    /**
     * tabIcons has one entry fewer than tabTitles. For the tab at bar position i,
     * updateSelectedTab uses tabTitles[i] but tabIcons[i - 1], and only for positions 1 to 4, so
     * position 0 keeps its current icon.
     */
    private int[] tabIcons = new int[]{R.drawable.adjust_graphic_icon_shadow, R.drawable.adjust_icon_angle, R.drawable.adjust_icon_blur, R.drawable.edit_icon_transparency};
    private int[] tabTitles = new int[]{R.string.SHADOW, R.string.OFFSET, R.string.ANGLE, R.string.BLUR, R.string.NO_OPACITY};
    private PanelEditShadowBinding binding;

    /**
     * Inflates without attaching, then adds the root to the container itself. init runs last
     * because every step in it reads the binding.
     */
    public ShadowEditPanel(Context context, ViewGroup container, ShadowHistory manager) {
        this.context = context;
        this.container = container;
        this.historyManager = manager;
        binding = PanelEditShadowBinding.inflate(LayoutInflater.from(context), container, false);
        rootView = binding.getRoot();
        container.addView(rootView);

        // swallow clicks so they don't reach the views below the panel
        rootView.setOnClickListener(v -> {

        });

        init();
    }

    private void init() {
        initColorList();
        applyTypeface();
        bindListeners();
    }

    private void applyTypeface() {
        binding.tvTitle.setTypeface(FontCache.getInstance().getDefaultFont());
    }

    private void bindListeners() {
        // onResult adopts change.after and onError adopts change.before. Either way currentParams
        // is replaced and the seek bar is reloaded, but the swatch rows are resynced only for kind
        // 1; the seek-bar kinds 2 to 5 come from getSelectedParamType.
        historyManager.setListener(new Callback<ShadowChange>() {
            @Override
            public void onResult(ShadowChange change) {
                currentParams = new ShadowParams(change.after);
                if(change.kind == 1) {
                    // A color already shown in the presets or the recent row is simply selected.
                    // Any other color is pushed to the front of the recent row without a listener
                    // call, since onParamsChanged follows below with the full state.
                    ColorSwatchView view = findColorView(change.after.color);
                    if(view != null) {
                        selectColorView(view);
                    } else {
                        updateStrawIcon(change.after.color);
                        setColorInternal(change.after.color, false, false);
                    }
                }
                if(listener != null) listener.onParamsChanged(change.after);
                updateTabs();
            }

            @Override
            public void onStatus(boolean undoEnabled, boolean redoEnabled) {
                if(listener != null) listener.onUndoRedoStateChanged(undoEnabled, redoEnabled);
            }

            @Override
            public void onError(ShadowChange change) {
                currentParams = new ShadowParams(change.before);
                if(change.kind == 1) {
                    ColorSwatchView view = findColorView(change.before.color);
                    if(view != null) {
                        selectColorView(view);
                    } else {
                        updateStrawIcon(change.before.color);
                        setColorInternal(change.before.color, false, false);
                    }
                }
                if(listener != null) listener.onParamsChanged(change.before);
                updateTabs();
            }
        });

        // A whole drag yields one history entry: startParams is copied at touch down and the final
        // state is recorded at release.
        binding.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            ShadowParams startParams;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also runs for the programmatic setProgress in updateTabs. applyProgress then
                // writes back the value just read, and the fromUser check keeps that echo from
                // reaching the listener.
                applyProgress(progress);
                binding.tvProgress.setText(progress + "");

                if (!fromUser) return;
                if (listener != null) {
                    listener.onParamsChanged(currentParams);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                startParams = new ShadowParams(currentParams);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On the color tab the type is -1 and nothing is recorded.
                int type = getSelectedParamType();
                if(type != -1) historyManager.recordChange(type, startParams, new ShadowParams(currentParams));
            }
        });

        // The header buttons and the straw tab dispatch by view id in onClick. The five parameter
        // tabs go to onTabClick.
        binding.ivBack.setOnClickListener(this::onClick);
        binding.ivDone.setOnClickListener(this::onClick);
        binding.ivModulation.setOnClickListener(this::onClick);
        binding.tabStraw.setOnClickListener(this::onClick);
        binding.tabColor.setOnClickListener(v -> onTabClick(v));
        binding.tabBlur.setOnClickListener(v -> onTabClick(v));
        binding.tabAngle.setOnClickListener(v -> onTabClick(v));
        binding.tabOffset.setOnClickListener(v -> onTabClick(v));
        binding.tabOpacity.setOnClickListener(v -> onTabClick(v));
    }

    public boolean isActive() {
        return active;
    }

    /**
     * A false return from historyManager.redo() is shown to the user as a toast. undo below works
     * the same way.
     */
    public void redo() {
        if(!historyManager.redo()) {
            showToast(context.getString(R.string.No_more_redos));
        }
    }

    public void undo() {
        if(!historyManager.undo()) {
            showToast(context.getString(R.string.No_more_undos));
        }
    }

    /**
     * Records a change from the current state to one with the given color. currentParams itself is
     * not written here.
     */
    public void applyColor(int color) {
        ShadowParams before = new ShadowParams(currentParams);
        ShadowParams after = new ShadowParams(currentParams);
        after.color = color;

        historyManager.recordColorChange(before, after);
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    /**
     * A null argument stands for no shadow. The original becomes the none-shadow preset, the
     * working state becomes a default ShadowParams, and the listener sees the default at once.
     * That switch is also recorded through recordOffsetChange, starting from the none state.
     */
    public void setParams(ShadowParams params) {
        if (params == null) {// 无阴影
            originalParams = ShadowParams.createNoneShadowParams();
            currentParams = new ShadowParams();
            if (null != listener) listener.onParamsChanged(new ShadowParams(currentParams));
            historyManager.recordOffsetChange(new ShadowParams(originalParams), new ShadowParams(currentParams));
        } else {
            originalParams = new ShadowParams(params);
            currentParams = new ShadowParams(params);
        }

        // Looks only among the presets for the original color and selects it without scrolling or
        // notifying. When no preset matches, the color is pushed into the recent row instead.
        pendingRunnable = () -> {
            for (int i = 0; i < binding.presetColorContainer.getChildCount(); i++) {
                View v = binding.presetColorContainer.getChildAt(i);
                if (v instanceof ColorSwatchView) {
                    ColorSwatchView colorView = (ColorSwatchView) v;
                    if (colorView.getColor() == originalParams.color) {
                        applyColorSelection(colorView, false, false);
                        selectedColorView = colorView;
                        return;
                    }
                }
            }
            setColorInternal(originalParams.color, false, false);
            pendingRunnable = null;
        };
        // Before the presets exist the runnable waits; initColorList posts it once they are added.
        if (colorsLoaded) {
            pendingRunnable.run();
        }
        // Loads the seek bar with the value for whichever tab is selected, or 0 on the color tab.
        updateTabs();
    }

    public void setListener(ShadowListener listener) {
        this.listener = listener;
    }

    /**
     * Back and done both call hide() first, which clears the history. Back then reports
     * onFinish(false) and done reports onFinish(true); restoring or keeping the shadow is up to
     * the listener.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                // Without a setPageName call, String.format puts "null" into the event name.
                EventTracker.sendEvent("编辑页面", String.format("编二_%s_阴影_取消", pageName));
                hide();
                if (null != listener) listener.onFinish(false);
                break;
            case R.id.ivDone:
                EventTracker.sendEvent("编辑页面", String.format("编二_%s_阴影_确定", pageName));
                hide();
                if (null != listener) listener.onFinish(true);
                break;
            // The modulation button and the straw tab both unmark the current swatch.
            // selectedColorView keeps its reference, so the picker and later tab switches can
            // still re-mark it. The straw marker is shown only for straw mode.
            case R.id.ivModulation:
                if (null != selectedColorView) {
                    selectedColorView.setSelected(false);
                }
                binding.ivStrawSelected.setVisibility(View.INVISIBLE);
                showColorPicker();
                break;
            case R.id.tabStraw:
                if (null != selectedColorView) {
                    selectedColorView.setSelected(false);
                }
                binding.ivStrawSelected.setVisibility(View.VISIBLE);
                enterStrawMode();
                break;
        }
    }

    /**
     * The dialog is built once and reused. Its callbacks read pickerStartParams and currentParams
     * through the panel's fields, so each later opening still records against the snapshot taken
     * here.
     */
    private void showColorPicker() {
        if(listener != null) listener.setStrawEnabled(false);
        pickerStartParams = new ShadowParams(currentParams);

        if (colorPicker == null) {
            ColorPickerDialog.Builder builder = new ColorPickerDialog.Builder(context, 0);
            builder.setHexInputEnabled(true);
            builder.setColorListener(new ColorPickerDialog.ColorPickerCallback() {
                @Override
                public void onColorPreview(int color) {
                    currentParams.color = color;
                    if (listener != null) listener.onParamsChanged(currentParams);
                }

                @Override
                public void onCancel(int color) {
                    currentParams.color = color;
                    if(listener != null) listener.onParamsChanged(currentParams);
                }

                @Override
                public void onConfirm(int color) {
                    // Pushing the color into the recent row also sets currentParams.color; the
                    // change is then recorded from the opening snapshot.
                    setColorInternal(color, true, false);
                    historyManager.recordColorChange(pickerStartParams, new ShadowParams(currentParams));
                }

                @Override
                public void onDismissed(boolean apply, int color) {
                    if(apply) {
                        setColorInternal(color, true, false);
                        historyManager.recordColorChange(pickerStartParams, new ShadowParams(currentParams));
                    }
                    // Re-marks the swatch selected last, which also sets currentParams.color to
                    // that swatch's color. After an applied color, that swatch is the new front of
                    // the recent row; otherwise it is the one chosen before the picker opened.
                    if(selectedColorView != null) {
                        applyColorSelection(selectedColorView, true, false);
                    }
                }
            });
            colorPicker = builder.build();
        }
        // With no selected swatch, the dialog keeps whatever initial color it already had.
        if (selectedColorView != null) {
            colorPicker.setInitialColor(selectedColorView.getColor());
        }
        colorPicker.show();
    }

    private void enterStrawMode() {
        if(listener != null) listener.setStrawEnabled(true);
    }

    /**
     * Pure white gets a separate straw drawable and every other color the default one. The swatch
     * behind the icon always shows the color.
     */
    public void updateStrawIcon(int color) {
        if (Color.WHITE == color) {
            binding.ivStraw.setImageResource(R.drawable.editi_color_icon_straw12);
        } else {
            binding.ivStraw.setImageResource(R.drawable.editi_color_icon_straw);
        }
        binding.strawColorView.setColor(color);
    }

    /**
     * Stops at the first selected child in the bar.
     */
    private void updateSelectedTab() {
        for (int i = 0; i < binding.tabBar.getChildCount(); i++) {
            View child = binding.tabBar.getChildAt(i);
            if (child.isSelected()) {
                if(i >= 1 && i <= tabIcons.length) {
                    binding.ivTabIcon.setImageResource(tabIcons[i - 1]);
                }
                binding.tvTitle.setText(tabTitles[i]);
                break;
            }
        }
    }

    /**
     * Reports undo and redo as both enabled regardless of the history's contents. It opens on the
     * color tab, then animates the height from 0 to getPanelHeight().
     */
    public void show() {
        active = true;

        if(listener != null) {
            listener.onActiveChanged(true);
            listener.onUndoRedoStateChanged(true, true);
        }
        onTabClick(binding.tabColor);
        ViewAnimHelper.expand(rootView, 0, getPanelHeight());
    }

    /**
     * Builds a 35dp swatch with 2dp side margins and inserts it at the front of the recent row.
     * Its click records the states before and after selection as one color change.
     */
    public ColorSwatchView addColorView(int color) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtils.dpToPx(35), ScreenUtils.dpToPx(35));
        ColorSwatchView colorView = new ColorSwatchView(context);
        colorView.setColor(color);

        params.setMargins(ScreenUtils.dpToPx(2), 0, ScreenUtils.dpToPx(2), 0);
        binding.recentColorContainer.addView(colorView, 0, params);

        colorView.setOnClickListener(v -> {
            ShadowParams before = new ShadowParams(currentParams);
            selectColorView((ColorSwatchView) v);
            historyManager.recordColorChange(before, new ShadowParams(currentParams));
        });

        return colorView;
    }

    /**
     * Public form of setColorInternal that notifies the listener.
     */
    public void setColor(int color, boolean smoothScroll) {
        setColorInternal(color, smoothScroll, true);
    }

    /**
     * Keeps the recent row most-recent-first with at most five swatches, then selects its front
     * swatch, which always ends up holding the given color. Only the recent row is searched, so a
     * preset color is added to it as well.
     */
    public void setColorInternal(int color, boolean smoothScroll, boolean notifyListener) {
        List<ColorSwatchView> colorViewList = getColorViews();
        boolean found = false;
        int oldColor;
        for (ColorSwatchView colorView : colorViewList) {
            if (colorView.getColor() == color) {
                found = true;
                break;
            }
        }
        if (found) {
            // move the color to the front of the recent list, shifting the ones before it back
            oldColor = color;
            // The views stay in place and the colors shift: each slot takes the previous slot's
            // color until reaching the slot that held the target. Example: recent [A, B, C, D]
            // with color C becomes [C, A, B, D], and D is untouched.
            for (int i = 0; i < colorViewList.size(); i++) {
                int temp = colorViewList.get(i).getColor();
                colorViewList.get(i).setColor(oldColor);
                oldColor = temp;
                if (oldColor == color) {
                    break;
                }
            }
        } else {
            // addColorView has already put the new view at the container's front; this keeps the
            // local list in the same order.
            colorViewList.add(0, addColorView(color));
            // The count includes the new view, so a sixth swatch removes the last one from the
            // container. Index 0 of the list is still the new view.
            if (colorViewList.size() > 5) {
                binding.recentColorContainer.removeView(colorViewList.get(colorViewList.size() - 1));
            }
        }
        applyColorSelection(colorViewList.get(0), smoothScroll, notifyListener);
    }

    /**
     * Presets are searched before the recent row, so a color present in both returns the preset
     * swatch. Returns null when neither row has it.
     */
    @Nullable
    public ColorSwatchView findColorView(int color) {
        for (int i = 0; i < binding.presetColorContainer.getChildCount(); i++) {
            View v = binding.presetColorContainer.getChildAt(i);
            if(v instanceof ColorSwatchView) {
                ColorSwatchView colorView = (ColorSwatchView) v;
                if(colorView.getColor() == color) {
                    return colorView;
                }
            }
        }

        for(int i = 0; i < binding.recentColorContainer.getChildCount(); i++) {
            View v = binding.recentColorContainer.getChildAt(i);
            if(v instanceof ColorSwatchView) {
                ColorSwatchView colorView = (ColorSwatchView) v;
                if(colorView.getColor() == color) {
                    return colorView;
                }
            }
        }
        return null;
    }

    /**
     * Target height for both the expand in show() and the collapse in hide().
     */
    public int getPanelHeight() {
        return ScreenUtils.dpToPx(175);
    }

    /**
     * The history is cleared on every close, whether through back or done. Straw mode is turned
     * off and any toast is dismissed before the collapse.
     */
    public void hide() {
        active = false;

        if(listener != null) {
            listener.onActiveChanged(false);
            listener.setStrawEnabled(false);
        }
        if(toastDialog != null) toastDialog.dismiss();
        if(historyManager != null) historyManager.clear();

        ViewAnimHelper.collapseView(rootView, getPanelHeight(), 0);
    }

    /**
     * A single toast dialog is created lazily and reused for every message.
     */
    private void showToast(String message) {
        if(toastDialog == null) {
            toastDialog = new RepeatToastDialog(context);
        }
        toastDialog.showMessage(message);
    }

    /**
     * Leaving the color tab turns straw mode off.
     */
    private void onTabClick(View view) {
        if (binding.tabColor.isSelected() && view != binding.tabColor) {
            if(listener != null) listener.setStrawEnabled(false);
        }
        // Exactly one of the five tabs ends up selected, the one that was clicked.
        setTabSelected(binding.tabColor, view);
        setTabSelected(binding.tabOffset, view);
        setTabSelected(binding.tabAngle, view);
        setTabSelected(binding.tabBlur, view);
        setTabSelected(binding.tabOpacity, view);

        updateSelectedTab();
        // The color tab swaps the seek bar for the swatch scroll view and re-applies the current
        // swatch without notifying. With no swatch selected yet, this only hides the straw marker
        // and turns straw mode off. Other tabs show the seek bar loaded with their value.
        if (binding.tabColor.isSelected()) {
            binding.progressLayout.setVisibility(View.GONE);
            binding.colorScrollView.setVisibility(View.VISIBLE);
            applyColorSelection(selectedColorView, false, false);
        } else {
            binding.colorScrollView.setVisibility(View.GONE);
            binding.progressLayout.setVisibility(View.VISIBLE);
            updateTabs();
        }
    }

    /**
     * The selected tab gets the list-bar drawable beneath its text and the others get none.
     * Without a context, no drawable is set.
     */
    private void setTabSelected(TextView tv, View tabView) {
        tv.setSelected(tv == tabView);
        if (tv.isSelected()) {
            if (context == null) {
                tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, context.getDrawable(R.drawable.edit_color_icon_list_bar));
            }
        } else {
            tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * SeekBar calls onProgressChanged only when the value actually changes, so the label is also
     * set here for the unchanged case.
     */
    private void updateTabs() {
        int progress = getCurrentProgress();
        binding.seekBar.setProgress(progress);
        binding.tvProgress.setText(String.valueOf(progress));
    }

    /**
     * Path for user taps and history updates: scrolls smoothly and tells the listener.
     */
    private void selectColorView(@NonNull ColorSwatchView colorView) {
        applyColorSelection(colorView, true, true);
    }

    /**
     * Copies the swatch's color into currentParams and passes its position to
     * ViewAnimHelper.scrollToCenterWithSmooth. The swatch's x is measured inside its preset or
     * recent row, so the row's own x is added to get a position in the scroll content. Straw mode
     * and its marker are switched off on every call.
     */
    private void applyColorSelection(@NonNull ColorSwatchView colorView, boolean smoothScroll, boolean notifyListener) {
        binding.ivStrawSelected.setVisibility(View.INVISIBLE);
        if (null != selectedColorView) {
            selectedColorView.setSelected(false);
        }
        if (null != colorView) {
            colorView.setSelected(true);
            selectedColorView = colorView;
            currentParams.color = selectedColorView.getColor();
            float offset = colorView.getParent() instanceof ViewGroup ? ((ViewGroup) colorView.getParent()).getX() : 0;
            ViewAnimHelper.scrollToCenterWithSmooth(binding.colorScrollView, (int) (colorView.getX() + offset), smoothScroll);
        }

        if (null != listener) {
            if (notifyListener) listener.onParamsChanged(currentParams);
            listener.setStrawEnabled(false);
        }
    }

    /**
     * Maps the selected tab to its field in currentParams. The color tab has no such field, so it
     * returns 0.
     */
    private int getCurrentProgress() {
        if (binding.tabOffset.isSelected()) {
            return currentParams.offsetPro;
        } else if (binding.tabAngle.isSelected()) {
            return currentParams.anglePro;
        } else if (binding.tabOpacity.isSelected()) {
            return currentParams.opacityPro;
        } else if (binding.tabBlur.isSelected()) {
            return currentParams.blurPro;
        }
        return 0;
    }

    /**
     * Mirror of getCurrentProgress; on the color tab the value is dropped.
     */
    private void applyProgress(int progress) {
        if (binding.tabOffset.isSelected()) {
            currentParams.offsetPro = progress;
        } else if (binding.tabAngle.isSelected()) {
            currentParams.anglePro = progress;
        } else if (binding.tabOpacity.isSelected()) {
            currentParams.opacityPro = progress;
        } else if (binding.tabBlur.isSelected()) {
            currentParams.blurPro = progress;
        }
    }

    /**
     * Returns recent-row swatches only, front first, which is the order setColorInternal relies
     * on.
     */
    private List<ColorSwatchView> getColorViews() {
        List<ColorSwatchView> list = new ArrayList<>();
        for (int i = 0; i < binding.recentColorContainer.getChildCount(); i++) {
            View view = binding.recentColorContainer.getChildAt(i);
            if (view instanceof ColorSwatchView) {
                list.add((ColorSwatchView) view);
            }
        }
        return list;
    }

    /**
     * History kinds 2 to 5 for seek-bar edits, and -1 on the color tab, where color changes go
     * through recordColorChange instead.
     */
    private int getSelectedParamType() {
        if(binding.tabOffset.isSelected()) return 2;
        if(binding.tabAngle.isSelected()) return 3;
        if(binding.tabBlur.isSelected()) return 4;
        if(binding.tabOpacity.isSelected()) return 5;
        return -1;
    }

    /**
     * Presets load through ConfigManager and are added on the main thread, all sharing one
     * LayoutParams. Each tap records the states before and after selection as one color change.
     */
    private void initColorList() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtils.dpToPx(35), ScreenUtils.dpToPx(35));
        params.setMargins(ScreenUtils.dpToPx(2), 0, ScreenUtils.dpToPx(2), 0);
        // The straw swatch starts at a fixed color until a color is applied.
        binding.strawColorView.setColor(0xFF535353);

        ConfigManager.getInstance().loadColors(colors -> {
            ThreadUtil.runOnMainThread(() -> {
                for (int i = 0; i < colors.size(); i++) {
                    ColorSwatchView colorView = new ColorSwatchView(context);
                    colorView.setColor(colors.get(i));
                    colorView.setOnClickListener(v -> {
                        ShadowParams before = new ShadowParams(currentParams);
                        selectColorView((ColorSwatchView) v);
                        historyManager.recordColorChange(before, new ShadowParams(currentParams));
                    });
                    binding.presetColorContainer.addView(colorView, params);
                }

                // Posting runs the pending selection on a later main-thread turn, after these
                // additions.
                if (pendingRunnable != null) {
                    binding.presetColorContainer.post(pendingRunnable);
                }
                // Set after the post, so any later setParams call runs its runnable directly.
                colorsLoaded = true;
            });
        });
    }
}
