package prilaren.com.pack.event;

/**
 * Posted after credits unlocked an item. skuType 1 is a logo or template unlock, 2 a batch mockup
 * unlock.
 */
public class UnlockEvent {

    public final int skuType;

    public UnlockEvent(int skuType) {
        this.skuType = skuType;
    }
}
