/*
 * Turns a confirmed credits purchase into a logo unlock for the activity that owns it. It closes
 * the activity's unlock dialog, shows a loading dialog and asks the credits manager to spend
 * credits for the category. A status of 0 releases the logo's template lock, posts an UnlockEvent
 * and bumps a stored unlock counter. A second callback then switches to the main thread to refresh
 * credits and the list, close the loading dialog and show the success dialog.
 */
package prilaren.com.pack.activity.kinds;

import prilaren.com.pack.activity.vip.PurchaseCreditsDialog;
import prilaren.com.pack.bean.logo.Logo;
import prilaren.com.pack.data.DataManager;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.event.CreditsCountUpdateEvent;
import prilaren.com.pack.event.UnlockEvent;
import prilaren.com.pack.settings.StatusManager;
import prilaren.com.pack.settings.UserManager;
import prilaren.com.pack.utils.ThreadUtil;

import org.greenrobot.eventbus.EventBus;

class LogoUnlockListener implements PurchaseCreditsDialog.DismissListener {
    final LogoKindsActivity activity;
    final String category;
    final Logo logo;

    LogoUnlockListener(LogoKindsActivity activity, String category, Logo logo) {
        this.activity = activity;
        this.category = category;
        this.logo = logo;
    }

    @Override
    public void onConfirm() {
        activity.unlockDialog.dismiss();
        LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();
        // The first lambda gets the consume status, and only 0 goes on to release the lock; the
        // second lambda handles the UI follow-up.
        UserManager.getInstance().getCreditsManager().consumeCreditsForItem(category, status -> {
            if (status == 0) {
                DataManager.getInstance().releaseTemplateLock(logo.id, () -> {
                    EventBus.getDefault().post(new UnlockEvent(1));
                    // 统计使用次数
                    int resCount = StatusManager.getInstance().getUnlockWithCreditsCounts();
                    // The counter only grows while it is at most 1, so it stops at 2: 0 becomes 1,
                    // 1 becomes 2, and 2 stays 2.
                    if (resCount <= 1) {
                        ++resCount;
                        StatusManager.getInstance().setUnlockWithCreditsCounts(resCount);
                    }
                });
            }
        }, () -> ThreadUtil.runOnMainThread(() -> {
            // These calls touch views and an adapter, so they run inside runOnMainThread.
            EventBus.getDefault().post(new CreditsCountUpdateEvent());
            activity.groupAdapter.notifyDataSetChanged();
            loadingDialog.dismiss();
            activity.showUnlockSuccessDialog();
        }));
    }

    /**
     * Nothing happens when the dialog is dismissed without confirming.
     */
    @Override
    public void dismiss() {

    }
}
