/*
 * Drives a cutout preview panel. It finds the cutout image, the eraser button and a CutoutShowView
 * inside a root view, clips the root to 10 dp rounded corners, and loads images into the views
 * with Glide. Eraser clicks go to a single ClickListener. applyRatio resizes the root through its
 * layout params, and a successful show-image load gives the root a repeating background and
 * elevation. clearShow and resetShow hide or fully reveal the show image through its clip path.
 */
package prilaren.com.pack.view.cutout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.mockupfor.everything.R;

import java.security.MessageDigest;

import prilaren.com.pack.utils.GeometryUtils;
import prilaren.com.pack.utils.GeometryUtils.FloatRect;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.view.RoundOutlineProvider;

public class CutoutController {
    /**
     * Inset on each side of the root; applyRatio fits the crop rect inside it.
     */
    private static final int padding = ScreenUtils.dpToPx(5.0F);
    public View rootView;
    public ImageView cutoutImage;
    public View eraserView;
    public CutoutShowView showView;
    /**
     * Root-sized until applyRatio replaces it with the fitted rect offset by padding.
     */
    private FloatRect cropRect;
    public Context context;

    public CutoutController(View root, Context context) {
        new Matrix();
        this.context = context;
        this.rootView = root;
        findViews();
        setupListeners();
        // The root may not be laid out yet, giving a 0×0 rect; the posted runnable reads the size
        // again when it runs on the UI thread.
        cropRect = new FloatRect(0, 0, root.getWidth(), root.getHeight());
        postToView(()->{
            cropRect = new FloatRect(0, 0, root.getWidth(), root.getHeight());
        });
    }

    private ClickListener clickListener;

    private void setupListeners() {
        // The listener is read at click time, so it can be set later, and a click with no listener
        // does nothing.
        eraserView.setOnClickListener(v -> {
            if(clickListener!=null) {
                clickListener.onClick();
            }
        });
    }

    private void findViews() {
        cutoutImage = rootView.findViewById(R.id.ivCutout);
        eraserView = rootView.findViewById(R.id.ivEraser);
        showView = rootView.findViewById(R.id.ivShow);
        rootView.setOutlineProvider(new RoundOutlineProvider(ScreenUtils.dpToPx(10.0F)));
        rootView.setClipToOutline(true);
    }
    public void postToView(Runnable r) {
        rootView.post(r);
    }

    public void applyRatio(float ratio) {
        // The area to fit is the root minus padding on both sides, e.g. a 1000×800 px root with 15
        // px padding leaves 970×770 px; the result is then shifted by padding.
        cropRect = GeometryUtils.fitRatio(rootView.getWidth() - padding * 2, rootView.getHeight() - padding * 2, ratio);
        cropRect.x += padding;
        cropRect.y += padding;
        ViewGroup.LayoutParams lp = rootView.getLayoutParams();
        lp.width = (int) cropRect.width;
        lp.height = (int) cropRect.height;

        // The root takes the fitted width and height on the next layout pass.
        rootView.requestLayout();
    }

    public void loadCutoutImage(String path) {
        if (path == null) {
            // A null path clears any pending or shown load on the view.
            Glide.with(context).clear(cutoutImage);
        } else {
            Glide.with(context).load(path)
                    .error(0).transform(new FlipTransform(true))
                    .into(cutoutImage);
        }
    }
    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void loadShowImage(String path) {
        if (path == null) {
            Glide.with(context).clear(showView);
        } else {
            Glide.with(context).load(path)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false from both callbacks lets Glide set the drawable on
                            // the view as usual; on success the root also gets its tiled
                            // background and elevation.
                            rootView.setBackgroundResource(R.drawable.bg_cutout_repeat);
                            rootView.setElevation(ScreenUtils.dpToPx(3.0F));
                            return false;
                        }
                    })
                    .error(0)
                    .into(showView);
        }
    }

    public void clearShow() {
        // An empty clip path hides the show image.
        showView.clearPath();
    }

    public void showEraser() {
        eraserView.setVisibility(View.VISIBLE);
    }

    public void resetShow() {
        // The clip path becomes the whole view, so the image shows in full.
        showView.resetCutout();
    }
    public interface ClickListener{
        void onClick();
    }

    /**
     * Mirrors a bitmap top to bottom when flip is set, keeping the source size.
     */
    static class FlipTransform extends BitmapTransformation {
        private boolean flip=false;
        public FlipTransform(boolean flipV){
            flip = flipV;
        }
        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            Matrix matrix = new Matrix();
            if(flip) {
                // postScale(1, -1) mirrors across the horizontal axis, and createBitmap moves the
                // result back to start at the origin.
                matrix.postScale(1, -1);
            }
            return Bitmap.createBitmap(toTransform,0,0,toTransform.getWidth(),toTransform.getHeight(),matrix,true);
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

        }
    }
}
