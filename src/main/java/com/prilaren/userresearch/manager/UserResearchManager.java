/*
 * Decides whether to offer a user-research survey, loads its definition and launches the survey
 * screen. The survey definition and the server's "is this survey needed" reply are shared fields,
 * written from OkHttp callback threads and from the main thread. Flow: init sets up preferences
 * and server URLs, then either downloads the survey JSON or reuses cached files when the CDN
 * version matches the saved one. After a download, checkCallback applies the answered, time-window
 * and sampling gates before checkSurveyNeeded asks the server. A matching content id sets the
 * start flag and notifies the init callback; showSurvey then uses up that flag, and sendAnswer
 * marks the survey id as answered. init must run before any other call that touches preferences,
 * context or server URLs.
 */
package com.prilaren.userresearch.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.util.Consumer;

import app.cdn.CdnManager;
import prilaren.com.pack.App;

import com.prilaren.userresearch.UserResearchActivity;
import com.prilaren.userresearch.data.model.CheckSurveyNeededRequest;
import com.prilaren.userresearch.data.model.CheckSurveyNeededResponse;
import com.prilaren.userresearch.data.model.SendSurveyAnsRequest;
import com.prilaren.userresearch.data.model.SendSurveyAnsResponse;
import com.prilaren.userresearch.data.model.SurveyContent;
import com.prilaren.userresearch.data.model.SurveyModel;
import com.prilaren.userresearch.data.model.SurveyOpenedTimesRequest;
import com.prilaren.utils.DeviceUtils;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.JsonUtils;
import com.prilaren.utils.LogUtil;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide singleton holding the survey state for one app; getInstance is the only way to
 * obtain it.
 */
public class UserResearchManager {

    /**
     * volatile so the double-checked locking in getInstance never publishes a partly built object.
     */
    private static volatile UserResearchManager instance;

    /**
     * One client is shared by all requests; every request is enqueued, so responses arrive on
     * OkHttp worker threads.
     */
    private OkHttpClient httpClient;

    private Context context;

    /**
     * localServerUrl hosts the survey JSON in test mode; serverBaseUrl prefixes the ans/
     * endpoints. Both are set by configureServerUrls during init.
     */
    private String localServerUrl;
    private String serverBaseUrl;

    private String productCode;
    private String packageName;
    private String storageDir;
    private boolean testMode = false;

    /**
     * Replaced by fetchSurveyJson, checkSurveyNeeded and the cached-file path of checkLocalSurvey;
     * readers must allow for null.
     */
    private SurveyModel surveyModel;
    private CheckSurveyNeededResponse checkResponse;
    private SendSurveyAnsResponse sendAnsResponse;

    /**
     * Set by showSurvey, cleared by release, and given 1 or 2 by onSurveySubmitted.
     */
    private Consumer<Integer> resultListener;

    private boolean surveyMatched;

    private SharedPreferences preferences;

    /**
     * Set only after a content id matches. showSurvey clears it, so one match allows one launch.
     */
    private boolean isAbleToStartSurvey = false;
    private boolean suppressed = false;

    /**
     * When true, the sampling check in checkCallback passes whatever the random draw is.
     */
    private boolean forceStart = false;
    /**
     * Receives the download result. Only a successful download with a parsed model that passes the
     * gates below leads to the server check.
     */
    private SurveyCallback checkCallback = new SurveyCallback() {
        @Override
        public void onResult(boolean success) {
            // 每次初始化，清除掉记录的cid
            saveSurveyCid(-1);
            if (success) {
                if (surveyModel != null) {
                    long currentTime = System.currentTimeMillis();
                    // nextInt(100) gives 0..99, so a samplePro of 30 passes for draws 0..29, about
                    // 30 percent of launches. A samplePro of 0 never passes without forceStart,
                    // and 100 or more always passes.
                    int randomInt = new Random().nextInt(100);
                    LogUtil.log("UserResearchManager", "randomInt: " + randomInt + " isAbleToStartSurvey: " + isAbleToStartSurvey);
                    // 测试模式不限制多次打开
                    if (testMode) {
                        // The window is widened by 12 hours (43,200,000 ms) on each side. With
                        // startTime 1,000,000,000 any currentTime above 956,800,000 passes. Test
                        // mode skips the answered check, so a survey can be taken again.
                        if (currentTime > (surveyModel.startTime - 12 * 60 * 60 * 1000) && currentTime < (surveyModel.endTime + 12 * 60 * 60 * 1000)
                                && (randomInt < surveyModel.samplePro || forceStart)) {
                            checkSurveyNeeded();
                        }
                    } else {
                        // The preference keyed by the sid is set to true by sendAnswer once the
                        // server accepts an answer.
                        if (!getBoolean(Integer.toString(surveyModel.sid), false)
                                && currentTime > (surveyModel.startTime - 12 * 60 * 60 * 1000) && currentTime < (surveyModel.endTime + 12 * 60 * 60 * 1000)
                                && (randomInt < surveyModel.samplePro || forceStart)) {
                            checkSurveyNeeded();
                        }
                    }
                }
            }
        }
    };
    /**
     * The init caller's callback. In the shown code it is only invoked with true, from an OkHttp
     * thread after a server check or from the main thread after a cache restore.
     */
    private SurveyCallback callback;

    /**
     * Connect, read and write timeouts are each 120 seconds.
     */
    private UserResearchManager() {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        builder.connectTimeout(120, TimeUnit.SECONDS);
        builder.readTimeout(120, TimeUnit.SECONDS);
        builder.writeTimeout(120, TimeUnit.SECONDS);
        httpClient = builder.build();
    }

    public static UserResearchManager getInstance() {
        if (instance == null) {
            synchronized (UserResearchManager.class) {
                if (instance == null) {
                    instance = new UserResearchManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the text after the last '?' of the CDN versioned URL. For a URL ending in "?abc" it
     * returns "abc"; a URL with no '?' returns itself whole.
     */
    private String getLocalSurveyVersion() {
        String url = CdnManager.getInstance().getVersionedUrl(true, "gzy/" + packageName + ".json");
        String[] split = url.split("\\?");
        if (split.length > 0) {
            return split[split.length - 1];
        }
        return "";
    }

    /**
     * Resolved once and cached. App-specific external storage is used when mounted and available,
     * otherwise internal files; if both are null the value is an empty string.
     */
    private String getStorageDir() {
        if (storageDir == null) {
            File dir = null;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // 外部空间
                dir = context.getExternalFilesDir("");
            }
            // 外部空间为空，返回内部空间
            if (dir == null) {
                // 内部空间
                dir = context.getFilesDir();
            }
            if (dir != null) {
                storageDir = dir.getAbsolutePath();
            } else {
                storageDir = "";
            }
        }
        return storageDir;
    }

    /**
     * Needs preferences, so it fails before init.
     */
    private boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * On success the body is parsed into surveyModel and the callback gets true. Writing the raw
     * JSON and saving the current CDN version run on a separate thread, so the callback does not
     * wait for them. Saving that version is what lets checkLocalSurvey reuse the cache on the next
     * launch.
     */
    private void fetchSurveyJson(SurveyCallback surveyCallback) {
        httpGet(getSurveyJsonUrl(), null, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.log("UserResearchManager", "get survey json failed");
                if (surveyCallback != null) {
                    surveyCallback.onResult(false);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-success status or a missing body reports false; the response is closed
                // only in that branch.
                if (response.isSuccessful() && response.body() != null) {
                    String json = response.body().string();
                    LogUtil.log("UserResearchManager", "getSurveyJson response 11111---" + System.currentTimeMillis());
                    try {
                        // A parse exception reports false. If parsing yields null instead, the
                        // callback still gets true and checkCallback's null check stops there.
                        surveyModel = JsonUtils.readValue(json, SurveyModel.class);
                        new Thread(() -> {
                            FileUtils.writeString(json, getSurveyJsonPath());
                            saveLocalJsonVersion(getLocalSurveyVersion());
                        }).start();
                        if (surveyCallback != null) {
                            surveyCallback.onResult(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (surveyCallback != null) {
                            surveyCallback.onResult(false);
                        }
                    }
                } else {
                    response.close();
                    if (surveyCallback != null) {
                        surveyCallback.onResult(false);
                    }
                }
            }
        });
    }

    private String getSurveyJsonPath() {
        return getStorageDir() + "/.userresearch/survey.json";
    }

    /**
     * The non-test URL is the same versioned URL that getLocalSurveyVersion reads, so the saved
     * version matches what was downloaded.
     */
    private String getSurveyJsonUrl() {
        String url = "";
        if (testMode) {
            url = localServerUrl + productCode + "/gzy/" + packageName + ".json";
        } else {
            url = CdnManager.getInstance().getVersionedUrl(true, "gzy/" + packageName + ".json");
        }
        return url;
    }

    /**
     * Chooses the server base by mode. The test-JSON host is the same in both modes unless
     * App.serverUrl overrides it.
     */
    private void configureServerUrls(boolean testMode) {
        if (testMode) {
            serverBaseUrl = "http://10.17.1.11:8080/surveysys/";
            localServerUrl = "http://10.17.2.97:8090/";
        } else {
            serverBaseUrl = "https://survey.example/service/";
            localServerUrl = "http://10.17.2.97:8090/";
        }
        // A local server set for tests and the start command replaces both addresses.
        if (!TextUtils.isEmpty(App.serverUrl)) {
            serverBaseUrl = App.serverUrl;
            localServerUrl = App.serverUrl;
        }
    }

    /**
     * A new Handler is created on each call. The runnable is always posted, so it runs later even
     * when called from the main thread.
     */
    private void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * apply writes asynchronously; this and the two savers below return before the value reaches
     * disk.
     */
    private void saveLocalJsonVersion(String version) {
        preferences.edit().putString("localJsonVersion", version).apply();
    }

    private void saveSurveyCid(int cid) {
        preferences.edit().putInt("surveyCid", cid).apply();
    }

    private void saveBoolean(String id, boolean b) {
        preferences.edit().putBoolean(id, b).apply();
    }

    /**
     * Adds '?' when the URL has none, then "&key=value" for each entry with a UTF-8 encoded value.
     * For example, "a" with {k: "x y"} becomes "a?&k=x+y". An entry that fails to encode is
     * skipped.
     */
    private void httpGet(String url, Map<String, String> map, Callback callback) {
        String urlString = url;
        if (!urlString.contains("?")) {
            urlString += "?";
        }
        StringBuilder sb = new StringBuilder(urlString);
        if (map != null) {
            for (String key : map.keySet()) {
                try {
                    sb.append("&").append(key).append("=").append(URLEncoder.encode(map.get(key), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        Request.Builder builder = new Request.Builder();
        builder.url(sb.toString());
        builder.get();
        Request request = builder.build();
        Call call = httpClient.newCall(request);
        call.enqueue(callback);
    }

    /**
     * Posts the content as a UTF-8 JSON body; the callback runs on an OkHttp thread.
     */
    private void httpPostJson(String url, String content, Callback callback) {
        MediaType JSON = MediaType.parse("application/json;charset=utf-8");
        RequestBody body = RequestBody.create(JSON, content);
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.post(body);
        Request request = builder.build();
        Call call = httpClient.newCall(request);
        call.enqueue(callback);
    }

    /**
     * Sends sid, region code and language code to ans/check. The caller has already checked that
     * surveyModel is non-null. On failure the start flag stays unchanged.
     */
    private void checkSurveyNeeded() {
        CheckSurveyNeededRequest checkSurveyNeededRequest = new CheckSurveyNeededRequest();
        checkSurveyNeededRequest.sid = surveyModel.sid;
        checkSurveyNeededRequest.rc = DeviceUtils.getRegionCode();
        checkSurveyNeededRequest.lc = DeviceUtils.getLanguageCode();
        String json = JsonUtils.writeValueAsString(checkSurveyNeededRequest);
        httpPostJson(serverBaseUrl + "ans/check", json, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.log("UserResearchManager", "check is survey needed failed");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The HTTP status is not checked; any body is parsed.
                if (response.body() != null) {

                    LogUtil.log("UserResearchManager", " getSurveyJson response 222---" + System.currentTimeMillis());
                    String json = response.body().string();
                    checkResponse = JsonUtils.readValue(json, CheckSurveyNeededResponse.class);
                    if (checkResponse != null && checkResponse.data != null) {
                        if (surveyModel != null) {
                            LogUtil.log("UserResearchManager", " checkSurveyNeededResponse.data.enabled:" + checkResponse.data.enabled);
                            // Only result code 100 with enabled true counts. The raw reply is
                            // cached so checkLocalSurvey can restore checkResponse without asking
                            // the server again.
                            if (checkResponse.resultCode == 100 && checkResponse.data.enabled) {

                                new Thread(() -> {
                                    FileUtils.writeString(json, getResponseJsonPath());
                                }).start();
                                if (surveyModel != null && surveyModel.svContents != null) {
                                    for (SurveyContent surveyContent : surveyModel.svContents) {
                                        // The first survey content whose contentId equals the
                                        // returned cid wins. If none matches, no flag is set and
                                        // the callback is not called.
                                        if (checkResponse.data.cid == surveyContent.contentId) {
                                            surveyMatched = true;
                                            isAbleToStartSurvey = true;
                                            // This saved cid is the key the cached path of
                                            // checkLocalSurvey later looks for.
                                            saveSurveyCid(surveyContent.contentId);
                                            if (callback != null) {
                                                callback.onResult(isAbleToStartSurvey);
                                            }
                                            LogUtil.log("UserResearchManager", "isAbleToStartSurvey: " + isAbleToStartSurvey);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }
        });
    }

    /**
     * An empty current version, or one that differs from the saved one, triggers a download. An
     * equal version reuses the cached files only when a cid is saved. For example, saved "abc",
     * current "abc" and cid -1 means no survey on this launch, and the server is not asked. The
     * cached path does no new sampling and no server check.
     */
    private void checkLocalSurvey(SurveyCallback surveyCallback) {
        String localSurveyVersion = getLocalSurveyVersion();
        if (TextUtils.isEmpty(localSurveyVersion) || !localSurveyVersion.equals(preferences.getString("localJsonVersion", ""))) {
            fetchSurveyJson(surveyCallback);
        } else {
            LogUtil.log("UserResearchManager", "useLocalSurveyJson");
            // 本地版本对比，使用上一次记录的cid，判断当前是否满足
            int cid = preferences.getInt("surveyCid", -1);
            if (cid != -1) {
                LogUtil.log("UserResearchManager", "LocalSurveyJson cid available");
                // The files are read off the main thread; parsing and state changes are posted
                // back to the main thread.
                new Thread(() -> {
                    String sJson = FileUtils.readString(getSurveyJsonPath());
                    String rJson = FileUtils.readString(getResponseJsonPath());
                    runOnMainThread(() -> {
                        surveyModel = JsonUtils.readValue(sJson, SurveyModel.class);
                        checkResponse = JsonUtils.readValue(rJson, CheckSurveyNeededResponse.class);
                        if (surveyModel != null) {
                            if (checkResponse != null) {
                                for (SurveyContent surveyContent : surveyModel.svContents) {
                                    if (preferences.getInt("surveyCid", -1) == surveyContent.contentId) {
                                        long currentTime = System.currentTimeMillis();
                                        // The answered and time-window gates are checked again. If
                                        // either fails, the cid is cleared so later launches with
                                        // the same version stop retrying.
                                        if (!getBoolean(Integer.toString(surveyModel.sid), false)
                                                && currentTime > (surveyModel.startTime - 12 * 60 * 60 * 1000) && currentTime < (surveyModel.endTime + 12 * 60 * 60 * 1000)) {
                                            isAbleToStartSurvey = true;
                                            if (callback != null) {
                                                callback.onResult(isAbleToStartSurvey);
                                            }
                                            LogUtil.log("UserResearchManager", "isAbleToStartSurvey: " + isAbleToStartSurvey);
                                        } else {
                                            saveSurveyCid(-1);
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    });
                }).start();
            }
        }
    }

    private String getResponseJsonPath() {
        return getStorageDir() + "/.userresearch/response.json";
    }

    /**
     * Returns -1 until a check response is loaded.
     */
    public int getCid() {
        if (checkResponse != null && checkResponse.data != null) {
            return checkResponse.data.cid;
        }
        return -1;
    }

    /**
     * Linear search over the loaded model's contents. It expects surveyModel to be set and returns
     * null when no contentId matches.
     */
    public SurveyContent findContent(int cid) {
        for (SurveyContent content : surveyModel.svContents) {
            if (cid == content.contentId) {
                return content;
            }
        }
        return null;
    }

    /**
     * Read from the server reply, not from surveyModel; -1 when no reply is loaded.
     */
    public int getSid() {
        if (checkResponse != null && checkResponse.data != null) {
            return checkResponse.data.sid;
        }
        return -1;
    }

    /**
     * Test mode always downloads. Otherwise checkLocalSurvey may reuse the cache. Context and
     * preferences must be assigned before either path runs, because both read them.
     */
    public void init(Context context, String productCode, boolean testMode, SurveyCallback surveyCallback) {
        this.context = context;
        this.productCode = productCode;
        this.testMode = testMode;
        packageName = context.getPackageName();
        this.callback = surveyCallback;
        // 获取本地SharedPreferences
        preferences = context.getSharedPreferences("UserResearchManager", Context.MODE_PRIVATE);
        configureServerUrls(testMode);
        if (testMode) {
            // 测试接口，需要再次请求
            fetchSurveyJson(checkCallback);
        } else {
            checkLocalSurvey(checkCallback);
        }
    }

    public void onStateChanged(boolean ready) {
    }

    public boolean isAbleToStart() {
        return isAbleToStartSurvey;
    }

    public boolean isSuppressed() {
        return suppressed;
    }

    /**
     * Passes 2 for a finished survey and 1 otherwise, only when showSurvey has set a listener.
     */
    public void onSurveySubmitted(boolean finished) {
        if (resultListener != null) {
            resultListener.accept(finished ? 2 : 1);
        }
    }

    /**
     * Always downloads, skipping the version comparison. It goes through checkCallback, which
     * clears the saved cid first.
     */
    public void refreshSurvey() {
        fetchSurveyJson(checkCallback);
    }

    /**
     * Every branch reports on the main thread. Success needs result code 100 and data 1; only then
     * is the survey's sid marked answered, which blocks it in non-test runs. Uses surveyModel.sid,
     * so a model must be loaded.
     */
    public void sendAnswer(SendSurveyAnsRequest sendSurveyAnsRequest, UserResearchActivity.SubmitCallback submitCallback) {
        String json = JsonUtils.writeValueAsString(sendSurveyAnsRequest);
        httpPostJson(serverBaseUrl + "ans/send", json, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.log("UserResearchManager", "send survey answer failed");
                runOnMainThread(() -> submitCallback.onSubmitted(false));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.body() != null) {
                    String json = response.body().string();
                    sendAnsResponse = JsonUtils.readValue(json, SendSurveyAnsResponse.class);
                    if (sendAnsResponse != null) {
                        if (sendAnsResponse.resultCode == 100 && sendAnsResponse.data == 1) {
                            // 勾上问卷ID
                            saveBoolean(Integer.toString(surveyModel.sid), true);
                            runOnMainThread(() -> submitCallback.onSubmitted(true));
                        } else {
                            runOnMainThread(() -> submitCallback.onSubmitted(false));
                        }
                    } else {
                        runOnMainThread(() -> submitCallback.onSubmitted(false));
                    }

                } else {
                    runOnMainThread(() -> submitCallback.onSubmitted(false));
                }
            }
        });
    }

    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }

    /**
     * Drops the init callback and the result listener; the loaded survey state is kept.
     */
    public void release() {
        callback = null;
        resultListener = null;
    }

    /**
     * Sends sid and the current cid, which is -1 without a check response. Failures are ignored
     * and the response is only closed.
     */
    public void reportOpenedTimes() {
        SurveyOpenedTimesRequest surveyOpenedTimesRequest = new SurveyOpenedTimesRequest();
        surveyOpenedTimesRequest.sid = surveyModel.sid;
        surveyOpenedTimesRequest.cid = getCid();
        String json = JsonUtils.writeValueAsString(surveyOpenedTimesRequest);
        httpPostJson(serverBaseUrl + "ans/oc/m", json, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
            }
        });
    }

    /**
     * The start flag and the saved cid are cleared before launching, so a second call returns
     * false and the next app launch will not restore this match. On the start path the callback
     * runs on the main thread; otherwise it runs at once on the calling thread. The activity
     * starts only if both the model and the check response are loaded.
     */
    public void showSurvey(Activity activity, Consumer<Boolean> startCallback, Consumer<Integer> listener) {
        if (isAbleToStartSurvey) {
            this.resultListener = listener;
            isAbleToStartSurvey = false;
            saveSurveyCid(-1);
            runOnMainThread(() -> {
                if (surveyModel != null && checkResponse != null) {
                    if (startCallback != null) {
                        startCallback.accept(Boolean.TRUE);
                    }
                    activity.startActivity(new Intent(activity, UserResearchActivity.class));
                } else {
                    if (startCallback != null) {
                        startCallback.accept(Boolean.FALSE);
                    }
                }
            });
        } else {
            if (startCallback != null) {
                startCallback.accept(Boolean.FALSE);
            }
            LogUtil.log("UserResearch", "no survey available...");
        }
    }

    /**
     * Reports a yes or no outcome; used for download results and for start availability.
     */
    public interface SurveyCallback {
        void onResult(boolean result);
    }
}
