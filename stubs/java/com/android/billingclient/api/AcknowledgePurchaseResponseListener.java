/*
 * Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener
 * (com.android.billingclient.api), which no registry here serves. Receives the outcome of
 * acknowledging a purchase.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
