package prilaren.com.pack.utils.download.errorfeedback;

import com.prilaren.utils.JsonUtils;

import java.io.File;
import java.util.Collections;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import prilaren.com.pack.bean.share.DesignInfoReq;
import prilaren.com.pack.url.HttpClientProvider;

/**
 * Posts to the share server with the app's shared OkHttp client. Both calls are asynchronous and
 * answer through the OkHttp callback on a network thread.
 */
public class PostMan {

    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");
    private static final MediaType ZIP = MediaType.parse("application/zip");

    private static volatile PostMan instance;

    private PostMan() {
    }

    public static PostMan getInstance() {
        if (instance == null) {
            synchronized (PostMan.class) {
                if (instance == null) {
                    instance = new PostMan();
                }
            }
        }
        return instance;
    }

    /**
     * Uploads a packed project as multipart/form-data to serverUrl + path: part "info" is the
     * DesignInfoReq as JSON, part "file" the zip.
     */
    public void uploadFile(String serverUrl, String path, DesignInfoReq info, File zipFile, Callback callback) {
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("info", JsonUtils.writeValueAsString(info))
                .addFormDataPart("file", zipFile.getName(), RequestBody.create(ZIP, zipFile))
                .build();
        Request request = new Request.Builder().url(serverUrl + path).post(body).build();
        HttpClientProvider.getInstance().getClient().newCall(request).enqueue(callback);
    }

    /**
     * Asks url about a share key; the body is {"shareKey":"..."}.
     */
    public void postShareKey(String shareKey, String url, Callback callback) {
        String json = JsonUtils.writeValueAsString(Collections.singletonMap("shareKey", shareKey));
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build();
        HttpClientProvider.getInstance().getClient().newCall(request).enqueue(callback);
    }
}
