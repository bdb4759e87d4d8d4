package com.prilaren.feedback.http;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Small text-over-HTTP client of the feedback module, also used by CdnManager for its config
 * files. Requests run on OkHttp's threads, and the callback is called there as well.
 */
public class HttpManager {

    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");

    private static volatile HttpManager instance;

    private final OkHttpClient client;

    public interface Callback {
        /**
         * @param lastError the exception message or "HTTP &lt;code&gt;"
         */
        void onError(NetworkError networkError, String lastError);

        /**
         * The body of a 2xx answer, as text.
         */
        void onSuccess(String successResp);
    }

    private HttpManager() {
        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public static HttpManager getInstance() {
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new HttpManager();
                }
            }
        }
        return instance;
    }

    /**
     * GET url and hand the body text to the callback.
     */
    public void request(String url, Callback callback) {
        Request request;
        try {
            request = new Request.Builder().url(url).get().build();
        } catch (RuntimeException e) {
            callback.onError(NetworkError.INVALID_REQUEST, e.getMessage());
            return;
        }
        enqueue(request, callback);
    }

    /**
     * POST json (as application/json) to url and hand the answer's body text to the callback.
     */
    public void postJson(String url, String json, Callback callback) {
        Request request;
        try {
            request = new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build();
        } catch (RuntimeException e) {
            callback.onError(NetworkError.INVALID_REQUEST, e.getMessage());
            return;
        }
        enqueue(request, callback);
    }

    private void enqueue(Request request, Callback callback) {
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                callback.onError(NetworkError.CONNECTION_FAILED, e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                String text;
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        callback.onError(NetworkError.BAD_RESPONSE, "HTTP " + response.code());
                        return;
                    }
                    text = body.string();
                } catch (IOException e) {
                    // The connection broke while the body was read.
                    callback.onError(NetworkError.CONNECTION_FAILED, e.getMessage());
                    return;
                }
                callback.onSuccess(text);
            }
        });
    }
}
