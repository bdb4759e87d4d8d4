package prilaren.com.pack.billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;

import java.util.List;

/**
 * Receives the products found by BillingHelper.querySkuDetails, whichever query form was used.
 */
interface SkuDetailsCallback {
    void onSkuDetailsResult(@NonNull BillingResult billingResult, @NonNull List<ProductRecord> list);
}
