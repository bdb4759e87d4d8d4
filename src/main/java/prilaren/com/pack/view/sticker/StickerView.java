/*
 * Provides a movable, scalable and rotatable sticker: a FrameLayout holding a content view, a
 * selection border and four corner handles (close, edit, layer, zoom) that sit half outside the
 * content. onTouchEvent classifies each gesture as a drag, a one-finger zoom/rotate from the zoom
 * handle, or a two-finger pinch. applyGesture then calls moveTo, rotateTo and scaleTo, which
 * change both the view's own transform and the bound Sticker's area, and updateLayout re-places
 * the handles, border and content for the new size. Touch state (mode, center, touchPoint,
 * lastTouch and the start distance, angle and rotation) is shared across events, so each gesture
 * relies on what its ACTION_DOWN or ACTION_POINTER_DOWN recorded. Transform progress goes to
 * StickerCallback, and taps on handles or the body go to StickerViewListener.
 */
package prilaren.com.pack.view.sticker;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prilaren.vavcomposition.utils.entity.AreaF;
import com.mockupfor.everything.R;

import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.DoodleClip;
import prilaren.com.pack.bean.clip.ImageBoxClip;
import prilaren.com.pack.bean.clip.ImageClip;
import prilaren.com.pack.bean.clip.Sticker;
import prilaren.com.pack.bean.clip.TextClip;
import prilaren.com.pack.bean.clip.VisibilityParams;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.utils.GeometryUtils;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.VibratorUtil;
import prilaren.com.pack.view.LineAssistView;

/**
 * 可拖动、缩放、旋转的贴纸视图，四角带有删除、编辑、图层、缩放按钮。
 */
public class StickerView extends FrameLayout {
    /**
     * Edge length of each square handle in pixels. The view is always ICON_SIZE wider and taller
     * than its content, so every handle is centred on a content corner.
     */
    public static final int ICON_SIZE = ScreenUtils.dpToPx(30.0F);
    /**
     * Shrinking is refused once the whole view's diagonal, including handle padding, would fall
     * below this.
     */
    public static final int MIN_DIAGONAL = ICON_SIZE * 2;
    public static final int ICON_HALF_SIZE = ICON_SIZE / 2;

    /**
     * Gesture modes held in mode. EVENT_CLICK is set only briefly while ACTION_UP dispatches a
     * tap.
     */
    private static final int NONE = 0;
    private static final int MOVE = 1;
    private static final int MULTI_TOUCH = 2;
    private static final int ZOOM = 3;
    private static final int EVENT_CLICK = 4;

    private static final float SNAP_THRESHOLD = ScreenUtils.dpToPx(2.0F);

    private int mode = NONE;

    /**
     * Platform touch slop, used only by the tap test in ACTION_UP.
     */
    private final int touchSlop;

    private boolean clickEnabled = true;

    private boolean selectable = true;
    private boolean touchEnabled = true;
    private boolean closeVisible = true;
    private boolean zoomVisible = true;
    private boolean editVisible = true;
    private boolean layerVisible = true;

    /**
     * Time of the previous ACTION_UP. It is updated on every release, so a second release within
     * 200 ms counts as a double tap.
     */
    private long lastClickTime = 0L;

    private ImageView closeButton, zoomButton, editButton, layerButton;
    private View borderView;

    public interface StickerViewListener {
        void onDoubleTap(StickerView view);

        void onDelete(StickerView view);

        void onEdit(StickerView view);

        void onBodyTap(StickerView view, float x, float y);

        void onLayerClick(StickerView view);
    }

    /**
     * Gives empty bodies for every callback except onDelete, which subclasses must still
     * implement.
     */
    public static abstract class StickerViewListenerAdapter implements StickerViewListener {
        @Override
        public void onDoubleTap(StickerView view) {
        }

        @Override
        public void onEdit(StickerView view) {
        }

        @Override
        public void onBodyTap(StickerView view, float x, float y) {
        }

        @Override
        public void onLayerClick(StickerView view) {
        }
    }

    private StickerViewListener listener;


    /**
     * Snap flags are remembered between moves so the vibration fires only on entering a snap, not
     * on every event while held there.
     */
    private boolean snappedX = false;
    private boolean snappedY = false;
    private boolean snappedRotation = false;
    /**
     * Pivot for zoom and pinch, in the frame produced by the view's matrix. It is set by
     * updateCenter on attach and release, and by updateMidpoint during a pinch.
     */
    public PointF center = new PointF();
    private PointF touchPoint = new PointF();
    private PointF secondTouch = new PointF();
    /**
     * Touch position from the previous event. MOVE adds the difference between it and touchPoint
     * to downPosition.
     */
    private PointF lastTouch = new PointF();
    private float startDistance = 0;
    private float startAngle = 0;
    /**
     * Starts as the view's x/y at ACTION_DOWN and then accumulates drag deltas, so it is the
     * unsnapped target position.
     */
    private PointF downPosition = new PointF();
    private PointF snapCenter = new PointF();

    /**
     * Angle that rotation snapping measures multiples of 90 degrees from.
     */
    private float rotationOffset = 90;
    private float startRotation;

    protected View contentView;
    protected Context context;
    /**
     * Scratch buffer shared by updateCenter and onTouchEvent to map points without allocating.
     */
    private float[] tmpPoints = new float[2];
    /**
     * Raw screen position at ACTION_DOWN, used for the 5-pixel drag/tap threshold.
     */
    private PointF downRawPoint = new PointF();
    private LineAssistView.Guide assistLine;
    int[] screenLocation = new int[2];
    private Matrix inverseMatrix = new Matrix();

    private Sticker sticker;


    private StickerCallback stickerListener;


    public StickerView(@NonNull Context context) {
        this(context, null);
    }

    public StickerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Border is added before the handles, and the handles are raised again in layoutHandles, so
     * handles always draw above the border and content.
     */
    public StickerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.context = context;
        initBorder();
        initHandles();
    }

    /**
     * Picks one of four placements so the handles stay on the same screen corners when the view is
     * mirrored by scale -1. Unflipped, close is top-left, edit top-right, layer bottom-left and
     * zoom bottom-right. Each handle is mirrored again so its icon draws upright.
     */
    private void layoutHandles(int w, int h) {

        // 根据翻转状态摆放四个按钮
        boolean hFlip = GeometryUtils.isEqual(getScaleX(), -1);
        boolean vFlip = GeometryUtils.isEqual(getScaleY(), -1);
        // Both flips equal a 180-degree turn, so every handle moves to the diagonally opposite
        // corner.
        if (hFlip && vFlip) {
            closeButton.setX(w - ICON_SIZE);
            closeButton.setY(h - ICON_SIZE);

            editButton.setX(0);
            editButton.setY(h - ICON_SIZE);

            layerButton.setX(w - ICON_SIZE);
            layerButton.setY(0);

            zoomButton.setX(0);
            zoomButton.setY(0);

            closeButton.setScaleX(-1);
            closeButton.setScaleY(-1);
            editButton.setScaleX(-1);
            editButton.setScaleY(-1);
            layerButton.setScaleX(-1);
            layerButton.setScaleY(-1);
            zoomButton.setScaleX(-1);
            zoomButton.setScaleY(-1);
        } else if (vFlip) {
            closeButton.setX(0);
            closeButton.setY(h - ICON_SIZE);

            editButton.setX(w - ICON_SIZE);
            editButton.setY(h - ICON_SIZE);

            layerButton.setX(0);
            layerButton.setY(0);

            zoomButton.setX(w - ICON_SIZE);
            zoomButton.setY(0);

            closeButton.setScaleX(1);
            closeButton.setScaleY(-1);
            editButton.setScaleX(1);
            editButton.setScaleY(-1);
            layerButton.setScaleX(1);
            layerButton.setScaleY(-1);
            zoomButton.setScaleX(1);
            zoomButton.setScaleY(-1);
        } else if (hFlip) {
            // Horizontal flip only: handles swap left and right. Once the parent's mirror is
            // applied they appear in their usual corners.
            closeButton.setX(w - ICON_SIZE);
            closeButton.setY(0);

            editButton.setX(0);
            editButton.setY(0);

            layerButton.setX(w - ICON_SIZE);
            layerButton.setY(h - ICON_SIZE);

            zoomButton.setX(0);
            zoomButton.setY(h - ICON_SIZE);

            closeButton.setScaleX(-1);
            closeButton.setScaleY(1);
            editButton.setScaleX(-1);
            editButton.setScaleY(1);
            layerButton.setScaleX(-1);
            layerButton.setScaleY(1);
            zoomButton.setScaleX(-1);
            zoomButton.setScaleY(1);
        } else {
            closeButton.setX(0);
            closeButton.setY(0);

            editButton.setX(w - ICON_SIZE);
            editButton.setY(0);

            layerButton.setX(0);
            layerButton.setY(h - ICON_SIZE);

            zoomButton.setX(w - ICON_SIZE);
            zoomButton.setY(h - ICON_SIZE);

            closeButton.setScaleX(1);
            closeButton.setScaleY(1);
            editButton.setScaleX(1);
            editButton.setScaleY(1);
            layerButton.setScaleX(1);
            layerButton.setScaleY(1);
            zoomButton.setScaleX(1);
            zoomButton.setScaleY(1);
        }

        // Raising in this order leaves close on top, so it wins the drawing order where handles
        // overlap on a very small sticker.
        bringChildToFront(zoomButton);
        bringChildToFront(editButton);
        bringChildToFront(layerButton);
        bringChildToFront(closeButton);
    }

    /**
     * Changes only the handles. The border keeps its state, unlike setControlsVisible.
     */
    public void setHandlesVisible(boolean hVisible) {
        applyHandleVisibility(hVisible);
    }

    /**
     * Stores the flag first so later calls to applyHandleVisibility(true) keep this layer state.
     */
    public void setLayerState(boolean hVisible, @DrawableRes int id) {
        layerVisible = hVisible;
        layerButton.setVisibility(layerVisible ? VISIBLE : INVISIBLE);
        layerButton.setImageDrawable(getResources().getDrawable(id));
    }

    private void setControlsVisible(boolean visible) {
        if (visible) {
            applyHandleVisibility(true);
            borderView.setVisibility(VISIBLE);
        } else {
            applyHandleVisibility(false);
            borderView.setVisibility(INVISIBLE);
        }
    }

    /**
     * When showing, each handle respects its own flag. Hiding ignores the flags, so handles turned
     * off by their setter never reappear here.
     */
    private void applyHandleVisibility(boolean visible) {
        if (visible) {
            closeButton.setVisibility(closeVisible ? VISIBLE : INVISIBLE);
            zoomButton.setVisibility(zoomVisible ? VISIBLE : INVISIBLE);
            editButton.setVisibility(editVisible ? VISIBLE : INVISIBLE);
            layerButton.setVisibility(layerVisible ? VISIBLE : INVISIBLE);
        } else {
            closeButton.setVisibility(INVISIBLE);
            zoomButton.setVisibility(INVISIBLE);
            editButton.setVisibility(INVISIBLE);
            layerButton.setVisibility(INVISIBLE);
        }
    }

    /**
     * Sets the pinch pivot to the midpoint of the two fingers. The midpoint is mapped back into
     * local coordinates, clamped to the view's bounds, then mapped forward again, so the pivot
     * never leaves the sticker even if the fingers do.
     */
    private void updateMidpoint() {
        float midpointX = (touchPoint.x + secondTouch.x) / 2;
        float midpointY = (touchPoint.y + secondTouch.y) / 2;
        Matrix imx = getMatrix();
        imx.invert(inverseMatrix);
        float[] an = {midpointX, midpointY};
        inverseMatrix.mapPoints(an);
        float max_x = getLayoutParams().width + 0.0f;
        float max_y = getLayoutParams().height + 0.0f;
        if (an[0] < 0.0f) {
            an[0] = 0.0f;
        } else if (an[0] > max_x) {
            an[0] = max_x;
        }
        if (an[1] < 0.0f) {
            an[1] = 0.0f;
        } else if (an[1] > max_y) {
            an[1] = max_y;
        }
        Matrix mx = getMatrix();
        mx.mapPoints(an);
        center.set(an[0], an[1]);
    }

    /**
     * Maps the local centre of the view through its matrix, giving the point the zoom handle
     * scales and rotates around.
     */
    private void updateCenter() {
        tmpPoints[0] = getLayoutParams().width / 2f;
        tmpPoints[1] = getLayoutParams().height / 2f;
        getMatrix().mapPoints(tmpPoints);
        center.set(tmpPoints[0], tmpPoints[1]);
    }

    private float distance(PointF a, PointF b) {
        double x = a.x - b.x;
        double y = a.y - b.y;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Returns the direction from b to a in degrees, in the range -180 to 180. Callers use only the
     * change between events.
     */
    private float angle(PointF a, PointF b) {
        double x = a.x - b.x;
        double y = a.y - b.y;
        return (float) Math.toDegrees(Math.atan2(y, x));
    }

    private void initBorder() {
        borderView = new View(context);
        borderView.setBackground(getResources().getDrawable(R.drawable.frame_image_selected));
        addView(borderView);
    }

    private void initHandles() {
        closeButton = new ImageView(context);
        editButton = new ImageView(context);
        layerButton = new ImageView(context);
        zoomButton = new ImageView(context);

        LayoutParams params = new LayoutParams(ICON_SIZE, ICON_SIZE);
        closeButton.setLayoutParams(params);
        editButton.setLayoutParams(params);
        layerButton.setLayoutParams(params);
        zoomButton.setLayoutParams(params);

        closeButton.setImageDrawable(getResources().getDrawable(R.drawable.edit_image_btn_close));
        editButton.setImageDrawable(getResources().getDrawable(R.drawable.edit_image_btn_edit));
        layerButton.setImageDrawable(getResources().getDrawable(R.drawable.selector_edit_btn_layer));
        zoomButton.setImageDrawable(getResources().getDrawable(R.drawable.edit_image_btn_zoom));

        addView(closeButton);
        addView(editButton);
        addView(layerButton);
        addView(zoomButton);
    }

    /**
     * Tests the first pointer in local coordinates against a child's x/y and its layout size.
     * Invisible handles never count as hit.
     */
    private boolean hitTest(MotionEvent event, View view) {
        if (view.getVisibility() != VISIBLE) {
            return false;
        }
        float left = view.getX();
        float right = view.getX() + view.getLayoutParams().width;
        float top = view.getY();
        float bottom = view.getY() + view.getLayoutParams().height;
        return event.getX(0) >= left && event.getX(0) <= right
                && event.getY(0) >= top && event.getY(0) <= bottom;
    }

    /**
     * Snaps to rotationOffset plus a multiple of 90 when within 0.0222 of a step, about 2 degrees.
     * Example with offset 90: a rotation of 181 gives v = 91/90 ≈ 1.011, which is 0.011 from 1, so
     * the rotation becomes 180.
     */
    private void rotateTo(float rotation) {
        float offset = rotation - rotationOffset;
        float v = offset / 90;
        if (Math.abs(Math.round(v) - v) < 0.022222223F) {
            rotation = Math.round(v) * 90 + rotationOffset;
            if (!snappedRotation) {
                snappedRotation = true;
                VibratorUtil.vibrate();
            }
        } else {
            snappedRotation = false;
        }
        // The super call sets the view's rotation directly, and the same value is then copied into
        // the sticker's area so the model follows the view.
        super.setRotation(rotation);
        sticker.params.area.r(rotation);
    }

    /**
     * Snapping happens only while dragging. An axis snaps when the view's centre (x + sw/2) is
     * within SNAP_THRESHOLD of snapCenter on that axis, by moving the view so its centre sits
     * exactly on snapCenter.
     */
    private void moveTo(float x, float y) {
        int sw = getLayoutParams().width;
        int sh = getLayoutParams().height;

        if (mode == MOVE) {
            float diff = x - snapCenter.x;

            if (Math.abs(diff + sw / 2f) < SNAP_THRESHOLD) {
                // 在阈值内，吸附到中心
                x = snapCenter.x - sw / 2f;

                if (!snappedX) {
                    snappedX = true;
                    VibratorUtil.vibrate();
                }
            } else {
                snappedX = false;
            }
        } else {
            // Zoom and pinch reposition through here too. Clearing the flag stops a stale snap
            // from being reported to onTransforming.
            snappedX = false;
        }

        super.setX(x);

        if (mode == MOVE) {
            float diff = y - snapCenter.y;

            if (Math.abs(diff + sh / 2f) < SNAP_THRESHOLD) {
                y = snapCenter.y - sh / 2f;

                if (!snappedY) {
                    snappedY = true;
                    VibratorUtil.vibrate();
                }
            } else {
                snappedY = false;
            }
        } else {
            snappedY = false;
        }

        super.setY(y);

        // The area stores the content's top-left corner, which is inset by ICON_HALF_SIZE from the
        // view's own position.
        sticker.params.area.setPos(x + ICON_HALF_SIZE, y + ICON_HALF_SIZE);
    }

    /**
     * Scales the width and derives a height that keeps the content's aspect ratio once the handle
     * padding is removed. Example with ICON_SIZE 30, width 230 and a 200x100 area: a scale of 1.5
     * gives w 345 and h = 315/2 + 30 = 187.5, rounded to 188. Returns false without changing
     * anything when shrinking would pass MIN_DIAGONAL.
     */
    private boolean scaleTo(float scale) {
        LayoutParams oldParams = (LayoutParams) getLayoutParams();
        float ratio = sticker.params.area.w() / sticker.params.area.h();
        float w = oldParams.width * scale;
        float h = (w - ICON_SIZE) / ratio + ICON_SIZE;

        if (scale < 1) {
            double viewDiagonal = Math.sqrt(Math.pow(w, 2) + Math.pow(h, 2));
            // 如果缩小，判断是否小于最小尺寸
            if (viewDiagonal < MIN_DIAGONAL) {
                return false;
            }
        }

        // Keeps the pivot fixed: each edge's offset from center shrinks or grows by the same
        // factor as its dimension. The vertical factor is h/oldHeight because h is not the width
        // scale.
        float x = center.x - (center.x - getX()) * scale;
        float y = center.y - (center.y - getY()) * h / oldParams.height;
        // Moves before the size changes while the old height is still readable. The mode here is
        // never MOVE, so no snap applies.
        moveTo(x, y);
        oldParams.width = Math.round(w);
        oldParams.height = Math.round(h);
        sticker.params.area.setSize(oldParams.width - ICON_SIZE, oldParams.height - ICON_SIZE);
        setLayoutParams(oldParams);

        return true;
    }

    /**
     * Makes the border 10 pixels larger than the content and shifts it back by 5, so it forms a
     * 5-pixel frame around the content.
     */
    private void layoutBorder(int w, int h) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) borderView.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(0, 0);
        }

        params.width = (w - ICON_SIZE) + 10;
        params.height = (h - ICON_SIZE) + 10;
        borderView.setLayoutParams(params);
        borderView.setX(ICON_HALF_SIZE - 5);
        borderView.setY(ICON_HALF_SIZE - 5);
    }

    /**
     * Content fills the view minus ICON_SIZE and is inset by ICON_HALF_SIZE. Nothing is done until
     * a content view has been assigned.
     */
    private void layoutContent(int w, int h) {
        if (contentView == null) {
            return;
        }

        int cw = w - ICON_SIZE;
        int ch = h - ICON_SIZE;

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(0, 0);
        }

        params.width = cw;
        params.height = ch;
        contentView.setLayoutParams(params);
        contentView.setX((float) ICON_HALF_SIZE);
        contentView.setY((float) ICON_HALF_SIZE);
    }

    public ImageView getLayerButton() {
        return layerButton;
    }

    public void setAssistLine(LineAssistView.Guide assistLine) {
        this.assistLine = assistLine;
    }

    public void setEditIcon(@DrawableRes int resId) {
        editButton.setImageDrawable(getResources().getDrawable(resId));
    }

    public StickerViewListener getListener() {
        return listener;
    }

    public void setListener(StickerViewListener listener) {
        this.listener = listener;
    }

    /**
     * Selectability shows or hides the border and the handles together. When it is false,
     * onTouchEvent also ignores all input.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        setControlsVisible(this.selectable);
    }

    public void setCloseVisible(boolean closeVisible) {
        this.closeVisible = closeVisible;
        closeButton.setVisibility(this.closeVisible ? VISIBLE : INVISIBLE);
    }


    public void setEditVisible(boolean editVisible) {
        this.editVisible = editVisible;
        editButton.setVisibility(this.editVisible ? VISIBLE : INVISIBLE);
    }

    public void setLayerVisible(boolean layerVisible) {
        this.layerVisible = layerVisible;
        layerButton.setVisibility(this.layerVisible ? VISIBLE : INVISIBLE);
    }

    @NonNull
    public Sticker getSticker() {
        return sticker;
    }

    /**
     * Needs layout params to be present, which usually means the view is already in its parent.
     * Without them, or without params or area, only the reference is stored and nothing is placed.
     */
    public void setSticker(@NonNull Sticker sticker) {
        this.sticker = sticker;

        VisibilityParams param = sticker.params;
        if (param == null) {
            return;
        }
        AreaF area = param.area;
        if (area == null) {
            return;
        }

        LayoutParams p = (LayoutParams) getLayoutParams();
        if (p == null) {
            return;
        }

        // The area gives the content's position and size, so the handle padding is added back to
        // get the view's bounds.
        super.setX(area.x() - ICON_HALF_SIZE);
        super.setY(area.y() - ICON_HALF_SIZE);
        p.width = Math.round(area.w() + ICON_SIZE);
        p.height = Math.round(area.h() + ICON_SIZE);
        setLayoutParams(p);
        super.setRotation(area.r);

        // Flips are only ever set here, never reset to 1, so a view reused for an unflipped
        // sticker keeps any earlier mirror.
        if (param.vFlip) {
            setScaleY(-1);
        }
        if (param.hFlip) {
            setScaleX(-1);
        }

        updateLayout();
        notifyChanged();
    }

    public void setSnapCenter(PointF snapCenter) {
        this.snapCenter = snapCenter;
    }

    public void setRotationOffset(float rotationOffset) {
        this.rotationOffset = rotationOffset;
    }

    public StickerCallback getStickerListener() {
        return stickerListener;
    }

    public void setStickerListener(StickerCallback stickerListener) {
        this.stickerListener = stickerListener;
    }

    /**
     * Point is in raw screen coordinates. Only default image-box clips with an assist guide are
     * restricted: the point is made relative to the parent and rotated by the guide's negative
     * rotation around its centre, then tested against the guide's unrotated bounds. Every other
     * case returns true.
     */
    public boolean isInsideClip(float rx, float ry) {
        Sticker sticker = getSticker();
        if (sticker != null) {
            ClipBase clip = sticker.clip;
            if (clip instanceof ImageBoxClip) {
                if (assistLine != null && ((ImageBoxClip) clip).isDefault()) {
                    // If the parent is not a ViewGroup, screenLocation keeps whatever it held
                    // before, starting as zeros.
                    if (getParent() instanceof ViewGroup) {
                        ((ViewGroup) getParent()).getLocationOnScreen(screenLocation);
                    }
                    float x = rx - screenLocation[0];
                    float y = ry - screenLocation[1];
                    float[] points = new float[]{x, y};
                    Matrix matrix = new Matrix();
                    matrix.postRotate(-assistLine.rotation, assistLine.bounds.centerX(), assistLine.bounds.centerY());
                    matrix.mapPoints(points);
                    if (!assistLine.bounds.contains(points[0], points[1])) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * The transform cycle runs as onTransformStart on down, onTransforming after every processed
     * gesture step, then onTransformEnd on up or cancel. onMoveEnd and onScaleEnd are sent at the
     * end of particular gestures.
     */
    public interface StickerCallback {
        void onTransforming(Sticker sticker, boolean snapX, boolean snapY, boolean snapRotation, int mode);

        void onTransformStart(Sticker sticker);

        void onTransformEnd(Sticker sticker);

        void onMoveEnd(Sticker sticker);

        void onScaleEnd(Sticker sticker);
    }

    /**
     * Each mode rotates by the change in finger angle since the last event and scales by the ratio
     * of the new distance to startDistance. When scaleTo refuses, startDistance is kept, so later
     * ratios stay relative to the last accepted size instead of drifting.
     */
    protected void applyGesture() {
        switch (mode) {
            case ZOOM:
                // Zoom measures from the fixed centre to the finger on the handle, so dragging the
                // handle around the centre rotates and dragging it outward grows.
                float distance = distance(center, touchPoint);
                float angle = angle(center, touchPoint);
                rotateTo(startRotation += (angle - startAngle));
                boolean sized = scaleTo(distance / startDistance);
                updateLayout();
                startAngle = angle;
                if (sized) {
                    startDistance = distance;
                }
                notifyChanged();
                break;

            case MULTI_TOUCH:
                // The pivot is refreshed before scaling so scaleTo keeps the fingers' midpoint
                // fixed.
                updateMidpoint();
                float distanceS = distance(touchPoint, secondTouch);
                float angleS = angle(touchPoint, secondTouch);
                rotateTo(startRotation += (angleS - startAngle));
                boolean sizedS = scaleTo(distanceS / startDistance);
                updateLayout();
                startAngle = angleS;
                if (sizedS) {
                    startDistance = distanceS;
                }
                notifyChanged();
                break;

            case MOVE:
                // downPosition is updated in place, so it carries the unsnapped position.
                // Releasing a snap then lands where the finger really is.
                moveTo(downPosition.x += (touchPoint.x - lastTouch.x),
                        downPosition.y += (touchPoint.y - lastTouch.y));
                updateLayout();
                notifyChanged();
                break;
        }

        // Also fires in NONE mode, for example after one finger of a pinch lifts, even though
        // nothing moved.
        if (stickerListener != null) {
            stickerListener.onTransforming(sticker, snappedX, snappedY, snappedRotation, mode);
        }
    }

    private void notifyChanged() {
    }

    public boolean isCloseEnabled() {
        return closeButton.isEnabled();
    }

    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setLayerEnabled(boolean enabled) {
        layerButton.setEnabled(enabled);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Posted so the centre and child layout are computed after attaching has finished and the
        // layout params can be read.
        post(new Runnable() {
            @Override
            public void run() {
                updateCenter();

                updateLayout();
            }
        });
    }

    private long downTime;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !isEnabled()) {
            return false;
        }
        if (!selectable) {
            return false;
        }

        // Touch points are mapped through the view's matrix into a frame that does not turn or
        // flip with the sticker, so angles and distances stay consistent while the view itself
        // rotates.
        tmpPoints[0] = event.getX();
        tmpPoints[1] = event.getY();

        getMatrix().mapPoints(tmpPoints);
        touchPoint.set(tmpPoints[0], tmpPoints[1]);

        if (event.getPointerCount() >= 2) {
            tmpPoints[0] = event.getX(1);
            tmpPoints[1] = event.getY(1);

            getMatrix().mapPoints(tmpPoints);
            secondTouch.set(tmpPoints[0], tmpPoints[1]);
        } else {
            // With one finger, both points are the same, so a pinch that begins later starts from
            // a defined value.
            secondTouch.set(touchPoint);
        }


        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();

                downRawPoint.set(event.getRawX(), event.getRawY());

                downPosition.set(getX(), getY());

                // Only a press on the zoom handle starts zoom/rotate. Any other press, including
                // on close, edit or layer, starts a drag, which ACTION_UP can later turn into a
                // tap.
                if (hitTest(event, zoomButton)) {
                    mode = ZOOM;
                    startDistance = distance(center, touchPoint);
                    startAngle = angle(center, touchPoint);
                    startRotation = getRotation();

                    ClipBase clip = getSticker().clip;
                    if (clip instanceof TextClip) {
                        // Analytics event sent once per zoom start, chosen by clip type. Image-box
                        // clips and other types log nothing.
                        EventTracker.logEvent("\u7f16\u8f91\u9875\u9762", "\u6587\u5b57_\u7f29\u653e");
                    } else if (clip instanceof DoodleClip) {
                        EventTracker.logEvent("\u7f16\u8f91\u9875\u9762", "\u6d82\u9e26_\u7f29\u653e");
                    } else if (!(clip instanceof ImageBoxClip) && clip instanceof ImageClip) {
                        EventTracker.logEvent("\u7f16\u8f91\u9875\u9762", "\u6dfb\u52a0\u56fe\u7247_\u7f29\u653e");
                    }
                } else {
                    mode = MOVE;
                }

                if (stickerListener != null) {
                    stickerListener.onTransformStart(sticker);
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger overrides any drag or zoom, and the start values are taken from
                // the current pair of fingers.
                mode = MULTI_TOUCH;
                startDistance = distance(touchPoint, secondTouch);
                startAngle = angle(touchPoint, secondTouch);
                startRotation = getRotation();
                break;

            case MotionEvent.ACTION_MOVE:
                if (selectable) {
                    // The controls are hidden only after the finger has moved 5 raw pixels, and
                    // never during zoom, so the zoom handle stays visible while it is dragged.
                    boolean stopMove = (Math.abs(event.getRawX() - downRawPoint.x) < 5
                            && Math.abs(event.getRawY() - downRawPoint.y) < 5);
                    if (!stopMove && mode != ZOOM && borderView.getVisibility() == VISIBLE) {
                        // 拖动时隐藏边框和按钮
                        setControlsVisible(false);
                    }
                }
                applyGesture();
                invalidate();
                break;

            case MotionEvent.ACTION_CANCEL:
                if (selectable && borderView.getVisibility() != VISIBLE) {
                    setControlsVisible(true);
                }
                if (stickerListener != null) {
                    stickerListener.onTransformEnd(sticker);
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one finger of a pinch sets the mode to NONE, so the remaining finger
                // cannot start a drag until a new ACTION_DOWN.
                if (stickerListener != null && mode == MULTI_TOUCH) {
                    stickerListener.onScaleEnd(sticker);
                }
                mode = NONE;
                break;

            case MotionEvent.ACTION_UP:
                // The centre is recalculated on every release because moves and zooms have shifted
                // it.
                updateCenter();

                long upTime = System.currentTimeMillis();
                // 判断是否为点击事件
                if (mode == MOVE
                        && (upTime - downTime < 200)
                        && Math.abs(event.getRawX() - downRawPoint.x) < 5
                        && Math.abs(event.getRawY() - downRawPoint.y) < 5
                        && Math.abs(touchPoint.x - lastTouch.x) < touchSlop
                        && Math.abs(touchPoint.y - lastTouch.y) < touchSlop) {
                    // A tap needs a drag mode, under 200 ms, under 5 raw pixels of travel and
                    // under touchSlop since the last event. Handles are checked before the body,
                    // with close taking priority, and close also requires the button to be
                    // enabled.
                    mode = EVENT_CLICK;
                    if (hitTest(event, closeButton)) {
                        if (isCloseEnabled() && listener != null) {
                            listener.onDelete(this);
                        }
                    } else if (hitTest(event, editButton)) {
                        if (listener != null) {
                            listener.onEdit(this);
                        }
                    } else if (hitTest(event, layerButton)) {
                        if (listener != null) {
                            listener.onLayerClick(this);
                        }
                    } else {
                        if (clickEnabled && (upTime - lastClickTime) < 200) {
                            // 双击事件
                            if (listener != null) {
                                listener.onDoubleTap(this);
                            }
                        } else {
                            // 单击事件
                            if (listener != null) {
                                listener.onBodyTap(this, event.getRawX(), event.getRawY());
                            }
                        }
                    }
                } else {
                    if (stickerListener != null) {
                        // onScaleEnd is sent only when the release lands on the zoom handle.
                        // onMoveEnd follows for every non-tap release.
                        if (hitTest(event, zoomButton)) {
                            stickerListener.onScaleEnd(sticker);
                        }
                        stickerListener.onMoveEnd(sticker);
                    }
                }

                mode = NONE;

                if (selectable && borderView.getVisibility() != VISIBLE) {
                    setControlsVisible(true);
                }

                lastClickTime = upTime;

                if (stickerListener != null) {
                    stickerListener.onTransformEnd(sticker);
                }
                break;
        }

        // Saved for every event type so the next MOVE measures its delta from this event.
        lastTouch.x = touchPoint.x;
        lastTouch.y = touchPoint.y;
        return true;
    }

    /**
     * Lets a caller clear the rotation snap flag so the next snap vibrates again.
     */
    public void resetRotationSnap() {
        snappedRotation = false;
    }

    /**
     * Reads the current layout params, so it must run after any size change, as scaleTo's callers
     * and setSticker do.
     */
    public void updateLayout() {
        int w = getLayoutParams().width;
        int h = getLayoutParams().height;

        layoutHandles(w, h);

        layoutBorder(w, h);

        layoutContent(w, h);
    }
}
