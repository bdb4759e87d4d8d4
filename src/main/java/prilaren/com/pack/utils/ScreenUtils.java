/*
 * Converts dp to pixels and measures the screen, status bar and navigation bar, caching most
 * results in static fields on first read. The width, height, display-height and status-bar caches
 * treat 0 as not yet known, and the navigation bar uses -1. A failed lookup therefore runs again
 * on the next call, while a found value is kept for the life of the process. Width and height thus
 * reflect the orientation at first use. getRealHeight keeps one real size per orientation, and
 * getDisplayHeight chains isLongScreen, getRealHeight and getNavigationBarHeight.
 */
package prilaren.com.pack.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Field;

import prilaren.com.pack.App;

public class ScreenUtils {

    private static int cachedScreenWidth;
    private static int cachedScreenHeight;
    private static int cachedDisplayHeight;
    private static int cachedStatusBarHeight;
    private static int cachedNavBarHeight = -1;
    private volatile static boolean longScreenChecked;
    private volatile static boolean isLongScreenFlag;
    @NonNull
    private volatile static Point[] realSizeCache = new Point[2];

    /**
     * Read once at class load, so App.appContext must be set before this class is first used.
     */
    private static final Context appContext = App.appContext;

    public static int dpToPx(float dp) {
        return (int) (dpToPxFloat(dp) + 0.5f);
    }

    public static float dpToPxFloat(float dp) {
        // Unrounded; dpToPx adds 0.5 so that its truncation rounds. Example: density 2.75 and 10 dp
        // gives 27.5 here, so 28 there.
        return dp * appContext.getResources().getDisplayMetrics().density;
    }

    /**
     * 没有任何处理的Display Metrics
     */
    public static DisplayMetrics getDisplayMetrics2() {
        // Returns raw metrics of the default display, with no caching. Without a window manager,
        // the DisplayMetrics comes back with its default field values.
        WindowManager manager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (manager != null) {
            manager.getDefaultDisplay().getMetrics(metrics);
        }
        return metrics;
    }

    /**
     * Return the width of the screen.
     *
     * @return the width of the screen
     */
    public static int getScreenWidth() {
        // Cached on the first non-zero read and never refreshed, so after a rotation this still
        // returns the first orientation's width.
        if (cachedScreenWidth == 0) {
            cachedScreenWidth = getDisplayMetrics2().widthPixels;
        }
        return cachedScreenWidth;
    }

    /**
     * Return the height of the screen.
     *
     * @return the height of the screen
     */
    public static int getScreenHeight() {
        if (cachedScreenHeight == 0) {
            cachedScreenHeight = getDisplayMetrics2().heightPixels;
        }
        return cachedScreenHeight;
    }

    public static int getDisplayHeight(Activity activity) {
        // The activity matters only on the call that first computes the value; later calls return
        // the cache whatever activity is passed.
        if (cachedDisplayHeight == 0) {
            if (!isLongScreen()) {
                cachedDisplayHeight = getScreenHeight();
            } else {
                // On long screens the height is the real panel height plus the navigation bar
                // height; other screens use the metrics height.
                cachedDisplayHeight = getRealHeight(appContext) + getNavigationBarHeight(activity);
            }
        }
        return cachedDisplayHeight;
    }

    public static int getStatusBarHeight() {
        if (cachedStatusBarHeight == 0) {
            // Looks up the framework dimen by name. If that id is missing, the internal R class is
            // read by reflection. If both fail, the cache stays 0 and the lookup repeats on the
            // next call.
            int resourceId = appContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                cachedStatusBarHeight = appContext.getResources().getDimensionPixelSize(resourceId);
            } else {
                try {
                    Class<?> c = Class.forName("com.android.internal.R$dimen");
                    Object dimens = c.newInstance();
                    Field field = c.getField("status_bar_height");
                    int dimenId = Integer.parseInt(field.get(dimens).toString());
                    if (dimenId > 0) {
                        cachedStatusBarHeight = appContext.getResources().getDimensionPixelSize(dimenId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return cachedStatusBarHeight;
    }

    public static int getMetricsHeight(@Nullable Context context) {
        if (context != null) {
            return context.getResources().getDisplayMetrics().heightPixels;
        } else {
            return 0;
        }
    }

    public static int getRealHeight(@Nullable Context context) {
        // getRealSize needs API 17, so older versions fall back to the metrics height.
        if (Build.VERSION.SDK_INT < 17) {
            return getMetricsHeight(context);
        }

        Configuration configuration;
        if (context != null) {
            configuration = context.getResources().getConfiguration();
        } else {
            configuration = appContext.getResources().getConfiguration();
        }

        // Slot 0 holds the portrait size and slot 1 any other orientation, so each orientation is
        // measured once.
        int index = configuration.orientation == Configuration.ORIENTATION_PORTRAIT
                ? 0 : 1;
        if (realSizeCache[index] == null) {
            WindowManager manager;
            if (context != null) {
                manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            } else {
                manager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
            }
            if (manager == null) {
                // This fallback result is not cached.
                return getMetricsHeight(context);
            }
            Display defaultDisplay = manager.getDefaultDisplay();
            Point point = new Point();
            defaultDisplay.getRealSize(point);
            realSizeCache[index] = point;
        }
        // getRealSize reports the size for the current rotation, so y is the full panel height in
        // that orientation, including system bars.
        return realSizeCache[index].y;
    }

    /**
     * 长宽比大于等于1.97f，算长屏幕
     */
    public static boolean isLongScreen() {
        if (longScreenChecked) {
            return isLongScreenFlag;
        }
        // The flag is marked checked before measuring, so an API below 21 or a missing window
        // manager leaves false cached for good.
        longScreenChecked = true;
        isLongScreenFlag = false;
        if (Build.VERSION.SDK_INT < 21) {
            return false;
        }
        WindowManager manager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        if (manager != null) {
            Display defaultDisplay = manager.getDefaultDisplay();
            Point point = new Point();
            defaultDisplay.getRealSize(point);
            float h, w;
            int rh = point.x;
            int rw = point.y;

            // Sorting the two sides makes h the longer one, so the test is the same in either
            // orientation. For example, 1080x2160 gives 2.0 and counts as long, while 1080x1920
            // gives about 1.78 and does not.
            if (rh < rw) {
                w = rh;
                h = rw;
            } else {
                h = rh;
                w = rw;
            }
            if (h / w >= 1.97f) {
                isLongScreenFlag = true;
            }
        }
        return isLongScreenFlag;
    }

    public static int getNavigationBarHeight(Activity activity) {
        // -1 means not computed, so a 0 stored when DeviceRomUtil.hasNavigationBar reports no bar
        // is cached too. If both dimen lookups fail, the value stays -1 and -1 is returned.
        if (cachedNavBarHeight < 0) {
            if (!DeviceRomUtil.hasNavigationBar(activity)) {
                cachedNavBarHeight = 0;
            } else {
                int resourceId = appContext.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    cachedNavBarHeight = appContext.getResources().getDimensionPixelSize(resourceId);
                } else {
                    try {
                        Class<?> c = Class.forName("com.android.internal.R$dimen");
                        Object dimens = c.newInstance();
                        Field field = c.getField("navigation_bar_height");
                        int dimenId = Integer.parseInt(field.get(dimens).toString());
                        if (dimenId > 0) {
                            cachedNavBarHeight = appContext.getResources().getDimensionPixelSize(dimenId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return cachedNavBarHeight;
    }
}
