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
 * Overrides return UnsafeRequestOptions so chained calls keep this type. Each cast holds only
 * while the superclass returns this object or a clone of it, whose runtime class stays
 * UnsafeRequestOptions.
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
    public UnsafeRequestOptions k(@DrawableRes int resourceId) {
        return (UnsafeRequestOptions) super.k(resourceId);
    }

    @NonNull
    @Override
    public UnsafeRequestOptions X() {
        // Returns this rather than the superclass's result, so the chain stays on this same
        // instance.
        super.X();
        return this;
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestOptions a0() {
        return (UnsafeRequestOptions) super.a0();
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestOptions b0() {
        return (UnsafeRequestOptions) super.b0();
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestOptions c0() {
        return (UnsafeRequestOptions) super.c0();
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestOptions override(int overrideWidth, int overrideHeight) {
        return (UnsafeRequestOptions) super.override(overrideWidth, overrideHeight);
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestOptions g0(@DrawableRes int drawableRes) {
        return (UnsafeRequestOptions) super.g0(drawableRes);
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
        return (UnsafeRequestOptions) super.set(option, y);
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestOptions signature(@NonNull Key signature) {
        return (UnsafeRequestOptions) super.signature(signature);
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (UnsafeRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestOptions o0(boolean skipMemoryCache) {
        return (UnsafeRequestOptions) super.o0(skipMemoryCache);
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestOptions p0(@NonNull Transformation<Bitmap> transformation) {
        return (UnsafeRequestOptions) super.p0(transformation);
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestOptions t0(boolean isTransformationRequired) {
        return (UnsafeRequestOptions) super.t0(isTransformationRequired);
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestOptions apply(@NonNull BaseRequestOptions<?> options) {
        return (UnsafeRequestOptions) super.apply(options);
    }

    @NonNull
    @Override
    public UnsafeRequestOptions b() {
        return (UnsafeRequestOptions) super.b();
    }

    @CheckResult
    @Override
    public UnsafeRequestOptions clone() {
        return (UnsafeRequestOptions) super.clone();
    }
}
