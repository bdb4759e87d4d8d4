/*
 * Stand-in for Google Play Billing's PurchasesUpdatedListener (com.android.billingclient.api),
 * which no registry here serves. Receives the outcome of every purchase flow: OK with the new
 * purchase, or the reason there is none.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
