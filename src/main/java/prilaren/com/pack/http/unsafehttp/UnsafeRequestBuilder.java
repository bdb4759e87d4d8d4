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

/**
 * Overrides return UnsafeRequestBuilder so chained calls keep this type. UnsafeRequestManager.as
 * creates this builder for every resource class it is asked for.
 */
public class UnsafeRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable{

    /**
     * Package-private, so only code in this package, such as UnsafeRequestManager.as, creates it.
     */
    UnsafeRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestBuilder<TranscodeType> u0(@Nullable RequestListener<TranscodeType> targetListener) {
        // Returns this instead of casting the superclass's result. K0 and load(String) below do
        // the same.
        super.u0(targetListener);
        return this;
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestBuilder<TranscodeType> apply(@NonNull BaseRequestOptions<?> requestOptions) {
        // Like the other casts here, this holds only while the superclass returns this builder or
        // a clone of it.
        return (UnsafeRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    @SuppressWarnings("unchecked")
    @CheckResult
    @Override
    public UnsafeRequestBuilder<TranscodeType> clone() {
        // The cast holds because cloning keeps the runtime class, along with the unchecked generic
        // parameter.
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
    public UnsafeRequestBuilder<TranscodeType> k(@DrawableRes int resourceId) {
        return (UnsafeRequestBuilder<TranscodeType>) super.k(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestBuilder<TranscodeType> H0(@Nullable RequestListener<TranscodeType> requestListener) {
        return (UnsafeRequestBuilder<TranscodeType>) super.H0(requestListener);
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestBuilder<TranscodeType> load(@Nullable Bitmap bitmap) {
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
    public UnsafeRequestBuilder<TranscodeType> K0(@Nullable Object model) {
        super.K0(model);
        return this;
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestBuilder<TranscodeType> load(@Nullable String string) {
        super.load(string);
        return this;
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestBuilder<TranscodeType> a0() {
        return (UnsafeRequestBuilder<TranscodeType>) super.a0();
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestBuilder<TranscodeType> b0() {
        return (UnsafeRequestBuilder<TranscodeType>) super.b0();
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestBuilder<TranscodeType> c0() {
        return (UnsafeRequestBuilder<TranscodeType>) super.c0();
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestBuilder<TranscodeType> override(int overrideWidth, int overrideHeight) {
        return (UnsafeRequestBuilder<TranscodeType>) super.override(overrideWidth, overrideHeight);
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestBuilder<TranscodeType> g0(@DrawableRes int drawableResId) {
        return (UnsafeRequestBuilder<TranscodeType>) super.g0(drawableResId);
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
        return (UnsafeRequestBuilder<TranscodeType>) super.set(option, y);
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestBuilder<TranscodeType> signature(@NonNull Key signature) {
        return (UnsafeRequestBuilder<TranscodeType>) super.signature(signature);
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestBuilder<TranscodeType> sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (UnsafeRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestBuilder<TranscodeType> o0(boolean skipMemoryCache) {
        return (UnsafeRequestBuilder<TranscodeType>) super.o0(skipMemoryCache);
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestBuilder<TranscodeType> p0(@NonNull Transformation<Bitmap> transformation) {
        return (UnsafeRequestBuilder<TranscodeType>) super.p0(transformation);
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestBuilder<TranscodeType> t0(boolean isTransformationRequired) {
        return (UnsafeRequestBuilder<TranscodeType>) super.t0(isTransformationRequired);
    }
}
