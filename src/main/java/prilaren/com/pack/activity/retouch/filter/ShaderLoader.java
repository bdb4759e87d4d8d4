/*
 * Turns a raw resource id into shader source text by delegating to EncryptShaderUtil.instance.
 */
package prilaren.com.pack.activity.retouch.filter;

import android.content.Context;

import com.prilaren.utils.EncryptShaderUtil;

public class ShaderLoader {

    public static String loadShaderFromRaw(Context context, int resId) {
        return EncryptShaderUtil.instance.getShaderStringFromRaw(resId);
    }
}
