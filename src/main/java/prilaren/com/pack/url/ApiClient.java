/*
 * Runs asynchronous HTTP GET requests and returns typed results through ResponseCallback. request
 * adds the caller's headers and a User-Agent from CdnManager, then enqueues the call on the shared
 * client from HttpClientProvider, so callbacks run on OkHttp's dispatcher threads. Failures and
 * bad status codes are reported to CdnManager. Errors reach onError as a ResponseBean with the
 * ERROR result code.
 */
package prilaren.com.pack.url;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Call;
import okhttp3.Callback;

import java.io.IOException;
import java.util.Map;

import app.cdn.CdnManager;
import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.utils.JsonUtils;
import prilaren.com.pack.http.resposeBean.ResponseBase;
import prilaren.com.pack.http.resposeBean.ResponseBean;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiClient {

    /**
     * Drops the error when no callback is given. The message is taken from the exception and may
     * be null.
     */
    private static <T> void notifyError(Exception e, @Nullable ResponseCallback<T> callback) {
        if (callback == null) return;
        callback.onError(new ResponseBean(ResponseBase.ERROR.getResultCode(), e.getMessage()));
    }

    public static void cancelAll() {
        HttpClientProvider.getInstance().cancelAll();
    }

    public static <T> void get(String url, TypeReference<T> type, @NonNull ResponseCallback<T> callback) {
        request(url, null, type, callback);
    }

    public static <T> void request(String url, @Nullable Map<String, String> headers, TypeReference<T> type,@NonNull ResponseCallback<T> callback) {
        // Errors raised before enqueueing, such as an invalid URL, reach onError on the caller's
        // thread.
        try {
            OkHttpClient client = HttpClientProvider.getInstance().getClient();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            if (headers != null) {
                for (String key : headers.keySet()) {
                    String value = headers.get(key);
                    if (value != null) {
                        requestBuilder.addHeader(key, value);
                    }
                }
            }
            requestBuilder.get();
            // addHeader appends rather than replaces, so a User-Agent given in headers is sent
            // alongside this one.
            requestBuilder.addHeader("User-Agent", CdnManager.getInstance().getUserAgent());
            client.newCall(requestBuilder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    // -1 is passed where onResponse passes the value from response.code().
                    CdnManager.getInstance().reportError(e, -1, url);
                    notifyError(e, callback);
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) {
                    // A non-success status is only reported here; its body is still parsed and can
                    // reach onSuccess.
                    if (!response.isSuccessful()) {
                        CdnManager.getInstance().reportError(null, response.code(), url);
                    }
                    final ResponseBody body = response.body();
                    if (body == null) {
                        notifyError(new NullPointerException("Response body is Null"), callback);
                        return;
                    }
                    try {
                        // body.string() reads the whole body into memory. An exception thrown by
                        // onSuccess is also caught below and delivered to onError.
                        T result = parseResponse(body.string(), type);
                        callback.onSuccess(result);
                    } catch (Exception e) {
                        notifyError(e, callback);
                    }
                }
            });
        } catch (Exception e) {
            notifyError(e, callback);
        }
    }

    public static void getString(String url, @NonNull ResponseCallback<String> callback) {
        get(url, new TypeReference<String>() {}, callback);
    }

    public static <T> T parseResponse(String resp, TypeReference<T> type) throws Exception {
        // Exact type matches return the raw text or org.json objects, and any other type goes to
        // JsonUtils.readValue. Example: getString's TypeReference of String has type String.class,
        // so the text comes back unchanged.
        if (type.getType() == String.class) {
            return (T) resp;
        }
        if (type.getType() == JSONObject.class) {
            return (T) new JSONObject(resp);
        }
        if (type.getType() == JSONArray.class) {
            return (T) new JSONArray(resp);
        }
        return JsonUtils.readValue(resp, type);
    }

    public interface ResponseCallback<T> {
        void onSuccess(T result);

        void onError(ResponseBean responseBean);
    }
}
