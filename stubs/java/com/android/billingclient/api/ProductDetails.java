/*
 * Stand-in for Google Play Billing's ProductDetails (com.android.billingclient.api), which no
 * registry here serves: one entry of the stand-in store's catalogue. A subscription has one offer
 * with one pricing phase; an in-app product has a one-time offer.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class ProductDetails {

    private final String productId;
    private final String productType;
    private final String formattedPrice;

    ProductDetails(String productId, String productType, String formattedPrice) {
        this.productId = productId;
        this.productType = productType;
        this.formattedPrice = formattedPrice;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    /**
     * Null for an in-app product.
     */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        if (!BillingClient.SkuType.SUBS.equals(productType)) {
            return null;
        }
        // Each call builds a new list holding one offer, whose token is "offer-" plus the product
        // id, with one pricing phase. In Play Billing the offer token is an opaque string that
        // Play issues, and a subscription can carry several offers and several phases.
        return Collections.singletonList(new SubscriptionOfferDetails(
                "offer-" + productId, new PricingPhases(Collections.singletonList(new PricingPhase(formattedPrice)))));
    }

    /**
     * Null for a subscription.
     */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        if (BillingClient.SkuType.SUBS.equals(productType)) {
            return null;
        }
        return new OneTimePurchaseOfferDetails(formattedPrice);
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;

        OneTimePurchaseOfferDetails(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, PricingPhases pricingPhases) {
            this.offerToken = offerToken;
            this.pricingPhases = pricingPhases;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> pricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    /**
     * Only the formatted price is kept. Play's PricingPhase also gives the price in micros, the
     * currency code and the billing period.
     */
    public static final class PricingPhase {
        private final String formattedPrice;

        PricingPhase(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
