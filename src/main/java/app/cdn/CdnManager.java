/*
 * A singleton that resolves CDN base URLs for two resource names, "self" and "other". It picks an
 * address in this order: saved online URLs, then a named dispatcher address, then the default,
 * with the ALIYUN preset overriding when useAliyun is set. It loads cached version manifests from
 * files, fetches v.json for each name, and stores the parsed CdnConfig so getVersionedUrl can add
 * per-file versions. init must run first, because names, URLs and the dispatcher are all set
 * there. The loader thread and the HTTP callbacks share the config fields under a lock on the
 * manager.
 */
package app.cdn;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.prilaren.feedback.http.HttpManager;
import com.prilaren.feedback.http.NetworkError;
import app.view.AppContext;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.DeviceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内部处理好 self 和 other 的 URL<br>
 * 外部只需通过 {@link #buildUrl(boolean, String)} 来构建 URL
 * <p>
 * 注意：<p>
 * CDN 的 {@link #setOnlineUrls(String, String) pref 存储}只在 dispatch 和 src 都不为空时才会存储
 */
public class CdnManager {
    private final String tag = CdnManager.class.getName();

    /**
     * 测试模式：使用测试配置，且不切换到阿里云域名
     */
    public static boolean isTest;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile CdnManager instance;
    /**
     * Set in init. When it is true, currentAddress and buildUrl use the ALIYUN preset and ignore
     * defaultAddress.
     */
    private boolean useAliyun;

    /**
     * Both names are the init arguments cut at their first dot.
     */
    private String otherName; // 非自身
    private String selfName;  // 自身

    /**
     * 外部需要访问的 url
     */
    private String otherDispatchUrl;
    private String selfDispatchUrl;

    /**
     * 最终使用的 url
     */
    private String otherSrcUrl;
    private String selfSrcUrl;

    // 默认地址
    private CdnAddress defaultAddress = CdnAddress.PRIMARY;

    /**
     * Created in init and null before it, a case that reportError and getUserAgent check for.
     */
    private CdnDispatcher cdnDispatcher;

    /**
     * Volatile so a config written by the loader thread or an HTTP callback is visible to
     * getVersionedUrl on other threads.
     */
    private volatile CdnConfig selfConfig = null;
    private volatile CdnConfig otherConfig = null;

    /**
     * Receives only dispatcher failures; it may be null.
     */
    private CdnListener listener;

    /**
     * Receives the raw response body from fetchConfig.
     */
    private interface ConfigCallback {
        void onConfig(String configJson);
    }

    private CdnManager() {
    }

    /**
     * Stores the address as the default, then rebuilds all four URLs from currentAddress(). With
     * useAliyun set, the stored address is kept but the URLs still come from ALIYUN. For example,
     * dispatch base D with selfName "a" gives D + "a/". The names must already be set, because a
     * null name is concatenated as the text null.
     */
    private void applyAddress(CdnAddress address) {
        defaultAddress = address;
        otherDispatchUrl = currentAddress().dispatch + otherName + "/";
        selfDispatchUrl = currentAddress().dispatch + selfName + "/";
        otherSrcUrl = currentAddress().src + otherName + "/";
        selfSrcUrl = currentAddress().src + selfName + "/";
    }

    private CdnAddress currentAddress() {
        return useAliyun ? CdnAddress.ALIYUN : defaultAddress;
    }

    /**
     * Takes the lock only while instance is still null, then checks again inside so that only one
     * instance is ever created.
     */
    public static CdnManager getInstance() {
        if (instance == null) {
            synchronized (CdnManager.class) {
                if (instance == null) {
                    instance = new CdnManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化 CdnManager
     *
     * @param self        当前包名字的资源
     * @param other       其它包名字的资源
     * @param addressName 没有在线地址时用于查找地址的名字
     * @param callback    异步加载的回调
     * @param versionCallback 获取 v.json 后的回调
     */
    public void init(String self, String other, String addressName, @Nullable LoadCallback callback, @Nullable VersionCallback versionCallback) {
        // Each call makes a new dispatcher, replacing any earlier one along with its listener.
        cdnDispatcher = new CdnDispatcher();
        // Dispatcher failures are passed to the external listener, and address changes rebuild
        // every URL through applyAddress.
        cdnDispatcher.setDispatchListener(new CdnDispatcher.DispatchListener() {

            @Override
            public void onFailed() {
                if (listener != null) {
                    listener.onFailed();
                }
            }

            @Override
            public void onAddressChanged(CdnAddress address) {
                applyAddress(address);
            }
        });

        // With both names empty, init stops after the dispatcher is set up. Names, URLs and
        // configs stay null, and neither callback is ever invoked.
        if (TextUtils.isEmpty(self) && TextUtils.isEmpty(other)) {
            Log.e(tag, "CDN资源服务器所需的gzyName没有配置，请检查！如果确实不需要，请忽略。");
            return;
        }

        // 非测试模式下满足条件时使用阿里云的域名
        useAliyun = !isTest && (DeviceUtils.isChinaRegion() || DeviceUtils.isChinaLocale());
        // Both arguments must be non-null here, because stripExtension calls split on them. An
        // empty string passes through as empty.
        otherName = stripExtension(other);
        selfName = stripExtension(self);

        // 1. load pref
        String preDispatch = getPref("online_dispatch_url");
        String preSrc = getPref("online_src_url");
        if (!TextUtils.isEmpty(preDispatch) && !TextUtils.isEmpty(preSrc)) {
            setOnlineUrls(preDispatch, preSrc);
        } else {
            // When findAddress returns null, the current defaultAddress is used; on the first init
            // that is PRIMARY.
            CdnAddress namedAddress = cdnDispatcher.findAddress(addressName);
            if (namedAddress != null) {
                applyAddress(namedAddress);
            } else {
                applyAddress(defaultAddress);
            }
        }

        // 2. load saved
        if (callback != null) {
            // With a callback, the saved configs load on a background thread and the callback
            // fires there. Without one, they load synchronously on the calling thread.
            loadSavedAsync(callback);
        } else {
            loadSavedConfigs();
        }

        // 3. fetch v.json
        if (!TextUtils.isEmpty(selfName)) {
            fetchVersion(true, versionCallback);
        }
        if (!TextUtils.isEmpty(otherName)) {
            fetchVersion(false, versionCallback);
        }
    }

    private void fetchCdn2Config() {
        // Test mode reads a different path; fetchConfig resolves the path against the self source
        // URL.
        String url = isTest ? "cdn2_test.json" : "gzy/cdn2.json";
        fetchConfig(url, new ConfigCallback() {
            @Override
            public void onConfig(String configJson) {
                try {
                    JSONObject object = new JSONObject(configJson);
                    if (!object.has("dispatch") || !object.has("src")) {
                        applyAddress(defaultAddress);
                        return;
                    }

                    String dispatch = object.getString("dispatch");
                    String src = object.getString("src");
                    if (TextUtils.isEmpty(dispatch) || TextUtils.isEmpty(src)) {
                        applyAddress(defaultAddress);
                        return;
                    }

                    String dispatchUrl = String.format("https://%s/", dispatch);
                    String srcUrl = String.format("https://%s/", src);

                    setOnlineUrls(dispatchUrl, srcUrl);
                } catch (JSONException e) {
                    applyAddress(defaultAddress);
                    e.printStackTrace();
                }
            }
        });
    }

    private void fetchConfig(String url, ConfigCallback callback) {
        // Prefixes selfSrcUrl and appends ?v= with the self config's version when that config
        // lists this path.
        url = getVersionedUrl(true, url);
        HttpManager.getInstance().request(url, new HttpManager.Callback() {

            @Override
            public void onError(NetworkError networkError, String lastError) {
                // 请求失败时重新应用当前地址
                applyAddress(defaultAddress);
            }

            @Override
            public void onSuccess(String successResp) {
                // A null callback drops a successful response without any further action.
                if (callback != null) {
                    callback.onConfig(successResp);
                }
            }
        });
    }

    private void loadSavedAsync(LoadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Locking on the manager keeps this from interleaving with the save-and-assign
                // block in fetchVersion. The null checks stop an older saved file from replacing a
                // config a finished fetch has already set.
                synchronized (CdnManager.this) {
                    if (!TextUtils.isEmpty(selfName) && selfConfig == null) {
                        selfConfig = loadConfig("saved_self_v.json");
                    }
                    if (!TextUtils.isEmpty(otherName) && otherConfig == null) {
                        otherConfig = loadConfig("saved_other_v.json");
                    }
                }

                // Reports true even when no file existed or parsing failed, so either config may
                // still be null.
                if (callback != null) {
                    callback.onLoaded(true, null);
                }
            }
        }).start();
    }

    /**
     * Synchronous variant without the lock or the null checks, so it overwrites any config already
     * present.
     */
    private void loadSavedConfigs() {
        // 1. load saved
        if (!TextUtils.isEmpty(selfName)) {
            selfConfig = loadConfig("saved_self_v.json");
        }
        if (!TextUtils.isEmpty(otherName)) {
            otherConfig = loadConfig("saved_other_v.json");
        }
    }

    /**
     * Returns the text before the first dot, or the whole string when there is no dot;
     * "pack.v2.zip" gives "pack".
     */
    private String stripExtension(String s) {
        String[] split = s.split("\\.");
        return split[0];
    }

    /**
     * Reads the whole file from the app files directory into a string and parses it as a JSON
     * object. Returns null when the file is absent, empty, unreadable or not a JSON object.
     */
    private CdnConfig loadConfig(String fileName) {
        String dir = AppContext.context.getFilesDir().getAbsolutePath();
        String path = dir + "/" + fileName;

        File file = new File(path);
        if (!file.exists()) {
            return null;
        }

        String content = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            try {
                byte[] buffer = new byte[fis.available()];
                fis.read(buffer);

                content = new String(buffer);
            } finally {
                fis.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(content)) {
            JSONObject json = null;
            try {
                json = new JSONObject(content);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (json != null) {
                return new CdnConfig(json);
            }
        }
        return null;
    }

    /**
     * Writes the content to a path created through FileUtils.createFile. IO errors are printed and
     * swallowed, so the caller is never told that a write failed.
     */
    private void saveFile(String content, String fileName) {
        try {
            String dir = AppContext.context.getFilesDir().getAbsolutePath();
            String path = dir + "/" + fileName;
            FileOutputStream fos = new FileOutputStream(FileUtils.createFile(path));
            try {
                fos.write(content.getBytes());
            } finally {
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the error only while the dispatcher has not switched; reports made after a switch
     * or before init are dropped.
     */
    public void reportError(@Nullable IOException e, int code, String message) {
        if (cdnDispatcher != null && cdnDispatcher.isSwitched()) {
            return;
        }

        if (cdnDispatcher != null && !cdnDispatcher.isSwitched()) {
            cdnDispatcher.reportError(e, code, message);
        }
    }

    public void setListener(CdnListener listener) {
        this.listener = listener;
    }

    /**
     * @param self             true if fetch version for self
     * @param versionCallback 得到 CdnConfig 数据后的回调，内部已处理好数据，外部只需在回调里使用该数据，以便于做一些特殊处理
     */
    public void fetchVersion(boolean self, @Nullable VersionCallback versionCallback) {
        String basic;
        if (self) {
            // Takes the source URL for the chosen name; both are null before init has set them.
            basic = selfSrcUrl;
        } else {
            basic = otherSrcUrl;
        }
        String url = basic + "gzy/v.json";

//        声明一个时间暂存标记
        long stamp = System.currentTimeMillis() / 1000000L;
        if (versionCallback != null) {
            stamp = System.currentTimeMillis() / (10 * 10000);
        }
        url = String.format("%s?v=%s", url, stamp);

        HttpManager.getInstance().request(url, new HttpManager.Callback() {
            @Override
            public void onError(NetworkError networkError, String lastError) {
                if (versionCallback != null) {
                    versionCallback.onResult(false, null);
                }
            }

            @Override
            public void onSuccess(String successResp) {
                if (TextUtils.isEmpty(successResp)) {
                    if (versionCallback != null) {
                        versionCallback.onResult(false, null);
                    }
                    return;
                }

                JSONObject json = null;
                try {
                    json = new JSONObject(successResp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (json == null) {
                    if (versionCallback != null) {
                        versionCallback.onResult(false, null);
                    }
                    return;
                }

                String fileName = self ? "saved_self_v.json" : "saved_other_v.json";
                CdnConfig config = new CdnConfig(json);
                // Under the lock, the raw body is saved to disk and the parsed config replaces the
                // in-memory one. For self only, the cdn2 config fetch starts, and it may change
                // the address afterwards.
                synchronized (CdnManager.this) {
                    saveFile(successResp, fileName);

                    if (self) {
                        selfConfig = config;
                        fetchCdn2Config();
                    } else {
                        otherConfig = config;
                    }
                }


                // Runs outside the lock and receives the newly parsed config.
                if (versionCallback != null) {
                    versionCallback.onResult(true, config);
                }
            }
        });
    }

    /**
     * Builds from a dispatch base, not from selfDispatchUrl: the ALIYUN preset when useAliyun is
     * set, else defaultAddress as last applied. The current millis are appended so each call
     * yields a fresh query. For example, " a/b.png " becomes dispatch + selfName +
     * "/a/b.png?v=<millis>". A blank path returns null, and a null path throws at trim.
     */
    public String buildUrl(boolean self, String path) {
        path = path.trim();
        if (TextUtils.isEmpty(path)) {
            return null;

        }

        String basic;
        if (useAliyun) {
            basic = self ? CdnAddress.ALIYUN.dispatch + selfName + "/" : CdnAddress.ALIYUN.dispatch + otherName + "/";
        } else {
            basic = self ? defaultAddress.dispatch + selfName + "/" : defaultAddress.dispatch + otherName + "/";
        }
        return String.format("%s%s%s", basic + path, "?v=", System.currentTimeMillis());
    }

    /**
     * Returns the source base plus the path, adding ?v= only when the matching config lists that
     * path. For example, path x.json with version V gives selfSrcUrl + "x.json?v=V". Without a
     * config entry, no query is added.
     */
    public String getVersionedUrl(boolean self, String path) {
        path = path.trim();
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        String basic = self ? selfSrcUrl : otherSrcUrl;
        basic += path;

        CdnConfig config = self ? selfConfig : otherConfig;
        if (config != null && config.contains(path)) {
            basic = String.format("%s?v=%s", basic, config.getVersion(path));
        }

        return basic;
    }


    /**
     * Before init this builds a fallback from a random UUID with the hyphens removed, so each call
     * returns a different string.
     */
    public String getUserAgent() {
        return cdnDispatcher != null ? cdnDispatcher.getUserAgent() : UUID.randomUUID().toString().replace("-", "") + " " +
                "Xiaochaihu" + "/"
                + "1.0.20201228";
    }

    public String getSrcUrl(boolean self) {
        return self ? selfSrcUrl : otherSrcUrl;
    }

    /**
     * Follows useAliyun the same way currentAddress does; CdnCacheLogger reads it.
     */
    String getCurrentName() {
        return currentAddress().name;
    }

    public String getSelfName() {
        return selfName;
    }

    String getOtherDispatchUrl() {
        return otherDispatchUrl;
    }

    String getOtherSrcUrl() {
        return otherSrcUrl;
    }

    String getSelfDispatchUrl() {
        return selfDispatchUrl;
    }

    String getSelfSrcUrl() {
        return selfSrcUrl;
    }

    /**
     * apply() updates the in-memory prefs at once and writes them to disk in the background.
     */
    private void putPref(String key, String value) {
        SharedPreferences sp = AppContext.context.getSharedPreferences("cdn_sp_file", Context.MODE_PRIVATE);
        if (sp != null) {
            sp.edit().putString(key, value).apply();
        }
    }

    /**
     * Returns null when the key is absent.
     */
    @Nullable
    private String getPref(String key) {
        SharedPreferences sp = AppContext.context.getSharedPreferences("cdn_sp_file", Context.MODE_PRIVATE);
        String value = null;
        if (sp != null) {
            value = sp.getString(key, null);
        }
        return value;
    }

    /**
     * Persists and applies the URLs as an address named online_url only when both are non-empty;
     * otherwise nothing changes. Because currentAddress prefers ALIYUN, the stored address shapes
     * the built URLs only when useAliyun is false.
     */
    private void setOnlineUrls(String dispatchUrl, String srcUrl) {
        if (!TextUtils.isEmpty(dispatchUrl) && !TextUtils.isEmpty(srcUrl)) {
            putPref("online_dispatch_url", dispatchUrl);
            putPref("online_src_url", srcUrl);
            applyAddress(new CdnAddress(dispatchUrl, srcUrl, "online_url"));
        }
    }
}
