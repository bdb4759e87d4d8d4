package prilaren.com.pack;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.prilaren.crash.CrashLogManager;
import com.prilaren.userresearch.UserResearchManager;

import app.cdn.CdnAddress;
import app.cdn.CdnManager;
import app.debug.DebugMenu;
import app.view.AppContext;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.helper.ActivityTracker;
import prilaren.com.pack.settings.StatusManager;
import prilaren.com.pack.utils.ShareUtils;
import prilaren.com.pack.utils.mmkv.MmkvManager;

/**
 * The application: holds the app-wide context and flags, and sets up storage, the CDN, billing and
 * the user survey before the first screen opens.
 */
public class App extends Application {

    /**
     * Name of this app's folder on the CDN (every CDN path starts with it) and the survey's product
     * code.
     */
    private static final String CDN_NAME = "mockup";

    /**
     * System property naming the base URL of a local content server, e.g. "http://127.0.0.1:8080/".
     * It is unset in a release; tests and the start command set it before the app starts.
     */
    private static final String SERVER_URL_PROPERTY = "app.server.url";

    /**
     * The native libraries the code loads; each class also loads its own on first use.
     */
    private static final String[] NATIVE_LIBS = {"native-lib", "zxhwhitify", "inpaint", "exceptionhandle", "glea4j", "pmretouch", "gzysegment"};

    public static Context appContext;

    /**
     * True in a debuggable build. ConfigManager may then keep every list to the shipped data.
     */
    public static boolean isDevBuild;

    /**
     * True when one of the native libraries could not be loaded; the splash then tells the user and
     * closes.
     */
    public static boolean nativeLibsFailed;

    /**
     * Base URL (ending in "/") of the local server from SERVER_URL_PROPERTY, or "" when none is set.
     * The CDN, the share service and the survey service all use it in place of their own hosts.
     */
    public static String serverUrl = "";

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        AppContext.init(appContext);
        isDevBuild = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // A debuggable build has the debug menu (five quick taps on the settings title) and keeps
        // the crash logs its crash browser lists.
        DebugMenu.setEnabled(isDevBuild);
        if (isDevBuild) {
            CrashLogManager.install(this);
        }
        nativeLibsFailed = !loadNativeLibs();

        MmkvManager.getInstance();
        registerActivityLifecycleCallbacks(ActivityTracker.getInstance());
        recordFirstInstallVersion();

        useLocalServer();
        CdnManager.getInstance().init(CDN_NAME, "", CdnAddress.PRIMARY.name, null, null);
        UserResearchManager.getInstance().setAppName(CDN_NAME);
        BillingManager.init(this);
    }

    private static boolean loadNativeLibs() {
        try {
            for (String lib : NATIVE_LIBS) {
                System.loadLibrary(lib);
            }
            return true;
        } catch (UnsatisfiedLinkError | SecurityException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The version code of the first launch is kept for good; the splash guide and the "new"
     * badges compare against it.
     */
    private static void recordFirstInstallVersion() {
        StatusManager statusManager = StatusManager.getInstance();
        if (statusManager.getFirstInstallAppVersion() == 0) {
            statusManager.setFirstInstallAppVersion(ShareUtils.getVersionCode());
        }
    }

    /**
     * With SERVER_URL_PROPERTY set, the local server becomes the stored online CDN address that
     * CdnManager reads at init, and test mode keeps the regional address from replacing it.
     */
    private void useLocalServer() {
        String url = System.getProperty(SERVER_URL_PROPERTY, "");
        if (TextUtils.isEmpty(url)) {
            serverUrl = "";
            return;
        }
        serverUrl = url.endsWith("/") ? url : url + "/";
        getSharedPreferences("cdn_sp_file", MODE_PRIVATE).edit()
                .putString("online_dispatch_url", serverUrl)
                .putString("online_src_url", serverUrl)
                .apply();
        CdnManager.isTest = true;
    }
}
