/*
 * Draws a translucent mask over the activity's whole decor view, cuts holes in it around chosen
 * views, and routes taps on those holes to the views. Callers chain highlight or addHighlight
 * calls, which capture each view's current window position into a HighlightTarget, may add text
 * labels, and then call show() to attach the overlay. onDraw paints the mask into an offscreen
 * layer and erases every target with a DST_OUT paint. onTouchEvent passes each ACTION_DOWN to
 * handleTouch, which either clicks the view, dismisses, or asks the outside listener. dismiss
 * detaches the overlay and empties the target list that drawing and touch handling share.
 */
package prilaren.com.pack.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.utils.ScreenUtils;

public class GuideOverlay extends FrameLayout {
	/**
	 * Consulted on a down event that misses the first target or lands on an ignored one; returning
	 * true dismisses the overlay.
	 */
	public static interface OutsideTouchListener {
		boolean isOutside(float tx, float ty);
	}

	public interface DismissListener {
		void onDismiss();
	}

	/**
	 * Geometry is in overlay coordinates; for Circle, left and top hold the center and width holds
	 * the diameter.
	 */
	public static class HighlightTarget {
		public ShapeType shape = ShapeType.Rectangle;

		public float left;
		public float top;
		public float width;
		public float height;

		public boolean roundedCorners = true;
		/**
		 * A negative value makes drawTarget use 10% of the width as the corner radius.
		 */
		public float cornerRadius = -1;

		/**
		 * Shrinks or grows only the drawn hole of Rectangle and Circle around its center; hitTest
		 * and Oval ignore it.
		 */
		public float scale = 1.0f;

		public boolean clickable = true;
		public boolean dismissOnClick = true;
		/**
		 * When true, a hit on this target is handled like a tap outside it.
		 */
		public boolean ignoreTarget = false;
		public View view;

	}

	public enum ShapeType {
		Rectangle, Circle, Oval
	}

	private Activity activity;
	protected final List<HighlightTarget> targets = new ArrayList<HighlightTarget>(5);
	private Paint paint;
	private OutsideTouchListener outsideTouchListener;
	private DismissListener dismissListener;
	private int maskColor = Color.parseColor("#90000000");
	private ObjectAnimator objectAnimator;
	private ValueAnimator valueAnimator;
	/**
	 * Subtracted from vertical window positions so that they map onto this overlay's coordinates.
	 */
	private int windowOffset = 0;

	public GuideOverlay(@NonNull Activity activity) {
		// A layout id of -1 tells init to inflate nothing.
		this(activity, -1);
	}

	public GuideOverlay(@NonNull Activity activity, int layoutResId) {
		super(activity);

		this.activity = activity;
		init(activity, layoutResId);
	}

	private void addTarget(HighlightTarget target) {
		targets.add(target);
	}

    /**
     * Once targets is non-null every path returns true, so the overlay consumes each down event;
     * with an empty list nothing is clicked or dismissed.
     */
    private boolean handleTouch(MotionEvent event) {
        if (targets == null) {
            return false;
        }

        // Only the first target decides how the touch is handled.
        for (HighlightTarget target : targets) {
            if (hitTest(target, event.getX(), event.getY()) && !target.ignoreTarget) {
                // A clickable target without dismissOnClick gets its click while the overlay stays
                // up.
                if (target.view != null && target.clickable) {
                    target.view.callOnClick();

                    if (target.dismissOnClick) {
                        dismiss();
                        return true;
                    }
                }
            } else {
                // Without an outside listener, taps that miss the target leave the overlay in
                // place.
                if (outsideTouchListener != null && outsideTouchListener.isOutside(event.getX(), event.getY())) {
                    dismiss();
                    return true;
                }
            }

            return true;
        }

        return true;
    }

	private void clearTargets() {
		if (targets != null) {
			targets.clear();
		}
	}

	private int dpToPx(float dp) {
		float density = getContext().getResources().getDisplayMetrics().density;

		// Rounds to the nearest pixel, e.g. 4dp at density 1.5 gives 6.0 + 0.5, truncated to 6.
		return (int) (dp * density + 0.5f);
	}

	private void drawTarget(Canvas canvas, HighlightTarget target) {

		switch (target.shape) {
			case Rectangle:
				int radius = 0;

				if (target.roundedCorners) {
					if (target.cornerRadius < 0) {
						// For example, a 200px wide target gets a 20px radius.
						radius = (int) (0.1f * target.width);
					} else {
						radius = (int) target.cornerRadius;
					}
				}

				// Half of the removed size comes off each side, e.g. width 100 and scale 0.8 give
				// dw = 10, so the hole spans left+10 to left+90.
				float dw = target.width * (1 - target.scale) * 0.5f;
				float dh = target.height * (1 - target.scale) * 0.5f;

				canvas.drawRoundRect(target.left + dw, target.top + dh, target.left + target.width - dw, target.top + target.height - dh, radius, radius, paint);
				break;
			case Circle:
				canvas.drawCircle(target.left, target.top, target.width * 0.5F * target.scale, paint);

				break;
			case Oval:
				// Always fills the full bounds, with no scale applied.
				canvas.drawOval(new RectF(target.left, target.top, target.left + target.width, target.top + target.height), paint);
				break;
		}

	}

	private void init(Context context, int layoutResId) {

		if (layoutResId != -1) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflated children are drawn after onDraw, so they sit above the mask.
			inflater.inflate(layoutResId, this);
		}


		paint = new Paint();

		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);

		// Targets are drawn with DST_OUT to cut holes into the mask.
		PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
		paint.setXfermode(xfermode);

		// FrameLayout skips onDraw by default; without this the mask and holes are never drawn.
		setWillNotDraw(false);

		setClickable(true);
	}

	private HighlightTarget createTarget(View target, ShapeType shape) {
		int[] pos = new int[2];
		// The position and size are read once, so the view must already be laid out; an unmeasured
		// view yields a zero-sized hole.
		target.getLocationInWindow(pos);
		pos[1] -= windowOffset;

		HighlightTarget highlightTarget = new HighlightTarget();

		highlightTarget.view = target;

		if (shape == null) {
			shape = ShapeType.Rectangle;
		}

		highlightTarget.shape = shape;

		switch (shape) {
			case Rectangle:
			case Oval:
				highlightTarget.left = pos[0];
				highlightTarget.top = pos[1];
				highlightTarget.width = target.getWidth();
				highlightTarget.height = target.getHeight();


				break;
			case Circle:
				// For circles left/top hold the center point.
				highlightTarget.width = Math.max(target.getWidth(), target.getHeight());
				highlightTarget.height = highlightTarget.width;

				int pX = pos[0] + target.getWidth();
				int pY = pos[1] + target.getHeight();

				highlightTarget.left = (pos[0] + pX) * 0.5F;
				highlightTarget.top = (pos[1] + pY) * 0.5F;
				break;
		}

		return highlightTarget;
	}

	public GuideOverlay addBottomText(String text, float centerX, float bottomMargin) {
		TextView child = createTextView(text);
		// Measuring with UNSPECIFIED gives the text's natural size for centering.
		int width = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(width, width);

		float left = centerX - child.getMeasuredWidth() * 0.5F;
		// Centers on centerX but clamps at 0, e.g. a 120px label at centerX 40 starts at 0 rather
		// than -20.
		left = Math.max(left, 0);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMarginStart((int) left);
		// The overlay spans the whole decor view, so the navigation bar height is added to keep
		// the text above it.
		params.bottomMargin = (int) bottomMargin + ScreenUtils.getNavigationBarHeight(activity);
		params.gravity = Gravity.BOTTOM;

		addView(child, params);
		return this;
	}

	public GuideOverlay addTopText(String text, float centerX, float bottomMargin) {
		// Here bottomMargin is the y where the label's bottom edge should sit; with y 500 and
		// height 40 the top margin becomes 460.
		bottomMargin -= windowOffset;
		TextView child = createTextView(text);
		int width = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(width, width);
		float childWidth = child.getMeasuredWidth();
		float childHeight = child.getMeasuredHeight();

		float left = centerX - childWidth * 0.5F;
		left = Math.max(left, 0);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMarginStart((int) left);
		params.topMargin = (int) (bottomMargin - childHeight);

		addView(child, params);
		return this;
	}

	public GuideOverlay show() {
		// Attaching to the decor view makes the overlay cover the status and navigation bars as
		// well as the content.
		ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
		root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		return this;
	}

	public TextView createTextView(String text) {
		TextView textView = new TextView(getContext());
		int padding = dpToPx(4);
		int paddingH = dpToPx(2);
		textView.setPadding(padding, paddingH, padding, paddingH);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(13);
		textView.setText(text);
		textView.setGravity(Gravity.CENTER);

		return textView;
	}

	public void dismiss() {
		ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
		root.removeView(this);
		clearTargets();

		if (dismissListener != null) {
			dismissListener.onDismiss();
		}
	}


	@Override
	protected void onDetachedFromWindow() {
		if (objectAnimator != null) {
			objectAnimator.cancel();
			objectAnimator.removeAllListeners();
			objectAnimator.removeAllUpdateListeners();

			objectAnimator = null;
		}

		if (valueAnimator != null) {
			valueAnimator.cancel();
			valueAnimator.removeAllListeners();
			valueAnimator.removeAllUpdateListeners();

			valueAnimator = null;
		}

		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (targets == null) {
			canvas.drawColor(maskColor);

			return;
		}

		// The offscreen layer confines DST_OUT erasing to the mask; drawing straight onto the
		// canvas would also erase whatever the window drew beneath.
		int offscreenLayer = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);

		canvas.drawColor(maskColor);

		for (HighlightTarget target : targets) {
			drawTarget(canvas, target);
		}
		canvas.restoreToCount(offscreenLayer);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only down events act; all other actions are consumed so they never reach views behind
		// the overlay.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			return handleTouch(event);
		}

		return true;
	}

	public GuideOverlay highlight(View target, ShapeType shape, float scale) {
		// Uses the default corner radius and makes the target clickable and dismiss on click.
		highlightWithOptions(target, shape, scale, true, -1, true, true);

		return this;
	}

	public GuideOverlay highlightBlocking(View target, ShapeType shape, float scale, boolean ignore) {
		// With ignore set, taps on this target fall through to the outside listener instead of
		// clicking the view.
		addHighlight(target, shape, scale, true, -1, true, ignore, true);

		return this;
	}

	public GuideOverlay highlightWithOptions(View target, ShapeType shape, float scale, boolean roundedCorners, float cornerRadius, boolean dismissOnClick, boolean clickable) {
		addHighlight(target, shape, scale, roundedCorners, cornerRadius, dismissOnClick, false, clickable);

		return this;
	}

	public GuideOverlay addHighlight(View target, ShapeType shape, float scale, boolean roundedCorners, float cornerRadius, boolean dismissOnClick, boolean ignoreTarget, boolean clickable) {
		// createTarget fills in the shape and geometry first, then the options here overwrite the
		// defaults.
		HighlightTarget highlightTarget = createTarget(target, shape);
		highlightTarget.scale = scale;
		highlightTarget.roundedCorners = roundedCorners;
		highlightTarget.cornerRadius = cornerRadius;

		highlightTarget.dismissOnClick = dismissOnClick;
		highlightTarget.ignoreTarget = ignoreTarget;
		highlightTarget.clickable = clickable;

		addTarget(highlightTarget);

		return this;
	}

	/**
	 * Tests the bounding box for every shape, so corners outside a circle or oval still count, and
	 * scale is not applied.
	 */
	protected boolean hitTest(HighlightTarget target, float x, float y) {
		float left = target.left;

		float top = target.top;

		if (target.shape == ShapeType.Circle) {
			left = left - target.width * 0.5f;
			top = top - target.height * 0.5f;
		}

		float around = 0;

		// Small targets get an enlarged touch area.
		if (getWidth() > 0) {
			// For example, on a 1080px wide overlay a 40x40 target gives 80/1080 ≈ 0.074, so
			// around = 40 and the touch box grows to 120x120.
			if (((target.width + target.height) / getWidth()) < 0.10f) {
				around = (target.width + target.height) * 0.5f;
			}
		}

		left = left - around;
		top = top - around;

		float right = left + target.width + around * 2;
		float bottom = top + target.height + around * 2;

		return left <= x && right >= x && top <= y && bottom >= y;
	}

	public GuideOverlay setOutsideTouchListener(OutsideTouchListener outsideTouchListener) {
		this.outsideTouchListener = outsideTouchListener;

		return this;
	}


}
