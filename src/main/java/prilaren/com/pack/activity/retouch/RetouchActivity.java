/*
 * Lets the user paint over parts of an image so they are repaired, and shows the result live.
 * onCreate queues loadImage, which decodes a scaled copy of the image in the background and then
 * runs initViews and bindListeners on the main thread. When the TextureView's surface arrives, GL
 * filters and textures are set up on a dedicated GL thread, and every redraw goes through
 * requestRender on that thread. Each finished stroke comes back through onResult(Bitmap, boolean),
 * which uploads it as the mask texture, caches it as a file and pushes it to the history. Undo and
 * redo replay stored states through applyHistoryItem, and Done writes the displayed frame to
 * resultPath.
 */
package prilaren.com.pack.activity.retouch;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.Nullable;

import base.render.gl.thread.GlThread;
import gl.GlHelper;

import butterknife.ButterKnife;

import com.mockupfor.everything.R;

import prilaren.com.pack.App;
import prilaren.com.pack.activity.BaseActivity;
import prilaren.com.pack.activity.retouch.filter.FormatFilter;
import prilaren.com.pack.activity.retouch.filter.RetouchFilterChain;
import prilaren.com.pack.activity.retouch.history.Action;
import prilaren.com.pack.activity.retouch.history.HistoryManager;
import prilaren.com.pack.activity.retouch.history.PointAction;
import prilaren.com.pack.activity.retouch.history.TextAction;
import prilaren.com.pack.activity.retouch.view.RetouchView;
import prilaren.com.pack.activity.retouch.view.TouchListener;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.databinding.ActivityRetouchBinding;
import prilaren.com.pack.dialog.AskDialog;
import prilaren.com.pack.dialog.ProgressDialog2;
import prilaren.com.pack.helper.Callback;
import prilaren.com.pack.opengl.buffer.FrameBuffer;
import gl.EglCore;
import prilaren.com.pack.opengl.filter.TextureUtils;
import prilaren.com.pack.utils.BitmapUtil;
import prilaren.com.pack.utils.GeometryUtils;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.ThreadUtil;

public class RetouchActivity extends BaseActivity implements TextureView.SurfaceTextureListener, RetouchView.Callback, Callback<Action> {

    // 画笔半径的附加偏移
    private final static int edgeInset = ScreenUtils.dpToPx(10f);

    private final static String TAG = RetouchActivity.class.getSimpleName();


    /**
     * Extra distance kept between the loupe panel and the touch point when deciding whether the
     * loupe would sit under the finger.
     */
    private final int loupeMargin = ScreenUtils.dpToPx(30f);
    private String imagePath;
    private String resultPath;
    /**
     * Rectangle that fits the image's aspect ratio inside previewArea; its x and y become the
     * margins and its w and h the size of the image views.
     */
    private GeometryUtils.FloatRect displaySize;
    private ActivityRetouchBinding binding;
    private RetouchView retouchView;
    private TextureView textureView;  // 修复图片区域

    private EGLSurface eglSurface;
    private EglCore eglCore;
    private FormatFilter retouchFilter;
    private FrameBuffer frameBuffer;
    private RetouchFilterChain repairFilter;
    private Bitmap sourceBitmap;
    private final HistoryManager history = new HistoryManager();
    /**
     * Cached PNG of the current repaired state; null until the first stroke, when the source
     * bitmap is written out so there is a "before" file for undo.
     */
    private String currentImagePath;
    private Bitmap loupeBitmap;
    private Canvas loupeCanvas;
    /**
     * Each history state is a separate PNG in this folder, named by System.nanoTime().
     */
    private final String cacheDir = App.appContext.getCacheDir() + "/" + TAG + "/";
    private int textureId = -1;      // 原始纹理
    private int maskTextureId = -1;    // 选区纹理
    private boolean touching = false;  // 按住对比键时显示原图

    @Nullable
    private ProgressDialog2 progressDialog;


    // region lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityRetouchBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        ButterKnife.bind(this);

        imagePath = getIntent().getStringExtra("imagePath");
        resultPath = getIntent().getStringExtra("resultPath");

        // Queued with post so loadImage runs on a later main-thread pass, after layout has given
        // previewArea a width and height to fit the image into.
        binding.imageContainer.post(() -> {
            showProgress(false, null);
            loadImage();
        });
    }

    @Override
    protected void onDestroy() {
        // 埋点逻辑
        if (history.hasRetouchStroke()) {
            EventTracker.logEvent("新自定义_编辑_有Retouch");
        }
        if (history.hasRetouchStroke()) {
            EventTracker.logEvent("新自定义_编辑_有Restore");
        }
        if (binding.sbStrength.getProgress() != 0) {
            EventTracker.logEvent("新自定义_编辑_调节法线补图");
        }

        // The dialog is dismissed before the activity goes away so its window is not left
        // attached.
        dismissProgress();
        releaseRenderer();
        BitmapUtil.recycleSafely(sourceBitmap);
        if (retouchView != null) {
            retouchView.recycleBitmaps();
        }
        super.onDestroy();
    }
    // endregion

    // region 点击事件
    private void bindListeners() {
        binding.ivCancel.setOnClickListener(v -> {
            onBackPressed();
            EventTracker.logEvent("新自定义_编辑_retouch取消");
        });
        binding.ivDone.setOnClickListener(v -> {
            saveAndFinish();
            EventTracker.logEvent("新自定义_编辑_retouch确定");
        });
        // The history is cleared before this activity becomes its listener, so undo and redo start
        // empty for this image.
        history.clear();
        history.setListener(this);
        binding.ivUndo.setOnClickListener(v -> {
            history.undo();
        });
        binding.ivRedo.setOnClickListener(v -> {
            history.redo();
        });
        binding.tabRetouch.setOnClickListener(v -> {
            // Mode 0 is retouch and mode 1 is restore, and updateModeSelection uses the same
            // numbering for the tab highlight.
            retouchView.setBrushMode(0);
            updateModeSelection(0);
        });
        binding.tabRestore.setOnClickListener(v -> {
            retouchView.setBrushMode(1);
            updateModeSelection(1);
        });
        updateModeSelection(0);
        // While the compare button is held, touching makes requestRender skip the repair filter
        // and show the untouched source texture. Returning true keeps the button receiving events
        // until ACTION_UP.
        binding.ivCompare.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touching = true;
                    requestRender();
                    break;
                case MotionEvent.ACTION_UP:
                    touching = false;
                    requestRender();
                    break;
            }
            return true;
        });
    }

    private void saveAndFinish() {
        // With no retouch stroke there is nothing to write, so the screen closes at once.
        if (!hasUnsavedChanges()) {
            finish();
            return;
        }
        // The disabled Done button works as a guard, so a second tap during a save starts no
        // second write.
        if (!binding.ivDone.isEnabled()) {
            return;
        }
        binding.ivDone.setEnabled(false);
        // A one-element array lets the cancel lambda set a flag that the background task reads
        // later.
        final boolean[] cancel = {false};
        showProgress(true, () -> {
            cancel[0] = true;
        });

        ThreadUtil.runInBackground(() -> {
            // With no drawing surface the view holds no frame, so the repaired image is saved as
            // retouchView holds it (what the view shows at the default strength).
            Bitmap bitmap = textureView.isAvailable() ? textureView.getBitmap()
                    : retouchView.getResultBitmap().copy(Bitmap.Config.ARGB_8888, false);
            BitmapUtil.writeToFile(bitmap, resultPath);
            bitmap.recycle();
            runOnUiThread(() -> {
                dismissProgress();
                // The file has already been written at this point. A cancel only re-enables Done
                // and keeps the screen open.
                if (cancel[0]) {
                    binding.ivDone.setEnabled(true);
                    return;
                }
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            });
        });
    }

    private void setStrength(int progress) {
        runOnGlThread(() -> {
            if (repairFilter != null) {
                // Maps the slider to a fraction, e.g. progress 75 becomes 0.75. The render runs on
                // the GL thread, and nothing happens before repairFilter exists.
                repairFilter.setRestoreStrength(progress / 100f);
                requestRender();
            }
        });
    }

    private void updateModeSelection(int mode) {
        if (mode == 0) {
            binding.tabRetouch.setSelected(true);
            binding.tabRestore.setSelected(false);
        } else {
            binding.tabRetouch.setSelected(false);
            binding.tabRestore.setSelected(true);
        }
    }

    private void syncViewTransform() {
        // Copies the overlay's zoom and pan onto the GL view and the background, so the rendered
        // image stays under the strokes drawn in retouchView.
        textureView.setScaleX(retouchView.getScaleX());
        textureView.setScaleY(retouchView.getScaleY());
        textureView.setTranslationX(retouchView.getTranslationX());
        textureView.setTranslationY(retouchView.getTranslationY());
        binding.imageBackground.setScaleX(retouchView.getScaleX());
        binding.imageBackground.setScaleY(retouchView.getScaleY());
        binding.imageBackground.setTranslationX(retouchView.getTranslationX());
        binding.imageBackground.setTranslationY(retouchView.getTranslationY());
    }

    private float toBrushRadius(int value) {
        // Adds the fixed edgeInset to the slider value, e.g. progress 20 with a 30 px inset gives
        // a radius of 50 px.
        return value + edgeInset;
    }
    // endregion

    // region gl
    private void releaseResources() {
        // Each field is set to null after release, so initGlResources builds fresh objects when a
        // new surface arrives.
        if (retouchFilter != null) {
            retouchFilter.destroy();
            retouchFilter = null;
        }
        if (repairFilter != null) {
            repairFilter.release();
            repairFilter = null;
        }
        if (frameBuffer != null) {
            frameBuffer.release();
            frameBuffer = null;
        }
        textureId = TextureUtils.releaseTexture(textureId);
        maskTextureId = TextureUtils.releaseTexture(maskTextureId);
    }

    private void releaseRenderer() {
        if (eglCore != null) {
            eglCore.release();
        }
    }

    private void requestRender() {
        runOnGlThread(() -> {
            if (repairFilter == null || retouchFilter == null) return;
            int width = textureView.getWidth();
            int height = textureView.getHeight();
            // The local copy shadows the field, so the repaired output replaces only what is drawn
            // this frame and the source texture id is kept.
            int textureId = RetouchActivity.this.textureId;
            if (!touching) {
                // A mask id of -1 means no stroke has been uploaded yet, and the source texture is
                // drawn unchanged.
                if (maskTextureId != -1) {
                    // Runs the repair chain on the mask and source textures at the view's current
                    // size, using frameBuffer for its passes, and draws its output texture in
                    // place of the source.
                    textureId = repairFilter.process(maskTextureId, textureId, width, height, frameBuffer);
                }
            }

            // 绘制
            GLES20.glViewport(0, 0, width, height);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            retouchFilter.render(textureId);
            eglCore.swapBuffers(eglSurface);
        });
    }

    private void initGlResources() {
        // Filters and the frame buffer are created only when missing, so a repeated surface
        // callback reuses the ones that are still alive.
        if (retouchFilter == null) {
            retouchFilter = new FormatFilter();
            retouchFilter.setFlip(GlHelper.FLIP_VERTICAL);
        }
        if (repairFilter == null) {
            repairFilter = new RetouchFilterChain();
            repairFilter.initFilters();
            // Takes the strength from the slider's current position, so a surface that is
            // recreated renders at the value the UI shows.
            repairFilter.setRestoreStrength(binding.sbStrength.getProgress() / 100f);
        }
        if (frameBuffer == null) {
            frameBuffer = new FrameBuffer(3);
        }
        // The recycle flag is false because sourceBitmap is still used by retouchView and for the
        // first cached history file.
        textureId = TextureUtils.loadTexture(sourceBitmap, textureId, false);
    }

    private void runOnGlThread(Runnable r) {
        // GL objects belong to the context made current on glThread, so every GL call is posted
        // here. Before setupGlThread runs, the work is dropped.
        if (glThread != null) {
            glThread.post(r);
        }
    }

    private void applyPainted(Bitmap bitmap, boolean recycle) {
        runOnGlThread(() -> {
            // The previous maskTextureId is passed in, so the new mask bitmap is loaded through
            // the existing texture id.
            maskTextureId = TextureUtils.loadTexture(bitmap, maskTextureId, recycle);
            requestRender();
        });
    }
    // endregion

    private void loadImage() {
        // Only the bounds are read here, to get the aspect ratio, e.g. 4000×3000 gives 1.333. The
        // full decode happens off the main thread.
        BitmapFactory.Options options = BitmapUtil.decodeBounds(imagePath);
        float ratio = (float) options.outWidth / options.outHeight;
        displaySize = GeometryUtils.fitSize(new GeometryUtils.FloatSize(binding.previewArea.getWidth(), binding.previewArea.getHeight()), ratio);
        ThreadUtil.runInBackground(() -> {
            // Decodes at about the display size instead of the full resolution, which keeps memory
            // use down. A null result is treated as running out of memory.
            sourceBitmap = BitmapUtil.decodeSampled(imagePath, displaySize.wInt(), displaySize.hInt());
            if (sourceBitmap == null) {
                showMemoryError();
                return;
            }
            ThreadUtil.runOnMainThread(() -> {
                // View setup has to run on the main thread and needs sourceBitmap, so it waits
                // until the decode has finished.
                initViews();
                bindListeners();
            });
        });
    }

    private void showMemoryError() {
        runOnUiThread(() -> {
            dismissProgress();

            Toast.makeText(this, R.string.MemoryLimited, Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
        });
    }

    private GlThread glThread;

    private void setupGlThread() {
        // init gl
        eglCore = new EglCore();
        glThread = new GlThread("glThread");
        glThread.start();
        binding.sbStrength.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Value at the start of a drag, so one drag pushes a single PointAction from start to
            // end instead of one per change.
            private int startProgress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also fires when applyHistoryItem calls setProgress, so undo and redo change the
                // rendered strength through this path as well.
                setStrength(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                startProgress = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int endProgress = seekBar.getProgress();
                history.push(new PointAction(startProgress, endProgress));
            }
        });
    }

    private void initViews() {
        // The background view is placed at the fitted rectangle, and the TextureView and
        // retouchView below reuse copies of these params so all three line up.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) binding.imageBackground.getLayoutParams();
        params.leftMargin = displaySize.xInt();
        params.topMargin = displaySize.yInt();
        params.width = displaySize.wInt();
        params.height = displaySize.hInt();
        binding.imageBackground.setLayoutParams(params);


        // The TextureView is added before retouchView, so the overlay sits on top and receives the
        // touches.
        textureView = new TextureView(this);
        textureView.setOpaque(false);
        binding.imageContainer.addView(textureView, new FrameLayout.LayoutParams(params));
        // The surface callbacks can arrive only after this view is attached. setupGlThread runs
        // below, still within the same pass.
        textureView.setSurfaceTextureListener(this);

        // eglCore and glThread must exist before onSurfaceTextureAvailable runs. That callback
        // comes on a later pass on this thread.
        setupGlThread();


        retouchView = new RetouchView(this);
        binding.imageContainer.addView(retouchView, new FrameLayout.LayoutParams(params));
        retouchView.setCallback(this);
        retouchView.setBitmap(sourceBitmap);
        retouchView.setBrushRadius(toBrushRadius(binding.sbBrushSize.getProgress()));
        retouchView.setTouchListener(new TouchListener() {
            @Override
            public void onDown(PointF pointF, MotionEvent event) {
            }

            @Override
            public void onUp(@Nullable PointF pointF, @Nullable MotionEvent event) {
                hideLoupe();
                // The control panel is hidden while a stroke moves and shown again when the finger
                // lifts.
                binding.controlPanel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMove(PointF pointF, MotionEvent event) {
                showLoupe(pointF, event);
                binding.controlPanel.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onZoom(PointF pointF, MotionEvent event) {
                syncViewTransform();
            }

            @Override
            public void onZoomEnd(@Nullable PointF pointF, @Nullable MotionEvent event) {
                syncViewTransform();
            }

            @Override
            public void onZoomStart(PointF pointF, MotionEvent event) {
                hideLoupe();
            }
        });

        binding.sbBrushSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                retouchView.setBrushRadius(toBrushRadius(progress));
                retouchView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The drawing flag is on while the brush slider's thumb is held. Each change
                // invalidates the view so it redraws with the new radius.
                retouchView.setDrawing(true);
                retouchView.invalidate();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                retouchView.setDrawing(false);
                retouchView.invalidate();
            }
        });
        dismissProgress();
    }

    private void showProgress(boolean cancelable, @Nullable ProgressDialog2.CancelListener listener) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog2(this);
        }
        // Reuses a single dialog. The cancelable flag and listener are set again on each call, so
        // a null listener replaces the one set before.
        progressDialog.applyCancelable(cancelable);
        progressDialog.show();
        progressDialog.setCancelListener(listener);
    }

    /**
     * Only what hasRetouchStroke reports counts. A strength change alone does not.
     */
    private boolean hasUnsavedChanges() {
        return history.hasRetouchStroke();
    }

    private void showLoupe(PointF pointF, MotionEvent event) {
        // The loupe shows a 120 dp area, divided by the view's scale, around the touch point. E.g.
        // with 120 dp at 360 px and scale 2, the captured area is 180 view pixels on each side.
        binding.rlLoupe.setVisibility(View.VISIBLE);
        int w = retouchView.getWidth();
        int h = retouchView.getHeight();
        float[] p = {event.getX(), event.getY()};

        int imageWidth = (int) (ScreenUtils.dpToPx(120f) / retouchView.getScaleX());
        int imageHeight = (int) (ScreenUtils.dpToPx(120f) / retouchView.getScaleY());
        // Centres the area on the finger and then clamps it inside the view. E.g. a touch at x 10
        // gives dx −80, which is clamped to 0.
        float dx = p[0] - imageWidth / 2f;
        float dy = p[1] - imageHeight / 2f;
        if (dx + imageWidth > w) {
            dx = w - imageWidth;
        } else if (dx < 0) {
            dx = 0;
        }
        if (dy + imageHeight > h) {
            dy = h - imageHeight;
        } else if (dy < 0) {
            dy = 0;
        }

        // The capture bitmap is rebuilt only when the zoom changes the area's size. Otherwise it
        // is cleared and drawn into again.
        if (loupeCanvas == null || loupeBitmap == null || loupeBitmap.getWidth() != imageWidth || loupeBitmap.getHeight() != imageHeight) {
            if (loupeBitmap != null) {
                loupeBitmap.recycle();
            }
            loupeBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            loupeCanvas = new Canvas(loupeBitmap);
        }
        // The drawing flag is saved before drawLoupe and restored afterwards, so capturing the
        // view leaves it as it was.
        boolean drawing = retouchView.isDrawing();
        drawLoupe(loupeCanvas, retouchView, dx, dy);
        retouchView.setDrawing(drawing);
        // The ImageView gets a copy, so later draws into loupeBitmap or its recycle do not change
        // what is shown.
        binding.ivLoupe.setImageBitmap(loupeBitmap.copy(loupeBitmap.getConfig(), false));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) binding.rlLoupe.getLayoutParams();
        // The panel is 1.2 times the 120 dp area. E.g. 360 px gives a 432 px panel.
        layoutParams.width = layoutParams.height = (int) (ScreenUtils.dpToPx(120f) * 1.2);
        // If the touch is inside the panel's top-left region plus loupeMargin, the panel moves to
        // the right edge so the finger does not cover it. Otherwise it stays on the left.
        if (event.getRawX() < layoutParams.width + layoutParams.leftMargin + layoutParams.rightMargin + loupeMargin &&
                event.getRawY() < layoutParams.height + layoutParams.topMargin + layoutParams.bottomMargin + loupeMargin) {
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        binding.rlLoupe.setLayoutParams(layoutParams);
    }

    // region 监听相关
    @Override
    public void onResult(Action item) {
        applyHistoryItem(item, false);
    }

    @Override
    public void onError(Action item) {
        applyHistoryItem(item, true);
    }

    private void applyHistoryItem(Action item, boolean isRemove) {
        if (item instanceof TextAction) {
            TextAction pathItem = (TextAction) item;
            // isRemove picks the "before" state (oldPath, or x for strength) and otherwise the
            // "after" state (newPath, or y).
            currentImagePath = isRemove ? pathItem.oldPath : pathItem.newPath;
            retouchView.postToInpaint(() -> {
                // The cached PNG is decoded on the inpaint path, applied to the view, and uploaded
                // as the mask with recycle set to true.
                Bitmap bitmap = BitmapUtil.decodeFile(currentImagePath);
                retouchView.applyPatch(bitmap);
                applyPainted(bitmap, true);
            });
        } else if (item instanceof PointAction) {
            PointAction pointItem = (PointAction) item;
            int strength = isRemove ? pointItem.x : pointItem.y;
            setStrength(strength);
            // setStrength updates the render, and setProgress moves the slider, which in turn
            // fires onProgressChanged.
            binding.sbStrength.setProgress(strength);
        }
    }

    @Override
    public void onResult(Bitmap resultBitmap, boolean erase) {
        // recycle is false because resultBitmap is still needed for the file written below.
        applyPainted(resultBitmap, false);

        if (currentImagePath == null) {
            currentImagePath = cacheDir + System.nanoTime() + ".png";
            BitmapUtil.writeToFile(sourceBitmap, currentImagePath);
        }
        String path = cacheDir + System.nanoTime() + ".png";
        BitmapUtil.writeToFile(resultBitmap, path);
        // Stores the file paths before and after the stroke, and currentImagePath then moves to
        // the new file for the next stroke.
        history.push(new TextAction(currentImagePath, path, erase));
        currentImagePath = path;
    }

    @Override
    public void onStatus(boolean undoEmpty, boolean redoEmpty) {
        // The callback is skipped once the activity is finishing or destroyed, so the buttons of a
        // closing screen are never updated.
        if (isActivityGone()) {
            return;
        }
        runOnUiThread(() -> {
            // The selected state of the undo and redo buttons shows whether each stack is empty.
            binding.ivUndo.setSelected(undoEmpty);
            binding.ivRedo.setSelected(redoEmpty);
        });
    }

    @Override
    public void showDialog(@Nullable ProgressDialog2.CancelListener listener) {
        // Turns the progress dialog that is already showing into a cancelable one that reports to
        // the given listener.
        progressDialog.applyCancelable(true);
        progressDialog.setCancelListener(listener);
    }

    @Override
    public void onBackPressed() {
        if (!hasUnsavedChanges()) {
            finish();
        } else {
            AskDialog askDialog = new AskDialog(this);
            askDialog.setTips(getString(R.string.Sure_to_leave_without_saving));
            askDialog.setListener(new AskDialog.OnActionListener() {
                // The confirm button carries the Cancel label and only closes the dialog, while
                // the button labelled Leave finishes without saving.
                @Override
                public void onConfirm() {
                    askDialog.dismiss();
                }

                @Override
                public void onCancel() {
                    askDialog.dismiss();
                    finish();
                }
            });
            askDialog.setSureText(getString(R.string.Cancel));
            askDialog.setCancelText(getString(R.string.Leave));
            askDialog.show();
        }
    }

    @Override
    public void onProcessStart() {
        if (isActivityGone()) {
            return;
        }

        runOnUiThread(() -> {
            showProgress(false, null);
        });
    }

    @Override
    public void onProcessFinished() {
        if (isActivityGone()) {
            return;
        }

        runOnUiThread(this::dismissProgress);
    }
    // endregion

    // region 工具相关
    private void drawLoupe(Canvas canvas, View view, float offsetX, float offsetY) {
        // Clears the bitmap, then shifts the canvas so the view region at (offsetX, offsetY) lands
        // at the origin. The result bitmap is drawn first and the view's own drawing goes on top.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.save();
        canvas.translate(-offsetX, -offsetY);
        canvas.drawBitmap(retouchView.getResultBitmap(), 0, 0, null);
        view.draw(canvas);
        canvas.restore();
    }

    private void hideLoupe() {
        if (binding.rlLoupe != null) {
            binding.rlLoupe.setVisibility(View.INVISIBLE);
        }
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public boolean isActivityGone() {
        return isDestroyed() || isFinishing();
    }
    // endregion

    // region renderer callback
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The window surface is created on the main thread, but it is made current and the
        // resources are built on the GL thread, where all later GL calls run.
        eglSurface = eglCore.createWindowSurface(surface);
        runOnGlThread(() -> {
            eglCore.makeCurrent(eglSurface);
            initGlResources();
            requestRender();
        });
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // requestRender reads the TextureView's size on each frame, so redrawing here is enough to
        // use the new viewport.
        requestRender();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // GL objects are released on the thread that owns the context, and the SurfaceTexture is
        // released there as well.
        runOnGlThread(() -> {
            releaseResources();
            releaseRenderer();
            surface.release();
        });
        // Returning false tells the TextureView not to release the SurfaceTexture itself, because
        // the posted task does it.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The last frame is drawn again when the window regains focus.
            requestRender();
        }
    }
    // endregion
}
