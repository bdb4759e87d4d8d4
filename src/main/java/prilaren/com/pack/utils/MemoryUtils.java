/*
 * Returns total device RAM in bytes from ActivityManager.MemoryInfo.totalMem, read through
 * App.appContext. If the activity service is missing, the unfilled MemoryInfo's default is
 * returned.
 */
package prilaren.com.pack.utils;

import android.content.Context;

import prilaren.com.pack.App;

public class MemoryUtils {
    public static long getTotalMemory(){
        android.app.ActivityManager activityManager = (android.app.ActivityManager) (App.appContext.getSystemService(Context.ACTIVITY_SERVICE));
        android.app.ActivityManager.MemoryInfo info = new android.app.ActivityManager.MemoryInfo();
        if (activityManager != null) {
            activityManager.getMemoryInfo(info);
        }
        long initial_memory = info.totalMem;

        return initial_memory;
    }
}
