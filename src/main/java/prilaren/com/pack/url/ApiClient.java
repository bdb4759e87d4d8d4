package prilaren.com.pack.url;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import g.d0;
import g.g0;
import g.i0;
import g.j0;
import g.j_2;
import g.k_2;

import java.io.IOException;
import java.util.Map;

import app.cdn.CdnManager;
import b.c.a.b.b0.b_2;
import com.prilaren.utils.JsonUtils;
import prilaren.com.pack.http.resposeBean.ResponseBase;
import prilaren.com.pack.http.resposeBean.ResponseBean;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiClient {

    /**
     * A null callback drops the error. Otherwise the ERROR result code and the exception message
     * are passed on.
     */
    private static <T> void notifyError(Exception e, @Nullable ResponseCallback<T> l) {
        if (l == null) return;
        l.onError(new ResponseBean(ResponseBase.ERROR.getResultCode(), e.getMessage()));
    }

    public static void cancelAll() {
        HttpClientProvider.getInstance().cancelAll();
    }

    public static <T> void get(String url, b_2<T> type, @NonNull ResponseCallback<T> l) {
        request(url, null, type, l);
    }

    /**
     * Headers with null values are skipped. Build errors, network failures, a null body and parse
     * failures all end in onError, and onSuccess runs only after parsing succeeds.
     */
    public static <T> void request(String url, @Nullable Map<String, String> headers, b_2<T> type,@NonNull ResponseCallback<T> l) {
        try {
            d0 client = HttpClientProvider.getInstance().getClient();
            g0.a_2 requestBuilder = new g0.a_2();
            requestBuilder.k(url);
            g0.a_2 urlBuilder = requestBuilder;
            if (headers != null) {
                for (String key : headers.keySet()) {
                    String add = headers.get(key);
                    if (add != null) {
                        urlBuilder.a(key, add);
                    }
                }
            }
            urlBuilder.d();
            requestBuilder.a("User-Agent", CdnManager.getInstance().getUserAgent());
            client.a(requestBuilder.b()).r(new k_2() {
                @Override
                public void onFailure(@NonNull j_2 call, @NonNull IOException e) {
                    // -1 is passed where onResponse passes the value from response.g().
                    CdnManager.getInstance().reportError(e, -1, url);
                    notifyError(e, l);
                }

                @Override
                public void onResponse(@NonNull j_2 call, @NonNull i0 response) {
                    // A non-success response is reported, but its body is still parsed and may
                    // reach onSuccess.
                    if (!response.v()) {
                        CdnManager.getInstance().reportError(null, response.g(), url);
                    }
                    final j0 body = response.d();
                    if (body == null) {
                        notifyError(new NullPointerException("Response body is Null"), l);
                        return;
                    }
                    try {
                        T result = parseResponse(body.z(), type);
                        l.onSuccess(result);
                    } catch (Exception e) {
                        notifyError(e, l);
                    }
                }
            });
        } catch (Exception e) {
            notifyError(e, l);
        }
    }

    /**
     * parseResponse matches String exactly, so the raw body is returned unparsed.
     */
    public static void getString(String url, @NonNull ResponseCallback<String> l) {
        get(url, new b_2<String>() {}, l);
    }

    /**
     * String, JSONObject and JSONArray are matched by exact type and skip JsonUtils. Malformed
     * JSON throws to the caller.
     */
    public static <T> T parseResponse(String resp, b_2<T> type) throws Exception {
        if (type.getType() == String.class) {
            return (T) resp;
        }
        if (type.getType() == JSONObject.class) {
            return (T) new JSONObject(resp);
        }
        if (type.getType() == JSONArray.class) {
            return (T) new JSONArray(resp);
        }
        T result = JsonUtils.fromJson(resp, type);
        return result;
    }

    public interface ResponseCallback<T> {
        void onSuccess(T result);

        void onError(ResponseBean responseBean);
    }
}
