/*
 * Shows two images split at a draggable divider and draws them through a CompareFilter on the
 * VideoTextureView's render thread. A drag anywhere on the layout shifts the divider view
 * (ivAdjust) sideways. Its center becomes a 0–1 ratio, which is posted to the render thread along
 * with a redraw request. After a quick flick the divider glides on for up to 600 ms, with each
 * step moving the view on the main thread and then redrawing on the render thread. The filter
 * exists only after onContextCreated, so setImages needs to come after onSurfaceReady.
 */
package prilaren.com.pack.view.compare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mockupfor.everything.R;

import java.util.ArrayList;
import java.util.List;

import gl.EglCore;
import prilaren.com.pack.opengl.filter.CompareFilter;
import prilaren.com.pack.opengl.filter.TextureUtils;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.video.player.VideoTextureView;

public class CompareLayout extends RelativeLayout implements VideoTextureView.RenderCallback {
    @BindView(R.id.textureView)
    VideoTextureView textureView;
    @BindView(R.id.ivAdjust)
    View ivAdjust;

    CompareFilter filter;
    SurfaceTexture surfaceTexture;
    int firstTextureId;
    int secondTextureId;
    public OnSurfaceReadyListener surfaceReadyListener;

    /**
     * Overwritten on each ACTION_DOWN, so each move applies only the delta since the previous
     * event.
     */
    private float lastTouchX = 0.5F;
    /**
     * History of one gesture: cleared on down, appended on every move and on up, then read by
     * startInertia to judge the release speed.
     */
    private List<TouchPoint> touchPoints;
    /**
     * Cleared by a new touch down, or when a step runs out of time or range; the render lambda
     * checks it again so a pending step stops.
     */
    private boolean inertiaRunning = false;
    private long inertiaStartTime;//惯性
    private float inertiaDistance;
    /**
     * Taken from defColor: 2 puts the divider at the right end (ratio 1), 1 at the left end (ratio
     * 0), anything else in the middle.
     */
    private int compareMode;

    public CompareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static CompareLayout create(Context context, int compare) {
        return create(context, R.layout.layout_compare_image, compare, ScreenUtils.getScreenWidth(), 0);
    }

    /**
     * Inflates and binds textureView and ivAdjust, then runs init with compare as the width used
     * to center the divider and defColor as the mode.
     */
    public static CompareLayout create(Context context, int layoutRes, int compare, int screenWidth, int defColor) {
        CompareLayout layout = (CompareLayout) LayoutInflater.from(context).inflate(layoutRes, null, false);
        ButterKnife.bind(layout);
        layout.init(compare, defColor);
        return layout;
    }

    /** 缓慢调节. */
    private void inertiaStep() {
        if (!inertiaRunning) return;

        long middleTime = System.currentTimeMillis();

        final long duration = 600L;
        long during = middleTime - inertiaStartTime;

        // Ends the glide 600 ms after it started.
        if (during > duration) {
            inertiaRunning = false;
            return;
        }

        // getWidth() is 0 before layout, so the screen width is used instead.
        int width = getWidth();
        if (width == 0) {
            width = ScreenUtils.getScreenWidth();
        }

        float rate = (float) during / duration;

        // progress of the previous frame, 16ms earlier
        float r1 = (float) (during - 16) / duration;
        if (r1 < 0) {
            r1 = 0;
        }

        float r2 = 1 - r1;
        float r3 = 1 - rate;
        // Each step is the change of (1 - progress)² times the distance, an ease-out whose steps
        // shrink toward zero. With distance 180 px, the step at 16 ms is (1 − 0.9474) × 180 ≈ 9.5
        // px, and the step at 300 ms is (0.2774 − 0.25) × 180 ≈ 4.9 px.
        float v = (r2 * r2 - r3 * r3) * inertiaDistance;

        Log.e("CompareLayout", "adjust: " + rate + ", 本次移动" + v);
        float translationX = ivAdjust.getTranslationX() + v;

        // Reaching either edge of the ±width/2 range ends the glide rather than clamping; width/2
        // here is integer division.
        if (translationX <= -width / 2 || translationX >= width / 2) {
            inertiaRunning = false;
            return;
        }
        ivAdjust.setTranslationX(translationX);

        // split position as a fraction of the width
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivAdjust.getLayoutParams();
        float adjustHalf = 35.0F;
        // The ratio is the divider center as a fraction of the width: leftMargin plus translation
        // plus half of the 70 dp handle. With width 1080, leftMargin 435 and a 210 px handle,
        // translation 0 gives (435 + 105) / 1080 = 0.5, and translation 270 gives 0.75.
        float r = (lp.leftMargin + ivAdjust.getTranslationX() + ScreenUtils.dpToPx(adjustHalf * 2) / 2F) / width;
        if (r < 0) {
            r = 0;
        }
        if (r > 1) {
            r = 1;
        }
        float finalR = r;
        textureView.postToRender(() -> {
            // A touch down between posting and running cancels this frame and the chain.
            if (!inertiaRunning) return;
            try {
                filter.setRatio(finalR);
                textureView.onFrameAvailable(surfaceTexture);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The next step is scheduled only after this frame's ratio is applied, so steps are at
            // least 16 ms apart.
            ThreadUtil.runOnMainThreadDelayed(this::inertiaStep, 16);
        });
    }

    /**
     * 上边界: -Width / 2
     * 下边界: Width / 2
     */
    private void moveAdjust(float transX) {
        // Shifts the divider by transX pixels and, once images exist, sends the matching ratio to
        // the filter and redraws.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivAdjust.getLayoutParams();

        float translationX = ivAdjust.getTranslationX() + transX;

        int width = getWidth();
        if (width == 0) {
            width = ScreenUtils.getScreenWidth();
        }
        // A move that would pass ±width/2 is dropped whole rather than clamped.
        if (translationX < -width / 2F || translationX > width / 2F) {
            return;
        }

        ivAdjust.setTranslationX(translationX);

        // Before setImages creates surfaceTexture only the view moves; setImages then sets a ratio
        // from compareMode.
        if (surfaceTexture == null) return;
        // split position as a fraction of the width
        float adjustHalf = 35.0F;
        float r = (lp.leftMargin + ivAdjust.getTranslationX() + ScreenUtils.dpToPx(adjustHalf * 2) / 2F) / width;
        if (r < 0) {
            r = 0;
        }
        if (r > 1) {
            r = 1;
        }
        float finalR = r;
        // Filter state is changed on the render thread; failures are logged so one bad frame does
        // not stop the drag.
        textureView.postToRender(() -> {
            try {
                filter.setRatio(finalR);
                textureView.onFrameAvailable(surfaceTexture);
            } catch (Exception e) {
                Log.e("CompareLayout", "adjust: ", e);
            }
        });
    }

    /** 计算之前点击点, 取倒数第二个尽量不重复的x点 */
    private void startInertia() {
        // Needs at least four points, meaning a down, two or more moves and the up.
        if (touchPoints == null || touchPoints.size() < 4) {
            //放手数据, 取最后3个点.
            return;
        }

        int size = touchPoints.size();

        //最后一个点
        TouchPoint last = touchPoints.get(size - 1);
        TouchPoint beforeLast = touchPoints.get(size - 2);

        //倒数第3个
        TouchPoint reference = touchPoints.get(size - 3);
        // The reference is the third point from the end. If its x equals the last x, earlier
        // points are scanned for the nearest one with a different x; if there is none, movedX
        // stays 0 and no glide starts.
        if (reference.x == last.x) {
            //需要继续找
            for (int i = size - 4; i >= 0; i--) {
                TouchPoint point = touchPoints.get(i);
                if (point.x != last.x) {
                    reference = point;
                    break;
                }
            }
        }

        float movedMillis = last.time - reference.time;
        float movedX = last.x - reference.x;
        Log.e("CompareLayout", "inertia: " + movedMillis + "ms, " + movedX + "," + (movedX > 0 ? "右边" : "左边"));

        // Only a fast release counts. Points 30 ms apart with movedX −40 px start a glide of −60
        // dp, while a gap over 50 ms starts none.
        if (movedMillis > 50F) {
            //持续时间大于50ms, 不执行惯性.
            return;
        }
        if (movedX == 0F) {
            //不移动
            return;
        }

        // The glide distance is fixed at 60 dp, and only its sign comes from the gesture.
        int defaultDistance = ScreenUtils.dpToPx(60F);
        this.inertiaDistance = movedX < 0 ? -defaultDistance : defaultDistance;
        this.inertiaStartTime = System.currentTimeMillis();
        inertiaRunning = true;
        // filter is null until the GL context exists, so no glide runs before then.
        ThreadUtil.runOnMainThreadDelayed(() -> {
            if (filter != null) {
                inertiaStep();
            }
        }, 16);
    }

    /** Sets up the divider position and the touch handling. */
    private void init(int screenWidth, int defColor) {
        touchPoints = new ArrayList<>();
        textureView.setOpaque(false);
        textureView.setCallback(this);
        compareMode = defColor;
        RelativeLayout.LayoutParams lp;

        lp = (RelativeLayout.LayoutParams) ivAdjust.getLayoutParams();
        // Centers the 70 dp handle on screenWidth/2: with 1080 and a 210 px handle, leftMargin
        // grows by 540 − 105 = 435.
        lp.leftMargin += screenWidth / 2 - ScreenUtils.dpToPx(70F) / 2;
        ivAdjust.setLayoutParams(lp);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getPointerCount() > 2) {
                    return false;
                }

                Log.e("CompareLayout", "onTouch: " + event.getX());
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A new touch stops any glide and starts a fresh history.
                    inertiaRunning = false;
                    lastTouchX = event.getX();

                    if (touchPoints == null) {
                        touchPoints = new ArrayList<>();
                    }
                    touchPoints.clear();
                    touchPoints.add(new TouchPoint(event.getX()));
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    final float x = event.getX();

                    float moveX = x - lastTouchX;
                    lastTouchX = x;

                    moveAdjust(moveX);

                    touchPoints.add(new TouchPoint(event.getX()));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    touchPoints.add(new TouchPoint(event.getX()));
                    startInertia();
                }
                // Returning true keeps this listener receiving the rest of the gesture.
                return true;
            }
        });

        // Modes 1 and 2 push the divider half a width to one end; surfaceTexture is still null
        // here, so only the view moves.
        if (defColor == 2) {
            moveAdjust(screenWidth / 2);
        } else if (defColor == 1) {
            moveAdjust(-(float) (screenWidth / 2));
        }
    }

    @Override
    public void onContextCreated(EglCore gl) {
        // Runs when the render thread's EGL context is created; only after the filter is built are
        // listeners told the surface is ready.
        filter = new CompareFilter();
        if (this.surfaceReadyListener != null) {
            this.surfaceReadyListener.onSurfaceReady();
        }
    }

    @Override public void onSizeChanged(int width, int height) {}

    @Override
    public void onTextureReady(SurfaceTexture surfaceTexture) {
        GLES20.glViewport(0, 0, textureView.getWidth(), textureView.getHeight());
        filter.draw(firstTextureId, secondTextureId);
    }

    public void release() {
        try {
            if (surfaceTexture != null) {
                surfaceTexture.release();
            }
            if (filter != null) {
                filter.destroy();
            }
            // Zero ids, as before any setImages call, are ignored by glDeleteTextures.
            GLES20.glDeleteTextures(1, new int[]{firstTextureId}, 0);
            GLES20.glDeleteTextures(1, new int[]{secondTextureId}, 0);
        } catch (Exception e) {
            Log.e("CompareLayout", "release: ", e);
        }
    }

    /**
     * Redraws with the current textures and ratio; does nothing before setImages.
     */
    public void refresh() {
        if (surfaceTexture != null) {
            if (textureView != null) {
                textureView.onFrameAvailable(surfaceTexture);
            }
        }
    }

    /**
     * Frees the old textures, uploads both bitmaps, and wraps the first id in a new SurfaceTexture
     * that serves as the handle for onFrameAvailable. filter is used directly, so onContextCreated
     * must have run first; errors are logged, not thrown.
     */
    public void setImages(Bitmap bitmap1, Bitmap bitmap2, boolean recycle) {
        try {
            if (surfaceTexture != null) {
                surfaceTexture.release();
            }
            GLES20.glDeleteTextures(2, new int[]{firstTextureId, secondTextureId}, 0);
            firstTextureId = TextureUtils.loadTexture(bitmap1, TextureUtils.NO_TEXTURE, recycle);
            secondTextureId = TextureUtils.loadTexture(bitmap2, TextureUtils.NO_TEXTURE, recycle);
            surfaceTexture = new SurfaceTexture(firstTextureId);

            // The start ratio matches where init placed the divider for the same mode.
            if (compareMode == 2) {
                filter.setRatio(1F);
            } else if (compareMode == 1) {
                filter.setRatio(0F);
            } else {
                filter.setRatio(0.5F);
            }
            textureView.onFrameAvailable(surfaceTexture);
        } catch (Exception e) {
            Log.e("CompareLayout", "setImage: ", e);
        }
    }

    /**
     * Called from onContextCreated after the filter has been created.
     */
    public interface OnSurfaceReadyListener {
        void onSurfaceReady();
    }

    /**
     * time is read when the event is handled, not taken from the MotionEvent.
     */
    class TouchPoint {
        float x;
        long time;

        public TouchPoint(float x) {
            this.x = x;
            this.time = System.currentTimeMillis();
        }
    }
}
