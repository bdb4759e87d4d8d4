/*
 * Collects free-text feedback in a dialog and posts it as JSON to the feedback endpoint. The JSON
 * also carries app and device details, and the result is shown in a toast. startFeedback builds
 * the dialog. Its send button trims the text, stops on empty input, and otherwise calls send with
 * the application context. send fills an ordered map, hands it to HttpManager.postJson, and reads
 * resultCode from the answer. Every result path ends in showToast.
 */
package com.prilaren.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.mockupfor.everything.R;
import com.prilaren.feedback.http.HttpManager;
import com.prilaren.feedback.http.NetworkError;
import com.prilaren.utils.DeviceUtils;
import com.prilaren.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import prilaren.com.pack.App;

/**
 * The feedback screen: a dialog where the user types feedback, which is then posted as JSON to
 * the feedback service ({@code POST <server>feedback/send}, answered with resultCode 100 when
 * stored).
 */
public class FeedbackManager {

    private static final String SERVER_URL = "https://feedback.example/";

    /**
     * Created eagerly. The class keeps no fields besides this one, so the single instance serves
     * every caller.
     */
    private static final FeedbackManager instance = new FeedbackManager();

    private FeedbackManager() {
    }

    public static FeedbackManager getInstance() {
        return instance;
    }

    public void startFeedback(Activity activity) {
        View content = activity.getLayoutInflater().inflate(R.layout.dialog_feedback_send, null);
        EditText input = content.findViewById(R.id.feedback_input);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.feedback_title)
                .setView(content)
                .setNegativeButton(R.string.Cancel, null)
                .setPositiveButton(R.string.feedback_send, (dialog, which) -> {
                    // Trimming makes input of only spaces count as empty, so it gets the
                    // empty-feedback toast and nothing is sent.
                    String text = input.getText().toString().trim();
                    if (TextUtils.isEmpty(text)) {
                        showToast(activity.getApplicationContext(), R.string.feedback_empty);
                        return;
                    }
                    // The application context outlives the activity, so the toast shown after the
                    // network answer still has a usable context if the activity is gone.
                    send(activity.getApplicationContext(), text);
                })
                .show();
    }

    private void send(Context context, String text) {
        // LinkedHashMap keeps the fields in the order they are put here.
        Map<String, String> body = new LinkedHashMap<>();
        body.put("content", text);
        body.put("appName", context.getPackageName());
        // Empty when the package info can't be found, so the send still goes ahead.
        body.put("appVersion", getVersionName(context));
        body.put("device", DeviceUtils.getDeviceModel());
        body.put("osVer", DeviceUtils.getOsVersion());
        body.put("rc", DeviceUtils.getRegionCode());
        body.put("lc", DeviceUtils.getLanguageCode());

        // The path is appended without a slash, so the base must end with "/". For example, with
        // App.serverUrl empty the request goes to SERVER_URL + "feedback/send".
        HttpManager.getInstance().postJson(getServerUrl() + "feedback/send", JsonUtils.writeValueAsString(body), new HttpManager.Callback() {
            @Override
            public void onError(NetworkError networkError, String lastError) {
                // Every error kind (bad url, no connection, status outside 2xx) shows the same
                // toast, and the error detail is dropped.
                showToast(context, R.string.feedback_failed);
            }

            @Override
            public void onSuccess(String successResp) {
                boolean stored;
                try {
                    // optInt gives 0 when resultCode is missing, so an answer like {"ok":true}
                    // counts as not stored. A body that is not a JSON object throws and lands in
                    // the catch.
                    stored = new JSONObject(successResp).optInt("resultCode") == 100;
                } catch (JSONException e) {
                    stored = false;
                }
                showToast(context, stored ? R.string.feedback_sent : R.string.feedback_failed);
            }
        });
    }

    /**
     * A local server set for tests and the start command replaces the service host.
     */
    private static String getServerUrl() {
        return TextUtils.isEmpty(App.serverUrl) ? SERVER_URL : App.serverUrl;
    }

    private static String getVersionName(Context context) {
        try {
            // Flags 0 asks for the basic package info only, which is enough for versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Answers arrive on a network thread; the toast is shown on the main thread.
     */
    private static void showToast(Context context, int resId) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, resId, Toast.LENGTH_SHORT).show());
    }
}
