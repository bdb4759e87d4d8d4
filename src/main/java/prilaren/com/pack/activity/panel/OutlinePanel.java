/*
 * Hosts a bottom panel that edits an outline's color and size, kept in currentParams and reported
 * to an OutlineListener. Colors come from a row of preset swatches loaded asynchronously and a row
 * of up to five recent colors ordered by setColor; a picker dialog and a straw mode supply colors
 * from outside those rows. Each finished edit records a before/after pair of OutlineParams copies
 * in OutlineHistory, whose callbacks restore the chosen side into the views. setParams must run
 * before other edits, because currentParams is first assigned there.
 */
package prilaren.com.pack.activity.panel;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mockupfor.everything.R;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.OutlineParams;
import prilaren.com.pack.data.ConfigManager;
import prilaren.com.pack.databinding.PanelEditOutlineBinding;
import prilaren.com.pack.dialog.RepeatToastDialog;
import prilaren.com.pack.helper.Callback;
import prilaren.com.pack.helper.history.outline.OutlineChange;
import prilaren.com.pack.helper.history.outline.OutlineHistory;
import prilaren.com.pack.utils.FontCache;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.ViewAnimHelper;
import prilaren.com.pack.view.colorPicker.ColorPickerDialog;
import prilaren.com.pack.view.colorView.ColorSwatchView;

public class OutlinePanel {

    private Context context;
    private ViewGroup container;
    private PanelEditOutlineBinding binding;
    private View rootView;

    /**
     * Swatch currently highlighted in either row; the picker's starting color and the highlight
     * restored after the dialog closes come from it.
     */
    private ColorSwatchView selectedSwatch;
    /**
     * Mutated in place by edits, so history entries are always built from new OutlineParams copies
     * of it rather than from the object itself.
     */
    private OutlineParams currentParams;
    /**
     * Params given to setParams, or the no-outline params when null was given; the deferred
     * pendingAction selects its color.
     */
    private OutlineParams originalParams;

    private OutlineListener listener;
    private OutlineHistory history;

    /**
     * Set by setParams. Run by loadSwatches once the preset swatches exist, or right away by
     * setParams when ready is already true.
     */
    private Runnable pendingAction;
    /**
     * Becomes true only after the preset swatches are added on the main thread.
     */
    private boolean ready = false;
    private boolean shown;

    private RepeatToastDialog toastDialog;
    private ColorPickerDialog colorPicker;
    /**
     * Snapshot taken when the picker opens; it is the before side of the color change recorded on
     * confirm.
     */
    private OutlineParams pickerStartParams;

    private String pageTag;

    public OutlinePanel(Context context, ViewGroup container, OutlineHistory history) {
        this.context = context;
        this.container = container;
        this.history = history;

        binding = PanelEditOutlineBinding.inflate(LayoutInflater.from(context), container, false);
        rootView = binding.getRoot();
        container.addView(rootView);

        // Consume clicks so they don't reach the views beneath the panel.
        rootView.setOnClickListener(v -> {

        });

        setupViews();
    }

    private void showColorPicker() {
        if (listener != null) {
            listener.onStrawModeChanged(false);
        }

        // The dialog is built once and reused, so its callbacks read the fields as they are when
        // each callback fires, including this snapshot.
        pickerStartParams = new OutlineParams(currentParams);
        if (colorPicker == null) {
            ColorPickerDialog.Builder builder = new ColorPickerDialog.Builder(context, 0);
            builder.setHexInputEnabled(true);
            builder.setColorListener(new ColorPickerDialog.ColorPickerCallback() {
                @Override
                public void onColorPreview(int color) {
                    // Preview and cancel only change currentParams and notify the listener; no
                    // history entry is made.
                    currentParams.color = color;
                    if (listener != null) {
                        listener.onParamsChanged(currentParams);
                    }
                }

                @Override
                public void onCancel(int color) {
                    currentParams.color = color;
                    if (listener != null) {
                        listener.onParamsChanged(currentParams);
                    }
                }

                @Override
                public void onConfirm(int color) {
                    // setColor moves the color to the front of the recent row without notifying.
                    // Then the change from pickerStartParams to the updated params is recorded.
                    setColor(color, true, false);
                    history.recordColorChange(pickerStartParams, new OutlineParams(currentParams));
                }

                @Override
                public void onDismissed(boolean confirmed, int color) {
                    if (confirmed) {
                        setColor(color, true, false);
                        history.recordColorChange(pickerStartParams, new OutlineParams(currentParams));
                    }
                    // Opening the picker cleared the highlight, so it is restored here without
                    // notifying. applySwatch also resets currentParams.color to that swatch's
                    // color, which drops a previewed color after a cancel.
                    if (selectedSwatch != null) {
                        applySwatch(selectedSwatch, true, false);
                    }
                }
            });
            colorPicker = builder.build();
        }
        if (selectedSwatch != null) {
            colorPicker.setInitialColor(selectedSwatch.getColor());
        }
        colorPicker.show();
    }

    private void enterStrawMode() {
        if (listener != null) {
            listener.onStrawModeChanged(true);
        }
    }

    private void showToast(String msg) {
        if (toastDialog == null) {
            toastDialog = new RepeatToastDialog(context);
        }
        toastDialog.showMessage(msg);
    }

    private void selectSwatch(@NonNull ColorSwatchView swatch) {
        applySwatch(swatch, true, true);
    }

    /**
     * Moves the highlight to swatch, copies its color into currentParams, and scrolls it to the
     * center of llColor. It always ends straw mode. notifyListener only decides whether
     * onParamsChanged is sent.
     */
    private void applySwatch(@NonNull ColorSwatchView swatch, boolean isSmoothScroll, boolean notifyListener) {
        binding.ivStrawSelect.setVisibility(View.INVISIBLE);

        if (selectedSwatch != null) {
            selectedSwatch.setSelected(false);
        }

        if (swatch != null) {
            swatch.setSelected(true);
            selectedSwatch = swatch;

            currentParams.color = swatch.getColor();
            float xOfSwatchGroup = 0;
            // swatch.getX is relative to its own row; adding the row's X moves the position into
            // the coordinates of the row's parent.
            if (swatch.getParent() instanceof ViewGroup) {
                xOfSwatchGroup = ((ViewGroup) swatch.getParent()).getX();
            }
            int swatchX = (int) (xOfSwatchGroup + swatch.getX());
            ViewAnimHelper.scrollToCenterWithSmooth(binding.llColor, swatchX, isSmoothScroll);

        }

        if (listener != null) {
            if (notifyListener) {
                listener.onParamsChanged(currentParams);
            }
            listener.onStrawModeChanged(false);
        }

    }

    private List<ColorSwatchView> getSwatchViews() {
        // Only the recent row's ColorSwatchView children are returned, in layout order, so index 0
        // is the most recent color.
        List<ColorSwatchView> swatchViewList = new ArrayList<>();
        for (int i = 0; i < binding.newColorLayout.getChildCount(); i++) {
            View view = binding.newColorLayout.getChildAt(i);
            if (view instanceof ColorSwatchView) {
                swatchViewList.add((ColorSwatchView) view);
            }
        }
        return swatchViewList;
    }

    private void setupViews() {
        loadSwatches();
        applyTypeface();
        
        bindListeners();
    }

    private void loadSwatches() {
        // Preset swatches are 35 dp squares with 2 dp side margins; addSwatch builds recent
        // swatches the same way.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ScreenUtils.dpToPx(35), ScreenUtils.dpToPx(35));
        lp.setMargins(ScreenUtils.dpToPx(2), 0, ScreenUtils.dpToPx(2), 0);
        binding.strawBg.setColor(0xFF535353);
        // Colors arrive through a callback, so the views are added on the main thread. Then the
        // action queued by setParams runs, and ready is set so later setParams calls run their
        // action at once.
        ConfigManager.getInstance().loadColors(colors -> {
            ThreadUtil.runOnMainThread(() -> {
                for (int i = 0; i < colors.size(); i++) {
                    ColorSwatchView swatchView = new ColorSwatchView(context);
                    swatchView.setColor(colors.get(i));
                    swatchView.setOnClickListener(v -> {
                        // The before copy is taken ahead of selectSwatch, which overwrites
                        // currentParams.color and notifies the listener.
                        OutlineParams startParams = new OutlineParams(currentParams);
                        selectSwatch((ColorSwatchView) v);
                        history.recordColorChange(startParams, new OutlineParams(currentParams));
                    });
                    binding.colorLayout.addView(swatchView, lp);
                }

                if (pendingAction != null) {
                    pendingAction.run();
                }

                ready = true;
            });
        });
    }

    private void bindListeners() {
        history.setListener(new Callback<OutlineChange>() {
            @Override
            public void onResult(OutlineChange change) {
                // For a color change, the matching swatch in either row is highlighted. If neither
                // row has the color, the straw icon shows it and setColor adds it to the recent
                // row without notifying.
                currentParams = new OutlineParams(change.after);
                // Kind 1 marks a color change.
                if (change.kind == 1) {
                    ColorSwatchView swatchView = findSwatch(change.after.color);
                    if (swatchView != null) {
                        selectSwatch(swatchView);
                    } else {
                        updateStrawIcon(change.after.color);
                        setColor(change.after.color, false, false);
                    }
                }
                if (listener != null) {
                    listener.onParamsChanged(change.after);
                }
                // Setting progress in code reaches onProgressChanged with fromUser false, which
                // only refreshes the label, so restoring the size sends no extra params update.
                binding.seekbar.setProgress(currentParams.sizePro);
                binding.tvValue.setText(String.valueOf(currentParams.sizePro));
            }

            @Override
            public void onError(OutlineChange change) {
                // Same steps as onResult, using the before side of the change.
                currentParams = new OutlineParams(change.before);
                // Kind 1 marks a color change.
                if (change.kind == 1) {
                    ColorSwatchView swatchView = findSwatch(change.before.color);
                    if (swatchView != null) {
                        selectSwatch(swatchView);
                    } else {
                        updateStrawIcon(change.before.color);
                        setColor(change.before.color, false, false);
                    }
                }
                if (listener != null) {
                    listener.onParamsChanged(change.before);
                }
                binding.seekbar.setProgress(currentParams.sizePro);
                binding.tvValue.setText(String.valueOf(currentParams.sizePro));
            }

            @Override
            public void onStatus(boolean canUndo, boolean canRedo) {
                if (listener != null) {
                    listener.onStateChanged(canUndo, canRedo);
                }
            }
        });

        binding.seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Params at drag start, so one drag records a single size change from here to the
            // params at release.
            OutlineParams startParams;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label also updates for progress set in code; only user drags write sizePro
                // and notify.
                binding.tvValue.setText(progress + "");
                if (!fromUser) {
                    return;
                }
                currentParams.sizePro = progress;
                if (listener != null) {
                    listener.onParamsChanged(currentParams);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                startParams = new OutlineParams(currentParams);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                history.recordSizeChange(startParams, new OutlineParams(currentParams));
            }
        });

        binding.ivBack.setOnClickListener(this::onClick);
        binding.ivDone.setOnClickListener(this::onClick);
        binding.ivModulation.setOnClickListener(this::onClick);
        binding.tabStraw.setOnClickListener(this::onClick);
    }

    private void applyTypeface() {
        binding.tvTitle.setTypeface(FontCache.getInstance().getDefaultFont());
    }

    public void redo() {
        if (!history.redo()) {
            showToast(context.getString(R.string.No_more_redos));
        }
    }

    public void undo() {
        if (!history.undo()) {
            showToast(context.getString(R.string.No_more_undos));
        }
    }

    public void recordColor(int color) {
        // Records the current params against a copy with only the color replaced; currentParams
        // and the views are not changed here.
        OutlineParams startParams = new OutlineParams(currentParams);
        OutlineParams newParams = new OutlineParams(currentParams);
        newParams.color = color;
        history.recordColorChange(startParams, newParams);
    }

    public void setPageTag(String pageTag) {
        this.pageTag = pageTag;
    }

    public void setParams(OutlineParams params) {
        if (params == null) {
            // With no params, the panel starts from default params and records a size change from
            // the no-outline params to them, so leaving the no-outline state is a history entry.
            originalParams = OutlineParams.createNoneOutlineParams();
            currentParams = new OutlineParams();
            if (listener != null) {
                listener.onParamsChanged(new OutlineParams(currentParams));
            }
            history.recordSizeChange(new OutlineParams(originalParams), new OutlineParams(currentParams));
        } else {
            originalParams = new OutlineParams(params);
            currentParams = new OutlineParams(params);
        }

        // Selects the original color; deferred until the preset swatches are loaded.
        pendingAction = () -> {
            // A preset with exactly this color is highlighted without notifying. Otherwise
            // selectColor adds the color to the recent row and notifies the listener.
            for (int i = 0; i < binding.colorLayout.getChildCount(); i++) {
                View v = binding.colorLayout.getChildAt(i);
                if (v instanceof ColorSwatchView) {
                    ColorSwatchView swatch = (ColorSwatchView) v;
                    if (swatch.getColor() == originalParams.color) {
                        applySwatch(swatch, false, false);
                        selectedSwatch = swatch;
                        return;
                    }
                }
            }

            selectColor(originalParams.color, false);
            pendingAction = null;
        };

        if (ready) {
            pendingAction.run();
        }
        binding.seekbar.setProgress(currentParams.sizePro);
        binding.tvValue.setText(String.valueOf(currentParams.sizePro));
    }

    public void setListener(OutlineListener listener) {
        this.listener = listener;
    }

    public void updateStrawIcon(int color) {
        // White gets a different straw icon resource; every color also tints strawBg.
        if (color == Color.WHITE) {
            binding.ivStraw.setImageResource(R.drawable.editi_color_icon_straw12);
        } else {
            binding.ivStraw.setImageResource(R.drawable.editi_color_icon_straw);
        }
        binding.strawBg.setColor(color);
    }

    public void show() {
        this.shown = true;
        if (listener != null) {
            listener.onVisibilityChanged(true);
            // Undo and redo are reported as both available on show, whatever the history holds.
            listener.onStateChanged(true, true);
        }
        ViewAnimHelper.expand(rootView, 0, getPanelHeight());
    }

    public ColorSwatchView addSwatch(int color) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ScreenUtils.dpToPx(35), ScreenUtils.dpToPx(35));
        ColorSwatchView swatchView = new ColorSwatchView(context);
        swatchView.setColor(color);
        lp.setMargins(ScreenUtils.dpToPx(2), 0, ScreenUtils.dpToPx(2), 0);
        // The new swatch goes in at index 0 of the recent row; setColor trims the row.
        binding.newColorLayout.addView(swatchView, 0, lp);
        swatchView.setOnClickListener(v -> {
            OutlineParams startParams = new OutlineParams(currentParams);
            selectSwatch((ColorSwatchView) v);
            history.recordColorChange(startParams, new OutlineParams(currentParams));
        });
        return swatchView;
    }

    public void selectColor(int color, boolean smoothScroll) {
        setColor(color, smoothScroll, true);
    }

    /**
     * smoothScroll is passed on as the smooth-scroll flag, and notifyListener decides whether the
     * listener is notified. When this returns, the color is at index 0 of the recent colors and is
     * selected.
     */
    public void setColor(int color, boolean smoothScroll, boolean notifyListener) {
        List<ColorSwatchView> swatches = getSwatchViews();
        boolean found = false;
        for (ColorSwatchView swatch : swatches) {
            if (swatch.getColor() == color) {
                // Move the color to the front of the recent colors, shifting the others back.
                int prev = color;
                for (int i = 0; i < swatches.size(); i++) {
                    int oldColor = swatches.get(i).getColor();
                    swatches.get(i).setColor(prev);
                    if (oldColor == color) {
                        break;
                    }
                    prev = oldColor;
                }
                found = true;
                break;
            }
        }

        // A new color gets a fresh swatch at the front. With five recent colors plus the new one,
        // six views would be present, so the last is removed from the layout, leaving five.
        if (!found) {
            swatches.add(0, addSwatch(color));
            if (swatches.size() > 5) {
                binding.newColorLayout.removeView(swatches.get(swatches.size() - 1));
            }
        }
        // Index 0 holds the color on both paths, so it is highlighted and currentParams.color is
        // set to it.
        applySwatch(swatches.get(0), smoothScroll, notifyListener);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            // Back and done both log the same tracking event with pageTag, hide the panel, and
            // pass false or true to onConfirm.
            case R.id.ivBack:
                EventTracker.trackEvent("编辑页面", String.format("编二_%s_轮廓_确定", pageTag));
                hide();
                if (listener != null) {
                    listener.onConfirm(false);
                }
                break;
            case R.id.ivDone:
                EventTracker.trackEvent("编辑页面", String.format("编二_%s_轮廓_确定", pageTag));
                hide();
                if (listener != null) {
                    listener.onConfirm(true);
                }
                break;
            // Picker and straw both drop the swatch highlight. Only straw shows the ivStrawSelect
            // marker, which applySwatch hides again.
            case R.id.ivModulation:
                if (selectedSwatch != null) {
                    selectedSwatch.setSelected(false);
                }
                binding.ivStrawSelect.setVisibility(View.INVISIBLE);
                showColorPicker();
                break;
            case R.id.tabStraw:
                if (selectedSwatch != null) {
                    selectedSwatch.setSelected(false);
                }
                binding.ivStrawSelect.setVisibility(View.VISIBLE);
                enterStrawMode();
                break;
        }
    }

    @Nullable
    public ColorSwatchView findSwatch(int color) {
        for (int i = 0; i < binding.colorLayout.getChildCount(); i++) {
            View v = binding.colorLayout.getChildAt(i);
            if (v instanceof ColorSwatchView) {
                ColorSwatchView swatch = (ColorSwatchView) v;
                if (swatch.getColor() == color) {
                    return swatch;
                }
            }
        }

        for (int i = 0; i < binding.newColorLayout.getChildCount(); i++) {
            View v = binding.newColorLayout.getChildAt(i);
            if (v instanceof ColorSwatchView) {
                ColorSwatchView swatch = (ColorSwatchView) v;
                if (swatch.getColor() == color) {
                    return swatch;
                }
            }
        }
        return null;
    }

    public int getPanelHeight() {
        return ScreenUtils.dpToPx(175) ;
    }

    public void hide() {
        // Besides hiding, this ends straw mode, dismisses any toast and clears the history, then
        // collapses the panel from its 175 dp height to 0.
        shown = false;
        if (listener != null) {
            listener.onVisibilityChanged(false);
            listener.onStrawModeChanged(false);
        }
        if (toastDialog != null) {
            toastDialog.dismiss();
        }
        if (history != null) {
            history.clear();
        }
        ViewAnimHelper.collapseView(rootView, getPanelHeight(), 0);
    }

    public boolean isShown() {
        return shown;
    }

    public interface OutlineListener {
        void onConfirm(boolean confirm);

        void onParamsChanged(OutlineParams params);

        void onVisibilityChanged(boolean visibility);

        void onStateChanged(boolean canUndo, boolean canRedo);

        void onStrawModeChanged(boolean straw);
    }
}
