/*
 * Posted by PreviewController to each listener's Handler when a play range reaches its end;
 * running it logs the controller's remaining loop count and then calls that listener's onTick.
 */
package app.preview;

import android.util.Log;

class FrameTickTask implements Runnable {

    final PreviewController.PreviewListener listener;
    final PreviewController controller;

    FrameTickTask(PreviewController controller, PreviewController.PreviewListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public void run() {
        Log.d("PreviewController", "run: " + controller.loopRemaining);
        listener.onTick();
    }
}
