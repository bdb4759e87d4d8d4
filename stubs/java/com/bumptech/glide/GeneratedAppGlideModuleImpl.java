/*
 * Stand-in for the class Glide's annotation processor writes for an app's AppGlideModule; the
 * build compiles with -proc:none, so nothing generates it. Glide looks this class up by name at
 * start: it forwards to the app's own module (prilaren.com.pack.http.unsafehttp.MyGlideModule)
 * and makes Glide hand out the app's UnsafeRequestManager, as the generated code would.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.RequestManagerRetriever;

import java.util.Collections;
import java.util.Set;

import prilaren.com.pack.http.unsafehttp.MyGlideModule;
import prilaren.com.pack.http.unsafehttp.UnsafeRequestManager;

final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final MyGlideModule appGlideModule;

    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new MyGlideModule();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide,
                                   @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return UnsafeRequestManager::new;
    }
}
