/*
 * Extends Glide's RequestBuilder so that chained option and load calls keep returning this
 * subclass type. Every override calls the superclass method and casts the result. A cast succeeds
 * only when the superclass hands back this builder or an object of the same runtime class;
 * otherwise the caller gets a ClassCastException. UnsafeRequestManager.as creates these builders
 * through the package-private constructor, so the chain starts from this type.
 */
package prilaren.com.pack.http.unsafehttp;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

public class UnsafeRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable{

    /**
     * Package-private, so code outside this package obtains a builder through
     * UnsafeRequestManager.as.
     */
    UnsafeRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestBuilder<TranscodeType> addListener(@Nullable RequestListener<TranscodeType> targetListener) {
        // Casts the superclass's result, which may be a clone. load(Object) and load(String) below do
        // the same.
        return (UnsafeRequestBuilder<TranscodeType>) super.addListener(targetListener);
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestBuilder<TranscodeType> apply(@NonNull BaseRequestOptions<?> requestOptions) {
        // Merges the given options into this request and keeps the subclass type for further
        // chaining.
        return (UnsafeRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    /**
     * The warning is suppressed because the generic argument cannot be checked at runtime; the
     * cast verifies only the raw class.
     */
    @SuppressWarnings("unchecked")
    @CheckResult
    @Override
    public UnsafeRequestBuilder<TranscodeType> clone() {
        return (UnsafeRequestBuilder<TranscodeType>) super.clone();
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestBuilder<TranscodeType> decode(@NonNull Class<?> resourceClass) {
        return (UnsafeRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestBuilder<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        // Chooses which of source data and decoded resource are written to the disk cache.
        return (UnsafeRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestBuilder<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) {
        return (UnsafeRequestBuilder<TranscodeType>) super.downsample(strategy);
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestBuilder<TranscodeType> error(@DrawableRes int resourceId) {
        // The drawable resource is shown when the load fails.
        return (UnsafeRequestBuilder<TranscodeType>) super.error(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestBuilder<TranscodeType> listener(@Nullable RequestListener<TranscodeType> requestListener) {
        // listener replaces any earlier listeners, while addListener above adds to them.
        return (UnsafeRequestBuilder<TranscodeType>) super.listener(requestListener);
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestBuilder<TranscodeType> load(@Nullable Bitmap bitmap) {
        // The load overloads take a bitmap, a resource id, any model or a string. Each returns the
        // cast builder, so options can follow the load call.
        return (UnsafeRequestBuilder<TranscodeType>) super.load(bitmap);
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestBuilder<TranscodeType> load(@DrawableRes @Nullable @RawRes Integer resId) {
        return (UnsafeRequestBuilder<TranscodeType>) super.load(resId);
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestBuilder<TranscodeType> load(@Nullable Object model) {
        return (UnsafeRequestBuilder<TranscodeType>) super.load(model);
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestBuilder<TranscodeType> load(@Nullable String string) {
        return (UnsafeRequestBuilder<TranscodeType>) super.load(string);
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestBuilder<TranscodeType> optionalCenterCrop() {
        // Optional transforms are skipped instead of failing when the decoded resource type does
        // not support them.
        return (UnsafeRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestBuilder<TranscodeType> optionalCenterInside() {
        return (UnsafeRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestBuilder<TranscodeType> optionalCircleCrop() {
        return (UnsafeRequestBuilder<TranscodeType>) super.optionalCircleCrop();
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestBuilder<TranscodeType> override(int overrideWidth, int overrideHeight) {
        // Width and height are in pixels and replace the target's own size.
        return (UnsafeRequestBuilder<TranscodeType>) super.override(overrideWidth, overrideHeight);
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestBuilder<TranscodeType> placeholder(@DrawableRes int drawableResId) {
        return (UnsafeRequestBuilder<TranscodeType>) super.placeholder(drawableResId);
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestBuilder<TranscodeType> priority(@NonNull Priority priority) {
        return (UnsafeRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @CheckResult
    @NonNull
    @Override
    public <Y> UnsafeRequestBuilder<TranscodeType> set(@NonNull Option<Y> option, @NonNull Y y) {
        // The type parameter ties the value to the option, so an Option<Integer> accepts only an
        // Integer.
        return (UnsafeRequestBuilder<TranscodeType>) super.set(option, y);
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestBuilder<TranscodeType> signature(@NonNull Key signature) {
        // The key becomes part of the cache key, so changing it forces a fresh load.
        return (UnsafeRequestBuilder<TranscodeType>) super.signature(signature);
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestBuilder<TranscodeType> sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // The multiplier must lie between 0.0 and 1.0; for example, 0.5 on a 400 by 300 target
        // loads at 200 by 150.
        return (UnsafeRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestBuilder<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
        return (UnsafeRequestBuilder<TranscodeType>) super.skipMemoryCache(skipMemoryCache);
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestBuilder<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
        return (UnsafeRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestBuilder<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean isTransformationRequired) {
        // Selects the unlimited source thread pool for this load; the flag is passed straight
        // through.
        return (UnsafeRequestBuilder<TranscodeType>) super.useUnlimitedSourceGeneratorsPool(isTransformationRequired);
    }
}
