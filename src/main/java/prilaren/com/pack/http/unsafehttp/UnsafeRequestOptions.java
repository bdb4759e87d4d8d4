/*
 * RequestOptions subclass whose setters return UnsafeRequestOptions, so chained calls keep this
 * type. Each override delegates to RequestOptions and casts the result, which requires the
 * superclass to return this object or a copy of the same class.
 * UnsafeRequestManager.setRequestOptions builds one of these and applies any plain options onto
 * it.
 */
package prilaren.com.pack.http.unsafehttp;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Final, so the runtime class behind every cast is exactly this one.
 */
public final class UnsafeRequestOptions extends RequestOptions implements Cloneable {
    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestOptions decode(@NonNull Class<?> resourceClass) {
        return (UnsafeRequestOptions) super.decode(resourceClass);
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        // Chooses which of source data and decoded resource are written to the disk cache.
        return (UnsafeRequestOptions) super.diskCacheStrategy(strategy);
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (UnsafeRequestOptions) super.downsample(strategy);
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestOptions error(@DrawableRes int resourceId) {
        return (UnsafeRequestOptions) super.error(resourceId);
    }

    @NonNull
    @Override
    public UnsafeRequestOptions lock() {
        super.lock();
        return this;
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestOptions optionalCenterCrop() {
        return (UnsafeRequestOptions) super.optionalCenterCrop();
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestOptions optionalCenterInside() {
        return (UnsafeRequestOptions) super.optionalCenterInside();
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestOptions optionalCircleCrop() {
        return (UnsafeRequestOptions) super.optionalCircleCrop();
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestOptions override(int overrideWidth, int overrideHeight) {
        // The override width and height are pixel sizes that replace the target size.
        return (UnsafeRequestOptions) super.override(overrideWidth, overrideHeight);
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestOptions placeholder(@DrawableRes int drawableRes) {
        // The drawable is shown while the load is in progress.
        return (UnsafeRequestOptions) super.placeholder(drawableRes);
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestOptions priority(@NonNull Priority priority) {
        return (UnsafeRequestOptions) super.priority(priority);
    }

    @CheckResult
    @NonNull
    @Override
    public <Y> UnsafeRequestOptions set(@NonNull Option<Y> option, @NonNull Y y) {
        // Option<Y> and Y share a type parameter, so the value type must match the option.
        return (UnsafeRequestOptions) super.set(option, y);
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestOptions signature(@NonNull Key signature) {
        // The signature key joins the cache key, so a new key forces a fresh load.
        return (UnsafeRequestOptions) super.signature(signature);
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // Accepts 0.0 to 1.0; for example, 0.25 on an 800 by 600 target loads at 200 by 150.
        return (UnsafeRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestOptions skipMemoryCache(boolean skipMemoryCache) {
        return (UnsafeRequestOptions) super.skipMemoryCache(skipMemoryCache);
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
        return (UnsafeRequestOptions) super.transform(transformation);
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestOptions useUnlimitedSourceGeneratorsPool(boolean isTransformationRequired) {
        return (UnsafeRequestOptions) super.useUnlimitedSourceGeneratorsPool(isTransformationRequired);
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestOptions apply(@NonNull BaseRequestOptions<?> options) {
        // Copies the settings of options onto this object. UnsafeRequestManager uses it on a fresh
        // instance to convert plain RequestOptions.
        return (UnsafeRequestOptions) super.apply(options);
    }

    @NonNull
    @Override
    public UnsafeRequestOptions autoClone() {
        // Makes later setter calls work on copies instead of throwing after lock.
        return (UnsafeRequestOptions) super.autoClone();
    }

    @CheckResult
    @Override
    public UnsafeRequestOptions clone() {
        // Gives a copy that is no longer locked, cast back to this type.
        return (UnsafeRequestOptions) super.clone();
    }
}
