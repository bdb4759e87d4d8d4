/*
 * Shows a bitmap under a free pan, pinch-zoom and two-finger-rotate transform, composited over an
 * overlay. Touch moves edit matrix directly. applyMatrix then refreshes bounds (the image
 * rectangle in view coordinates) and hands the matrix to ImageView, and onDraw draws the bitmap
 * through the same matrix. When a gesture ends, the enabled corrections snap the rotation to a
 * right angle, clamp the scale and pull the image back into view, either at once or animated.
 * Layout refits the image to the view for as long as initialized is false.
 */
package prilaren.com.pack.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class TransformImageView extends AppCompatImageView{
    protected TransformImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private PorterDuffXfermode xfermode;
    private Bitmap overlayBitmap;
    private Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    //matrix animation
    private MatrixAnimator animator = new MatrixAnimator() {
        private float[] from;
        private float[] to;
        private final float[] values = new float[9];

        {
            setFloatValues(0f, 1f);
            addUpdateListener(this);
        }

        @Override
        void applyValues(float[] startValues, float[] endValues) {
            from = startValues;
            to = endValues;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float fraction = animation.getAnimatedFraction();
            for (int i = 0; i < values.length; i++) {
                values[i] = from[i] + (to[i] - from[i]) * fraction;
            }
            matrix.setValues(values);
            applyMatrix();
        }
    };
    private float[] startValues = new float[9];
    private float[] endValues = new float[9];
    private float totalRotation;

    //corrections applied to the transformation after every gesture
    private boolean needsScaleFix;
    private boolean needsRotationFix;
    private boolean needsTranslateFix;
    private boolean animate;

    private PaintFlagsDrawFilter drawFilter;

    //image transformation
    protected Matrix   matrix = new Matrix();
    protected RectF    bounds = new RectF();
    protected PointF   lastFocus = new PointF();
    /**
     * Cumulative zoom relative to the unscaled drawable. It is kept in step with every postScale
     * so that fixScale can compare it with the limits without reading the matrix.
     */
    private   float    currentScale;
    private   float    maxScale;
    private   float[]  mapBuffer = new float[2];
    private PointF previousVector = new PointF();
    private PointF currentVector = new PointF();
    private PointF tmpCenter = new PointF();
    protected boolean  dragging;
    private boolean  scaling;
    private boolean  rotating;
    private PointF prevPoint0 = new PointF();
    private PointF prevPoint1 = new PointF();
    private PointF currPoint0 = new PointF();
    private PointF currPoint1 = new PointF();

    private PointF pivot = new PointF();
    /**
     * 0 scales around the image center and 1 around the last finger focus. Any other value keeps
     * whatever pivot was last stored.
     */
    private int pivotMode;

    //when set, layout no longer fits the image to the view
    private boolean initialized;
    private float fitScale;
    private float fitScaleRotated;

    /**
     * -1 means unset. Any other value replaces both fit scales and the initial scale.
     */
    private float fixedScale = -1.0f;


    private abstract class MatrixAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {
        abstract void applyValues(float[] startValues, float[] endValues);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animator so it no longer writes into the matrix of a view that has left the
        // window.
        animator.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        if(getDrawable() == null) return;
        Bitmap bitmap = ((BitmapDrawable)getDrawable()).getBitmap();
        if(bitmap.isRecycled()) {
            return;
        }
        int id = canvas.saveLayer(0,0,getWidth(),getHeight(), overlayPaint, Canvas.ALL_SAVE_FLAG);
        if(overlayBitmap != null) {
            canvas.drawBitmap(overlayBitmap, 0, 0, overlayPaint);
        }else{
            canvas.drawRect(0,0,getWidth(),getHeight(), overlayPaint);
        }
        overlayPaint.setXfermode(this.xfermode);
        canvas.concat(matrix);
        canvas.drawBitmap(bitmap, 0, 0, overlayPaint);
        // The paint is shared with the overlay draw, so the mode is cleared to keep the next
        // frame's overlay plain.
        overlayPaint.setXfermode(null);
        canvas.restoreToCount(id);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if(!initialized){
            fitToView();
        }
    }

    protected void applyMatrix(){
        updateBounds();
        setImageMatrix(matrix);
    }

    /**
     * Example: a 2000×1000 image in a 1000×800 view gives fitScale min(0.5, 0.8) = 0.5 and
     * fitScaleRotated min(0.4, 1.0) = 0.4. The image then starts 20% larger, at 0.6, centered in
     * the view.
     */
    private void fitToView(){
        matrix.reset();
        updateBounds();
        //scale at which the image fits the view, upright and rotated by 90 degrees
        fitScale = Math.min(getWidth() / bounds.width(), getHeight() / bounds.height());
        fitScaleRotated = Math.min(getHeight() / bounds.width(), getWidth() / bounds.height());
        float scale = fitScale * 1.2f;
        if(fixedScale != -1.0f){
            fitScale = fixedScale;
            fitScaleRotated = fixedScale;
            scale = fixedScale;
        }
        currentScale = scale;
        // bounds still hold the unscaled drawable here, so this scales about its center. bounds
        // are refreshed afterwards to measure the centering offset.
        matrix.postScale(scale, scale, bounds.centerX(), bounds.centerY());
        updateBounds();
        //center image to view
        matrix.postTranslate( (getRight() - getLeft())/2 - bounds.centerX(), (getBottom() - getTop())/2 - bounds.centerY());
        applyMatrix();
    }

    /**
     * Moves by the distance the focus point travelled since the last event, then makes the new
     * point the reference.
     */
    protected void translateGesture(PointF point){
        matrix.postTranslate(point.x - lastFocus.x, point.y - lastFocus.y);
        lastFocus.set(point);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        PointF center = getCenter(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Each new finger restarts the gesture from the current focus so the next move
                // does not jump. It also cancels any correction animation so the animation stops
                // overwriting finger edits.
                lastFocus.set(center);
                animator.cancel();
                rotating = false;
                scaling = false;
                dragging = false;
                // Two fingers enable scale and rotate but not drag. One finger enables drag only.
                // Three or more enable nothing.
                if (event.getPointerCount() == 2) {
                    scaling = true;
                    prevPoint0.set(event.getX(0), event.getY(0));
                    prevPoint1.set(event.getX(1), event.getY(1));
                    rotating = true;
                    previousVector.set(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
                } else if (event.getPointerCount() == 1) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    translateGesture(center);
                }
                if (scaling) {
                    scaleGesture(event);
                }
                if (rotating) {
                    rotateGesture(event);
                }
                getImageMatrix().equals(matrix);
                if (dragging || scaling || rotating) {
                    applyMatrix();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (needsRotationFix || needsScaleFix || needsTranslateFix) {
                    // Corrections run in the order rotation, scale, translation, so the
                    // translation fix measures the bounds left by the other two. startValues and
                    // endValues bracket the corrections for the animator.
                    matrix.getValues(startValues);
                    if (needsRotationFix) {
                        fixRotation();
                    }
                    if (needsScaleFix) {
                        fixScale();
                    }
                    if (needsTranslateFix) {
                        fixTranslation();
                    }
                    matrix.getValues(endValues);

                    if (animate) {
                        animator.applyValues(startValues, endValues);
                        animator.cancel();
                        animator.start();
                    } else {
                        applyMatrix();
                    }
                }
                // fall through: the gesture ends
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any one finger clears every gesture flag, so the remaining finger does
                // not move the image until a new finger goes down.
                scaling = false;
                dragging = false;
                rotating = false;
                break;
        }
        super.onTouchEvent(event);
        // Always consumes, so the view keeps receiving the rest of the gesture.
        return true;
    }
    /**
     * Averages all pointer positions. It returns the shared tmpCenter, which the next call
     * overwrites, so callers copy it as lastFocus.set does.
     */
    private PointF getCenter(MotionEvent event) {
        tmpCenter.x = 0;
        tmpCenter.y = 0;
        int pc = event.getPointerCount();
        for(int i = 0; i < pc; i++)  {
            tmpCenter.x += event.getX(i);
            tmpCenter.y += event.getY(i);
        }
        tmpCenter.x /= pc;
        tmpCenter.y /= pc;
        return  tmpCenter;
    }
    private void rotateGesture(MotionEvent event){
        currentVector.x = event.getX(1) - event.getX(0);
        currentVector.y = event.getY(1) - event.getY(0);
        float angleShift = getAngleDelta(previousVector, currentVector);
        // bounds are refreshed only in applyMatrix, so the pivot is the image center from the
        // previously applied frame.
        matrix.postRotate(angleShift, bounds.centerX(), bounds.centerY());
        previousVector.set(currentVector);
        totalRotation += angleShift;
    }
    private void scaleGesture(MotionEvent event){
        PointF pivot = getPivot();
        currPoint0.set(event.getX(0), event.getY(0));
        currPoint1.set(event.getX(1), event.getY(1));
        // Ratio of the current to the previous finger distance: fingers going from 200 to 220 px
        // apart scale by 1.1, and currentScale is multiplied by the same factor.
        float shift = distance(currPoint0, currPoint1) / distance(prevPoint0, prevPoint1);
        currentScale *= shift;
        matrix.postScale(shift, shift, pivot.x, pivot.y);
        prevPoint0.set(currPoint0);
        prevPoint1.set(currPoint1);
    }
    /**
     * On each axis, an image larger than the view has any gap at an edge closed, and a smaller
     * image is centered. Example with a 1000 px wide view: a 1200 px image with left at 50 moves
     * by -50, and an 800 px image centered at 450 moves by 50.
     */
    private void fixTranslation(){
        updateBounds();
        float dx = 0;
        float dy = 0;
        if(bounds.width() > getWidth()){
            if(bounds.left > 0){
                dx = -bounds.left;
            }else if(bounds.right < getWidth()){
                dx = getWidth() - bounds.right;
            }
        }else{
            dx = getWidth() / 2 - bounds.centerX();
        }

        if(bounds.height() > getHeight()){
            if(bounds.top > 0){
                dy = - bounds.top;
            }else if(bounds.bottom < getHeight()){
                dy = getHeight() - bounds.bottom;
            }
        }else{
            dy =  getHeight()/2 -  bounds.centerY();
        }
        matrix.postTranslate(dx,dy);
    }
    /**
     * The current angle, between -180 and 180, is snapped by its magnitude to 0, 90 or 180 with
     * its sign kept, and the difference is applied. For example, -100° becomes -90° by rotating
     * 10°, and 30° returns to 0° by rotating -30°.
     */
    private void fixRotation(){
        float angle = getRotationAngle();
        float an = Math.abs(angle);
        float fixAngle = 0;
        if(an > 45 && an <= 135){
            fixAngle = 90;
        }else if(an > 135 && an <= 225){
            fixAngle = 180;
        }else if(an > 225 && an <= 315){
            fixAngle = 270;
        }
        if(angle < 0){
            fixAngle = -fixAngle;
        }
        matrix.postRotate(fixAngle - angle, bounds.centerX(), bounds.centerY());
    }
    /**
     * Runs after fixRotation, so the quadrant reflects the snapped angle. An image below the fit
     * scale for its orientation is enlarged to it: currentScale 0.3 with fitScale 0.5 scales by
     * about 1.67. Otherwise a scale above maxScale is reduced to it, and any other scale gets
     * factor 1.
     */
    private void fixScale() {
        PointF pivot = getPivot();
        int quadrant = getRotationQuadrant();
        float fixScale;
        if (quadrant == 0 && currentScale < fitScale) {
            fixScale = fitScale / currentScale;
            matrix.postScale(fixScale, fixScale, pivot.x, pivot.y);
            currentScale *= fixScale;
        } else if (quadrant == 1 && currentScale < fitScaleRotated) {
            fixScale = fitScaleRotated / currentScale;
            matrix.postScale(fixScale, fixScale, pivot.x, pivot.y);
            currentScale *= fixScale;
        } else {
            float max = maxScale;
            if (currentScale > max) {
                fixScale = max / currentScale;
            } else {
                fixScale = 1f;
            }
            matrix.postScale(fixScale, fixScale, pivot.x, pivot.y);
            currentScale *= fixScale;
        }
    }
    private float distance(PointF p1, PointF p2){
        float x = p2.x - p1.x;
        float y = p2.y - p1.y;
        return (float)Math.sqrt(x * x + y * y);
    }
    private float getAngleDelta(PointF p1, PointF p2){
        double a = Math.atan2(p1.y, p1.x);
        double b = Math.atan2(p2.y, p2.x);
        return (float)Math.toDegrees(b - a);
    }
    private int getRotationQuadrant(){
        float angle = Math.abs(getRotationAngle());
        return (angle > 45 && angle <= 135) ? 1 : 0;
    }
    /**
     * mapVectors ignores translation, so mapping the unit x vector gives the matrix's rotation
     * alone, as an angle in degrees.
     */
    private float getRotationAngle(){
        mapBuffer[0] = 1;
        mapBuffer[1] = 0;
        matrix.mapVectors(mapBuffer);
        return (float)Math.toDegrees(Math.atan2(mapBuffer[1], mapBuffer[0]));
    }
    /**
     * Leaves bounds unchanged when there is no drawable.
     */
    private void updateBounds() {
        if (getDrawable() != null) {
            bounds.set(getDrawable().getBounds());
            matrix.mapRect(bounds, bounds);
        }
    }
    private PointF getPivot() {
        switch (pivotMode) {
            case 0:
                pivot.set(bounds.centerX(), bounds.centerY());
                break;
            case 1:
                pivot.set(lastFocus.x, lastFocus.y);
                break;
        }
        return pivot;
    }
}
