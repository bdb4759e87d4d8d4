package prilaren.com.pack.utils.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.cdn.CdnManager;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import prilaren.com.pack.url.HttpClientProvider;

/**
 * Downloads a URL into a local file with the app's shared OkHttp client. Work runs on its own
 * threads, so download() returns at once and every listener call comes from a download thread:
 * ING with the bytes so far and the total (-1 when the server sends no length), then SUCCESS or
 * FAIL exactly once. SUCCESS and FAIL calls of all downloads come one at a time, as listeners of
 * one batch share their counters. The file is written beside its target as ".temp" and renamed
 * at the end, so the target path only ever holds a complete file.
 */
public class DownloadHelper {

    public interface ProgressListener {
        void update(String key, long current, long total, DownloadState state);
    }

    private static volatile DownloadHelper instance;

    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    private DownloadHelper() {
    }

    public static DownloadHelper getInstance() {
        if (instance == null) {
            synchronized (DownloadHelper.class) {
                if (instance == null) {
                    instance = new DownloadHelper();
                }
            }
        }
        return instance;
    }

    /**
     * key is handed back to the listener untouched; path is the absolute target file, whose parent
     * directories are created as needed.
     */
    public void download(String key, String url, String path, ProgressListener listener) {
        executor.execute(() -> {
            long size = fetch(key, url, path, listener);
            if (listener != null) {
                synchronized (this) {
                    if (size >= 0) {
                        listener.update(key, size, size, DownloadState.SUCCESS);
                    } else {
                        listener.update(key, 0, 0, DownloadState.FAIL);
                    }
                }
            }
        });
    }

    /**
     * Returns the number of bytes written, or -1 when nothing usable arrived.
     */
    private long fetch(String key, String url, String path, ProgressListener listener) {
        File target = new File(path);
        File temp = new File(path + ".temp");
        Request request;
        try {
            request = new Request.Builder()
                    .url(url)
                    .addHeader("User-Agent", CdnManager.getInstance().getUserAgent())
                    .get()
                    .build();
        } catch (IllegalArgumentException | NullPointerException e) {
            // No usable URL, e.g. before the CDN address is known.
            return -1;
        }
        try (Response response = HttpClientProvider.getInstance().getClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                CdnManager.getInstance().reportError(null, response.code(), url);
                return -1;
            }
            File parent = temp.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                return -1;
            }
            long total = body.contentLength();
            long current = 0;
            int lastPercent = -1;
            try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    current += len;
                    // One progress call per whole percent, or per 64 KB when the length is unknown.
                    int percent = total > 0 ? (int) (current * 100 / total) : (int) (current >> 16);
                    if (percent != lastPercent && listener != null) {
                        lastPercent = percent;
                        listener.update(key, current, total, DownloadState.ING);
                    }
                }
            }
            if (target.exists() && !target.delete()) {
                return -1;
            }
            return temp.renameTo(target) ? current : -1;
        } catch (IOException e) {
            CdnManager.getInstance().reportError(e, -1, url);
            return -1;
        } finally {
            if (temp.exists()) {
                temp.delete();
            }
        }
    }
}
