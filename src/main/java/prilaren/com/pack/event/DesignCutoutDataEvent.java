package prilaren.com.pack.event;

/**
 * Keeps a cutout result, with the clip it is for, until the design editor can apply it.
 */
public class DesignCutoutDataEvent {
    public final CutoutImageEvent cutoutData;
    public final int clipId;

    public DesignCutoutDataEvent(CutoutImageEvent cutoutData, int clipId) {
        this.cutoutData = cutoutData;
        this.clipId = clipId;
    }
}
