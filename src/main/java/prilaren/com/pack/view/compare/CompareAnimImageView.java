/*
 * Shows an animated wipe comparison between two bitmaps of a pro template. A vertical divider
 * sweeps across the view, with one image on each side zooming and a fading label near the divider.
 * The bitmaps come from CompareImageCache or are downloaded, decoded to view size and put into
 * that cache. The looping animation starts only once both bitmaps exist. The attached flag gates
 * drawing and loading and is set by window attach, visibility changes and setAttached. templateId
 * is captured by async callbacks so results for a template no longer held are dropped. release and
 * clearImages undo all of this.
 */
package prilaren.com.pack.view.compare;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mockupfor.everything.R;

import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.data.CompareImageCache;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.BitmapUtil;
import prilaren.com.pack.utils.ScreenUtils;

public class CompareAnimImageView extends View {

    private Paint labelPaint;

    private String beforeLabel, afterLabel;
    private Rect beforeLabelBounds, afterLabelBounds;

    /**
     * Rounded-corner clip, rebuilt on every draw from the current size.
     */
    private Path clipPath;
    private Rect viewBounds, clipBounds;

    private Matrix matrix;

    @Nullable
    private TemplateProject template;

    /**
     * Set to -1 by clearImages, so any pending download callback sees a mismatch and discards its
     * result.
     */
    private int templateId;

    /**
     * imagesLoaded turns true when bindTemplate starts fetching, not when both bitmaps are ready.
     */
    private boolean imagesLoaded, attached;

    /**
     * True while the show animator runs and false during the hide animator.
     */
    private boolean animatingForward;
    private float progress;
    private CompareListener listener;

    private AnimatorSet animatorSet;

    /**
     * Zoom factors applied about the view center, each ranging between 1.0 and 1.2.
     */
    private float beforeScale, afterScale;

    /**
     * Divider position as a fraction of the width, kept between 0.05 and 0.95 by
     * updateAnimationValues.
     */
    private float splitFraction;

    private int beforeAlpha, afterAlpha;

    private Bitmap beforeBitmap, afterBitmap;

    private final int textPadding = ScreenUtils.dpToPx(10);

    public CompareAnimImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Linear interpolation, e.g. lerp(0.5, 0.05, 0.95) = 0.5, and t above 1 extrapolates past max.
     */
    public static float lerp(float t, float min, float max) {
        return min + t * (max - min);
    }

    /**
     * The argument is adopted only when no template is held yet, so a later call works on the
     * template already stored.
     */
    public void bindTemplate(TemplateProject aTemplate) {
        if (template == null) {
            template = aTemplate;
            templateId = aTemplate.templateId;
        }

        // Loading happens only for pro templates while attached. Cached bitmaps are taken first,
        // and loadTemplateImages downloads whichever is still missing.
        if (template.isPro() && attached) {
            if (listener != null) {
                listener.onPrepare();
            }

            imagesLoaded = true;

            beforeBitmap = CompareImageCache.getInstance().getBitmap(template.getCompareBaseName());
            afterBitmap = CompareImageCache.getInstance().getBitmap(template.getCompareMockupName());

            loadTemplateImages();
        }
    }

    public boolean isImagesLoaded() {
        return imagesLoaded;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!attached) {
            attached = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        release();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Runs before the attached check so the clip path and bounds always exist and match the
        // current size.
        prepareDrawingState();

        if (!attached) {
            return;
        }

        if (beforeBitmap == null || afterBitmap == null ||
                beforeBitmap.isRecycled() || afterBitmap.isRecycled()) {
            return;
        }

        canvas.save();
        // Clips the whole comparison to rounded corners.
        canvas.clipPath(clipPath);
        drawCompare(canvas);
        canvas.restore();
    }

    private void drawCompare(Canvas canvas) {
        // 绘制编辑前Bitmap
        canvas.save();
        // The left part, up to the divider, shows beforeBitmap zoomed by afterScale.
        canvas.clipRect(0, 0, getWidth() * splitFraction, getHeight());
        // Scales X and Y independently so the bitmap is stretched to exactly fill the view.
        float scaleX = getWidth() * 1.0f / beforeBitmap.getWidth();
        float scaleY = getHeight() * 1.0f / beforeBitmap.getHeight();
        matrix.setScale(scaleX, scaleY);
        matrix.postScale(afterScale, afterScale, getWidth() / 2f, getHeight() / 2f);
        canvas.drawBitmap(beforeBitmap, matrix, null);
        canvas.restore();

        canvas.save();
        // The right part, from the divider to the edge, shows afterBitmap zoomed by beforeScale.
        canvas.clipRect(getWidth() * splitFraction, 0, getWidth(), getHeight());
        scaleX = getWidth() * 1.0f / afterBitmap.getWidth();
        scaleY = getHeight() * 1.0f / afterBitmap.getHeight();
        matrix.setScale(scaleX, scaleY);
        matrix.postScale(beforeScale, beforeScale, getWidth() / 2f, getHeight() / 2f);
        canvas.drawBitmap(afterBitmap, matrix, null);
        canvas.restore();

        // The divider line is always fully opaque, unlike the labels drawn after it.
        labelPaint.setAlpha(255);
        // 绘制分割线
        canvas.drawLine(getWidth() * splitFraction, 0, getWidth() * splitFraction, getHeight(), labelPaint);
        // 绘制文字
        labelPaint.setAlpha(beforeAlpha);
        // Right-aligns the before label to the divider with a textPadding gap, on a baseline
        // textPadding above the bottom.
        canvas.drawText(beforeLabel, getWidth() * splitFraction - textPadding - beforeLabelBounds.width(), getHeight() - textPadding,
                labelPaint);
        labelPaint.setAlpha(afterAlpha);
        canvas.drawText(afterLabel, getWidth() * splitFraction + textPadding, getHeight() - textPadding,
                labelPaint);
    }

    /**
     * Unlike bindTemplate, this replaces any held template and only reserves the pro cache keys,
     * without loading or drawing.
     */
    public void applyTemplate(TemplateProject aTemplate) {
        template = aTemplate;
        templateId = aTemplate.templateId;

        if (template.isPro()) {
            CompareImageCache.getInstance().reserveKey(template.getCompareBaseName());
            CompareImageCache.getInstance().reserveKey(template.getCompareMockupName());
        }
    }

    public void release() {
        if (listener != null) {
            listener.onRelease();
        }

        attached = false;

        // Must run before clearImages, which nulls the template whose names identify the cached
        // bitmaps.
        if (template != null && template.isPro()) {
            CompareImageCache.getInstance().recycleBitmap(template.getCompareBaseName());
            CompareImageCache.getInstance().recycleBitmap(template.getCompareMockupName());
        }

        clearImages();

        // Nulling the field stops the end listener from restarting the loop.
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.pause();
            animatorSet = null;
        }
    }

    /**
     * Drops this view's references without recycling, and resets templateId so pending callbacks
     * discard their results.
     */
    public void clearImages() {
        beforeBitmap = null;
        afterBitmap = null;
        imagesLoaded = false;
        template = null;
        templateId = -1;
    }

    private ValueAnimator createShowAnimator() {
        // Moves progress from 0 to 1 over 2000 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(animation -> {
            animatingForward = true;
            progress = (float) animation.getAnimatedValue();
            updateAnimationValues();
            invalidate();
        });
        animator.setInterpolator(new EaseInterpolator());
        animator.setDuration(2000);
        return animator;
    }

    private ValueAnimator createHideAnimator() {
        // Moves progress from 1 to 0 over 2000 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
        animator.addUpdateListener(animation -> {
            animatingForward = false;
            progress = (float) animation.getAnimatedValue();
            updateAnimationValues();
            invalidate();
        });
        animator.setInterpolator(new EaseInterpolator());
        animator.setDuration(2000);
        return animator;
    }

    private void prepareDrawingState() {
        if (viewBounds == null) {
            viewBounds = new Rect();
        }

        if (clipBounds == null) {
            clipBounds = new Rect();
        }

        if (matrix == null) {
            matrix = new Matrix();
        }

        if (clipPath == null) {
            clipPath = new Path();
        }

        clipPath.reset();
        clipPath.addRoundRect(0, 0, getWidth(), getHeight(), ScreenUtils.dpToPx(10), ScreenUtils.dpToPx(10), Path.Direction.CW);

        clipBounds.set(0, 0, getWidth(), getHeight());

        // Labels and their paint are built only once both bitmaps are usable, which is the same
        // condition onDraw checks before drawCompare uses them.
        if (beforeBitmap == null || afterBitmap == null ||
                beforeBitmap.isRecycled() || afterBitmap.isRecycled()) {
            return;
        }

        if (beforeLabel == null) {
            beforeLabel = getContext().getString(R.string.before);
        }

        if (afterLabel == null) {
            afterLabel = getContext().getString(R.string.after);
        }

        if (labelPaint == null) {
            labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            labelPaint.setColor(Color.WHITE);
            labelPaint.setTextSize(ScreenUtils.dpToPx(10));
            labelPaint.setStrokeWidth(ScreenUtils.dpToPx(2));
        }

        // Text bounds are measured once, with the first paint settings.
        if (beforeLabelBounds == null) {
            beforeLabelBounds = new Rect();
            labelPaint.getTextBounds(beforeLabel, 0, beforeLabel.length(), beforeLabelBounds);
        }

        if (afterLabelBounds == null) {
            afterLabelBounds = new Rect();
            labelPaint.getTextBounds(afterLabel, 0, afterLabel.length(), afterLabelBounds);
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Hiding the view stops the loop and blocks drawing. Showing it again restores attached
        // after 500 ms and reloads.
        if (visibility != View.VISIBLE) {
            attached = false;
            if (animatorSet != null && animatorSet.isRunning()) {
                animatorSet.pause();
                animatorSet = null;
            }
        } else if (!attached) {
            ThreadUtil.runOnMainThreadDelayed(() -> {
                attached = true;
                loadTemplateImages();
            }, 500L);
        }
    }

    private void loadTemplateImages() {
        if (template == null || !template.isPro()) {
            return;
        }

        // Called first so bitmaps already present start animating at once. It returns early if
        // either bitmap is missing.
        startAnimationSequence();

        // Captured so callbacks can tell whether the view has since moved to another template or
        // been cleared.
        final int id = templateId;

        if (template.isPro() && (beforeBitmap == null || beforeBitmap.isRecycled())) {
            template.downloadBase(success -> {
                // Re-reads the field, since the template may have changed or been cleared while
                // downloading.
                TemplateProject template = this.template;
                if (success && templateId == id && template != null && template.getLocalBaseFile().exists()) {
                    // Decoded to roughly the view size and stored in the field at once, so the
                    // next draw can use it before it is cached.
                    Bitmap decoded = beforeBitmap = BitmapUtil.decodeSampled(template.getLocalBasePath(), getWidth(), getHeight());
                    ThreadUtil.runInBackground(() -> {
                        if (templateId == id && this.template != null) {
                            CompareImageCache.getInstance().putBitmap(this.template.getCompareBaseName(), decoded);
                            // Each newly cached bitmap restarts the loop, which begins only when
                            // its partner is also present.
                            ThreadUtil.runOnMainThread(this::startAnimationSequence);
                        } else {
                            // The view has moved on, so the decoded bitmap is recycled instead of
                            // cached.
                            BitmapUtil.recycleSafely(decoded);
                        }
                    });
                }
            });
        }

        // Same flow as the base image, for the mockup bitmap and its cache name.
        if (template.isPro() && (afterBitmap == null || afterBitmap.isRecycled())) {
            template.downloadMockup(success -> {
                TemplateProject template = this.template;
                if (success && templateId == id && template != null && template.getLocalMockupFile().exists()) {
                    Bitmap decoded = afterBitmap = BitmapUtil.decodeSampled(template.getLocalMockupPath(), getWidth(), getHeight());
                    ThreadUtil.runInBackground(() -> {
                        if (templateId == id && this.template != null) {
                            CompareImageCache.getInstance().putBitmap(this.template.getCompareMockupName(), decoded);
                            ThreadUtil.runOnMainThread(this::startAnimationSequence);
                        } else {
                            BitmapUtil.recycleSafely(decoded);
                        }
                    });
                }
            });
        }
    }

    private void startAnimationSequence() {
        // Pausing and nulling the old set keeps its end listener from restarting it.
        if (animatorSet != null) {
            animatorSet.pause();
            animatorSet = null;
        }

        if (beforeBitmap == null || afterBitmap == null ||
                beforeBitmap.isRecycled() || afterBitmap.isRecycled()) {
            return;
        }

        animatorSet = new AnimatorSet();
        // Restart the sequence when it ends so the comparison loops
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animatorSet != null) {
                    animatorSet.start();
                }
            }
        });
        // Hide runs before show, so one loop lasts 4000 ms and the divider sweeps right to left,
        // then back.
        animatorSet.playSequentially(
                createHideAnimator(),
                createShowAnimator()
        );
        animatorSet.start();
    }

    private void updateAnimationValues() {
        // Example: progress 0.25 gives splitFraction 0.275, beforeAlpha 63, afterAlpha 191,
        // afterScale 1.15 and beforeScale 1.05. Either branch yields alphas of about 255*progress
        // and 255*(1-progress).
        splitFraction = lerp(progress, 0.05f, 0.95f);

        if (animatingForward) {
            beforeAlpha = (int) lerp(progress, 0, 255f);
            afterAlpha = (int) lerp(progress, 255f, 0);
        } else {
            afterAlpha = (int) lerp(1.0f - progress, 0, 255f);
            beforeAlpha = (int) lerp(1.0f - progress, 255f, 0);
        }

        afterScale = lerp(progress, 1.2f, 1.0f);
        beforeScale = lerp(progress, 1.0f, 1.2f);
    }

    /**
     * Also changes whether bindTemplate loads and whether onDraw paints.
     */
    public void setAttached(boolean attached) {
        this.attached = attached;
    }

    /**
     * onPrepare fires from bindTemplate just before loading starts, and onRelease fires from
     * release.
     */
    public interface CompareListener {
        void onPrepare();
        void onRelease();
    }

    public void setListener(CompareListener listener) {
        this.listener = listener;
    }
}
