/*
 * When the info dialog opened from a credits purchase dialog is dismissed, logs a close event
 * chosen by that dialog's mode: mode 1 and mode 2 each have their own event, and every other mode
 * value falls through to the third.
 */
package prilaren.com.pack.activity.vip;

import android.content.DialogInterface;

import prilaren.com.pack.analytics.EventTracker;

class VipDismissListener implements DialogInterface.OnDismissListener {
    final PurchaseCreditsDialog purchaseDialog;

    VipDismissListener(PurchaseCreditsDialog purchaseDialog) {
        this.purchaseDialog = purchaseDialog;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        if (this.purchaseDialog.mode == 1) {
            EventTracker.sendEvent("代币弹窗一_说明弹窗_关闭");
        } else if (this.purchaseDialog.mode == 2) {
            EventTracker.sendEvent("代币弹窗二_说明弹窗_关闭");
        } else {
            EventTracker.sendEvent("代币弹窗三_说明弹窗_关闭");
        }
    }
}
