/*
 * Spends credits on a single product once the user confirms. It closes the credits dialog, resets
 * the edit panels and asks the credits manager to consume credits for the product key. When the
 * result code is 0, it releases the template lock, posts an UnlockEvent and raises the unlock
 * counter. A second callback, run on the main thread, posts a credits update and closes the
 * panels, loading view and dialog flow. Dismissing recycles the thumbnail.
 */
package prilaren.com.pack.activity.edit;

import android.graphics.Bitmap;

import prilaren.com.pack.activity.vip.PurchaseCreditsDialog;
import prilaren.com.pack.data.DataManager;
import prilaren.com.pack.event.CreditsCountUpdateEvent;
import prilaren.com.pack.event.UnlockEvent;
import prilaren.com.pack.settings.StatusManager;
import prilaren.com.pack.settings.UserManager;
import prilaren.com.pack.utils.BitmapUtil;
import prilaren.com.pack.utils.ThreadUtil;

import org.greenrobot.eventbus.EventBus;

class UnlockDialogCallback implements PurchaseCreditsDialog.DismissListener {

    final String productKey;
    final Bitmap thumbnail;
    final int unlockId;

    final DesignActivity activity;

    UnlockDialogCallback(DesignActivity activity, String productKey, int unlockId, Bitmap thumbnail) {
        this.activity = activity;
        this.productKey = productKey;
        this.unlockId = unlockId;
        this.thumbnail = thumbnail;
    }

    @Override
    public void onConfirm() {
        activity.creditsDialog.dismiss();
        activity.resetEditPanels();

        UserManager.Credits credits = UserManager.getInstance().getCreditsManager();
        credits.consumeCreditsForItem(productKey, c -> {
            // Only result code 0 releases the lock.
            if (c == 0) {
                DataManager.getInstance().releaseTemplateLock(unlockId, () -> {
                    EventBus.getDefault().post(new UnlockEvent(1));
                    int count = StatusManager.getInstance().getUnlockWithCreditsCounts();
                    // The count rises by one only while it is 0 or 1, so it stops at 2.
                    if (count <= 1)
                        StatusManager.getInstance().setUnlockWithCreditsCounts(count + 1);
                });
            }
        }, () -> ThreadUtil.runOnMainThread(() -> {
            // The UI work runs on the main thread because it touches views and dialogs.
            EventBus.getDefault().post(new CreditsCountUpdateEvent());

            activity.closeAllPanels();
            activity.dismissLoading();
            activity.showCreditsUnlockedDialog();
        }));
    }

    @Override
    public void dismiss() {
        // The thumbnail must not be drawn after the dialog is dismissed.
        BitmapUtil.recycleSafely(thumbnail);
    }
}
