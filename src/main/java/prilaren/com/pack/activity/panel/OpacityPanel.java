/*
 * Hosts a bottom panel whose seek bar sets an opacity from 0 to 1, computed as progress divided by
 * 100, and keeps it in step with a FloatHistory. While the user drags, each value goes straight to
 * the OpacityListener. When the touch ends, one start-to-end change is recorded in the history.
 * History callbacks push stored values back into the seek bar, the label and the listener. show
 * and hide animate the panel height between 0 and getPanelHeight, and hide also clears the
 * history.
 */
package prilaren.com.pack.activity.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.mockupfor.everything.R;

import prilaren.com.pack.databinding.PanelEditOpacityBinding;
import prilaren.com.pack.dialog.RepeatToastDialog;
import prilaren.com.pack.helper.Callback;
import prilaren.com.pack.helper.history.floats.FloatChange;
import prilaren.com.pack.helper.history.floats.FloatHistory;
import prilaren.com.pack.utils.FontCache;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.ViewAnimHelper;

public class OpacityPanel {

    private Context context;
    private ViewGroup container;
    private PanelEditOpacityBinding binding;
    private View rootView;

    private RepeatToastDialog toastDialog;

    private OpacityListener listener;

    /**
     * Only setOpacity writes this, so getOpacity returns the last value passed there, not the seek
     * bar's current position.
     */
    private float opacity;

    private boolean shown;

    private FloatHistory history;

    public OpacityPanel(Context context, ViewGroup container, FloatHistory history) {
        this.context = context;
        this.container = container;
        this.history = history;

        binding = PanelEditOpacityBinding.inflate(LayoutInflater.from(context), container, false);
        rootView = binding.getRoot();
        container.addView(rootView);

        // Consume clicks so they don't reach the views beneath the panel.
        rootView.setOnClickListener(v -> {

        });

        setup();
    }

    private void setup() {
        applyTypeface();

        bindListeners();
    }

    private void bindListeners() {
        // onResult applies the change's second value and onError its first. Both set the seek bar
        // in code, so fromUser is false and the seek bar listener below does not report the value
        // a second time.
        history.setListener(new Callback<FloatChange>() {
            @Override
            public void onResult(FloatChange change) {
                if (listener != null) {
                    listener.onOpacityChanged(change.secondValue);
                }
                // A stored value of 0.5 becomes progress 50 and the label "50".
                binding.seekbar.setProgress((int) (100 * change.secondValue));
                binding.tvValue.setText((int) (100 * change.secondValue) + "");
            }

            @Override
            public void onError(FloatChange change) {
                if (listener != null) {
                    listener.onOpacityChanged(change.firstValue);
                }
                binding.seekbar.setProgress((int) (100 * change.firstValue));
                binding.tvValue.setText((int) (100 * change.firstValue) + "");
            }

            @Override
            public void onStatus(boolean canUndo, boolean canRedo) {
                if (listener != null) {
                    listener.onStateChanged(canUndo, canRedo);
                }
            }
        });

        binding.seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Opacity when the drag began, kept so that one drag yields a single history entry
            // rather than one per progress step.
            float startOpacity;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }

                if (listener != null) {
                    // Progress 73 reports 0.73 to the listener; the history is not touched until
                    // the touch ends.
                    listener.onOpacityChanged(progress * 1.0f / 100);
                }
                binding.tvValue.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                startOpacity = seekBar.getProgress() * 1.0f / 100;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                history.recordChange(startOpacity, seekBar.getProgress() * 1.0f / 100);
            }
        });

        binding.ivClose.setOnClickListener(this::onClick);
        binding.ivDone.setOnClickListener(this::onClick);
    }

    private void applyTypeface() {
        binding.tvTitle.setTypeface(FontCache.getInstance().getDefaultFont());
    }

    private void showToast(String msg) {
        if (toastDialog == null) {
            toastDialog = new RepeatToastDialog(context);
        }
        toastDialog.showMessage(msg);
    }

    public float getOpacity() {
        return opacity;
    }

    public int getPanelHeight() {
        return ScreenUtils.dpToPx(135) ;
    }

    public void hide() {
        shown = false;
        if (listener != null) {
            listener.onVisibilityChanged(false);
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

    public void redo() {
        // A false result from the history shows the no-more-redos toast. The toast dialog is
        // created on first use and then reused.
        if (!history.redo()) {
            showToast(context.getString(R.string.No_more_redos));
        }
    }

    public void undo() {
        if (!history.undo()) {
            showToast(context.getString(R.string.No_more_undos));
        }
    }

    public void onClick(View view) {
        // Both buttons hide the panel first, then report onConfirm with false for close and true
        // for done. What happens to the previewed opacity is up to the listener.
        switch (view.getId()) {
            case R.id.ivClose:
                hide();
                if (listener != null) {
                    listener.onConfirm(false);
                }
                break;
            case R.id.ivDone:
                hide();
                if (listener != null) {
                    listener.onConfirm(true);
                }
                break;
        }
    }

    public void setOpacity(float value) {
        // Sets the seek bar without notifying the listener or recording history, because the seek
        // bar listener ignores changes that are not from the user; 0.5 gives progress 50.
        binding.seekbar.setProgress((int) (value * 100));
        binding.tvValue.setText((int) (value * 100) + "");
        this.opacity = value;
    }

    public void setListener(OpacityListener listener) {
        this.listener = listener;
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

    public interface OpacityListener {
        void onConfirm(boolean confirm);

        void onOpacityChanged(float opacity);

        void onVisibilityChanged(boolean visibility);

        void onStateChanged(boolean canUndo, boolean canRedo);
    }
}
