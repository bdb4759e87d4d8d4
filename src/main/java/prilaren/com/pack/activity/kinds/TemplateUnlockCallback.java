/*
 * Spends credits to unlock one logo template after the user confirms the purchase-credits dialog.
 * onConfirm closes the activity's VIP dialog, shows a loading dialog and asks the credits manager
 * to consume credits for the category. A result of 0 releases the template lock by logo id, then
 * posts an UnlockEvent and bumps a persisted counter. A second callback, run on the main thread,
 * posts a credits update, refreshes the activity's adapter, closes the loading dialog and shows
 * the success dialog.
 */
package prilaren.com.pack.activity.kinds;

import prilaren.com.pack.activity.vip.PurchaseCreditsDialog;
import prilaren.com.pack.bean.logo.Logo;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.event.CreditsCountUpdateEvent;
import prilaren.com.pack.event.UnlockEvent;
import prilaren.com.pack.settings.StatusManager;
import prilaren.com.pack.settings.UserManager;
import prilaren.com.pack.data.DataManager;
import prilaren.com.pack.utils.ThreadUtil;

import org.greenrobot.eventbus.EventBus;

class TemplateUnlockCallback implements PurchaseCreditsDialog.DismissListener {
    final TemplateKindsActivity activity;
    final String category;
    final Logo logo;

    TemplateUnlockCallback(TemplateKindsActivity activity, String category, Logo logo) {
        this.activity = activity;
        this.category = category;
        this.logo = logo;
    }

    @Override
    public void onConfirm() {
        activity.vipDialog.dismiss();
        final LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();
        // The first lambda receives the consume result and only 0 leads to an unlock; the second
        // lambda is the one that touches the UI, so it is re-posted to the main thread.
        UserManager.getInstance().getCreditsManager().consumeCreditsForItem(category, result -> {
            if (result == 0) {
                DataManager.getInstance().releaseTemplateLock(logo.id, () -> {
                    EventBus.getDefault().post(new UnlockEvent(1));
                    int count = StatusManager.getInstance().getUnlockWithCreditsCounts();
                    // The counter stops growing at 2: a stored 0 becomes 1, 1 becomes 2, and 2 or
                    // more is left as it is.
                    if (count <= 1) {
                        StatusManager.getInstance().setUnlockWithCreditsCounts(count + 1);
                    }
                });
            }
        }, () -> ThreadUtil.runOnMainThread(() -> {
            EventBus.getDefault().post(new CreditsCountUpdateEvent());
            activity.adapter.notifyDataSetChanged();
            loadingDialog.dismiss();
            activity.showUnlockSuccessDialog();
        }));
    }

    @Override
    public void dismiss() {
        // do nothing
    }
}
