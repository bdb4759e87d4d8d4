/*
 * Stand-in for Google Play Billing's Purchase (com.android.billingclient.api), which no registry
 * here serves. The stand-in store makes one only when a test granted or added it; its JSON is
 * signed with the stand-in's test key (BillingClient.getSigningKeyForTest).
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {

    private final String productId;
    private final String productType;
    private final String purchaseToken;
    private final String originalJson;
    private final String signature;
    private volatile boolean acknowledged;

    Purchase(String productId, String productType, String purchaseToken, String originalJson, String signature) {
        this.productId = productId;
        this.productType = productType;
        this.purchaseToken = purchaseToken;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    String getProductType() {
        return productType;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    /**
     * Every purchase of the stand-in is paid; none is pending.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    void setAcknowledged() {
        acknowledged = true;
    }

    public interface PurchaseState {
        int PURCHASED = 1;
    }
}
