/*
 * Handles the confirm button of TemplateFragment's logo purchase dialog. It closes that dialog,
 * shows a loading dialog and charges credits for the logo item of fragment.logoId. On a result of
 * 0 it releases that template lock and posts UnlockEvent(1), which redraws both pages in
 * TemplateFragment.onUnlockEvent.
 */
package prilaren.com.pack.activity.main;

import prilaren.com.pack.activity.vip.PurchaseCreditsDialog;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.event.CreditsCountUpdateEvent;
import prilaren.com.pack.event.UnlockEvent;
import prilaren.com.pack.data.DataManager;
import prilaren.com.pack.settings.StatusManager;
import prilaren.com.pack.settings.UserManager;
import prilaren.com.pack.utils.ThreadUtil;

import org.greenrobot.eventbus.EventBus;

class UnlockConfirmListener implements PurchaseCreditsDialog.DismissListener {
    final TemplateFragment fragment;
    UnlockConfirmListener(TemplateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void dismiss() {

    }

    @Override
    public void onConfirm() {
        fragment.unlockDialog.dismiss();
        LoadingDialog dialog = new LoadingDialog(fragment.getContext());
        dialog.show();
        // An id of 0 means no logo was chosen, so the loading dialog closes again and nothing is
        // charged.
        if (fragment.logoId == 0) {
            dialog.dismiss();
            return;
        }
        UserManager.getInstance().getCreditsManager().consumeCreditsForItem("logo", coin -> {
            if (coin == 0) {
                DataManager.getInstance().releaseTemplateLock(fragment.logoId, () -> {
                    ThreadUtil.runOnMainThread(() -> {
                        EventBus.getDefault().post(new UnlockEvent(1));
                        int count = StatusManager.getInstance().getUnlockWithCreditsCounts();
                        // Raises the stored count only while it is 0 or 1, so it stops at 2.
                        if (count <= 1) {
                            StatusManager.getInstance().setUnlockWithCreditsCounts(count + 1);
                        }
                    });
                });
            }
        }, () -> {
            // The second callback updates the shown credit count, closes the loading dialog and
            // shows the unlock success dialog.
            EventBus.getDefault().post(new CreditsCountUpdateEvent());
            dialog.dismiss();
            fragment.showUnlockSuccessDialog();
        });
    }

}
