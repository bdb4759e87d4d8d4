package prilaren.com.pack.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

import app.view.AppContext;

/**
 * Chooses the inpainting library of the retouch screen.
 */
public class RetouchConfigHelper {

    /**
     * PMRetouchUtil runs on an offscreen EGL surface of the image's size, so it is used only where
     * the device offers OpenGL ES 3.0 or later; elsewhere RetouchView falls back to Inpaint, which
     * works on the bitmaps alone.
     */
    public static boolean usePmRetouch() {
        ActivityManager am = (ActivityManager) AppContext.context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        return info != null && info.reqGlEsVersion >= 0x30000;
    }
}
