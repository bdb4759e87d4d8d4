/*
 * Scrolls a RecyclerView by 3 pixels on each axis about every 16 ms while polling is on. Scrolling
 * pauses while a finger is down and resumes when the touch ends. The polling flag says whether a
 * scroll step is scheduled. resumeOnTouchUp says whether the list was started and not explicitly
 * stopped.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

public class AutoPollRecyclerView extends RecyclerView {

    private PollRunnable pollRunnable = new PollRunnable(this);
    private boolean resumeOnTouchUp;
    private boolean polling;

    public AutoPollRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void startPolling() {
        // Restarting first removes the pending step, so repeated calls do not leave two loops
        // posting at once.
        if (polling) {
            stopPolling();
        }
        resumeOnTouchUp = true;
        polling = true;
        postDelayed(pollRunnable, PollRunnable.POLL_INTERVAL);
    }

    public void stopPolling() {
        polling = false;
        resumeOnTouchUp = false;
        removeCallbacks(pollRunnable);
    }


    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only polling is cleared here and resumeOnTouchUp stays set, so the touch-up
                // branch below restarts scrolling; after stopPolling it stays off.
                if (polling) {
                    polling = false;
                    removeCallbacks(pollRunnable);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                if (resumeOnTouchUp) {
                    startPolling();
                }
        }
        return super.onTouchEvent(e);
    }

    static class PollRunnable implements Runnable {
        static final int POLL_INTERVAL = 16;//60fps
        private final WeakReference<AutoPollRecyclerView> viewRef;

        public PollRunnable(AutoPollRecyclerView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            AutoPollRecyclerView view = viewRef.get();
            if (view != null) {
                // Both flags are rechecked when the step runs, so a stop between scheduling and
                // running ends the loop without another post.
                if (view.polling && view.resumeOnTouchUp) {
                    view.scrollBy(3, 3);
                    view.postDelayed(view.pollRunnable, POLL_INTERVAL);
                }
            }
        }
    }

}
