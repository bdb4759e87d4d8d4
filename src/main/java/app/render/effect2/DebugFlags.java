/*
 * Static switches that turn on the render code's timing and cache-resize logging.
 */
package app.render.effect2;

/**
 * 渲染库的debug标记
 */
public class DebugFlags {

    public static boolean enabled = true;

    public static boolean debugSpeed;

    public static boolean debugResize;

}
