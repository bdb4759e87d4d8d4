/*
 * Runs once the billing client is ready and turns a purchase request into a details query for one
 * product, handing the result to PurchaseLaunchCallback.
 */
package prilaren.com.pack.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;

import java.util.ArrayList;
import java.util.List;

class PurchaseLauncher implements Runnable {

    final String productType;
    final String productId;

    final Activity activity;

    final BillingHelper helper;

    PurchaseLauncher(BillingHelper helper, String type, String id, Activity activity) {
        this.helper = helper;
        this.productType = type;
        this.productId = id;
        this.activity = activity;
    }

    @Override
    public void run() {
        // 校验type合法性
        if (!BillingClient.SkuType.SUBS.equals(productType)
                && !BillingClient.SkuType.INAPP.equals(productType)) {
            Log.w("BillingHelper", "<<<<<< Invalid ProductType!! >>>>>>");
            return;
        }

        final boolean subCheck = BillingClient.SkuType.SUBS.equals(productType);
        if (subCheck && !helper.isSubscriptionsSupported()) {
            return;
        }

        // query skuDetails, then show purchasing flow
        final List<String> list = new ArrayList<>(1);
        list.add(productId);

        helper.querySkuDetails(productType, list, new PurchaseLaunchCallback(this));
    }
}
