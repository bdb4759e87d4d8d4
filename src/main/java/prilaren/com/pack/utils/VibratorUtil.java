/*
 * Gives one short vibration through a lazily cached system Vibrator.
 */
package prilaren.com.pack.utils;

import android.app.Service;
import android.os.Vibrator;

import prilaren.com.pack.App;

/**
 * 震动
 */

public class VibratorUtil {
    private static long[] pattern = {0,50};
    private static Vibrator vibrator ;

    /**
     * 短震
     */
    public static void vibrate(){
        if(vibrator == null){
            vibrator = (Vibrator) App.appContext.getSystemService(Service.VIBRATOR_SERVICE);
        }
        if(vibrator!=null){
            // The pattern waits 0 ms, then vibrates for 50 ms; -1 plays it once without repeating.
            vibrator.vibrate(pattern, -1);
        }
    }

}
