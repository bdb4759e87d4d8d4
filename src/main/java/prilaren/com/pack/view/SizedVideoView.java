package prilaren.com.pack.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class SizedVideoView extends VideoView {

    private Runnable pendingReady;
    private boolean released;

    public SizedVideoView(Context context) {
        this(context, null);
    }

    public SizedVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs action now if the view is attached to a window, or once it gets attached. A later call
     * replaces an action still waiting, and after release() nothing runs.
     */
    public void onReady(Runnable action) {
        if (released) {
            return;
        }
        if (isAttachedToWindow()) {
            action.run();
        } else {
            pendingReady = action;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (pendingReady != null && !released) {
            Runnable action = pendingReady;
            pendingReady = null;
            action.run();
        }
    }

    /**
     * Stops playback and drops a waiting onReady action.
     */
    public void release() {
        released = true;
        pendingReady = null;
        stopPlayback();
    }

    /**
     * Takes the size the parent offers and ignores the video's aspect ratio, so the layout params
     * set by the holders decide it. UNSPECIFIED gives 0.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
