package app.lib.support;

/**
 * Debug switch of the support library, turned on and off together with the debug menu.
 */
public class SupportDebug {

    private static volatile boolean debugMode;

    public static void setDebugMode(boolean debugMode) {
        SupportDebug.debugMode = debugMode;
    }
}
