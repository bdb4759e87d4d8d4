package prilaren.com.pack.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * Play/pause button of the video controllers. It shows a word for its state instead of an icon.
 */
public class PlayButton extends TextView {

    public PlayButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setState(0);
    }

    /**
     * State 0 means paused, so the button offers "Play". Any other state (2 while playing) offers
     * "Pause" and marks the button selected.
     */
    public void setState(int state) {
        setText(state == 0 ? "Play" : "Pause");
        setSelected(state != 0);
    }
}
