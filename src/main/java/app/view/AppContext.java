/*
 * Stores one process-wide Android Context, set through init, in a volatile static field.
 */
package app.view;

import android.content.Context;

public class AppContext {
    public static volatile Context context;

    public static void init(Context ctx) {
        context = ctx;
        notifyReady();
    }

    private static void notifyReady() {
    }
}
