/*
 * Handles confirming a credits purchase for ProjectMockupFragment, which can unlock a batch and
 * several templates at once. After the purchase dialog closes, it charges credits for productType.
 * On a result of 0 it may update the batch unlock count for batchId, posting an UnlockEvent of
 * type 2. It also releases the lock of each id in the second element of idPairs, posting type 1
 * for each template. A shared countdown lets the last finished request raise the stored unlock
 * count and redraw the adapter. The second callback updates the credit display, closes the loading
 * dialog and shows the success message.
 */
package prilaren.com.pack.activity.main;

import android.util.Pair;

import java.util.List;

import prilaren.com.pack.activity.vip.PurchaseCreditsDialog;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.event.CreditsCountUpdateEvent;
import prilaren.com.pack.event.UnlockEvent;
import prilaren.com.pack.data.DataManager;
import prilaren.com.pack.settings.StatusManager;
import prilaren.com.pack.settings.UserManager;
import prilaren.com.pack.utils.ThreadUtil;

import org.greenrobot.eventbus.EventBus;

class MockupUnlockConfirmListener implements PurchaseCreditsDialog.DismissListener {
    final ProjectMockupFragment fragment;
    final Integer productType;
    final List logoIds;
    final boolean skipBatchUnlock;
    final int batchId;
    final Pair idPairs;

    MockupUnlockConfirmListener(ProjectMockupFragment fragment, Integer productType, List logoIds, boolean skipBatchUnlock, int batchId, Pair idPairs) {
        this.fragment = fragment;
        this.productType = productType;
        this.logoIds = logoIds;
        this.skipBatchUnlock = skipBatchUnlock;
        this.batchId = batchId;
        this.idPairs = idPairs;
    }

    @Override
    public void dismiss() {

    }

    @Override
    public void onConfirm() {
        fragment.unlockDialog.dismiss();
        // Checked before the loading dialog is created, so nothing is shown or charged for a
        // fragment that is going away.
        if (fragment.isDetachedOrFinishing())
            return;
        LoadingDialog dialog = new LoadingDialog(fragment.getContext());
        dialog.show();
        UserManager.Credits creditsManager = UserManager.getInstance().getCreditsManager();
        creditsManager.consumeCredits(productType, coin -> {
            if (coin == 0) {
                // counts down the pending unlocks; the last one refreshes the list
                int[] unlockTimes = new int[1];
                // Starts at the size of logoIds; for example, with two ids and two completed
                // callbacks the count goes 2, 1, 0 and the second callback triggers the refresh.
                unlockTimes[0] = logoIds.size();

                Runnable itemUnlockTask = () -> {
                    unlockTimes[0]--;
                    if (unlockTimes[0] <= 0) {
                        ThreadUtil.runOnMainThread(() -> {
                            int count = StatusManager.getInstance().getUnlockWithCreditsCounts();
                            // Raises the stored count only while it is 0 or 1, so it stops at 2.
                            if (count <= 1) {
                                StatusManager.getInstance().setUnlockWithCreditsCounts(count + 1);
                            }
                            fragment.adapter.notifyDataSetChanged();
                        });
                    }
                };


                // When skipBatchUnlock is true, the batch update and its type 2 event are left out
                // and only the per-template releases run.
                if (!skipBatchUnlock) {
                    DataManager.getInstance().updateProjectUnlockTimes(batchId, () -> {
                        EventBus.getDefault().post(new UnlockEvent(2));
                        itemUnlockTask.run();
                    });
                }
                // The second element of idPairs is cast to a list of Long ids, so it must hold
                // Long values for this loop to run.
                for (long id : (List<Long>) idPairs.second) {
                    DataManager.getInstance().releaseTemplateLock(id, () -> {
                        EventBus.getDefault().post(new UnlockEvent(1));
                        itemUnlockTask.run();
                    });
                }
            }
        }, () -> {
            // This runs after the credits are consumed. It updates the credit count, closes the
            // loading dialog and shows the unlock success dialog.
            ThreadUtil.runOnMainThread(() -> {
                EventBus.getDefault().post(new CreditsCountUpdateEvent());
                dialog.dismiss();
                fragment.showUnlockSuccess();
            });
        });
    }

}
