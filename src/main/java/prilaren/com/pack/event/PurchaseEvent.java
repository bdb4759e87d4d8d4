package prilaren.com.pack.event;

/**
 * Posted when the user's entitlement changes: a completed purchase carries its product id, while
 * the rating trial and restored purchases post it with a null sku.
 */
public class PurchaseEvent {

    private final String sku;

    public PurchaseEvent(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
