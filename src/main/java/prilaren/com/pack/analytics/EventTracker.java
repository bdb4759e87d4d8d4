package prilaren.com.pack.analytics;

import android.util.Log;

/**
 * Records usage events. The analytics service the app reported to can't be had here, so every
 * event is only written to the log (tag "EventTracker") with its category, and nothing is sent.
 * The screens call it under several method names; all of them do the same.
 */
public class EventTracker {

    private static final String TAG = "EventTracker";

    public static void logEvent(String event) {
        Log.i(TAG, event);
    }

    public static void logEvent(String category, String event) {
        Log.i(TAG, category + ": " + event);
    }

    public static void track(String event) {
        logEvent(event);
    }

    public static void track(String category, String event) {
        logEvent(category, event);
    }

    public static void sendEvent(String event) {
        logEvent(event);
    }

    public static void sendEvent(String category, String event) {
        logEvent(category, event);
    }

    public static void trackEvent(String event) {
        logEvent(event);
    }

    public static void trackEvent(String category, String event) {
        logEvent(category, event);
    }

    public static void trackCategory(String category, String event) {
        logEvent(category, event);
    }

    public static void trackCategoryEvent(String category, String event) {
        logEvent(category, event);
    }

    public static void logCategoryEvent(String category, String event) {
        logEvent(category, event);
    }

    public static void sendCategoryEvent(String category, String event) {
        logEvent(category, event);
    }
}
