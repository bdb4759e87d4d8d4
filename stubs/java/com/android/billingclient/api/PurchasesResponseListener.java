/*
 * Stand-in for Google Play Billing's PurchasesResponseListener (com.android.billingclient.api),
 * which no registry here serves. Receives the purchases the user owns of one product type.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
