/*
 * Stand-in for Google Play Billing's SkuDetails (com.android.billingclient.api), which no registry
 * here serves: one entry of the stand-in store's catalogue, as the legacy query returns it.
 */
package com.android.billingclient.api;

public final class SkuDetails {

    private final String sku;
    private final String price;

    SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
