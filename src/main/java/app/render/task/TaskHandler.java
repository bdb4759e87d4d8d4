/*
 * Handler that runs each message's obj as a Runnable on the looper's thread, and hands out request
 * codes counting up from 1.
 */
package app.render.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskHandler extends Handler {

      private AtomicInteger requestCounter = new AtomicInteger(1);

      public TaskHandler(Looper looper) {
            super(looper);
            new HashMap<>();
      }

      public int nextRequestCode() {
            return requestCounter.getAndIncrement();
      }

      /**
       * msg.obj must be a Runnable; any other object fails the cast.
       */
      @Override
      public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ((Runnable) msg.obj).run();
      }
}
