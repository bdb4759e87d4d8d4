/*
 * Stand-in for Google Play Billing's SkuDetailsResponseListener (com.android.billingclient.api),
 * which no registry here serves. Receives the catalogue entries found for a legacy SKU query.
 */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
