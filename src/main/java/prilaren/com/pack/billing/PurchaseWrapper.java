package prilaren.com.pack.billing;

import com.android.billingclient.api.Purchase;

/**
 * A purchase as handed to BillingHelper's listener, named by its first product id.
 */
public class PurchaseWrapper {
    private final Purchase purchase;

    PurchaseWrapper(Purchase purchase) {
        this.purchase = purchase;
    }

    public Purchase getPurchase() {
        return purchase;
    }

    public String getProductId() {
        return purchase.getProducts().get(0);
    }
}
