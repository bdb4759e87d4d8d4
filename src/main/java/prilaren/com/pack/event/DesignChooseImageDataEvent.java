package prilaren.com.pack.event;

import android.content.Intent;

/**
 * Hands an image chooser's result to the design editor when it could not take it at once.
 */
public class DesignChooseImageDataEvent {
    public final Intent chooseImageData;

    public DesignChooseImageDataEvent(Intent chooseImageData) {
        this.chooseImageData = chooseImageData;
    }
}
