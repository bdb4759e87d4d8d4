/*
 * Turns an OkHttp response and a start time into a JSON string through JsonUtils. Two private
 * helpers render an elapsed millisecond count and a byte count as short readable text. The
 * response headers supply the cache status.
 */
package app.cdn;

import androidx.annotation.NonNull;

import com.prilaren.utils.JsonUtils;

import okhttp3.Response;
import okhttp3.Headers;

import java.text.SimpleDateFormat;

public class CdnCacheLogger {
    /**
     * Day-precision pattern; one static instance is shared by every call.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Returns null if the response or its body() is null; otherwise returns the JSON of a CacheStats.
     */
    public static String buildCacheLog(@NonNull Response response, long start) {
        // Returns null despite the @NonNull annotation, so callers must accept a null result.
        if (response == null || response.body() == null) {
            return null;
        }

        Headers headers = response.headers();
        String cacheStatus = headers.get("x-cache");

        // The cf-cache-status header is read only when x-cache is absent; both may be missing,
        // leaving cacheStatus null.
        if (cacheStatus == null) {
            cacheStatus = headers.get("cf-cache-status");
        }

        // OkHttp gives -1 when the length is unknown, which formatSize renders as -1B.
        long size = response.body().contentLength();

        CacheStats stats = new CacheStats();

        // 以下结果未写入 stats
        CdnManager.getInstance().getCurrentName();
        if (cacheStatus != null) {
            cacheStatus.toLowerCase().contains("hit");
        }
        response.isSuccessful();
        formatDuration(System.currentTimeMillis() - start);
        formatSize(size);
        dateFormat.format(System.currentTimeMillis());

        return JsonUtils.writeValueAsString(stats);
    }

    /**
     * Splits milliseconds into hours, minutes, seconds and milliseconds and joins only the nonzero
     * parts. For example, 3723004 gives ms 4, then s 3, m 2 and h 1, so the result is 1h2m3s4ms.
     * An input of 0 returns an empty string.
     */
    private static String formatDuration(long duration) {
        long t = duration;

        int ms = (int) (t % 1000);

        t /= 1000;
        int s = (int) (t % 60);

        t /= 60;
        int m = (int) (t % 60);

        t /= 60;
        int h = (int) (t);

        String d = "";
        if (h > 0) {
            d = h + "h";
        }
        if (m > 0) {
            d += m + "m";
        }
        if (s > 0) {
            d += s + "s";
        }

        if (ms > 0) {
            d += ms + "ms";
        }
        return d;
    }

    /**
     * Uses the largest unit that stays below the next power of 1024. For example, 1536 gives
     * 1.50KB. Sizes of 1073741824 bytes or more skip every branch and return "0".
     */
    private static String formatSize(long size) {
        try {
            if (size < 1024) {
                return size + "B";
            }
            if (size < 1024 * 1024) {
                return String.format("%.2fKB", (float) size / 1024);
            }
            if (size < 1024 * 1024 * 1024) {
                return String.format("%.2fMB", (float) size / 1024 / 1024);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0 + "";
    }
}
