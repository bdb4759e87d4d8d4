/*
 * When the compare surface reports ready, this class fetches the "before" and "after" images with
 * Glide as bitmaps, bypassing the disk cache, from names decoded by ApiStringHelper. It waits on a
 * two-count latch until both requests have either succeeded or failed. The results are stored on
 * the activity's beforeBitmap and afterBitmap. Only when both are non-null does it fade out the
 * placeholder on the main thread and hand the pair to compareLayout; otherwise each failure has
 * already shown a network toast and the method returns.
 */
package prilaren.com.pack.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mockupfor.everything.R;

import java.util.concurrent.CountDownLatch;

import prilaren.com.pack.helper.glide.ImageLoader;
import prilaren.com.pack.url.ApiStringHelper;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.ViewAnimHelper;
import prilaren.com.pack.view.compare.CompareLayout;

class CompareBitmapLoader implements CompareLayout.OnSurfaceReadyListener {
    /**
     * Shared with the host activity: template is read, beforeBitmap and afterBitmap are written,
     * and repeatToast, ivPlaceholder and compareLayout are used.
     */
    final ShowTemplateActivity activity;

    CompareBitmapLoader(ShowTemplateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSurfaceReady() {
        // One count per request. Each success and each failure callback counts down exactly once,
        // so await returns after both requests settle, whatever the outcome.
        CountDownLatch latch = new CountDownLatch(2);
        String coverBefore = ApiStringHelper.decryptParam(activity.template.getCompareBaseName());
        // With DiskCacheStrategy.NONE, Glide neither reads from nor writes to its disk cache for
        // this request.
        Glide.with(activity)
                .asBitmap().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .load(ImageLoader.createUrlWithHeaders(coverBefore))
                .addListener(ImageLoader.createErrorListener(coverBefore))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // A failure still counts down, so the wait below never stays stuck on this
                        // request.
                        activity.repeatToast.showText(activity.getString(R.string.Network_connection_failed));
                        latch.countDown();
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        activity.beforeBitmap = bitmap;
                        latch.countDown();
                    }
                });

        String coverAfter = ApiStringHelper.decryptParam(activity.template.getCompareMockupName());
        Glide.with(activity)
                .asBitmap().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .load(ImageLoader.createUrlWithHeaders(coverAfter))
                .addListener(ImageLoader.createErrorListener(coverAfter))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        activity.repeatToast.showText(activity.getString(R.string.Network_connection_failed));
                        latch.countDown();
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        activity.afterBitmap = bitmap;
                        latch.countDown();
                    }
                });
        try {
            // Blocks the calling thread until both callbacks have fired.
            latch.await();
        } catch (InterruptedException e) {
            // If the wait is interrupted, it ends early and the null check below decides whether
            // to continue.
            e.printStackTrace();
        }

        // If either bitmap is missing, the placeholder stays visible and compareLayout gets no
        // images.
        if (activity.beforeBitmap == null || activity.afterBitmap == null) {
            return;
        }

        // 渐隐掉占位图
        ThreadUtil.runOnMainThread(() -> ViewAnimHelper.fadeOutAndHide(activity.ivPlaceholder, 1000));
        activity.compareLayout.setImages(activity.beforeBitmap, activity.afterBitmap, false);
    }
}
