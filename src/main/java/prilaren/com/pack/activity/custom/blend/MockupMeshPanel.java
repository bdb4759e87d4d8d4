/*
 * Edits one template element on the canvas. A MeshView over the texture view shows the element's
 * grid. Single-finger drags and multi-finger gestures either move mesh targets or zoom and pan the
 * canvas, and onDown decides which once per touch by hit-testing in the mesh view's own
 * coordinates. setZoom and setPan give the texture view, the overlay and the mesh view the same
 * scale and translation, so they stay aligned. Each mesh edit is written into the element and sent
 * to the previewer through saveMesh, and each finished gesture pushes an undo action that apply
 * replays later.
 */
package prilaren.com.pack.activity.custom.blend;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.util.Pair;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import prilaren.com.pack.activity.custom.MockupCustomActivity;
import prilaren.com.pack.activity.custom.s.EditAction;
import prilaren.com.pack.activity.custom.s.MeshChangeAction;
import prilaren.com.pack.activity.custom.s.MeshValueAction;
import prilaren.com.pack.activity.custom.s.TransformAction;
import prilaren.com.pack.activity.custom.s.WrapSwitchAction;
import prilaren.com.pack.activity.mesh.MeshView;
import prilaren.com.pack.callback.Action;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.template.MeshData;
import prilaren.com.pack.bean.template.Template;
import prilaren.com.pack.databinding.ActivityCustomMockupBinding;
import prilaren.com.pack.databinding.PanelCustomPlaceholderBinding;
import prilaren.com.pack.preview.Previewer;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.view.MagnifyView;
import prilaren.com.pack.view.TouchPointView;

public class MockupMeshPanel extends BasePanel {
    /**
     * placeholderBinding and meshView have no initializers, so the values onInitView assigns
     * during the super constructor are kept afterwards.
     */
    private PanelCustomPlaceholderBinding placeholderBinding;

    private MeshView meshView;
    /**
     * The element being edited. loadElement sets it and saveMesh writes into it, so mesh saves
     * need a loaded element.
     */
    @Nullable
    private Template.Element element;
    /**
     * This is assigned only after the super constructor returns, so it is still null while
     * onInitView runs.
     */
    private final TextureView textureView;
    /**
     * Chosen in onDown. It is true when the touch started on a mesh target, and then the rest of
     * the touch and its gestures go to the mesh instead of the canvas.
     */
    private boolean meshTouched;
    /**
     * onTargetMoved sets this, and onMeshChanged or onGestureEnd clear it. It tells onGestureEnd
     * whether to record a mesh change or a transform.
     */
    private boolean meshDragging;

    public MockupMeshPanel(MockupCustomActivity activity,
                           ActivityCustomMockupBinding binding,
                           Previewer templateEditor,
                           TextureView textureView,
                           BasePanelListener listener) {
        super(activity, binding, templateEditor, listener);
        this.textureView = textureView;
    }

    /**
     * Maps a point in canvas-container coordinates to the mesh view's unscaled local coordinates
     * by undoing its scale about the pivot and its translation. For pivot 100, translation 20 and
     * scale 2, x = 260 gives (260 - 100 - 20 + 200) / 2 = 170, and 100 + (170 - 100) * 2 + 20
     * gives 260 back. The input point is left unmodified.
     */
    private PointF toMeshSpace(PointF touchPoint) {
        PointF result = new PointF(touchPoint.x, touchPoint.y);
        if (meshView == null) {
            return result;
        }
        result.x -= meshView.getPivotX();
        result.y -= meshView.getPivotY();
        result.x -= meshView.getTranslationX();
        result.y -= meshView.getTranslationY();
        result.x += meshView.getPivotX() * meshView.getScaleX();
        result.y += meshView.getPivotY() * meshView.getScaleY();
        result.x /= meshView.getScaleX();
        result.y /= meshView.getScaleY();
        return result;
    }

    private void initMeshCallbacks() {
        meshView.setListener(new MeshView.MeshListener() {
            // The bitmap is reused for magnifier frames and recreated only when missing or
            // recycled, so a drag does not allocate a bitmap on every move.
            private Bitmap cachedBitmap;
            private Canvas cachedCanvas;

            @Override
            public void onMeshChanged(MeshData meshData) {
                // Clearing this makes onGestureEnd take the transform branch unless onTargetMoved
                // sets it again first.
                meshDragging = false;
                // The callback handed to the previewer returns early if the activity is going
                // away, and otherwise hides the magnifier on the UI thread.
                saveMesh(meshData, () -> {
                    if (activity.isDestroyed() || activity.isFinishing()) {
                        return;
                    }
                    activity.runOnUiThread(() -> {
                        updateMagnifier(
                                0, 0,
                                null, null,
                                false
                        );
                    });
                });
                // This is tracked only while the 3D panel is shown and the grid size is 4, the
                // size setSwitch3dWrap uses while 3D wrap is on.
                if (activity.panel3d.isVisible() && isMeshMode()) {
                    EventTracker.track("新自定义_编辑_有3D变形");
                }
            }

            @Override
            public void onTargetMoved(@Nullable PointF point, int targetType) {
                // Marks the touch as a mesh drag for onGestureEnd.
                meshDragging = true;
                // Each move saves the whole current mesh again, so the preview follows the drag.
                saveMesh(currentMesh(), () -> {
                    if (activity.isDestroyed() || activity.isFinishing()) {
                        return;
                    }
                    activity.runOnUiThread(() -> {
                        // The magnifier follows only control-point drags (MeshView target type 1)
                        // that report a point.
                        if (point != null && targetType == 1) {
                            if (cachedBitmap == null || cachedBitmap.isRecycled()) {
                                cachedBitmap = Bitmap.createBitmap(MockupMeshPanel.this.meshView.getWidth(), MockupMeshPanel.this.meshView.getHeight(), Bitmap.Config.ARGB_8888);
                                cachedCanvas = new Canvas(cachedBitmap);
                            }
                            // The cached bitmap is cleared to transparent before each redraw so
                            // that earlier frames do not show through.
                            cachedCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                            meshView.draw(cachedCanvas);
                            // The magnifier is centred on lastTouchPoint, the finger position the
                            // drag listener stored in container coordinates.
                            updateMagnifier(
                                    point.x, point.y,
                                    lastTouchPoint, cachedBitmap,
                                    true
                            );
                        }
                    });
                });
            }
        });
        bindTouchListeners();
    }

    /**
     * Adds a mesh view that fills the canvas container and wires the perspective button.
     * placeholderBinding must already be inflated, which onInitView does first.
     */
    private void createMeshView() {
        meshView = new MeshView(activity);
        final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        binding.canvasContainer.addView(meshView, layoutParams);
        placeholderBinding.btnPerspective.setOnClickListener(this::onSwitch3dClick);
    }

    /**
     * Grid size 4 is what setSwitch3dWrap sets when 3D wrap is enabled, and 2 is what it sets when
     * wrap is disabled.
     */
    private boolean isMeshMode() {
        return meshView.getGridSize() == 4;
    }

    private boolean isWrapMode() {
        return meshView.getGridSize() == 2;
    }

    /**
     * The button is selected while perspective or 3D wrap is on, so its state is the before value,
     * and the click flips perspective. Turning it off while the grid is in mesh mode first asks
     * the 3D panel to confirm. On confirm, wrap is switched off before the switch runs. On cancel
     * nothing changes and no action is pushed.
     */
    private void onSwitch3dClick(View view) {
        boolean selected = view.isSelected();
        boolean lastIsMeshView = isMeshMode();
        EventTracker.track(selected ?
                "新自定义_编辑_关透视" :
                "新自定义_编辑_开透视");
        Runnable runnable = () -> {
            boolean perspective = !selected;
            setPerspective(perspective, true);
            // Records the button state and mesh mode from before the click, and the new
            // perspective and mode after it, for apply to replay.
            activity.pushAction(new WrapSwitchAction(
                    selected, lastIsMeshView,
                    perspective, isMeshMode()
            ));
        };
        if (lastIsMeshView && selected) {
            activity.panel3d.confirmClear(result -> {
                if (result) {
                    activity.panel3d.setWrapEnabled(false, true);
                    runnable.run();
                }
            });
        } else {
            runnable.run();
        }
    }

    /**
     * Hiding ignores the point and the bitmaps, so callers pass nulls. Showing needs a non-null
     * center, which is moved from container to parent coordinates by adding the container's
     * position.
     */
    private void updateMagnifier(float dx, float dy, PointF center, Bitmap bitmap, boolean visible) {
        if (visible) {
            // The magnifier scale follows the canvas zoom.
            binding.magnifyView.setScale(textureView.getScaleX());
            binding.magnifyView.showAt(
                    dx, dy,
                    center.x + binding.canvasContainer.getX(),
                    center.y + binding.canvasContainer.getY(),
                    false,
                    new MagnifyView.MagnifyItem(activity.captureBitmap()),
                    new MagnifyView.MagnifyItem(bitmap)
            );
        } else {
            binding.magnifyView.hide();
        }
    }

    private void commitMesh() {
        meshView.reset();
        saveMesh(currentMesh(), null);
    }

    /**
     * Stores the mesh on the element and asks the previewer to redraw it. The flag passed is the
     * button's selected state, which is true while perspective or 3D wrap is on. This needs
     * loadElement to have set element.
     */
    private void saveMesh(MeshData data, @Nullable Action callback) {
        element.meshData = data;
        templateEditor.updateMesh(element, placeholderBinding.btnPerspective.isSelected(), callback);
    }

    /**
     * The previous finger position on the pan path of onMove. It advances on each move, so panning
     * uses per-move deltas.
     */
    private final PointF dragStartPoint = new PointF();

    private final TouchPointView.GestureListener scaleTouchListener = new TouchPointView.GestureListener() {

        // Snapshot taken at gesture start, which onGestureEnd uses as the before state of its undo
        // action.
        private MeshData startMesh;
        private float startTranslationX;
        private float startTranslationY;
        private float startScale;

        @Override
        public void onGestureStart() {
            startMesh = MockupMeshPanel.this.currentMesh();
            startTranslationX = MockupMeshPanel.this.currentTranslationX();
            startTranslationY = MockupMeshPanel.this.currentTranslationY();
            startScale = MockupMeshPanel.this.currentScale();
        }

        @Override
        public void onGestureEnd() {
            // If the gesture dragged a mesh target, the mesh touch is finished with a null point
            // and a mesh change is recorded from the snapshot.
            if (meshDragging) {
                meshView.onTouchUp(null);
                MeshData mesh = MockupMeshPanel.this.currentMesh();
                activity.pushAction(new MeshChangeAction(startMesh, mesh));
            } else {
                // Otherwise the canvas is clamped back over the view before the transform is
                // recorded, so redo restores the clamped state.
                clampTransform();
                float translationX = currentTranslationX();
                float translationY = currentTranslationY();
                float scale = currentScale();
                activity.pushAction(new TransformAction(
                        startTranslationX, startTranslationY, startScale,
                        translationX, translationY, scale
                ));
            }
            meshDragging = false;
            // Shows the bars again that onDown hid.
            binding.topBar.setVisibility(View.VISIBLE);
            binding.bottomBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onExtraPointers() {
        }

        @Override
        public void onScale(float scale) {
            // The factor is passed on unchanged. On the canvas path, zoomBy adds it to the current
            // scale instead of multiplying.
            if (meshTouched) {
                meshView.scaleBy(scale);
            } else {
                MockupMeshPanel.this.zoomBy(scale);
            }
        }

        // Returns the setPan snap code (0, 1 or 2) for canvas moves and 0 for mesh moves.
        @Override
        public int snapPoint(float dx, float dy) {
            if (meshTouched) {
                meshView.translateBy(dx, dy);
            } else {
                return panBy(dx, dy).second;
            }
            return 0;
        }

        @Override
        public boolean onRotate(float deltaAngle) {
            if (meshTouched) {
                meshView.rotateBy(deltaAngle);
            }
            // Only the mesh rotates here, and false is returned on both paths.
            return false;
        }
    };


    /**
     * The before state captured in onDown for the undo action pushed in onUp.
     */
    private MeshData dragStartMesh;
    private float dragStartTranslationX;
    private float dragStartTranslationY;
    private float dragStartScale;

    private final TouchPointView.PointTouchListener dragTouchListener = new TouchPointView.PointTouchListener() {
        @Override
        public void onDown(PointF start) {
            dragStartMesh = currentMesh();
            dragStartTranslationX = currentTranslationX();
            dragStartTranslationY = currentTranslationY();
            dragStartScale = currentScale();

            // The point is changed in place into container coordinates by subtracting the
            // container's position, and onUp and onMove do the same.
            start.set(
                    start.x - binding.canvasContainer.getX(),
                    start.y - binding.canvasContainer.getY()
            );
            PointF touchPoint = toMeshSpace(start);
            // A hidden mesh view cannot be hit, so touches on it pan the canvas instead.
            meshTouched = meshView.getVisibility() == View.VISIBLE && meshView.hasTargetAt(touchPoint);
            if (meshTouched) {
                meshView.onTouchDown(new PointF(touchPoint.x, touchPoint.y));
            }
            // lastTouchPoint and dragStartPoint stay in container coordinates, not mesh space.
            lastTouchPoint.set(start.x, start.y);
            dragStartPoint.set(start.x, start.y);

            // The bars stay hidden for the whole touch and are shown again in onUp or
            // onGestureEnd.
            binding.topBar.setVisibility(View.INVISIBLE);
            binding.bottomBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onUp(PointF point) {
            point.set(
                    point.x - binding.canvasContainer.getX(),
                    point.y - binding.canvasContainer.getY()
            );
            if (meshTouched) {
                lastTouchPoint.set(point.x, point.y);
                PointF meshPointUp = toMeshSpace(point);
                meshView.onTouchUp(meshPointUp);
                MeshData mesh = MockupMeshPanel.this.currentMesh();
                // The undo step spans the whole touch, from the mesh at onDown to the mesh now.
                activity.pushAction(new MeshChangeAction(dragStartMesh, mesh));
            } else {
                clampTransform();
                float translationX = currentTranslationX();
                float translationY = currentTranslationY();
                float scale = currentScale();
                activity.pushAction(new TransformAction(
                        dragStartTranslationX, dragStartTranslationY, dragStartScale,
                        translationX, translationY, scale
                ));
            }
            // Cleared so that the next onDown decides afresh.
            meshTouched = false;
            binding.topBar.setVisibility(View.VISIBLE);
            binding.bottomBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onMove(PointF point) {
            point.set(
                    point.x - binding.canvasContainer.getX(),
                    point.y - binding.canvasContainer.getY()
            );
            if (meshTouched) {
                lastTouchPoint.set(point.x, point.y);
                PointF meshPoint = toMeshSpace(point);
                meshView.onTouchMove(meshPoint);
            } else {
                // Pans by the distance since the previous move, then moves the reference point. A
                // touch that starts at 100 and moves to 110 and then 115 pans by 10 and then by 5.
                float dx = point.x - dragStartPoint.x;
                float dy = point.y - dragStartPoint.y;
                panBy(dx, dy);
                dragStartPoint.set(point.x, point.y);
            }
        }
    };


    /**
     * Keeps the scaled canvas covering the view. The scale is raised to at least 1. The view
     * rectangle is then mapped through the scale about the centre plus the current translation,
     * and any edge pulled inside the view is pushed back to it. With width 1000, scale 2 and tx
     * 600, the left edge maps to 500 + (0 - 500) * 2 + 600 = 100, so tx becomes 500 and that edge
     * sits at 0. Returns the resulting translation and scale.
     */
    public Pair<PointF, Float> clampTransform() {
        float scale = currentScale();
        if (scale < 1f) {
            scale = 1f;
            setZoom(1);
        }
        int width = textureView.getWidth();
        int height = textureView.getHeight();
        float tx = currentTranslationX();
        float ty = currentTranslationY();
        matrix.reset();
        matrix.postScale(scale, scale, width / 2f, height / 2f);
        matrix.postTranslate(tx, ty);
        float[] points = new float[4];
        points[0] = 0;
        points[1] = 0;
        points[2] = width;
        points[3] = height;
        matrix.mapPoints(points);
        boolean needClamp = false;
        // At a scale of 1 or more, both edges of one axis cannot lie inside at once, so at most
        // one branch per axis shifts the translation.
        if (points[0] > 0) {
            tx = tx - points[0];
            needClamp = true;
        } else if (points[2] < width) {
            tx = tx + width - points[2];
            needClamp = true;
        } else {
            tx = currentTranslationX();
        }
        if (points[1] > 0) {
            ty = ty - points[1];
            needClamp = true;
        } else if (points[3] < height) {
            ty = ty + height - points[3];
            needClamp = true;
        } else {
            ty = currentTranslationY();
        }
        // The new values go through setPan, so its centre snapping applies here too.
        if (needClamp) {
            setPan(tx, ty);
        }
        return Pair.create(new PointF(currentTranslationX(), currentTranslationY()), currentScale());
    }

    /**
     * Scratch matrix for clampTransform, reset before each use.
     */
    private final Matrix matrix = new Matrix();

    /**
     * The latest finger position in container coordinates. The drag listener writes it, and it is
     * used as the magnifier centre.
     */
    private final PointF lastTouchPoint = new PointF();

    /**
     * Sends multi-finger gestures and single-pointer drags on the touch view to this panel.
     */
    public void bindTouchListeners() {
        binding.touchPointView.gestureListener = scaleTouchListener;
        binding.touchPointView.listener = dragTouchListener;
    }

    /**
     * Resets the mesh and pushes a MeshValueAction that holds the mesh from before and after the
     * reset, so WrapPanel.apply can undo it.
     */
    public void commitMeshChange() {
        MeshData originalData = currentMesh();
        commitMesh();
        MeshData meshData = currentMesh();
        activity.pushAction(new MeshValueAction(originalData, meshData));
    }

    public MeshData currentMesh() {
        return meshView.getMeshData();
    }

    /**
     * Canvas state is read from the texture view, and setZoom and setPan copy it to the overlay
     * and the mesh view.
     */
    public float currentScale() {
        return textureView.getScaleX();
    }

    public float currentTranslationX() {
        return textureView.getTranslationX();
    }

    public float currentTranslationY() {
        return textureView.getTranslationY();
    }

    public float zoomBy(float factor) {
        // A NaN factor is ignored and -1 is returned, leaving the scale as it was.
        if (Float.isNaN(factor)) {
            return -1;
        }
        // The factor is added: 7.9 plus 0.5 gives 8.4, which setZoom clamps to 8.
        float newScale = textureView.getScaleX() + factor;
        return setZoom(newScale);
    }

    public Pair<PointF, Integer> panBy(float dx, float dy) {
        return setPan(
                textureView.getTranslationX() + dx,
                textureView.getTranslationY() + dy
        );
    }

    /**
     * The element's geometry is multiplied by scale before it goes to the mesh view, so x = 50 at
     * scale 2 is placed at 100. The listener's onApply runs from the load callback. Saves need
     * this to have set element first.
     */
    public void loadElement(String path, Template.Element element, float scale) {
        this.element = element;
        meshView.loadImage(
                path, 0,
                element.x * scale,
                element.y * scale,
                element.w * scale,
                element.h * scale,
                element.angle,
                () -> {
                    panelListener.onApply();
                }
        );
    }

    public void setMeshVisible(boolean visible) {
        // INVISIBLE keeps the view's layout, and onDown only hits a visible mesh.
        meshView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Used for undo and redo: both the mesh view and the element take the given mesh.
     */
    public void applyMesh(MeshData meshData) {
        meshView.loadMeshData(meshData);
        saveMesh(meshData, null);
    }

    /**
     * Clamps the scale to 0.1 through 8 and scales the texture view, overlay and mesh view about
     * their centres by the same amount. toMeshSpace relies on the mesh view's pivot and scale set
     * here. Scales below 1 are allowed while a gesture runs, and clampTransform raises them to 1
     * when a canvas touch or gesture ends.
     */
    public float setZoom(float scale) {
        scale = Math.max(0.1f, scale);
        scale = Math.min(8, scale);
        textureView.setPivotX(textureView.getWidth() / 2f);
        textureView.setPivotY(textureView.getHeight() / 2f);
        textureView.setScaleX(scale);
        textureView.setScaleY(scale);

        binding.overlayView.setPivotX(textureView.getWidth() / 2f);
        binding.overlayView.setPivotY(textureView.getHeight() / 2f);
        binding.overlayView.setScaleX(scale);
        binding.overlayView.setScaleY(scale);

        // The mesh view uses its own size for the pivot.
        meshView.setPivotX(meshView.getWidth() / 2f);
        meshView.setPivotY(meshView.getHeight() / 2f);
        meshView.setScaleX(scale);
        meshView.setScaleY(scale);
        return scale;
    }

    // Snaps to the center within 10dp; the returned code is 2 for a vertical snap, 1 for a horizontal one, else 0
    public Pair<PointF, Integer> setPan(float tx, float ty) {
        // The test reduces to left + tx lying within 10dp of 0, and a snap sets the translation to
        // -left. When both axes snap, 2 is returned. All three views get the same translation.
        boolean snapX = false;
        boolean snapY = false;
        float cx = textureView.getWidth() / 2f;
        float cy = textureView.getHeight() / 2f;
        float dp10 = ScreenUtils.dpToPx(10);
        float x = textureView.getLeft() + textureView.getWidth() / 2f + tx;
        float y = textureView.getTop() + textureView.getHeight() / 2f + ty;
        if (Math.abs(x - cx) < dp10) {
            tx = cx - textureView.getWidth() / 2f - textureView.getLeft();
            snapX = true;
        }
        if (Math.abs(y - cy) < dp10) {
            ty = cy - textureView.getHeight() / 2f - textureView.getTop();
            snapY = true;
        }
        textureView.setTranslationX(tx);
        textureView.setTranslationY(ty);
        binding.overlayView.setTranslationX(tx);
        binding.overlayView.setTranslationY(ty);
        meshView.setTranslationX(tx);
        meshView.setTranslationY(ty);
        return Pair.create(new PointF(tx, ty), snapY ? 2 : snapX ? 1 : 0);
    }


    /**
     * Records the wrap flag on the template and keeps the button selected while wrap or
     * perspective is on. It switches the grid to 4 when enabling and back to 2 when disabling, and
     * save also sends the current mesh to the previewer.
     */
    public void setSwitch3dWrap(boolean enabled, boolean save) {
        activity.getCustomTemplate().switch3dWrap = enabled;
        placeholderBinding.btnPerspective.setSelected(enabled || activity.getCustomTemplate().switchPerspective);
        if (enabled) {
            if (isWrapMode()) {
                meshView.setGridSize(4, true);
            }
        } else {
            if (isMeshMode()) {
                meshView.setGridSize(2, true);
            }
        }
        if (save) {
            saveMesh(currentMesh(), null);
        }
    }

    public void setPerspective(boolean enabled, boolean save) {
        activity.getCustomTemplate().switchPerspective = enabled;
        // 3D wrap keeps the button selected, as setSwitch3dWrap left it for the wrap grid.
        placeholderBinding.btnPerspective.setSelected(enabled || activity.getCustomTemplate().switch3dWrap);
        // Enabling perspective leaves the grid as it is, while disabling it drops a mesh-mode grid
        // back to 2.
        if (!enabled && isMeshMode()) {
            meshView.setGridSize(2, true);
        }
        if (save) {
            saveMesh(currentMesh(), null);
        }
    }

    /**
     * Replays an undo entry: undo applies the before values and redo the after values.
     */
    @Override
    public void apply(EditAction action, boolean undo) {
        if (action instanceof MeshChangeAction) {
            MeshChangeAction meshAction = (MeshChangeAction) action;
            MeshData meshData = undo ? meshAction.before : meshAction.after;
            applyMesh(meshData);
        } else if (action instanceof TransformAction) {
            TransformAction transformAction = (TransformAction) action;
            float tx, ty, scale;
            if (undo) {
                tx = transformAction.beforeTranslationX;
                ty = transformAction.beforeTranslationY;
                scale = transformAction.beforeScale;
            } else {
                tx = transformAction.afterTranslationX;
                ty = transformAction.afterTranslationY;
                scale = transformAction.afterScale;
            }
            // The recorded scale and translation are applied directly, without clampTransform,
            // though setPan can still snap.
            setZoom(scale);
            setPan(tx, ty);
        } else if (action instanceof WrapSwitchAction) {
            WrapSwitchAction wrapAction = (WrapSwitchAction) action;
            // Perspective is restored first, since turning it off can drop the grid to 2 and must
            // not override what the wrap restore that follows sets.
            setPerspective(
                    undo ? wrapAction.beforePerspective : wrapAction.afterPerspective,
                    true
            );
            activity.panel3d.setWrapEnabled(
                    undo ? wrapAction.beforeWrap : wrapAction.afterWrap,
                    true
            );
        }
    }

    @Override
    protected void onInitView() {
        // The order matters: createMeshView wires a button in this layout, and the mesh callbacks
        // need the mesh view it creates.
        placeholderBinding = PanelCustomPlaceholderBinding.inflate(activity.getLayoutInflater(), binding.panelContainer, true);
        panelView = placeholderBinding.getRoot();
        panelView.setVisibility(View.INVISIBLE);

        createMeshView();
        initMeshCallbacks();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (meshView != null) {
            meshView.recycleImage();
        }
    }
}
