/*
 * Stand-in for Google Play Billing's BillingClientStateListener (com.android.billingclient.api),
 * which no registry here serves. Tells the caller how connecting to the store ended.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
