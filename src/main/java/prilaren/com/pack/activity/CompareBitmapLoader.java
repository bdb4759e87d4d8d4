package prilaren.com.pack.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.c_2;
import com.bumptech.glide.j_2;
import com.bumptech.glide.q.j.h_2;
import com.bumptech.glide.q.k.b_2;
import com.mockupfor.everything.R;

import java.util.concurrent.CountDownLatch;

import prilaren.com.pack.helper.ThumbnailLoaders;
import prilaren.com.pack.url.ApiStringHelper;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.ViewAnimHelper;
import prilaren.com.pack.view.compare.CompareLayout;

/**
 * When the compare layout is ready, loads the before and after images and hands both to it.
 */
class CompareBitmapLoader implements CompareLayout.OnReadyListener {
    final ShowTemplateActivity activity;

    CompareBitmapLoader(ShowTemplateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReady() {
        // One count per image; both the failure and success callbacks count down, so the wait ends
        // once each load has finished either way.
        CountDownLatch latch = new CountDownLatch(2);
        String coverBefore = ApiStringHelper.decryptParam(activity.template.getCompareBaseName());
        ((j_2) c_2.w(activity)
                .i(ThumbnailLoaders.primaryModel(coverBefore))
                .k().h(com.bumptech.glide.load.o.j_2.a))
                .K0(ThumbnailLoaders.secondaryModel(coverBefore))
                .C0(new h_2<Bitmap>() {
                    @Override
                    public void d(@Nullable Drawable errorDrawable) {
                        activity.repeatToast.show(activity.getString(R.string.Network_connection_failed));
                        latch.countDown();
                    }

                    @Override
                    public void b(@NonNull Bitmap coverBefore1, @Nullable b_2<? super Bitmap> transition) {
                        activity.coverBitmap = coverBefore1;
                        latch.countDown();
                    }
                });

        String coverAfter = ApiStringHelper.decryptParam(activity.template.getCompareMockupName());
        ((j_2) c_2.w(activity)
                .i(ThumbnailLoaders.primaryModel(coverAfter))
                .k().h(com.bumptech.glide.load.o.j_2.a))
                .K0(ThumbnailLoaders.secondaryModel(coverAfter))
                .C0(new h_2<Bitmap>() {
                    @Override
                    public void d(@Nullable Drawable errorDrawable) {
                        activity.repeatToast.show(activity.getString(R.string.Network_connection_failed));
                        latch.countDown();
                    }

                    @Override
                    public void b(@NonNull Bitmap coverBefore1, @Nullable b_2<? super Bitmap> transition) {
                        activity.thumbBitmap = coverBefore1;
                        latch.countDown();
                    }
                });
        try {
            // Blocks the calling thread until both loads end; an interrupt stops the wait early,
            // possibly with a bitmap still unset.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // If either image failed, the placeholder stays and the layout gets no images.
        if (activity.coverBitmap == null || activity.thumbBitmap == null) {
            return;
        }

        // 渐隐掉占位图
        ThreadUtil.runOnMainThread(() -> ViewAnimHelper.fadeOutAndHide(activity.ivPlaceholder, 1000));
        activity.compareLayout.setImages(activity.coverBitmap, activity.thumbBitmap, false);
    }
}
