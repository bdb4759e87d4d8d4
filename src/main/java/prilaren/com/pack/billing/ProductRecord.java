package prilaren.com.pack.billing;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.SkuDetails;

/**
 * One product from either query form: ProductDetails from the current API, or SkuDetails from the
 * legacy one. Exactly one of the two is set.
 */
class ProductRecord {
    private final ProductDetails purchaseDetails;
    private final SkuDetails productDetails;

    ProductRecord(ProductDetails details) {
        this.purchaseDetails = details;
        this.productDetails = null;
    }

    ProductRecord(SkuDetails details) {
        this.purchaseDetails = null;
        this.productDetails = details;
    }

    /**
     * True for a record from the current API.
     */
    boolean isPurchaseRecord() {
        return purchaseDetails != null;
    }

    ProductDetails getPurchaseDetails() {
        return purchaseDetails;
    }

    SkuDetails getProductDetails() {
        return productDetails;
    }

    String getProductId() {
        return isPurchaseRecord() ? purchaseDetails.getProductId() : productDetails.getSku();
    }

    /**
     * The store's formatted price, e.g. "$4.99". A subscription gives the price of its first
     * offer's first phase.
     */
    String getPrice() {
        if (!isPurchaseRecord()) {
            return productDetails.getPrice();
        }
        if ("subs".equals(purchaseDetails.getProductType())) {
            return purchaseDetails.getSubscriptionOfferDetails().get(0)
                    .getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
        }
        return purchaseDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
    }
}
