/*
 * Reads system properties and device state: a build.prop file loaded on older releases, with a
 * reflective fallback to the SystemProperties getter, plus checks for airplane mode and a
 * navigation bar. The static block runs once at class load, so the file read and the reflection
 * lookup happen before any method here is used.
 */
package prilaren.com.pack.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.Properties;

import prilaren.com.pack.App;

/**
 * 检测rom版本
 */
@SuppressLint("PrivateApi")
public class DeviceRomUtil {
    final static String MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    final static String MIUI_VERSION_NAME_SECOND = "ro.build.display.id";

    private static final String BRAND = Build.BRAND.toLowerCase();

    /**
     * Filled from build.prop only below API 26; on newer releases it stays empty, so every lookup
     * falls through to reflection.
     */
    private static Properties sBuildProperties = new Properties();
    @Nullable
    private static String getSystemProperty(Properties properties, Method method, String key) {
        // Loaded properties win; reflection is tried only when the key is absent, and its failures
        // leave null. Non-null results are lowercased.
        String result = properties.getProperty(key);
        if (result == null) {
            try {
                result = (String) method.invoke(null, key);
            } catch (Exception e) {
            }
        }
        return result != null ? result.toLowerCase() : result;
    }

    static {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            FileInputStream buildPropStream = null;
            try {
                // A missing or unreadable file leaves the properties empty; the stream is closed
                // in finally either way.
                buildPropStream = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
                sBuildProperties.load(buildPropStream);
            } catch (Exception e) {
            } finally {
                if (buildPropStream != null) {
                    try {
                        buildPropStream.close();
                    } catch (Exception e) {
                    }
                }
            }
        }

        try {
            // SystemProperties.get is static, so getSystemProperty invokes it with a null
            // receiver; if the class or method cannot be found, the block ends silently.
            Class<?> androidOSSystemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method androidOSSystemPropertiesGet = androidOSSystemPropertiesClass.getDeclaredMethod("get", String.class);
            getSystemProperty(sBuildProperties, androidOSSystemPropertiesGet, MIUI_VERSION_NAME);
            getSystemProperty(sBuildProperties, androidOSSystemPropertiesGet, MIUI_VERSION_NAME_SECOND);
        } catch (Exception e) {
        }
    }

    public static boolean isAirplaneModeOn(){
        // True only when the stored value is 1; a missing setting counts as 0.
        return Settings.System.getInt(App.appContext.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
    }

    public static boolean hasNavigationBar(@NonNull Activity activity) {
        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
        if (rootView != null) {
            for (int i = 0; i < rootView.getChildCount(); i++) {
                String pkgName = rootView.getChildAt(i).getContext().getPackageName();
                // Children with no id are skipped before the resource lookup, and only direct
                // children of the decor view are checked.
                if (rootView.getChildAt(i).getId() != View.NO_ID &&
                        "navigationBarBackground".equals(activity.getResources().getResourceEntryName(rootView.getChildAt(i).getId()))) {
                    return true;
                }
            }
        }
        return false;
    }
}
