/*
 * Makes Glide fetch GlideUrl models through the OkHttp client from HttpClientProvider; the
 * GlideModule annotation lets Glide's annotation processor find this module.
 */
package prilaren.com.pack.http.unsafehttp;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

import prilaren.com.pack.url.HttpClientProvider;

/**
 * Glide 自定义OKHttp客户端
 */
@GlideModule
public class MyGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // replace drops every loader registered for GlideUrl to InputStream, so all such URL loads
        // use this client.
        registry.replace(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.Factory(HttpClientProvider.getInstance().getClient()));
    }
}
