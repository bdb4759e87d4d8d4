/*
 * Holds the billing status code and the purchases from one query. getResponseCode reads the code
 * from the stored BillingResult, so that result must be non-null. The purchase list is returned as
 * passed in.
 */
package prilaren.com.pack.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * The merged answer of the in-app and subscription purchase queries.
 */
class PurchaseResult {
    private final BillingResult billingResult;
    private final List<Purchase> purchases;

    PurchaseResult(BillingResult billingResult, List<Purchase> purchases) {
        this.billingResult = billingResult;
        this.purchases = purchases;
    }

    BillingResult getBillingResult() {
        return billingResult;
    }

    int getResponseCode() {
        return billingResult.getResponseCode();
    }

    List<Purchase> getPurchases() {
        return purchases;
    }
}
