/*
 * Animates views in two ways: value animators that rewrite layout height or emit raw numbers each
 * frame, and older view animations for fading and rotation; scrolling helpers centre a position or
 * child in a horizontal scroll view or recycler view. Most height helpers funnel into
 * animateHeight, which builds an integer ValueAnimator, attaches the given listeners, starts it
 * and returns it, while the caller's update listener writes each value into LayoutParams.height.
 * Collapse ends by hiding the view, expand begins by showing it, and either can put back the
 * height the layout params held before the run. Point animations treat each PointF's x and y as
 * the start and end of a separate numeric channel.
 */
package prilaren.com.pack.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.HorizontalScrollView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.callback.ResultCallback;

public class ViewAnimHelper {


    /* 收起动画 */
    public static void collapseView(View view, int fromHeight, int toHeight) {
        collapseViewHeight(view,fromHeight,toHeight,false);
    }
    public static void collapseViewHeight(final View view, int fromHeight, int toHeight, boolean restoreHeight) {
        // Saved before animating so restoreHeight can put back the original value, which may be
        // MATCH_PARENT or WRAP_CONTENT rather than a pixel size.
        final int recordHeight = view.getLayoutParams().height;
        animateHeight(fromHeight, toHeight, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // animateHeight uses ofInt, so the animated value is an Integer and this cast
                // holds.
                final int height = (int) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = height;
                view.setLayoutParams(params);
            }
        }, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hiding first and then restoring leaves the view GONE but with its original
                // height ready for a later expand.
                view.setVisibility(View.GONE);
                if (restoreHeight) {
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    params.height = recordHeight;
                    view.setLayoutParams(params);
                }
            }
        });
    }

    /* 点到点的数值动画 */
    public static void animatePoint(PointF point, long duration, final ResultCallback<Float> updateCallback) {
        animatePointWithCallback(point,duration,updateCallback,null);
    }

    public static void animatePointWithCallback(final PointF point, long duration, final ResultCallback<Float> updateCallback,final ResultCallback<Boolean> endCallback) {
        List<PointF> pointFList = new ArrayList<>();
        pointFList.add(point);
        animatePoints(pointFList, duration, new ResultCallback<float[]>() {
            @Override
            public void onResult(float[] data) {
                if (updateCallback == null || data == null) {
                    return;
                }
                // Forwards the single channel, a number moving from point.x to point.y.
                updateCallback.onResult(data[0]);
            }
        }, endCallback);
    }

    /*
     * 点的多值属性动画
     * */
    public static void animatePoints(final List<PointF> points, long duration, final ResultCallback<float[]> updateCallback, final ResultCallback<Boolean> endCallback) {
        if (points == null || points.isEmpty()) {
            return;
        }

        final PropertyValuesHolder[] propertyValuesHolders = new PropertyValuesHolder[points.size()];
        for (int i = 0; i < points.size(); i++) {
            PointF pointF = points.get(i);
            // Each point becomes a float channel named by its index, running from x to y; a point
            // (0, 100) over 200 ms gives about 50 at 100 ms, since the interpolator is linear.
            PropertyValuesHolder vh = PropertyValuesHolder.ofFloat(String.valueOf(i), pointF.x, pointF.y);
            propertyValuesHolders[i] = vh;
        }

        final ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(propertyValuesHolders);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (updateCallback == null) {
                    return;
                }
                // Reads channels back by the same index names, so data[i] follows points.get(i).
                float[] data = new float[points.size()];
                for (int i = 0; i < points.size(); i++) {
                    data[i] = (float) animation.getAnimatedValue(String.valueOf(i));
                }
                updateCallback.onResult(data);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (endCallback != null) {
                    // Also fires after a cancel, because ValueAnimator calls onAnimationEnd after
                    // onAnimationCancel.
                    endCallback.onResult(true);
                }
            }
        });
        animator.start();
    }

    /*
        渐隐动画+隐藏
    */
    public static void fadeOut(final View view) {
        fadeOutAndHide(view,200);
    }
    public static void fadeOutAndHide(final View view, int duration) {
        // Views that are not VISIBLE are skipped, so an already hidden view does not replay the
        // fade.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // AlphaAnimation only changes drawing and leaves the alpha property at 1, so setting GONE
        // at the end is what removes the view.
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setInterpolator(new LinearInterpolator());
        fadeOut.setDuration(duration);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(fadeOut);
    }

    /*
        旋转动画
    */
    public static void rotateView(final View view, int duration, boolean infinite) {

        // Pivots at half the view's own width and height, so it spins about its centre.
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());//匀速
        rotateAnimation.setDuration(duration);//动画时间
        // Without infinite the view turns once through 360 degrees and stops.
        if (infinite) {
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setRepeatMode(Animation.RESTART);//重复时从头开始
        }
        view.startAnimation(rotateAnimation);
    }

    /* 水平滚动选中一项居中 */
    public static void scrollToCenter(HorizontalScrollView scrollView, final int centerX) {
        scrollToCenterWithSmooth(scrollView,centerX,true);
    }
    public static void scrollToCenterWithSmooth(final HorizontalScrollView scrollView, final int centerX, final boolean isSmooth) {

        if (scrollView == null) {
            return;
        }

        if (isSmooth) {
            // Subtracting half the viewport width puts centerX in the middle: centerX 600 in a 400
            // px wide view scrolls to 400; HorizontalScrollView clamps targets past its scroll
            // range.
            scrollView.smoothScrollTo(centerX - scrollView.getWidth() / 2, 0);
        } else {
            scrollView.scrollTo(centerX - scrollView.getWidth() / 2, 0);
        }
    }
    public static void scrollToView(final HorizontalScrollView scrollView, View toView) {
        if (scrollView == null || toView == null) {
            return;
        }

        // Uses toView's left x within its parent, so that left edge, not its centre, lands in the
        // middle of the viewport.
        scrollView.smoothScrollTo((int) toView.getX() - scrollView.getWidth()/2,0);
    }

    /* recycler滚动一项居中 */
    public static void scrollRecyclerToPosition(final RecyclerView recyclerView, final int position, final boolean isSmooth) {
        if (recyclerView == null) {
            return;
        }

        // Jumping first gets the item laid out, and post waits for that layout pass so
        // findViewByPosition can return its view.
        recyclerView.scrollToPosition(position);
        recyclerView.post(() -> {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if(layoutManager == null) {
                return;
            }

            View itemView = layoutManager.findViewByPosition(position);
            // If the item still is not laid out, no centring scroll happens.
            if(itemView == null) {
                return;
            }

            if(layoutManager.canScrollHorizontally()) {
                float recyclerCenterX = recyclerView.getWidth() / 2f;
                // Measures from the item's left edge: item x 700 in a 400 px wide list scrolls by
                // 500, bringing that edge to the centre; the vertical branch does the same with
                // top edge and height.
                int scrollOffset = (int) (itemView.getX() - recyclerCenterX);
                if(isSmooth) {
                    recyclerView.smoothScrollBy(scrollOffset,0);
                } else {
                    recyclerView.scrollBy(scrollOffset,0);
                }
            } else if(layoutManager.canScrollVertically()) {
                float recyclerCenterY = recyclerView.getHeight() / 2f;
                int scrollOffset = (int) (itemView.getY() - recyclerCenterY);
                if(isSmooth) {
                    recyclerView.smoothScrollBy(0,scrollOffset);
                } else {
                    recyclerView.scrollBy(0,scrollOffset);
                }
            }
        });
    }



    /* 展开动画 */
    public static void expand(View v, int fromHeight, int toHeight) {
        expandFull(v, fromHeight, toHeight, false,null);
    }
    public static void expandWithListener(final View v, final int fromHeight, int toHeight, AnimatorListenerAdapter listenerAdapter) {
        // Keeps the height reached at the end and leaves all end handling to the caller's
        // listener, which may be null.
        v.setVisibility(View.VISIBLE);
        animateHeight(fromHeight, toHeight, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                final int height = (int) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams params = v.getLayoutParams();
                params.height = height;
                v.setLayoutParams(params);
            }
        }, listenerAdapter);
    }
    public static void expandWithCallback(View v, int fromHeight, int toHeight,Runnable callback) {
        expandFull(v, fromHeight, toHeight, false,callback);
    }
    public static void expandAndRestore(final View v, final int fromHeight, int toHeight, boolean restoreHeight) {
        expandFull(v,fromHeight,toHeight,restoreHeight,null);
    }
    public static void expandFull(final View v, int fromHeight, int toHeight, boolean restoreHeight, Runnable runnable) {
        v.setVisibility(View.VISIBLE);
        // Read after showing the view but before any frame changes the height.
        final int recordHeight = v.getLayoutParams().height;
        animateHeight(fromHeight, toHeight, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                final int height = (int) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams params = v.getLayoutParams();
                params.height = height;
                v.setLayoutParams(params);
            }
        }, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Restores the height recorded before the run, such as WRAP_CONTENT, so the view
                // can size to its content after reaching a fixed pixel height.
                if (restoreHeight) {
                    ViewGroup.LayoutParams params = v.getLayoutParams();
                    params.height = recordHeight;
                    v.setLayoutParams(params);
                }
                // Runs after the optional restore, so the callback sees the final height.
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    public static Animator animateHeight(int fromHeight, int toHeight, ValueAnimator.AnimatorUpdateListener updateListener, AnimatorListenerAdapter listenerAdapter) {
        // No duration is set, so the ValueAnimator default applies to every height helper.
        ValueAnimator animator = ValueAnimator.ofInt(fromHeight, toHeight);
        if (updateListener != null)
            animator.addUpdateListener(updateListener);

        if (listenerAdapter != null)
            animator.addListener(listenerAdapter);
        animator.start();
        // Returned already started, so callers can cancel it or add listeners but not configure it
        // before the run.
        return animator;
    }

    public static void animateTranslationAndAlpha(View v, float startTransX, float endTransX,
                                  float startTransY, float endTransY,
                                  float startAlpha, float endAlpha,
                                  long duration, AnimatorListenerAdapter listenerAdapter, ResultCallback<List<Animator>> callBack) {
        ObjectAnimator translateX = ObjectAnimator.ofFloat(v, "translationX", startTransX, endTransX);
        translateX.setDuration(duration);
        translateX.start();

        ObjectAnimator translateY = ObjectAnimator.ofFloat(v, "translationY", startTransY, endTransY);
        translateY.setDuration(duration);
        translateY.start();

        ObjectAnimator alpha = ObjectAnimator.ofFloat(v, "alpha", startAlpha, endAlpha);
        alpha.setDuration(duration);
        alpha.start();

        // Only translateX and alpha receive this interpolator; translateY keeps the ValueAnimator
        // default.
        AccelerateDecelerateInterpolator mInterpolator = new AccelerateDecelerateInterpolator();
        translateX.setInterpolator(mInterpolator);
        alpha.setInterpolator(mInterpolator);

        // The listener goes on translateX only; all three animators share one duration, so its end
        // stands for the group.
        if (listenerAdapter!= null) {
            translateX.addListener(listenerAdapter);
        }
        if(callBack != null) {
            // Order is translateX, alpha, translateY, so the caller can cancel or chain the
            // running animators by index.
            List<Animator> animatorList = new ArrayList<>();
            animatorList.add(translateX);
            animatorList.add(alpha);
            animatorList.add(translateY);
            callBack.onResult(animatorList);
        }
    }
}
