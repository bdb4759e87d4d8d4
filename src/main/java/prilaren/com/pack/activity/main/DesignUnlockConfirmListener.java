/*
 * Reacts to the confirm button of a credits purchase dialog shown by ProjectDesignFragment. It
 * closes that dialog and shows a loading dialog. It then charges credits for productId. When the
 * charge result is 0, it releases the template lock of the fragment's current logo id and posts an
 * UnlockEvent carrying unlockType. A second callback posts a credit count update, closes the
 * loading dialog, refreshes the fragment's list and shows its success message.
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

class DesignUnlockConfirmListener implements PurchaseCreditsDialog.DismissListener {
    final ProjectDesignFragment fragment;
    final String productId;
    /**
     * Passed unchanged into the UnlockEvent, so subscribers can tell which kind of item was
     * unlocked.
     */
    final int unlockType;

    DesignUnlockConfirmListener(ProjectDesignFragment fragment, String productId, int unlockType) {
        this.fragment = fragment;
        this.productId = productId;
        this.unlockType = unlockType;
    }

    @Override
    public void dismiss() {

    }

    @Override
    public void onConfirm() {
        fragment.unlockDialog.dismiss();
        LoadingDialog dialog = new LoadingDialog(fragment.getContext());
        dialog.show();
        // A logo id of 0 means no item is selected, so the loading dialog is closed again and no
        // credits are charged.
        if (fragment.getLogoId() == 0) {
            dialog.dismiss();
            return;
        }
        UserManager.Credits creditsManager = UserManager.getInstance().getCreditsManager();
        creditsManager.consumeCreditsForItem(productId, coin -> {
            // Only a result of 0 leads to releasing the lock; any other value ends here.
            if (coin == 0) {
                DataManager.getInstance().releaseTemplateLock(fragment.getLogoId(), () -> {
                    ThreadUtil.runOnMainThread(() -> {
                        dialog.dismiss();
                        EventBus.getDefault().post(new UnlockEvent(unlockType));
                        int count = StatusManager.getInstance().getUnlockWithCreditsCounts();
                        // Raises the stored count only while it is 0 or 1, so it goes 0, 1, 2 and
                        // then stays at 2.
                        if (count <= 1) {
                            StatusManager.getInstance().setUnlockWithCreditsCounts(count + 1);
                        }
                        if (fragment.isDetachedOrFinishing()) {
                            return;
                        }
                    });
                });
            }
        }, () -> {
            // Dialog and adapter calls are posted to the main thread, where Android requires view
            // work to run.
            ThreadUtil.runOnMainThread(() -> {
                EventBus.getDefault().post(new CreditsCountUpdateEvent());
                dialog.dismiss();
                fragment.refreshAdapter();
                fragment.showUnlockSuccess();
            });
        });
    }

}
