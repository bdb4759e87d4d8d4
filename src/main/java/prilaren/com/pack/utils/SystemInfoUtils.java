/*
 * Reads the SIM's country code and the total RAM from system services through App.appContext.
 */
package prilaren.com.pack.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.telephony.TelephonyManager;

import androidx.annotation.Nullable;

import java.util.Locale;

import prilaren.com.pack.App;

public class SystemInfoUtils {
    /**
     * 获取大写的当前机器的国家码
     */
    @Nullable
    public static String getSimCountryUpper() {
        return getSimCountry(true);
    }

    /**
     * 获取当前机器的国家码
     * @param upper 是否大写
     * @return ISO CountryCode
     */
    @Nullable
    public static String getSimCountry(boolean upper) {
        // Returns null when the telephony service is missing or reports no code. Casing uses
        // Locale.US, so the result does not depend on the device language; for example, "us"
        // becomes "US".
        TelephonyManager telephonyManager = (TelephonyManager) App.appContext.getSystemService(Context.TELEPHONY_SERVICE);
        String code = null;
        if (telephonyManager != null) {
            code = telephonyManager.getSimCountryIso();
            if (code != null) {
                if (upper) {
                    code = code.toUpperCase(Locale.US);
                } else {
                    code = code.toLowerCase(Locale.US);
                }
            }
        }
        return code;
    }

    /**
     * 获取手机总内存，GB为单位
     */
    public static float getTotalMemoryGb() {
        // Casting to float before dividing keeps the fraction: 6442450944 bytes gives 6.0, and
        // 3221225472 gives 3.0. The divisor 1024^3 = 1073741824 still fits in an int.
        return (float) getTotalMemory()/(1024 * 1024 * 1024);
    }

    public static long getTotalMemory(){
        ActivityManager activityManager = (ActivityManager) (App.appContext.getSystemService(Context.ACTIVITY_SERVICE));
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        if (activityManager != null) {
            activityManager.getMemoryInfo(info);
        }
        // Same lookup as MemoryUtils.getTotalMemory: bytes, or the unfilled MemoryInfo default
        // when the activity service is missing.
        return info.totalMem;
    }

}
