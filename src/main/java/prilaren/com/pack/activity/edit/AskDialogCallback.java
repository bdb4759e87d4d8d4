/*
 * Connects an AskDialog's two buttons to two Action objects. Each button first dismisses the
 * dialog and then runs its own action, so the action runs after the dialog is closed.
 */
package prilaren.com.pack.activity.edit;

import prilaren.com.pack.callback.Action;
import prilaren.com.pack.dialog.AskDialog;

class AskDialogCallback implements AskDialog.OnActionListener {

    final Action confirmAction;
    final Action cancelAction;
    final AskDialog dialog;

    final DesignActivity activity;

    AskDialogCallback(DesignActivity activity, AskDialog dialog, Action confirmAction, Action cancelAction) {
        this.activity = activity;
        this.dialog = dialog;
        this.confirmAction = confirmAction;
        this.cancelAction = cancelAction;
    }

    @Override
    public void onConfirm() {
        dialog.dismiss();
        confirmAction.execute();
    }

    @Override
    public void onCancel() {
        dialog.dismiss();
        cancelAction.execute();
    }
}
