/*
 * Sends a bitmap to a remote face-detection service and reports the landmarks of the faces found.
 * The single shared instance obtains an access token once through a client-credentials GET and
 * caches it in a field. detectFaces then encodes the bitmap, requests up to four faces with
 * landmarks, and builds one FaceLandmarkSink per entry of result.face_list. It reports the highest
 * face probability through DetectCallback along with an integer outcome type. Apart from the
 * null-bitmap case, the callback runs on the background thread started by ThreadUtil.
 */
package prilaren.com.pack.helper;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import app.face.detect.FaceDetectInfo;
import app.face.detect.FaceLandmarkSink;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import app.lib.http.HttpUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import prilaren.com.pack.App;
import prilaren.com.pack.utils.ThreadUtil;

public class FaceDetector {
    public static FaceDetector instance = new FaceDetector();

    /**
     * Cached after the first successful fetch. It is fetched again only while it is null or empty,
     * so a token the server rejects is not replaced here.
     */
    private String accessToken = null;

    private FaceDetector() {
    }

    /**
     * JPEG quality 50 keeps the upload small. NO_WRAP keeps line breaks out of the Base64 string
     * that goes into the JSON body.
     */
    public static String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
        byte[] bs = bos.toByteArray();
        return Base64.encodeToString(bs, Base64.NO_WRAP);
    }

    /**
     * A local server set for tests and the start command replaces the face service host.
     */
    private static String getServerUrl() {
        return TextUtils.isEmpty(App.serverUrl) ? "https://aip.baidubce.com/" : App.serverUrl;
    }

    /**
     * Prints the response headers to stderr, reads the body, and returns its access_token field.
     * Any exception is logged and gives null; this includes an error status whose getInputStream
     * throws, a non-JSON body and a missing key. The connection is disconnected in every case.
     */
    private String fetchAccessToken() {
        HttpURLConnection httpURLConnection = null;
        try {
            URL url = new URL(getServerUrl() + "oauth/2.0/token?grant_type=client_credentials" +
                    "&client_id=" + "YOUR_CLIENT_ID" +
                    "&client_secret=" + "YOUR_CLIENT_SECRET");
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.connect();
            //获取所有响应头字段
            Map<String, List<String>> map = httpURLConnection.getHeaderFields();
            //遍历所有的响应头字段
            for (String key : map.keySet()) {
                System.err.println(key + "--->" + map.get(key));
            }
            //获取响应体
            // Lines are joined without separators, which is harmless for a JSON body.
            String result = "", line;
            try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()))) {
                while ((line = bufferedReader.readLine()) != null) {
                    result += line;
                }
            }
            org.json.JSONObject jsonObject = new org.json.JSONObject(result);
            return jsonObject.getString("access_token");
        } catch (Exception e) {
            Log.e("PortraitSeparateManager", "syncGetBaiduToken: ", e);
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * A null bitmap reports (false, 1) at once on the caller's thread; every other outcome is
     * reported from the background task. The callback must not be null.
     */
    public void detectFaces(Bitmap bitmap, DetectCallback callback) {
        if (bitmap == null) {
            callback.onResult(false, 1, null, 0f);
            return;
        }
        // 获取百度token
        ThreadUtil.runInBackground(() -> {
            // When the token cannot be fetched, this reports type 1, the same type as a missing
            // bitmap or a null response.
            if (accessToken == null || accessToken.length() == 0) {
                // 同步获取token
                accessToken = fetchAccessToken();
                if (accessToken == null) {
                    callback.onResult(false, 1, null, 0f);
                    return;
                }
            }
            try {
                //请求url
                String url = getServerUrl() + "rest/2.0/face/v3/detect";

                Map<String, Object> params = new HashMap<>();
                params.put("image", encodeBitmap(bitmap));
                params.put("image_type", "BASE64");
                params.put("face_field", "faceshape,facetype,landmark,landmark150,eye_status");
                // Asking for at most four faces matches the initial capacity of landmarkSinks.
                params.put("max_face_num", 4);

                String param = JSON.toJSONString(params);

                String response = HttpUtils.request(url, accessToken, param);
                if (response == null) {
                    callback.onResult(false, 1, null, 0f);
                    return;
                }
                JSONObject responseJson = JSON.parseObject(response);
                if (responseJson == null) {
                    callback.onResult(false, 2, null, 0f);
                    return;
                }
                JSONObject resultJson = responseJson.getJSONObject("result");
                if (resultJson == null) {
                    callback.onResult(false, 2, null, 0f);
                    return;
                }
                JSONArray faceList = resultJson.getJSONArray("face_list");
                // A missing result object and an empty face list both report type 2, so callers
                // cannot tell them apart.
                if (faceList == null || faceList.size() == 0) {
                    callback.onResult(false, 2, null, 0f);
                    return;
                }
                //面部数组
                float faceProbability = 0;
                List<FaceLandmarkSink> landmarkSinks = new ArrayList<>(4);
                for (int i = 0; i < faceList.size(); i++) {
                    JSONObject jsonObject = faceList.getJSONObject(i);
                    FaceDetectInfo detectInfo = new FaceDetectInfo(jsonObject);
                    // Keeps the highest probability over all faces: faces at 0.7 and 0.95 report
                    // 0.95.
                    faceProbability = Math.max(detectInfo.faceProbability, faceProbability);

                    FaceLandmarkSink landmarkSink = new FaceLandmarkSink();
                    landmarkSink.onLandmarks(detectInfo.getLandmarkCoords());
                    landmarkSinks.add(landmarkSink);
                }
                if (landmarkSinks.size() > 0) {
                    // On success the sinks follow the order of face_list, and the type is 1.
                    callback.onResult(true, 1, landmarkSinks, faceProbability);
                } else {
                    callback.onResult(false, 3, null, 0f);
                }

            } catch (Exception e) {
                // Any exception in the request, parsing or landmark building reports type 4.
                callback.onResult(false, 4, null, 0f);
            }
        });
    }

    public interface DetectCallback {
        void onResult(
                boolean success,

                // 成功时为 1
                // 不成功
                //   1: 无图片、无token或无响应
                //   2: 响应无法解析或无人脸
                //   3: 无结果
                //   4: 执行异常

                int type,
                List<FaceLandmarkSink> sinks,
                float faceProbability);
    }
}
