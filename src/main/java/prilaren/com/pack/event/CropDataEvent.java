package prilaren.com.pack.event;

import android.content.Intent;

/**
 * Hands a crop screen's result to the editor when the editor could not take it at once.
 */
public class CropDataEvent {
    public final Intent data;

    public CropDataEvent(Intent data) {
        this.data = data;
    }
}
