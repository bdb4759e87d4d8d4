/*
 * Static helpers that delegate to CdnManager's buildUrl and getVersionedUrl, each with true as the
 * first argument.
 */
package prilaren.com.pack.url;

import app.cdn.CdnManager;

public class ApiStringHelper {

    public static String encryptParam(String s) {
        return CdnManager.getInstance().buildUrl(true, s);
    }

    public static String decryptParam(String s) {
        return CdnManager.getInstance().getVersionedUrl(true, s);
    }

}
