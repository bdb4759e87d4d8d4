package prilaren.com.pack.helper.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.a_2;
import com.bumptech.glide.load.o.q_2;
import com.bumptech.glide.load.p.g_2;
import com.bumptech.glide.q.e_2;
import com.bumptech.glide.q.j.j_2;

import app.cdn.CdnManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Glide helpers that attach CDN error reporting and a User-Agent header to every request for a
 * URL.
 */
public class ImageLoader {

    /**
     * Only IOException root causes are reported to CdnManager, tagged with url. Other causes and a
     * null error are ignored. Both callbacks return false.
     */
    public static <R> e_2<R> createErrorListener(@Nullable String url) {
        return new e_2<R>() {
            @Override
            public boolean a(@Nullable q_2 e, Object model, j_2<R> target, boolean isFirstResource) {
                if (e != null) {
                    for (Throwable cause : e.getRootCauses()) {
                        if (!(cause instanceof IOException)) continue;
                        IOException ioE = (IOException) cause;
                        // This subtype carries getStatusCode(), so it is reported with that code
                        // and no exception. Any other IOException is reported with -1.
                        if (ioE instanceof com.bumptech.glide.load.e_2) {
                            CdnManager.getInstance().reportError(null, ((com.bumptech.glide.load.e_2) ioE).getStatusCode(), url);
                        } else {
                            CdnManager.getInstance().reportError(ioE, -1, url);
                        }
                    }
                }
                return false;
            }

            @Override
            public boolean b(R resource, Object model, j_2<R> target, a_2 dataSource, boolean isFirstResource) {
                return false;
            }
        };
    }

    /**
     * The lambda builds a fresh map each time it runs, so User-Agent is read from CdnManager at
     * that moment rather than fixed at creation.
     */
    public static g_2 createUrlWithHeaders(@Nullable String url) {
        return new UrlWithHeaders(url, () -> {
            Map<String, String> headers = new HashMap<>();
            headers.put("User-Agent", CdnManager.getInstance().getUserAgent());
            return headers;
        });
    }

    /**
     * The three loaders differ only in the Glide entry point, which takes an Activity, a Context
     * or a View. All share the same listener and header-carrying URL.
     */
    @NonNull
    public static com.bumptech.glide.j_2<Drawable> loadImageForActivity(@NonNull Activity activity, @Nullable String url) {
        return com.bumptech.glide.c_2.t(activity).i(createErrorListener(url)).t(createUrlWithHeaders(url));
    }

    @NonNull
    public static com.bumptech.glide.j_2<Drawable> loadImageForContext(@NonNull Context context, @Nullable String url) {
        return com.bumptech.glide.c_2.u(context).i(createErrorListener(url)).t(createUrlWithHeaders(url));
    }

    @NonNull
    public static com.bumptech.glide.j_2<Drawable> loadImageForView(@NonNull View view, @Nullable String url) {
        return com.bumptech.glide.c_2.v(view).i(createErrorListener(url)).t(createUrlWithHeaders(url));
    }
}
