package com.prilaren.vavcomposition.export;

/**
 * Log sink whose output is discarded; calls cost only building the argument.
 */
public class ExportDebug {
    // Intentionally does nothing.
    public static void log(String s) {
    }
}
