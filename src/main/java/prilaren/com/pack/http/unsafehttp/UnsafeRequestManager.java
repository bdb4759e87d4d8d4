/*
 * Glide RequestManager whose builders are UnsafeRequestBuilder instances. as() builds that
 * subclass directly. asBitmap, asDrawable, asGif and the load overloads cast what the superclass
 * returns, which holds as long as the superclass creates its builders through as().
 * setRequestOptions turns every options object it stores into an UnsafeRequestOptions.
 */
package prilaren.com.pack.http.unsafehttp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

public class UnsafeRequestManager extends RequestManager {

    public UnsafeRequestManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @NonNull
    @Override
    public UnsafeRequestManager addDefaultRequestListener(RequestListener<Object> requestListener) {
        // The superclass result is discarded and this is returned, so the subclass type survives
        // chaining.
        super.addDefaultRequestListener(requestListener);
        return this;
    }

    @Override
    @CheckResult
    @NonNull
    public <ResourceType> UnsafeRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Uses the glide and context fields inherited from RequestManager and passes this manager
        // as the owner of the new builder.
        return new UnsafeRequestBuilder<ResourceType>(glide, this, resourceClass, context);
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestBuilder<Bitmap> asBitmap() {
        // A builder that was not made by as() here would fail this cast with ClassCastException.
        return (UnsafeRequestBuilder<Bitmap>) super.asBitmap();
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestBuilder<Drawable> asDrawable() {
        return (UnsafeRequestBuilder<Drawable>) super.asDrawable();
    }

    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestBuilder<GifDrawable> asGif() {
        // Yields a builder for GifDrawable results; the same cast rule applies.
        return (UnsafeRequestBuilder<GifDrawable>) super.asGif();
    }

    /**
     * Returns a request builder that loads the given resource id as a
     * {@link android.graphics.drawable.Drawable}.
     *
     * @param resourceId A reference to a resource id.
     */
    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestBuilder<Drawable> load(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return (UnsafeRequestBuilder<Drawable>) super.load(resourceId);
    }

    /**
     * Returns a request builder that loads the given model as a
     * {@link android.graphics.drawable.Drawable}.
     *
     * @param model The model representing the image.
     */
    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestBuilder<Drawable> load(@Nullable Object model) {
        return (UnsafeRequestBuilder<Drawable>) super.load(model);
    }

    /**
     * Returns a request builder that loads the given string as a
     * {@link android.graphics.drawable.Drawable}.
     *
     * @param string The string representing the image.
     */
    @CheckResult
    @NonNull
    @Override
    public UnsafeRequestBuilder<Drawable> load(@Nullable String string) {
        return (UnsafeRequestBuilder<Drawable>) super.load(string);
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions overrideOptions) {
        // Both branches pass an UnsafeRequestOptions to the superclass. A plain RequestOptions is
        // copied onto a new instance through apply, so later option calls keep the subclass type.
        if (overrideOptions instanceof UnsafeRequestOptions) {
            super.setRequestOptions(overrideOptions);
        } else {
            super.setRequestOptions(new UnsafeRequestOptions().apply(overrideOptions));
        }
    }
}
