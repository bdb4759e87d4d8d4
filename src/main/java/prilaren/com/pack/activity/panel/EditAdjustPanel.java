/*
 * Inflates an adjustment panel into the given container and lets the user tune eight properties of
 * an Adjust object one at a time, picked from a horizontal tab list whose positions 0 to 7 index
 * brightness, contrast, saturation, hue, exposure, highlight, shadow and vibrance in every switch
 * below. Moving a slider writes its progress into the working copy, refreshes the value label and
 * hands that copy to the listener. Releasing the slider records a clone in the shared
 * AdjustUndoManager, whose callback later swaps the working copy back in on undo or redo. Until
 * setAdjust supplies a value the working copy is null, and slider changes are dropped.
 */
package prilaren.com.pack.activity.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.mockupfor.everything.R;

import prilaren.com.pack.adapter.itemdecoration.HorizontalDecoration;
import prilaren.com.pack.adapter.tab.TabAdapter;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.Adjust;
import prilaren.com.pack.databinding.PanelEditAdjustBinding;
import prilaren.com.pack.dialog.RepeatToastDialog;
import prilaren.com.pack.helper.history.adjust.AdjustStep;
import prilaren.com.pack.helper.history.adjust.AdjustUndoManager;
import prilaren.com.pack.helper.Callback;
import prilaren.com.pack.utils.ViewAnimHelper;
import prilaren.com.pack.utils.FontCache;
import prilaren.com.pack.utils.ScreenUtils;

/**
 * 编辑的调节面板
 */
public class EditAdjustPanel {

    private Context context;
    private ViewGroup container;                    //父布局, 此view将添加到找个父布局
    private View root;                              //面板根view
    private Adjust initialAdjust;                   //在调节模式之前原始的调节对象
    private Adjust currentAdjust;                   //最新的调节对象
    private PanelEditAdjustBinding binding;
    private RepeatToastDialog toastDialog;
    private AdjustPanelListener listener;
    private AdjustUndoManager history;
    private TabAdapter tabAdapter;

    /**
     * Compared only against 2, which turns on event tracking for tab clicks and the close and done
     * buttons.
     */
    private int mode;
    /**
     * Current tab position, or -1 before the first selection so that no real position matches it
     * early.
     */
    private int selectedIndex;
    private String pageName;
    /**
     * Tracks whether the panel was last shown or hidden; it is not changed by the expand or
     * collapse animations themselves.
     */
    private boolean shown;

    public EditAdjustPanel(Context context, ViewGroup container, AdjustUndoManager history, int mode) {
        this.context = context;
        this.container = container;
        this.history = history;
        this.mode = mode;

        // Inflated without attaching so the root can be added explicitly on the next lines.
        binding = PanelEditAdjustBinding.inflate(LayoutInflater.from(context), container, false);
        root = binding.getRoot();
        container.addView(root);
        // Setting a listener makes the root clickable, so taps on empty parts of the panel are
        // consumed here instead of reaching views behind it.
        root.setOnClickListener(v -> {
        });
        // Runs last because init reads the binding created above.
        init();
    }

    /**
     * Stores the raw slider progress in the field for the given tab; positions outside 0 to 7
     * change nothing. For example position 3 with progress 40 sets hue to 40.
     */
    private void setAdjustValue(int position, int progress) {
        Adjust adjust = currentAdjust;
        if (adjust == null) {
            return;
        }
        switch (position) {
            case 0:
                adjust.brightness = progress;
                break;
            case 1:
                adjust.contrast = progress;
                break;
            case 2:
                adjust.satuation = progress;
                break;
            case 3:
                adjust.hue = progress;
                break;
            case 4:
                adjust.exposure = progress;
                break;
            case 5:
                adjust.hightlight = progress;
                break;
            case 6:
                adjust.shadow = progress;
                break;
            case 7:
                adjust.vibrance = progress;
                break;
        }
    }

    private void showToast(String message) {
        if (toastDialog == null) {
            toastDialog = new RepeatToastDialog(context);
        }
        toastDialog.showMessage(message);
    }

    /**
     * Moves the slider to the stored value of the given tab; hue, position 3, uses its own slider
     * while every other tab shares seekBar.
     */
    private void syncSeekBarProgress(int pos) {
        Adjust a = currentAdjust;
        if (a == null) {
            return;
        }
        switch (pos) {
            case 0:
                binding.seekBar.setProgress(a.brightness);
                break;
            case 1:
                binding.seekBar.setProgress(a.contrast);
                break;
            case 2:
                binding.seekBar.setProgress(a.satuation);
                break;
            case 3:
                binding.seekBarHue.setProgress(a.hue);
                break;
            case 4:
                binding.seekBar.setProgress(a.exposure);
                break;
            case 5:
                binding.seekBar.setProgress(a.hightlight);
                break;
            case 6:
                binding.seekBar.setProgress(a.shadow);
                break;
            case 7:
                binding.seekBar.setProgress(a.vibrance);
                break;
        }
    }

    /**
     * Shows the value returned by the Adjust getter for the tab rather than the raw slider
     * progress.
     */
    private void updateValueText(int position) {
        if (currentAdjust == null) {
            return;
        }
        switch (position) {
            case 0:
                binding.tvValue.setText("" + currentAdjust.getBrightnessValue());
                break;
            case 1:
                binding.tvValue.setText("" + currentAdjust.getContrastValue());
                break;
            case 2:
                binding.tvValue.setText((currentAdjust.getSatuationValue()) + "");
                break;
            case 3:
                binding.tvValue.setText((currentAdjust.getHueValue()) + "");
                break;
            case 4:
                binding.tvValue.setText((currentAdjust.getExposureValue()) + "");
                break;
            case 5:
                binding.tvValue.setText((currentAdjust.getHightlightValue()) + "");
                break;
            case 6:
                binding.tvValue.setText((currentAdjust.getShadowValue()) + "");
                break;
            case 7:
                binding.tvValue.setText((currentAdjust.getVibranceValue()) + "");
                break;
        }
    }

    private void selectTab(int position) {
        updateSelection(position, false);
    }

    /**
     * Skips work when the tab is already selected unless forceReselect is set; setAdjust and the
     * history callbacks force it because the Adjust object behind an unchanged tab may have been
     * replaced, and the slider would otherwise keep its old progress.
     */
    private void updateSelection(int position, boolean forceReselect) {
        if (this.selectedIndex == position && !forceReselect) {
            return;
        }
        // Each call first restores the shared slider, and only the hue case swaps it for the hue
        // slider.
        binding.seekBar.setVisibility(View.VISIBLE);
        binding.seekBarHue.setVisibility(View.INVISIBLE);
        // Assigned before syncSeekBarProgress runs, because setProgress can fire
        // onProgressChanged, which writes the progress into the field of selectedIndex; with the
        // old index one property's value would be copied into another.
        this.selectedIndex = position;
        switch (position) {
            case 0:
                binding.ivIcon.setImageResource(R.drawable.adjust_icon_brightness);
                break;
            case 1:
                binding.ivIcon.setImageResource(R.drawable.adjust_icon_contrast);
                break;
            case 2:
                binding.ivIcon.setImageResource(R.drawable.adjust_icon_satuation);
                break;
            case 3:
                binding.ivIcon.setImageResource(R.drawable.adjust_icon_hue);
                binding.seekBar.setVisibility(View.INVISIBLE);
                binding.seekBarHue.setVisibility(View.VISIBLE);
                break;
            case 4:
                binding.ivIcon.setImageResource(R.drawable.adjust_icon_exposure);
                break;
            case 5:
                binding.ivIcon.setImageResource(R.drawable.adjust_icon_hightlight);
                break;
            case 6:
                binding.ivIcon.setImageResource(R.drawable.adjust_icon_shadow);
                break;
            case 7:
                binding.ivIcon.setImageResource(R.drawable.adjust_icon_colorful);
                break;
        }
        ViewAnimHelper.scrollRecyclerToPosition(binding.rvTabs, position, true);
        syncSeekBarProgress(selectedIndex);
        updateValueText(selectedIndex);
    }

    private String resString(int res) {
        return context.getString(res);
    }

    private void init() {
        // setupViews must run before bindListeners, which registers on the tab adapter created
        // there.
        selectedIndex = -1;
        setupViews();
        bindListeners();
    }

    private void bindListeners() {
        binding.ivClose.setOnClickListener(this::onClick);
        binding.ivDone.setOnClickListener(this::onClick);
        binding.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so progress set by code during a tab switch is also
                // written back and reported to the listener.
                setAdjustValue(selectedIndex, progress);
                updateValueText(selectedIndex);
                if (listener != null) {
                    listener.onAdjustChanged(currentAdjust);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A clone is stored so later slider moves, which mutate currentAdjust in place, do
                // not alter the recorded step.
                history.addAdjust(selectedIndex, currentAdjust.clone());
            }
        });
        binding.seekBarHue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setAdjustValue(selectedIndex, progress);
                updateValueText(selectedIndex);
                if (listener != null) {
                    listener.onAdjustChanged(currentAdjust);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                history.addAdjust(selectedIndex, currentAdjust.clone());
            }
        });
        tabAdapter.setOnTabClickListener(new TabAdapter.OnTabClickListener() {
            @Override
            public boolean canSelectTab(int pos) {
                // Every tab may be selected.
                return true;
            }

            @Override
            public void onTabSelected(int position) {
                // Tab clicks are tracked only in mode 2, but they change the selection in every
                // mode.
                if (mode == 2) {
                    switch (position) {
                        case 0:
                            EventTracker.track("编辑页面", String.format("编二_%s_调节_亮度", pageName));
                            break;
                        case 1:
                            EventTracker.track("编辑页面", String.format("编二_%s_调节_对比度", pageName));
                            break;
                        case 2:
                            EventTracker.track("编辑页面", String.format("编二_%s_调节_饱和度", pageName));
                            break;
                        case 3:
                            EventTracker.track("编辑页面", String.format("编二_%s_调节_色相", pageName));
                            break;
                        case 4:
                            EventTracker.track("编辑页面", String.format("编二_%s_调节_曝光", pageName));
                            break;
                        case 5:
                            EventTracker.track("编辑页面", String.format("编二_%s_调节_高光", pageName));
                            break;
                        case 6:
                            EventTracker.track("编辑页面", String.format("编二_%s_调节_阴影", pageName));
                            break;
                        case 7:
                            EventTracker.track("编辑页面", String.format("编二_%s_调节_鲜艳", pageName));
                            break;
                    }
                }
                // Selection happens in every mode, after any tracking.
                selectTab(position);
            }
        });
        history.setListener(new Callback<AdjustStep>() {
            @Override
            public void onResult(AdjustStep step) {
                // step.type holds the tab position the step was recorded under, so undo or redo
                // also returns to that tab.
                selectedIndex = step.type;
                // Cloned so further edits do not rewrite the step kept in the history.
                currentAdjust = step.adjust.clone();
                // The list is scrolled and the adapter highlight set here because updateSelection
                // only scrolls and does not mark the tab as selected.
                binding.rvTabs.scrollToPosition(selectedIndex);
                tabAdapter.setSelectedIndex(selectedIndex);
                updateSelection(selectedIndex, true);
                if (listener != null) {
                    listener.onAdjustChanged(currentAdjust);
                }
            }

            @Override
            public void onStatus(boolean canUndo, boolean canRedo) {
                // History status is forwarded unchanged to the listener.
                if (listener != null) {
                    listener.onHistoryChanged(canUndo, canRedo);
                }
            }

            @Override
            public void onError(AdjustStep step) {
                // Falls back to the history's current step, or to the adjustment given in
                // setAdjust with the first tab when the history has no current step.
                AdjustStep current = history.current();
                if (current == null) {
                    currentAdjust = initialAdjust.clone();
                    selectedIndex = 0;
                } else {
                    currentAdjust = current.adjust.clone();
                    selectedIndex = current.type;
                }
                binding.rvTabs.scrollToPosition(selectedIndex);
                tabAdapter.setSelectedIndex(selectedIndex);
                updateSelection(selectedIndex, true);
                if (listener != null) {
                    listener.onAdjustChanged(currentAdjust);
                }
            }
        });
    }

    /**
     * Builds the tab list in a horizontal layout with 30 dp spacing and gives the hue slider its
     * own progress drawable.
     */
    private void setupViews() {
        binding.tvTitle.setTypeface(FontCache.getInstance().getDefaultFont());
        binding.seekBarHue.setProgressDrawable(context.getDrawable(R.drawable.adjust_hsl_bar_hue));
        tabAdapter = new TabAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        binding.rvTabs.setAdapter(tabAdapter);
        binding.rvTabs.setLayoutManager(layoutManager);
        binding.rvTabs.addItemDecoration(new HorizontalDecoration(ScreenUtils.dpToPx(30.0F)));
        ((DefaultItemAnimator) binding.rvTabs.getItemAnimator()).setSupportsChangeAnimations(false);
        // Label order must match positions 0 to 7 used by the switches in this class.
        tabAdapter.setLabels(
                resString(R.string.Brightness),
                resString(R.string.Contrast),
                resString(R.string.Satuation),
                resString(R.string.hue),
                resString(R.string.Exposure),
                resString(R.string.Hightlight),
                resString(R.string.Shadow),
                resString(R.string.Vibrance)
        );
    }

    /**
     * history.redo returns false when there is nothing to redo, and the user then gets a toast
     * instead.
     */
    public void redo() {
        if (!history.redo()) {
            showToast(context.getString(R.string.No_more_redos));
        }
    }

    /**
     * Same pattern as redo, for the undo direction.
     */
    public void undo() {
        if (!history.undo()) {
            showToast(context.getString(R.string.No_more_undos));
        }
    }

    /**
     * Empties the shared history and closes any open toast dialog; hide calls it, so undo steps do
     * not carry over into the next session.
     */
    public void release() {
        if (history != null) {
            history.clear();
        }
        if (toastDialog != null) {
            toastDialog.dismiss();
        }
    }

    public void setListener(AdjustPanelListener listener) {
        this.listener = listener;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    /**
     * A null argument starts from a new default Adjust. Two separate clones keep initialAdjust
     * unchanged while currentAdjust is edited, and neither shares the caller's object. Selection
     * is forced to tab 0 because selectedIndex may already be 0 from an earlier session.
     */
    public void setAdjust(@Nullable Adjust adjust) {
        if (adjust == null) {
            adjust = new Adjust();
        }
        this.initialAdjust = adjust.clone();
        this.currentAdjust = adjust.clone();
        binding.rvTabs.scrollToPosition(0);
        tabAdapter.setSelectedIndex(0);
        updateSelection(0, true);
    }

    /**
     * Reports both undo and redo as available when showing, then expands the root from 0 to the
     * panel height.
     */
    public void show() {
        this.shown = true;
        if (listener != null) {
            listener.onVisibilityChanged(true);
            listener.onHistoryChanged(true, true);
        }
        ViewAnimHelper.expand(root, 0, getPanelHeight());
    }

    /**
     * Both buttons hide the panel first, which clears the history, and only then call onFinish
     * with true for done and false for close.
     */
    public void onClick(View view) {
        final int vid = view.getId();
        if (vid == R.id.ivClose) {
            if (mode == 2) {
                EventTracker.track("编辑页面", String.format("编二_%s_调节_取消", pageName));
            }
            hide();
            if (listener != null) {
                listener.onFinish(false);
            }
        } else if (vid == R.id.ivDone) {
            if (mode == 2) {
                EventTracker.track("编辑页面", String.format("编二_%s_调节_确定", pageName));
            }
            hide();
            if (listener != null) {
                listener.onFinish(true);
            }
        }
    }

    /**
     * Returns the live working object that the sliders keep mutating, not a copy.
     */
    public Adjust getCurrentAdjust() {
        return currentAdjust;
    }

    public Adjust getInitialAdjust() {
        return initialAdjust;
    }

    /**
     * 135 dp converted to pixels; show expands to and hide collapses from this same height.
     */
    public int getPanelHeight() {
        return ScreenUtils.dpToPx(135.0F);
    }

    /**
     * The listener hears about the hidden state before the history is cleared and the collapse
     * animation starts.
     */
    public void hide() {
        shown = false;
        if (listener != null) {
            listener.onVisibilityChanged(false);
        }
        release();
        ViewAnimHelper.collapseView(root, getPanelHeight(), 0);
    }

    public boolean isShown() {
        return shown;
    }

    /**
     * Callbacks from the panel to its host.
     */
    public interface AdjustPanelListener {

        void onVisibilityChanged(boolean show);

        void onHistoryChanged(boolean canUndo, boolean canRedo);

        void onFinish(boolean ok);

        /**
         * Receives the same instance the panel keeps editing, so a listener that needs a stable
         * snapshot has to copy it.
         */
        void onAdjustChanged(Adjust currentAdjust);
    }
}
