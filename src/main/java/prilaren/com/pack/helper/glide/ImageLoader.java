/*
 * Builds Glide image requests that send a User-Agent header taken from CdnManager with each URL
 * and report load failures back to CdnManager. The three load methods differ only in the Glide
 * scope they bind the request to. Each one wraps the URL with createUrlWithHeaders and attaches
 * the listener from createErrorListener, and both receive the same url string.
 */
package prilaren.com.pack.helper.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import app.cdn.CdnManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ImageLoader {

    /**
     * Reports every IOException among the failure's root causes, so one failed load with several
     * I/O causes yields several reports for the same url.
     */
    public static <R> RequestListener<R> createErrorListener(@Nullable String url) {
        return new RequestListener<R>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<R> target, boolean isFirstResource) {
                if (e != null) {
                    for (Throwable cause : e.getRootCauses()) {
                        if (!(cause instanceof IOException)) continue;
                        IOException ioE = (IOException) cause;
                        // HTTP errors are reported by status code with a null exception; any other
                        // I/O error passes the exception itself with -1 as the code.
                        if (ioE instanceof com.bumptech.glide.load.HttpException) {
                            CdnManager.getInstance().reportError(null, ((com.bumptech.glide.load.HttpException) ioE).getStatusCode(), url);
                        } else {
                            CdnManager.getInstance().reportError(ioE, -1, url);
                        }
                    }
                }
                // Returning false leaves Glide's normal failure handling in place, so the target
                // and any error placeholder still see the failure.
                return false;
            }

            @Override
            public boolean onResourceReady(R resource, Object model, Target<R> target, DataSource dataSource, boolean isFirstResource) {
                // Returning false lets Glide deliver the resource to the target as usual.
                return false;
            }
        };
    }

    public static GlideUrl createUrlWithHeaders(@Nullable String url) {
        // The map is rebuilt each time the Headers callback runs, so it carries the user agent
        // current at that moment; UrlWithHeaders skips User-Agent in equals and hashCode, so a
        // changed agent does not change which requests count as equal.
        return new UrlWithHeaders(url, () -> {
            Map<String, String> headers = new HashMap<>();
            headers.put("User-Agent", CdnManager.getInstance().getUserAgent());
            return headers;
        });
    }

    @NonNull
    public static com.bumptech.glide.RequestBuilder<Drawable> loadImageForActivity(@NonNull Activity activity, @Nullable String url) {
        // Glide.with(activity) scopes the request to that activity's lifecycle; the view and
        // context variants below differ only in this argument.
        return com.bumptech.glide.Glide.with(activity).load(createUrlWithHeaders(url)).addListener(createErrorListener(url));
    }

    @NonNull
    public static com.bumptech.glide.RequestBuilder<Drawable> loadImageForContext(@NonNull Context context, @Nullable String url) {
        return com.bumptech.glide.Glide.with(context).load(createUrlWithHeaders(url)).addListener(createErrorListener(url));
    }

    @NonNull
    public static com.bumptech.glide.RequestBuilder<Drawable> loadImageForView(@NonNull View view, @Nullable String url) {
        return com.bumptech.glide.Glide.with(view).load(createUrlWithHeaders(url)).addListener(createErrorListener(url));
    }
}
