/*
 * Spends credits to unlock a group of items once the user confirms. It hides the unlock dialog,
 * shows loading and asks the credits manager to consume credits for the group. When the returned
 * code is 0, it unlocks the primary project unless skipped, then releases each extra template.
 * Each success posts an UnlockEvent and counts toward a shared completion counter. A second
 * callback refreshes the UI on the main thread. Dismissing recycles the thumbnail.
 */
package prilaren.com.pack.activity.edit;

import android.graphics.Bitmap;
import android.util.Pair;

import java.util.List;

import prilaren.com.pack.activity.vip.PurchaseCreditsDialog;
import prilaren.com.pack.data.DataManager;
import prilaren.com.pack.event.CreditsCountUpdateEvent;
import prilaren.com.pack.event.UnlockEvent;
import prilaren.com.pack.settings.StatusManager;
import prilaren.com.pack.settings.UserManager;
import prilaren.com.pack.utils.BitmapUtil;
import prilaren.com.pack.utils.ThreadUtil;

import org.greenrobot.eventbus.EventBus;

class EditUnlockCallback implements PurchaseCreditsDialog.DismissListener {

    final Integer groupId;
    /**
     * Only its size is read, as the starting value of the completion counter.
     */
    final List items;
    final Bitmap thumbnail;

    final EditActivity activity;

    final boolean skipPrimary;
    final int primaryId;
    /**
     * Only the second element is read, as a list of Long template ids.
     */
    final Pair extraIds;

    EditUnlockCallback(EditActivity activity, Integer groupId, List items, boolean skipPrimary,
                       int primaryId, Pair extraIds, Bitmap thumbnail) {
        this.activity = activity;
        this.groupId = groupId;
        this.items = items;
        this.skipPrimary = skipPrimary;
        this.primaryId = primaryId;
        this.extraIds = extraIds;
        this.thumbnail = thumbnail;
    }

    @Override
    public void onConfirm() {
        activity.unlockDialog.dismiss();
        activity.showLoading();

        UserManager.Credits credits = UserManager.getInstance().getCreditsManager();
        // The first callback receives a result code. Only 0 starts the unlock work.
        credits.consumeCredits(groupId, c -> {
            if (c == 0) {
                // A one-element array lets the lambdas decrement a shared count. It starts at
                // items.size(), not at the number of unlock calls made.
                int[] completed = new int[]{items.size()};
                Runnable onComplete = () -> {
                    completed[0]--;

                    // With 3 items, this is true on the third completion and on any later one.
                    if (completed[0] <= 0) {
                        int count = StatusManager.getInstance().getUnlockWithCreditsCounts();
                        // The stored count rises by one only while it is 0 or 1, so it stops at 2.
                        // For example, 1 becomes 2, and 2 stays 2.
                        if (count <= 1)
                            StatusManager.getInstance().setUnlockWithCreditsCounts(count + 1);
                    }
                };

                if (!skipPrimary) {
                    DataManager.getInstance().updateProjectUnlockTimes(primaryId, () -> {
                        EventBus.getDefault().post(new UnlockEvent(2));
                        onComplete.run();
                    });
                }

                // Each id is released separately, and each release reports its own completion.
                for (long itemId : (List<Long>) extraIds.second) {
                    DataManager.getInstance().releaseTemplateLock(itemId, () -> {
                        EventBus.getDefault().post(new UnlockEvent(1));
                        onComplete.run();
                    });
                }
            }
        }, () -> ThreadUtil.runOnMainThread(() -> {
            EventBus.getDefault().post(new CreditsCountUpdateEvent());
            activity.refreshProjectState();
            activity.dismissLoading();
            activity.showCreditsSuccess();
        }));
    }

    @Override
    public void dismiss() {
        // Recycles the thumbnail when the dialog goes away. The bitmap must not be drawn after
        // this.
        BitmapUtil.recycleSafely(thumbnail);
    }
}
