package prilaren.com.pack.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Records usage events. The analytics service the app reported to can't be had here, so every
 * event is only written to the log (tag "EventTracker") with its category, and nothing is sent;
 * the debug event list (EventSelectActivity) shows those of the current run. The screens call it
 * under several method names; all of them do the same.
 */
public class EventTracker {

    private static final String TAG = "EventTracker";

    /**
     * The distinct events of this run, in the order first seen, for the debug event list.
     */
    private static final Set<String> loggedEvents = Collections.synchronizedSet(new LinkedHashSet<>());

    public static void logEvent(String event) {
        Log.i(TAG, event);
        loggedEvents.add(event);
    }

    public static void logEvent(String category, String event) {
        Log.i(TAG, category + ": " + event);
        loggedEvents.add(category + ": " + event);
    }

    public static List<String> getLoggedEvents() {
        synchronized (loggedEvents) {
            return new ArrayList<>(loggedEvents);
        }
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
