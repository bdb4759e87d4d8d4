/*
 * Shows a feather-strength slider whose value lives in currentParams and keeps it in step with a
 * FeatherHistory for undo and redo. setParams has to run before the first drag, since the slider
 * writes straight into currentParams. A drag reports every user progress change to the
 * FeatherListener and records one history entry, from the value at touch start to the value at
 * release. History results, undo, redo and errors flow back through the history callback, which
 * resets currentParams, the slider and the label. Hiding clears the history and dismisses any
 * toast.
 */
package prilaren.com.pack.activity.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.mockupfor.everything.R;

import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.FeatherParams;
import prilaren.com.pack.databinding.PanelEditFeatherBinding;
import prilaren.com.pack.dialog.RepeatToastDialog;
import prilaren.com.pack.helper.Callback;
import prilaren.com.pack.helper.history.feather.FeatherChange;
import prilaren.com.pack.helper.history.feather.FeatherHistory;
import prilaren.com.pack.utils.FontCache;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.ViewAnimHelper;

public class FeatherPanel {

    private Context context;
    private ViewGroup parent;
    private View root;
    private RepeatToastDialog toast;

    private FeatherHistory history;
    /**
     * Inserted into the analytics event names by onClick. A null tag appears as the text "null"
     * through String.format.
     */
    private String sourceTag;

    private boolean shown;

    private PanelEditFeatherBinding binding;
    private FeatherListener listener;
    /**
     * Set only in setParams. With null input it is the none-feather starting point recorded as the
     * first history change.
     */
    private FeatherParams initialParams;
    private FeatherParams currentParams;

    public FeatherPanel(Context context, ViewGroup parent, FeatherHistory history) {
        this.context = context;
        this.parent = parent;
        this.history = history;
        this.binding = PanelEditFeatherBinding.inflate(LayoutInflater.from(context), parent, false);
        this.root = binding.getRoot();
        parent.addView(root);
        root.setOnClickListener(v -> {
            // 不要透传事件了.
        });

        initialize();
    }

    private void initialize() {
        applyTypeface();
        bindListeners();
    }

    private void bindListeners() {
        // onResult and onError hand the listener a new FeatherParams rather than currentParams
        // itself, then sync the slider and label. That slider change comes from code, so
        // onProgressChanged sees fromUser false and records nothing.
        history.setListener(new Callback<FeatherChange>() {
            @Override
            public void onResult(FeatherChange change) {
                currentParams = new FeatherParams(change.after);
                if (listener != null) listener.onParamsChanged(new FeatherParams(currentParams));
                binding.seekbar.setProgress(currentParams.feather);
                binding.tvValue.setText(String.valueOf(currentParams.feather));
            }

            @Override
            public void onStatus(boolean undo, boolean redo) {
                if (listener != null) listener.onHistoryChanged(undo, redo);
            }

            @Override
            public void onError(FeatherChange change) {
                // On failure the panel falls back to the change's before state.
                currentParams = new FeatherParams(change.before);
                if (listener != null) listener.onParamsChanged(new FeatherParams(currentParams));
                binding.seekbar.setProgress(currentParams.feather);
                binding.tvValue.setText(String.valueOf(currentParams.feather));
            }
        });

        binding.seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Value at touch start, held across one drag so the whole drag becomes a single
            // history change.
            FeatherParams startParams;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress set from code, by history callbacks or setParams, is skipped so it is
                // not reported back as an edit.
                if (!fromUser) {
                    return;
                }
                // currentParams is edited in place during the drag; history is written only on
                // release.
                currentParams.feather = progress;
                if (listener != null) listener.onParamsChanged(new FeatherParams(currentParams));
                binding.tvValue.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                startParams = new FeatherParams(currentParams);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Records one change per drag, from startParams to the value at release.
                history.recordChange(startParams, new FeatherParams(currentParams));
            }
        });

        binding.ivClose.setOnClickListener(this::onClick);
        binding.ivDone.setOnClickListener(this::onClick);
    }

    private void applyTypeface() {
        binding.tvTitle.setTypeface(FontCache.getInstance().getDefaultFont());
    }

    /**
     * The dialog is created on the first message and reused after that, so repeated undo or redo
     * failures share it.
     */
    private void showToast(String msg) {
        if (toast == null) {
            toast = new RepeatToastDialog(context);
        }
        toast.showMessage(msg);
    }

    public int getPanelHeight() {
        // 135 dp is the height that show expands to and hide collapses from.
        return ScreenUtils.dpToPx(135.0F);
    }

    public void hide() {
        shown = false;
        if (listener != null) listener.onVisibilityChanged(false);
        if (toast != null) toast.dismiss();
        // Clearing history here keeps undo and redo from reaching edits made in an earlier opening
        // of the panel.
        if (history != null) history.clear();
        ViewAnimHelper.collapseView(root, getPanelHeight(), 0);
    }

    public boolean isShowing() {
        return shown;
    }

    public void redo() {
        // A false result from history.redo means there is nothing to redo; a toast says so and the
        // state stays as it is.
        if (!history.redo()) {
            showToast(context.getString(R.string.No_more_redos));
        }
    }

    public void undo() {
        if (!history.undo()) {
            showToast(context.getString(R.string.No_more_undos));
        }
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivClose) {
            // The event is sent before hiding, whether or not a listener is set.
            EventTracker.sendEvent("编辑页面", String.format("编二_%s_羽化_取消", sourceTag));
            hide();
            if (listener != null) {
                listener.onConfirm(false);
            }
        } else if (id == R.id.ivDone) {
            EventTracker.sendEvent("编辑页面", String.format("编二_%s_羽化_确定", sourceTag));
            hide();
            if (listener != null) {
                listener.onConfirm(true);
            }
        }
    }

    public void setSourceTag(String tag) {
        this.sourceTag = tag;
    }

    public void setListener(FeatherListener listener) {
        this.listener = listener;
    }

    public void setParams(FeatherParams params) {
        // With no params the panel starts from new FeatherParams() and records a change from the
        // none-feather params to it, so the first undo returns to none. With given params, nothing
        // is recorded here.
        if (params == null) {
            initialParams = FeatherParams.createNoneFeatherParams();
            currentParams = new FeatherParams();
            if (listener != null) listener.onParamsChanged(new FeatherParams(currentParams));
            this.history.recordChange(new FeatherParams(initialParams), new FeatherParams(currentParams));
        } else {
            initialParams = new FeatherParams(params);
            currentParams = new FeatherParams(initialParams);
        }
        binding.seekbar.setProgress(currentParams.feather);
        binding.tvValue.setText(String.valueOf(currentParams.feather));
    }

    public void show() {
        shown = true;
        if (listener != null) {
            listener.onVisibilityChanged(true);
            // Both undo and redo are reported as available when the panel opens, before history
            // reports its own status.
            listener.onHistoryChanged(true, true);
        }
        ViewAnimHelper.expand(root, 0, getPanelHeight());
    }

    public interface FeatherListener {
        void onVisibilityChanged(boolean show);
        void onHistoryChanged(boolean undo, boolean redo);
        void onConfirm(boolean ok);
        void onParamsChanged(FeatherParams params);
    }
}
