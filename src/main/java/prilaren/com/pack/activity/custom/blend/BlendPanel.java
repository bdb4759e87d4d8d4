/*
 * Runs the blend-settings panel of the custom mockup editor. It loads a template element's blend
 * mode and replace offset into a mode label and two seek bars. User changes are written back to
 * that element, and each finished change is recorded as an undoable LayerChangeAction. State
 * changes go through applyBlendState, which updates the shared template's switchOpenBlend flag,
 * the panel fields and the controls, then pushToElement, which writes the element and asks the
 * previewer to refresh. onInitView must inflate the views before anything else, and bindElement
 * must supply an element, or pushToElement only shows an error toast.
 */
package prilaren.com.pack.activity.custom.blend;

import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.Nullable;

import com.weltetec.blend.BlendMode;
import com.mockupfor.everything.R;

import prilaren.com.pack.activity.custom.MockupCustomActivity;
import prilaren.com.pack.activity.custom.s.EditAction;
import prilaren.com.pack.activity.custom.s.LayerChangeAction;
import prilaren.com.pack.analytics.EventTracker;
import com.prilaren.edit3d.bean3d.entity.CGPointF;
import prilaren.com.pack.bean.template.Template;
import prilaren.com.pack.databinding.ActivityCustomMockupBinding;
import prilaren.com.pack.databinding.PanelCustomBlendBinding;
import prilaren.com.pack.dialog.BlendCustomDialog;
import prilaren.com.pack.preview.Previewer;
import prilaren.com.pack.utils.GeometryUtils;
import prilaren.com.pack.utils.ToastUtil;

public class BlendPanel extends BasePanel {
    private PanelCustomBlendBinding blendBinding;

    @Nullable
    private Template.Element element;
    /**
     * Starts NORMAL, but bindElement swaps a NORMAL or missing element mode for MULTIPLY.
     */
    private BlendMode blendMode = BlendMode.NORMAL;
    /**
     * Last committed offsets. The live values are read from the seek bars, and these fields catch
     * up only in applyBlendState and when a drag ends.
     */
    private float offsetX;
    private float offsetY;

    public BlendPanel(MockupCustomActivity activity, ActivityCustomMockupBinding binding, Previewer templateEditor, BasePanelListener listener) {
        super(activity, binding, templateEditor, listener);
    }

    // Offsets range over [-0.25, 0.25] and map onto the seek bar's progress
    private int toSeekProgress(float value) {
        // The same bounds go to fromPercent in progressToOffsetX and progressToOffsetY, so a value
        // written to a bar here is read back through those methods.
        return (int) GeometryUtils.toPercent(value, -0.25F, 0.25F);
    }

    private void bindListeners() {
        blendBinding.btnBlendOn.setOnClickListener(this::onEnableClick);
        blendBinding.btnBlendOff.setOnClickListener(this::onDisableClick);
        blendBinding.btnBlendMode.setOnClickListener(this::onBlendModeClick);
        // Each listener keeps its own snapshot of both offsets, taken at touch start. While
        // dragging, only X follows the bar and Y stays at the snapshot. Releasing records one
        // action for the whole drag, so undo reverts the drag in one step rather than once per
        // progress tick.
        blendBinding.sbOffsetX.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private float startOffsetX;
            private float startOffsetY;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress set in code, as applyBlendState does during binding, undo and redo,
                // arrives with fromUser false and is skipped. Only finger movement writes to the
                // element here.
                if (!fromUser) {
                    return;
                }
                pushToElement(true, getBlendMode(), getOffsetX(), startOffsetY);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                startOffsetX = getOffsetX();
                startOffsetY = getOffsetY();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The fields take the final bar values only now. The action therefore runs from
                // the touch-start snapshot to the release point, e.g. X from 0.0 to 0.1 with Y
                // unchanged.
                offsetX = getOffsetX();
                offsetY = getOffsetY();
                activity.pushAction(new LayerChangeAction(true, blendMode, startOffsetX, startOffsetY, true, blendMode, offsetX, offsetY));
            }
        });
        blendBinding.sbOffsetY.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private float startOffsetX;
            private float startOffsetY;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                pushToElement(true, getBlendMode(), startOffsetX, getOffsetY());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                startOffsetX = getOffsetX();
                startOffsetY = getOffsetY();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                offsetX = getOffsetX();
                offsetY = getOffsetY();
                activity.pushAction(new LayerChangeAction(true, blendMode, startOffsetX, startOffsetY, true, blendMode, offsetX, offsetY));
            }
        });
    }

    /**
     * Keeps the mode and the committed offsets and only flips the flag. The recorded action's from
     * side is the opposite flag with identical mode and offsets, so undo only toggles blending.
     */
    private void setBlendEnabled(boolean enable) {
        BlendMode originBlend = getBlendMode();
        applyBlendState(enable, originBlend, offsetX, offsetY);
        activity.pushAction(new LayerChangeAction(!enable, originBlend, offsetX, offsetY, enable, originBlend, offsetX, offsetY));
    }

    @SuppressWarnings("unused")
    private void onEnableClick(View v) {
        setBlendEnabled(true);
        EventTracker.sendEvent("新自定义_编辑_开混合");
    }

    @SuppressWarnings("unused")
    private void onDisableClick(View v) {
        setBlendEnabled(false);
        EventTracker.sendEvent("新自定义_编辑_关混合");
    }

    @SuppressWarnings("unused")
    private void onBlendModeClick(View v) {
        // btnBlendOn is visible exactly when blending is off (see applyBlendState), so the mode
        // picker opens only while blending is on.
        if (blendBinding.btnBlendOn.getVisibility() == View.VISIBLE) {
            return;
        }

        int[] location = new int[2];
        blendBinding.btnBlendMode.getLocationInWindow(location);
        // The dialog anchors at the horizontal centre of the mode button in window coordinates;
        // e.g. a left edge of 300 and a width of 200 give x 400.
        location[0] += blendBinding.btnBlendMode.getWidth() / 2f;
        // 弹出混合模式选择弹窗
        BlendCustomDialog dialog = new BlendCustomDialog(activity, location, getBlendMode(), blendMode -> {
            // The previous mode is captured before the field changes so that undo can restore it.
            // The offsets come from the bars and are the same on both sides of the action.
            BlendMode originBlend = this.blendMode;
            this.blendMode = blendMode;
            blendBinding.tvBlendMode.setText(blendMode.nameResId);
            pushToElement(true, getBlendMode(), getOffsetX(), getOffsetY());
            float newOffsetX = getOffsetX(), newOffsetY = getOffsetY();
            activity.pushAction(new LayerChangeAction(true, originBlend, newOffsetX, newOffsetY, true, this.blendMode, newOffsetX, newOffsetY));
        });
        dialog.setOnDismissListener(dismissed -> blendBinding.tabBlendMode.setVisibility(View.VISIBLE));
        blendBinding.tabBlendMode.setVisibility(View.INVISIBLE);
        dialog.show();
    }

    private String formatOffset(float offsetX, float offsetY) {
        // Offsets are stored on the element as text; e.g. 0.1 and -0.05 give "{0.1,-0.05}".
        return "{" + offsetX + "," + offsetY + "}";
    }

    /**
     * Shared path for enabling, binding and undo/redo. It sets the bars in code, so their
     * listeners see fromUser false and record nothing.
     */
    private void applyBlendState(boolean enable, BlendMode blendMode, float offsetX, float offsetY) {
        activity.getCustomTemplate().switchOpenBlend = enable;
        this.blendMode = blendMode;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        if (enable) {
            blendBinding.sbOffsetX.setProgress(toSeekProgress(offsetX));
            blendBinding.sbOffsetY.setProgress(toSeekProgress(offsetY));
        } else {
            // While disabled, the bars sit at progress 0 but the fields keep the requested
            // offsets, so re-enabling restores the bars from the fields.
            blendBinding.sbOffsetX.setProgress(0);
            blendBinding.sbOffsetY.setProgress(0);
        }
        pushToElement(enable, blendMode, offsetX, offsetY);

        blendBinding.btnBlendOn.setVisibility(enable ? View.GONE : View.VISIBLE);
        blendBinding.btnBlendOff.setVisibility(enable ? View.VISIBLE : View.GONE);
        blendBinding.ivOffsetX.setSelected(enable);
        blendBinding.ivOffsetY.setSelected(enable);
        blendBinding.tvOffsetX.setSelected(enable);
        blendBinding.tvOffsetY.setSelected(enable);
        blendBinding.sbOffsetX.setEnabled(enable);
        blendBinding.sbOffsetY.setEnabled(enable);
        blendBinding.tabBlendMode.setEnabled(enable);
        blendBinding.tvBlendMode.setEnabled(enable);
        blendBinding.tvBlendMode.setText(blendMode.nameResId);
    }

    private void pushToElement(boolean enable, BlendMode blendMode, float offsetX, float offsetY) {
        // With no element bound, nothing is written and a toast is shown instead. A disabled state
        // is written as NORMAL with "{0.0,0.0}", so the element carries no panel offsets until
        // blending is turned back on.
        if (element == null) {
            ToastUtil.showRes(R.string.something_wrong);
        } else {
            if (enable) {
                element.blendMode = blendMode;
                element.replaceOffset = formatOffset(offsetX, offsetY);
            } else {
                element.blendMode = BlendMode.NORMAL;
                element.replaceOffset = formatOffset(0f, 0f);
            }
            templateEditor.updateReplaceOffset(element);
        }
    }

    public float progressToOffsetX(int progress) {
        return GeometryUtils.fromPercent(progress, -0.25F, 0.25F);
    }

    public float progressToOffsetY(int progress) {
        return GeometryUtils.fromPercent(progress, -0.25F, 0.25F);
    }

    /**
     * The enabled flag comes from the shared template, not the element. panelListener.onApply runs
     * after applyBlendState has rewritten the element.
     */
    public void bindElement(Template.Element element) {
        this.element = element;

        CGPointF offset = element.replaceOffsetPF();
        BlendMode bm = element.blendMode;
        // An element saved with blending off (NORMAL) comes back offering MULTIPLY, so turning
        // blend on never starts in NORMAL.
        if (bm == null || bm == BlendMode.NORMAL) {
            bm = BlendMode.MULTIPLY;
        }
        this.blendMode = bm;
        blendBinding.tvBlendMode.setText(this.blendMode.nameResId);
        // 更新UI
        applyBlendState(activity.getCustomTemplate().switchOpenBlend, this.blendMode, offset.x(), offset.y());
        panelListener.onApply();
    }

    @Override
    public void apply(EditAction editAction, boolean undo) {
        // Other action types are ignored. Undo restores the from side and redo the to side.
        // applyBlendState records no new action, so replaying never grows the history.
        if (editAction instanceof LayerChangeAction) {
            boolean enable;
            BlendMode blendMode;
            float offX, offY;
            LayerChangeAction action = (LayerChangeAction) editAction;
            if (undo) {
                enable = action.fromVisible;
                blendMode = action.fromBlend;
                offX = action.fromOffsetX;
                offY = action.fromOffsetY;
            } else {
                enable = action.toVisible;
                blendMode = action.toBlend;
                offX = action.toOffsetX;
                offY = action.toOffsetY;
            }
            applyBlendState(enable, blendMode, offX, offY);
        }
    }

    @Override
    protected void onInitView() {
        // Inflated straight into the activity's panel container. Listeners are attached only
        // afterwards because bindListeners reads blendBinding.
        blendBinding = PanelCustomBlendBinding.inflate(activity.getLayoutInflater(), binding.panelContainer, true);
        panelView = blendBinding.getRoot();
        panelView.setVisibility(View.INVISIBLE);
        bindListeners();
    }

    public BlendMode getBlendMode() {
        return blendMode;
    }

    public float getOffsetX() {
        return progressToOffsetX(blendBinding.sbOffsetX.getProgress());
    }

    public float getOffsetY() {
        return progressToOffsetY(blendBinding.sbOffsetY.getProgress());
    }
}
