package prilaren.com.pack.event;

/**
 * Tells the result and preview screens whether the watermark was removed for the shown work.
 */
public class RemoveWatermarkEvent {

    private final boolean removeWatermark;

    public RemoveWatermarkEvent(boolean removeWatermark) {
        this.removeWatermark = removeWatermark;
    }

    public boolean isRemoveWatermark() {
        return removeWatermark;
    }
}
