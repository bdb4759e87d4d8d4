/*
 * Panel for the 3D wrap switch and the mesh reset. Its buttons change the activity's bgPanel,
 * which holds the mesh, and each change is recorded as an undo action that apply replays.
 * Switching wrap off and resetting both ask for confirmation first through one shared dialog
 * helper, and nothing happens on cancel. setWrapEnabled keeps the button, tip and reset button in
 * step with the flag before passing the flag to bgPanel.
 */
package prilaren.com.pack.activity.custom.blend;

import android.view.View;

import com.mockupfor.everything.R;

import prilaren.com.pack.activity.custom.MockupCustomActivity;
import prilaren.com.pack.activity.custom.s.EditAction;
import prilaren.com.pack.activity.custom.s.FlagAction;
import prilaren.com.pack.activity.custom.s.MeshValueAction;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.bean.template.MeshData;
import prilaren.com.pack.databinding.ActivityCustomMockupBinding;
import prilaren.com.pack.databinding.PanelCustom3dwrapBinding;
import prilaren.com.pack.dialog.AskDialog;
import prilaren.com.pack.preview.Previewer;

public class WrapPanel extends BasePanel {
    public WrapPanel(MockupCustomActivity activity,
                     ActivityCustomMockupBinding binding,
                     Previewer templateEditor,
                     BasePanelListener listener) {
        super(activity, binding, templateEditor, listener);
    }

    private void bindClicks() {
        wrapBinding.btnWrap.setOnClickListener(this::onWrapToggleClick);
        wrapBinding.btnReset.setOnClickListener(this::onResetClick);
    }

    /**
     * On confirm, bgPanel resets the mesh and records the meshes from before and after the reset
     * itself.
     */
    private void onResetClick(View view) {
        confirmReset(result -> {
            if (result) {
                activity.bgPanel.commitMeshChange();
            }
        });
    }

    /**
     * The button's selected state is the current flag. Turning wrap on happens at once, while
     * turning it off first shows the clear confirmation.
     */
    private void onWrapToggleClick(View view) {
        boolean selected = view.isSelected();
        EventTracker.track(selected ?
                "新自定义_编辑_关3D" :
                "新自定义_编辑_开3D"
        );
        Runnable runnable = () -> {
            setWrapEnabled(!selected, true);
            // Records the old and new flag for undo.
            activity.pushAction(new FlagAction(selected, !selected));
        };
        if (selected) {
            confirmClear(confirmed -> {
                if (confirmed) {
                    runnable.run();
                }
            });
        } else {
            runnable.run();
        }
    }

    /**
     * This has no initializer, so the value onInitView assigns during the super constructor is
     * kept.
     */
    private PanelCustom3dwrapBinding wrapBinding;

    /**
     * Continue reports true and Cancel reports false. In both cases the dialog is dismissed after
     * the callback runs.
     */
    private void confirmWithDialog(String message, ResultCallback<Boolean> callback) {
        AskDialog dialog = new AskDialog(activity);
        dialog.setTips(message);
        dialog.setSureText(activity.getString(R.string.Continue));
        dialog.setCancelText(activity.getString(R.string.Cancel));
        dialog.setListener(new AskDialog.OnActionListener() {
            @Override
            public void onConfirm() {
                callback.onResult(true);
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                callback.onResult(false);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * While wrap is off, the reset button is GONE rather than only hidden. changed is passed on as
     * bgPanel's save flag, so false updates the views and grid without sending the mesh to the
     * previewer.
     */
    public void setWrapEnabled(boolean enabled, boolean changed) {
        if (enabled) {
            wrapBinding.btnWrap.setSelected(true);
            wrapBinding.tvTip.setText(R.string.drag_the_dots_to_adjust_3d_wrap);
            wrapBinding.btnReset.setVisibility(View.VISIBLE);
        } else {
            wrapBinding.btnWrap.setSelected(false);
            wrapBinding.tvTip.setText(R.string.click_open_wrap3d);
            wrapBinding.btnReset.setVisibility(View.GONE);
        }
        activity.bgPanel.setSwitch3dWrap(enabled, changed);
    }

    /**
     * With undo true the from/before value is applied, otherwise the to/after one.
     * MockupMeshPanel.apply uses the same mapping.
     */
    @Override
    public void apply(EditAction action, boolean undo) {

        // A restored flag is applied with saving on, so the grid and preview follow it.
        if (action instanceof FlagAction) {
            FlagAction flagAction = (FlagAction) action;
            setWrapEnabled(
                    undo ? flagAction.from : flagAction.to,
                    true
            );
        } else if (action instanceof MeshValueAction) {
            MeshValueAction meshAction = (MeshValueAction) action;
            MeshData mesh = undo ? meshAction.before : meshAction.after;
            activity.bgPanel.applyMesh(mesh);
        }

    }

    @Override
    protected void onInitView() {
        wrapBinding = PanelCustom3dwrapBinding.inflate(activity.getLayoutInflater(), binding.panelContainer, true);
        panelView = wrapBinding.getRoot();
        panelView.setVisibility(View.INVISIBLE);
        bindClicks();
    }

    /**
     * Forwards to the listener's onApply, the same hook MockupMeshPanel calls when an element's
     * image finishes loading.
     */
    public void applyWrap() {
        panelListener.onApply();
    }

    /**
     * Both confirmations use the same dialog and differ only in the message.
     */
    public void confirmClear(ResultCallback<Boolean> callback) {
        confirmWithDialog(activity.getString(R.string.wrap_edits_will_be_clear), callback);
    }

    public void confirmReset(ResultCallback<Boolean> callback) {
        confirmWithDialog(activity.getString(R.string.wrap_edits_will_be_reset), callback);
    }
}
