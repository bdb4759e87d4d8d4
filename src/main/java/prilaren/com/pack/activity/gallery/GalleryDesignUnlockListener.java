/*
 * Confirms a credit purchase for a gallery design. It closes the owner's VIP dialog, shows a
 * loading dialog and, when the owner has a nonzero logoId, asks the credits manager to consume
 * credits for a "logo" item. Both callbacks reach the owning fragment on the main thread and stop
 * if its activity is unavailable. The first releases the template lock and posts an UnlockEvent;
 * the second refreshes the list, closes the loading dialog and shows the unlocked dialog.
 */
package prilaren.com.pack.activity.gallery;

import prilaren.com.pack.activity.vip.PurchaseCreditsDialog;
import prilaren.com.pack.data.DataManager;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.event.CreditsCountUpdateEvent;
import prilaren.com.pack.event.UnlockEvent;
import prilaren.com.pack.settings.StatusManager;
import prilaren.com.pack.settings.UserManager;
import prilaren.com.pack.utils.ThreadUtil;

class GalleryDesignUnlockListener implements PurchaseCreditsDialog.DismissListener {
    /**
     * The fragment whose dialogs, logoId and adapter this listener drives.
     */
    final GalleryDesignFragment owner;

    GalleryDesignUnlockListener(GalleryDesignFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onConfirm() {
        owner.vipDialog.dismiss();
        LoadingDialog loadingDialog = new LoadingDialog(owner.getContext());
        loadingDialog.show();

        if (owner.logoId == 0L) {
            return;
        }
        UserManager.getInstance().getCreditsManager()
                .consumeCreditsForItem("logo", credits -> {
                    // The template lock for the owner's logoId is released only when the reported
                    // value is zero; any other value skips the release.
                    if (credits.intValue() == 0) {
                        DataManager.getInstance().releaseTemplateLock(owner.logoId, () -> ThreadUtil.runOnMainThread(() -> {
                            if (owner.isActivityUnavailable()) {
                                return;
                            }

                            // The stored counter rises only while it is at most 1, so it goes 0 to
                            // 1 to 2 and then stays at 2 for later unlocks.
                            int count = StatusManager.getInstance().getUnlockWithCreditsCounts();
                            if (count <= 1) {
                                StatusManager.getInstance().setUnlockWithCreditsCounts(count + 1);
                            }
                            org.greenrobot.eventbus.EventBus.getDefault().post(new UnlockEvent(1));
                        }));
                    }
                }, () -> ThreadUtil.runOnMainThread(() -> {
                    if (owner.isActivityUnavailable()) {
                        return;
                    }

                    owner.refreshAdapter();
                    loadingDialog.dismiss();
                    org.greenrobot.eventbus.EventBus.getDefault().post(new CreditsCountUpdateEvent());
                    owner.refreshAdapter();
                    owner.showCreditsUnlockedDialog();
                }));
    }

    /**
     * Dismissing without confirming needs no work here.
     */
    @Override
    public void dismiss() {
    }
}
