/*
 * Receives the product details queried for a purchase launch and either opens the Play purchase
 * flow for the first record or reports failure. It shares launchPending with BillingHelper's
 * delayed fallback, so only the one that clears the flag first acts.
 */
package prilaren.com.pack.billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;

import java.util.List;

class PurchaseLaunchCallback implements SkuDetailsCallback {

    final PurchaseLauncher launcher;

    PurchaseLaunchCallback(PurchaseLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onSkuDetailsResult(@NonNull BillingResult billingResult, @NonNull List<ProductRecord> list) {
        // check result
        final int responseCode = billingResult.getResponseCode();
       // A result arriving after the fallback cleared launchPending is ignored, so the flow never
       // opens late.
       if (!launcher.helper.launchPending) {
            return;
        }
        launcher.helper.launchPending = false;

        // Failure covers any non-OK code and an OK result with no records. productType holds the
        // payload given to launchPurchaseFlow, so both calls report the original sku and payload,
        // with purchased false.
        if (responseCode == BillingClient.BillingResponseCode.OK && !list.isEmpty()) {
            if (launcher.helper.listener != null) {
                launcher.helper.listener.launchBillingFlow(true, null, null, null);
            }

            final ProductRecord detail = list.get(0);
            final BillingFlowParams.Builder params = launcher.helper.buildFlowParams(detail);
            // 数据不为空，再拉起付款
            launcher.helper.billingClient.launchBillingFlow(launcher.activity, params.build());
        } else {
            if (launcher.helper.listener != null) {
                launcher.helper.listener.launchBillingFlow(false, launcher.activity, launcher.productId, launcher.productType);
                launcher.helper.listener.onPurchaseResult(launcher.productId, launcher.productType, false);
            }
        }
    }
}
