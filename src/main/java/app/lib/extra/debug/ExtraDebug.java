package app.lib.extra.debug;

/**
 * Debug switch of the extra library, turned on and off together with the debug menu.
 */
public class ExtraDebug {

    private static volatile boolean debugMode;

    public static void setDebugMode(boolean debugMode) {
        ExtraDebug.debugMode = debugMode;
    }
}
