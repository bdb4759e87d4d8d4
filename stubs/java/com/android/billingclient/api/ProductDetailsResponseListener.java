/*
 * Stand-in for Google Play Billing's ProductDetailsResponseListener
 * (com.android.billingclient.api), which no registry here serves. Receives the catalogue entries
 * found for a product query.
 */
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
