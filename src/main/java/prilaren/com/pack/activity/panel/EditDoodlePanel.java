/*
 * Runs the doodle editing panel: the constructor inflates the panel, binds its views and stacks an
 * EraserView, a TouchPointView overlay and a CircleBlurView brush preview inside the given
 * container. Touches on the overlay are converted into the doodle view's own coordinates and
 * replayed as strokes, while pinch and colour-pick gestures are handed to DoodleListener, which
 * also receives undo/redo state and the saved result. Callers set the listener and call setSticker
 * or setImage before show(); show() loads the background and picks the first preset swatch.
 * confirm() captures, trims and saves the drawing before hide(), which resets every control and
 * releases the doodle so the panel can be reused.
 */
package prilaren.com.pack.activity.panel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prilaren.vavcomposition.utils.entity.AreaF;
import com.mockupfor.everything.R;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.SourcePathManager;
import prilaren.com.pack.bean.clip.DoodleClip;
import prilaren.com.pack.data.ConfigManager;
import prilaren.com.pack.dialog.RepeatToastDialog;
import prilaren.com.pack.utils.BitmapUtil;
import prilaren.com.pack.utils.FontCache;
import prilaren.com.pack.utils.GeometryUtils;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.ViewAnimHelper;
import prilaren.com.pack.view.CircleBlurView;
import prilaren.com.pack.view.EraserView;
import prilaren.com.pack.view.TouchPointView;
import prilaren.com.pack.view.colorPicker.ColorPickerDialog;
import prilaren.com.pack.view.colorView.CircleColorView;
import prilaren.com.pack.view.colorView.ColorSwatchView;
import prilaren.com.pack.view.sticker.StickerView;

public class EditDoodlePanel {

    private Context context;

    private DoodleListener listener;

    private String imagePath;
    private AreaF imageArea;
    private Bitmap backgroundBitmap;
    @Nullable
    private String savePath;
    @Nullable
    private StickerView sticker;
    private RepeatToastDialog repeatToastDialog;

    /**
     * Chooses which analytics events fire; 1 and 2 each have their own event names, and any other
     * value fires none.
     */
    private int editMode;

    /**
     * Screen points of the current touch's down and latest move; onGestureStart compares them to
     * tell a short accidental stroke from a real one.
     */
    private PointF downPoint = new PointF();
    private PointF lastPoint = new PointF();
    /**
     * Set by each move and cleared on touch up, so it is true only while an uncommitted stroke has
     * moved.
     */
    private boolean hasDrawn;

    /**
     * views
     */
    private View panelView;
    private RelativeLayout container;
    private EraserView doodleView;
    private TouchPointView touchPointView;
    private CircleBlurView brushView;

    private ColorPickerDialog colorPickerDialog;
    @BindView(R.id.colorLayout)
    LinearLayout colorLayout;
    @BindView(R.id.seekbar1)
    SeekBar seekbar1;
    @BindView(R.id.seekbar2)
    SeekBar seekbar2;
    @BindView(R.id.strawBg)
    CircleColorView strawBg;
    @BindView(R.id.ivStraw)
    ImageView ivStraw;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tabColor)
    HorizontalScrollView tabColor;
    @BindView(R.id.tabStraw)
    RelativeLayout tabStraw;
    @BindView(R.id.ivStrawSelect)
    ImageView ivStrawSelect;
    @BindView(R.id.ivEraser)
    ImageView ivEraser;
    @BindView(R.id.newColorLayout)
    LinearLayout newColorLayout;

    /**
     * Custom colours from the picker, newest first, mirroring the children of newColorLayout and
     * capped at five entries by addColor.
     */
    private List<ColorSwatchView> colorHistory;
    private ColorSwatchView  selectedColorView;


    public EditDoodlePanel(Context context, RelativeLayout parent, RelativeLayout container, int editMode) {
        this.context = context;
        this.container = container;
        this.editMode=editMode;
        panelView = LayoutInflater.from(context).inflate(R.layout.panel_edit_doodle,
                parent, false);
        // An empty click listener makes the panel clickable, so touches on its blank areas are
        // consumed instead of reaching views behind it.
        panelView.setOnClickListener(v -> {
        });
        parent.addView(panelView);
        // Binding must happen before init(), because init() and the listeners it installs use the
        // bound views.
        ButterKnife.bind(this, panelView);
        init();
    }

    private void saveDoodle() {

        // The capture covers the whole doodle view; trimBitmap then crops it and writes the kept
        // bounds into area.
        Bitmap mergeBitmap = BitmapUtil.captureView(doodleView);

        GeometryUtils.FloatRect area = new GeometryUtils.FloatRect();
        Bitmap outBitmap = BitmapUtil.trimBitmap(mergeBitmap, area);
        // A null trim result is reported with an empty path and no area, which differs from cancel
        // (ivBack), which reports a null path.
        if (outBitmap == null) {
            if (listener != null) {
                listener.onDoodleSaved("", null, sticker);
            }
            return;
        }
        // The file path is created once and then reused by later saves, unless setSavePath
        // replaces it.
        if (savePath == null) {
            savePath = SourcePathManager.getImageSourcesFilePath();
        }
        BitmapUtil.saveToPath(outBitmap, savePath);
        if (listener != null) {
            listener.onDoodleSaved(savePath, area, sticker);
        }
    }

    private void showColorPicker() {
        // Opening the picker leaves straw mode: the straw marker is hidden and the current swatch
        // is highlighted again.
        if (ivStrawSelect.getVisibility() == View.VISIBLE) {
            ivStrawSelect.setVisibility(View.GONE);
        }
        if (selectedColorView != null) {
            selectedColorView.setSelected(true);
        }
        if (listener != null) listener.setStrawMode(false);

        // The dialog is built once and reused; confirming, or dismissing with a selection, sends
        // the colour to addColor, which ignores duplicates.
        if (colorPickerDialog == null) {
            ColorPickerDialog.Builder builder = new ColorPickerDialog.Builder(context,
                    0);
            builder.setHexInputEnabled(true);
            builder.setColorListener(new ColorPickerDialog.ColorPickerCallback() {
                @Override
                public void onConfirm(int color) {
                    addColor(color);
                }

                @Override
                public void onColorPreview(int color) {
                }

                @Override
                public void onDismissed(boolean hasSelected, int color) {
                    if (hasSelected) {
                        addColor(color);
                    }
                }

                @Override
                public void onCancel(int color) {

                }
            });
            colorPickerDialog = builder.build();
        }
        // The picker opens on the selected swatch's colour, or on white when nothing is selected.
        if (selectedColorView != null) {
            colorPickerDialog.setInitialColor(selectedColorView.getColor());
        } else {
            colorPickerDialog.setInitialColor(Color.WHITE);
        }
        colorPickerDialog.show();
    }



    private void resetDoodleTransform() {
        doodleView.setTranslationX(0);
        doodleView.setTranslationY(0);
        doodleView.setScaleX(1);
        doodleView.setScaleY(1);
        // Resets the brush compensation that onScale sets to the inverse of the zoom.
        doodleView.setScale(1);
    }

    private void showToast(String message) {
        // A single dialog is created lazily and reused, so repeated undo/redo failures reuse one
        // toast.
        if (repeatToastDialog == null) {
            repeatToastDialog = new RepeatToastDialog(context);
        }
        repeatToastDialog.showMessage(message);
    }

    private void selectColor(ColorSwatchView view) {
        // The straw marker is hidden with INVISIBLE, so the tab keeps its layout space.
        ivStrawSelect.setVisibility(View.INVISIBLE);
        if (selectedColorView != null) {
            selectedColorView.setSelected(false);
        }
        if (view != null) {
            // A preset swatch with the same colour as a custom one is swapped for the last
            // matching swatch in newColorLayout, so the highlight lands in the history row.
            for(int i=0;i<newColorLayout.getChildCount();i++){
                if(((ColorSwatchView) newColorLayout.getChildAt(i)).getColor()==view.getColor()){
                    view=(ColorSwatchView) newColorLayout.getChildAt(i);
                }
            }

            view.setSelected(true);
            selectedColorView = view;
            if (doodleView != null) {
                doodleView.setEraserColor(view.getColor());
            }
            // The scroll target is the swatch's x inside its row plus the row's x in the scroll
            // content; a row at 300 with the swatch at 40 centres on 340.
            float x = 0;
            if (view.getParent() instanceof ViewGroup) {
                x += ((ViewGroup) view.getParent()).getX();
            }
            ViewAnimHelper.scrollToCenter(tabColor,
                    (int) (view.getX() + x));
        }
        // Any selection, including a null one that only clears the highlight, turns straw mode
        // off.
        if (listener != null) listener.setStrawMode(false);
    }

    /**
     * Android 屏幕坐标转涂鸦坐标， 坐标系需要有左上角原点，这里的坐标系中心点为原点
     */
    private PointF toDoodleCoords(PointF srcPoint) {
        // Converts a screen point into the unscaled doodle space, assuming the view scales around
        // its centre. Example: container 1000x800, no translation, scale 2, point (750,400):
        // 750-500=250, plus 1000*2/2 gives 1250, divided by 2 gives 625, which is 500 + 250/2.
        // Without a container the point is returned unchanged as a new object.
        PointF result = new PointF(srcPoint.x, srcPoint.y);
        if (container == null) {
            return result;
        }
        // 坐标系变换
        result.x -= container.getWidth() / 2F;
        result.y -= container.getHeight() / 2F;
        // 平移变换
        result.x -= doodleView.getTranslationX();
        result.y -= doodleView.getTranslationY();
        // 缩放变换
        result.x += container.getWidth() * doodleView.getScaleX() / 2.0;
        result.y += container.getHeight() * doodleView.getScaleY() / 2.0;
        result.x /= doodleView.getScaleX();
        result.y /= doodleView.getScaleY();
        return result;
    }

    private void init() {
        // The history list is created before the views, since later steps and clearDoodle rely on
        // it being non-null.
        colorHistory = new ArrayList<>();

        // initViews must run before bindListeners, which attaches listeners to the views it
        // creates.
        initViews();
        initColorList();
        bindListeners();
    }

    private void initColorList() {
        // One params object with 35dp size and 2dp side margins is shared by every preset swatch.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtils.dpToPx(35),
                ScreenUtils.dpToPx(35));
        params.setMargins(ScreenUtils.dpToPx(2), 0, ScreenUtils.dpToPx(2), 0);
        // The same neutral grey is restored by hide() through setStrawColor.
        strawBg.setColor(0xFF535353);

        ConfigManager.getInstance().loadColors((colorList) -> {
            // loadColors reports through a callback, and the swatches are built on the main thread
            // because they change the view hierarchy.
            ThreadUtil.runOnMainThread(() -> {
                for (int i = 0; i < colorList.size(); i++) {
                    ColorSwatchView colorSwatchView = new ColorSwatchView(context);
                    colorSwatchView.setColor(colorList.get(i));
                    colorSwatchView.setOnClickListener((v) -> {
                        // 选中颜色
                        selectColor((ColorSwatchView) v);
                    });
                    // The first preset starts selected; show() selects child 0 again each time the
                    // panel opens.
                    if (i == 0) {
                        colorSwatchView.setSelected(true);
                        selectedColorView = colorSwatchView;
                    }
                    colorLayout.addView(colorSwatchView, params);
                }
            });
        });

    }

    private void loadDoodleImage() {
        doodleView.setVisibility(View.VISIBLE);

        // Posting waits for the now-visible view to be laid out, so getWidth and getHeight are
        // non-zero when the layers are sized.
        doodleView.post(() -> {
            // 加载涂鸦背景图片
            if (imagePath == null) {
                doodleView.resetLayers(doodleView.getWidth(), doodleView.getHeight());
            } else {
                // The bitmap is decoded once per session; hide() recycles it, so the next show()
                // decodes the file again.
                if (backgroundBitmap == null || backgroundBitmap.isRecycled()) {
                    backgroundBitmap = BitmapUtil.decodeFile(imagePath);
                }
                // imageArea must be non-null whenever imagePath is set; setSticker always sets
                // both together.
                doodleView.setSourceImage(backgroundBitmap,
                        imageArea.x, imageArea.y,
                        imageArea.w, imageArea.h, imageArea.r,
                        doodleView.getWidth(), doodleView.getHeight());
            }
            // 绘制模式
            doodleView.setMode(1);

            doodleView.invalidate();
        });

    }

    /**
     * Connects the overlay's gestures and single-finger strokes, the doodle view's callbacks and
     * the two sliders.
     */
    private void bindListeners() {
        touchPointView.gestureListener = new TouchPointView.GestureListener() {
            // Per-gesture flag, cleared at each gesture start, telling onGestureEnd that the
            // stroke was already discarded by a redraw.
            boolean resetDone;
            @Override
            public void onGestureStart() {
                resetDone = false;
                // 按下点与最后移动点距离较近时重绘图层
                if (hasDrawn) {
                    float offsetX = downPoint.x - lastPoint.x;
                    float offsetY = downPoint.y - lastPoint.y;
                    float distance = (float) Math.pow(Math.pow(offsetX, 2) + Math.pow(offsetY, 2),
                            0.5);
                    // A stroke whose last point is within 10dp of its down point is treated as the
                    // start of a multi-finger gesture, so the layers are redrawn and touchUp is
                    // skipped for it.
                    if (distance < ScreenUtils.dpToPx(10)) {
                        doodleView.redrawLayers();
                        resetDone = true;
                    }
                }
            }

            @Override
            public void onGestureEnd() {
                if (hasDrawn && !resetDone) {
                    doodleView.touchUp();
                    hasDrawn = false;
                }
                // Layer touches are re-enabled when any gesture ends, even if no stroke was
                // active.
                if (listener != null) listener.setTouchEnabled(true);
            }

            @Override
            public void onExtraPointers() {
                onGestureEnd();
            }

            @Override
            public void onScale(float scaleValue) {
                if (listener != null) {
                    float computeScale = listener.computeScale(scaleValue);
                    // A non-positive scale from the listener is ignored; otherwise the brush scale
                    // is set to the inverse, e.g. a zoom of 2 gives 0.5.
                    if (computeScale > 0) {
                        doodleView.setScaleX(computeScale);
                        doodleView.setScaleY(computeScale);

                        // 画笔按缩放比例反向调整
                        doodleView.setScale(1F/computeScale);
                    }
                }
            }

            @Override
            public boolean onRotate(float rotateValue) {
                // Rotation is not handled by this panel, so false is returned and the view is left
                // unrotated.
                return false;
            }

            @Override
            public int snapPoint(float x, float y) {
                if (listener != null) {
                    // The listener returns an optional translation, applied to the doodle view so
                    // it stays aligned with the content, plus the colour at that point.
                    Pair<PointF, Integer> pair = listener.pickColorAt(x, y);
                    if (pair != null) {
                        if (pair.first != null) {
                            // 同时平移涂鸦视图
                            doodleView.setTranslationX(pair.first.x);
                            doodleView.setTranslationY(pair.first.y);
                        }
                        return pair.second;
                    }
                }
                // A missing listener or a null pair yields colour 0.
                return 0;
            }

        };

        touchPointView.listener = new TouchPointView.PointTouchListener() {

            @Override
            public void onDown(PointF point) {
                // Both points start equal, so a stroke with no move has distance 0 at the next
                // gesture start.
                downPoint.set(point.x, point.y);
                lastPoint.set(point.x, point.y);
                PointF doodlePoint = toDoodleCoords(point);
                doodleView.touchDown(doodlePoint.x, doodlePoint.y);
            }

            @Override
            public void onUp(PointF point) {
                hasDrawn = false;
                doodleView.touchUp();
            }

            @Override
            public void onMove(PointF point) {
                hasDrawn = true;
                lastPoint.set(point.x, point.y);
                PointF doodlePoint = toDoodleCoords(point);
                doodleView.touchMove(doodlePoint.x, doodlePoint.y);
            }

        };

        doodleView.setCallback(new EraserView.EraserCallback() {
            @Override
            public void onStrokeStateChanged(boolean active) {
                // Stroke activity is forwarded as the layer touch state.
                if (listener != null) listener.setTouchEnabled(active);
            }

            @Override
            public void onHistoryChanged() {
                // The arguments are the negations of canUndo and canRedo, the same order show()
                // uses when it sends true, true on opening.
                if (listener!=null) listener.updateUndoRedo(!doodleView.canUndo(), !doodleView.canRedo());
            }
        });

        seekbar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (doodleView != null) {
                    // One slider sets both eraser sizes, and the preview circle's radius is half
                    // the resulting width.
                    doodleView.setEraserSize(progress);
                    doodleView.setSecondEraserSize(progress);
                    brushView.setRadius(doodleView.getEraserWidth() / 2);
                    brushView.setOpacity(doodleView.getEraserAlpha());
                    brushView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Size-change events fire for mode 1 only when adding a new doodle (no sticker),
                // and always for mode 2.
                if (sticker == null&&editMode==1
                ) {
                    EventTracker.trackEvent("编辑页面", "添加_涂鸦_尺寸");
                }
                if (editMode == 2) {
                    EventTracker.trackEvent("编辑页面", "编二_涂鸦_尺寸");
                }
                // The preview appears only while the slider is being dragged and fades out when
                // the drag ends.
                brushView.show();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                brushView.fadeOut();
            }
        });
        seekbar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (doodleView != null) {
                    // The second slider controls stroke alpha; the preview reads width and alpha
                    // back from the doodle view.
                    doodleView.setEraserAlpha(progress);
                    brushView.setRadius(doodleView.getEraserWidth() / 2);
                    brushView.setOpacity(doodleView.getEraserAlpha());
                    brushView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (sticker == null&&editMode==1) {
                    EventTracker.trackEvent("编辑页面", "添加_涂鸦_不透明度");
                }
                if (editMode == 2) {
                    EventTracker.trackEvent("编辑页面", "编二_涂鸦_不透明度");
                }
                brushView.show();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                brushView.fadeOut();
            }
        });
    }

    private void initViews() {
        tvTitle.setTypeface(FontCache.getInstance().getDefaultFont());

        // Stacking order matters: the doodle view at the bottom, the full-size touch overlay above
        // it to catch every touch, and the centred brush preview on top, hidden until a slider is
        // dragged.
        doodleView = new EraserView(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        container.addView(doodleView, lp);

        touchPointView = new TouchPointView(context);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        container.addView(touchPointView, lp);


        brushView = new CircleBlurView(context, ScreenUtils.dpToPx(70), ScreenUtils.dpToPx(70));
        lp = new RelativeLayout.LayoutParams(brushView.getBoxWidth(), brushView.getBoxHeight());
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        brushView.hide();
        container.addView(brushView, lp);
    }

    @OnClick({R.id.ivBack, R.id.ivDone, R.id.ivModulation, R.id.tabStraw, R.id.ivEraser})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Cancel reports a null path with the current sticker, so the caller keeps the
            // original, and then hide() discards the strokes.
            case R.id.ivBack:
                if(sticker != null) {
                    if(editMode==1)
                        EventTracker.trackEvent("编辑页面", "涂鸦_编辑_取消");
                }else{
                    if(editMode==1)
                        EventTracker.trackEvent("编辑页面", "添加_涂鸦_取消");
                }
                if (editMode == 2) EventTracker.trackEvent("编辑页面", "编二_涂鸦_取消");
                if(listener != null) listener.onDoodleSaved(null, null, sticker);
                hide();
                break;
            case R.id.ivDone:
                confirm();
                break;
            case R.id.ivEraser:
                // Toggling the eraser leaves straw mode and restores the swatch highlight before
                // switching modes.
                if (listener != null) listener.setStrawMode(false);
                if (ivStrawSelect.getVisibility() == View.VISIBLE) {
                    ivStrawSelect.setVisibility(View.INVISIBLE);
                }
                if (selectedColorView != null) {
                    selectedColorView.setSelected(true);
                }
                ivEraser.setSelected(!ivEraser.isSelected());
                if (ivEraser.isSelected()) {
                    if (sticker == null&&editMode==1) {
                        EventTracker.trackEvent("编辑页面", "添加_涂鸦_橡皮擦");
                    }
                    if (editMode == 2) {
                        EventTracker.trackEvent("编辑页面", "编二_涂鸦_橡皮擦");
                    }
                    // Mode 2 erases and hides the colour row; mode 1 draws and shows it again, the
                    // same mode loadDoodleImage sets on opening.
                    doodleView.setMode(2);
                    tabColor.setVisibility(View.INVISIBLE);
                } else {
                    if (sticker == null&&editMode==1) {
                        EventTracker.trackEvent("编辑页面", "添加_涂鸦_退出橡皮擦");
                    }
                    if (editMode == 2) {
                        EventTracker.trackEvent("编辑页面", "编二_涂鸦_退出橡皮擦");
                    }
                    doodleView.setMode(1);
                    tabColor.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ivModulation://自定义调色盘
                showColorPicker();
                break;
            case R.id.tabStraw:
                // Straw mode unhighlights the swatch and shows the straw marker until a swatch,
                // the picker or the eraser ends it.
                if (selectedColorView != null) {
                    selectedColorView.setSelected(false);
                }
                if (listener != null) listener.setStrawMode(true);
                ivStrawSelect.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    public void confirm() {
        if(sticker != null) {
            if(editMode==1)
                EventTracker.trackEvent("编辑页面", "涂鸦_编辑_确定");
        }else{
            if(editMode==1)
                EventTracker.trackEvent("编辑页面", "添加_涂鸦_确定");
        }
        if (editMode == 2) {
            EventTracker.trackEvent("编辑页面", "编二_涂鸦_确定");
        }
        // Saving must come before hide(), which releases the doodle view and resets its transform,
        // leaving nothing to capture.
        saveDoodle();
        hide();
    }

    public ColorSwatchView addNewColor(int color) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtils.dpToPx(35),
                ScreenUtils.dpToPx(35));

        ColorSwatchView colorSwatchView = new ColorSwatchView(context);
        colorSwatchView.setColor(color);
        params.setMargins(ScreenUtils.dpToPx(2), 0, ScreenUtils.dpToPx(2), 0);
        // Inserting at index 0 puts the newest colour first, in the same order as colorHistory.
        newColorLayout.addView(colorSwatchView, 0, params);
        colorSwatchView.setOnClickListener((v) -> {
            selectColor((ColorSwatchView) v);
        });
        return colorSwatchView;
    }

    public void addColor(int color) {
        boolean found = false;
        for (ColorSwatchView item : colorHistory) {
            if (item.getColor() == color) {
                found = true;
                break;
            }
        }
        if (!found) {
            ColorSwatchView colorSwatchView = addNewColor(color);
            colorHistory.add(0, colorSwatchView);
            // With more than five entries the oldest is dropped from both the layout and the list,
            // keeping the two in step.
            if (colorHistory.size() > 5) {
                newColorLayout.removeView(colorHistory.get(colorHistory.size() - 1));
                colorHistory.remove(colorHistory.size() - 1);
            }
        }else {
            // An existing colour is moved to the front by shifting colours one slot right up to
            // its old slot, without creating views. Example: history A,B,C,D with C picked becomes
            // C,A,B,D.
            int prevColor = color; //记录遍历的上一个颜色,初始为调色盘此次选择颜色

            for (int i = 0; i < colorHistory.size(); i++) {
                int oldColor = colorHistory.get(i).getColor();
                colorHistory.get(i).setColor(prevColor);
                prevColor = oldColor;
                if (oldColor == color) {
                    break;
                }
            }
        }
        // The front entry is selected in both branches, so the chosen colour becomes the brush
        // colour.
        selectColor(colorHistory.get(0));
    }



    public void redo() {
        // A false result means nothing was left to redo, and the user is told with a toast; undo
        // works the same way.
        if (!doodleView.redo()) {
            showToast(context.getString(R.string.No_more_redos));
        }
    }

    public void undo() {
        if (!doodleView.undo()) {
            showToast(context.getString(R.string.No_more_undos));
        }
    }

    public void clearDoodle() {
        if (doodleView!=null) {
            // Releases the strokes and empties the custom colour row; the preset swatches in
            // colorLayout are kept.
            doodleView.release();
        }
        colorHistory.clear();
        newColorLayout.removeAllViews();

    }

    public void setListener(DoodleListener listener) {
        this.listener = listener;
    }

    public int getPanelHeight() {
        // Matches the height used by the expand and collapse animations in show() and hide().
        return ScreenUtils.dpToPx(198);
    }

    public void setSticker(@Nullable StickerView stickerView) {
        sticker = stickerView;
        if (sticker != null) {
            // The sticker's clip must be a DoodleClip; its file and area become the background
            // that show() loads for further editing.
            DoodleClip clip = (DoodleClip) stickerView.getSticker().clip;
            setImage(clip.mediaMetadata.filePath, new AreaF(clip.visibilityParams.area));
        } else {
            // Without a sticker the next show() starts on blank layers.
            setImage(null, null);
        }
    }

    public void setImage(@Nullable String imagePath, @Nullable AreaF area) {
        // Path and area are expected together: both set, or both null for a blank canvas.
        this.imagePath = imagePath;
        this.imageArea = area;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setStrawColor(int color) {
        // Opaque white and fully transparent white get a different straw icon; every other colour
        // uses the standard one.
        if (color == Color.WHITE || color == 0x00ffffff) {
            ivStraw.setImageResource(R.drawable.editi_color_icon_straw12);
        } else {
            ivStraw.setImageResource(R.drawable.editi_color_icon_straw);
        }
        strawBg.setColor(color);
    }

    public void show() {
        // Order matters: the image load posts until layout, and selecting child 0 sets the brush
        // colour before drawing, since hide() cleared the selection.
        ViewAnimHelper.expandAndRestore(panelView, 0, ScreenUtils.dpToPx(198), true);

        loadDoodleImage();
        selectColor((ColorSwatchView) colorLayout.getChildAt(0));
        if (listener != null) {
            listener.updateUndoRedo(true, true);
            listener.setPanelActive(true);
        }

        if (touchPointView != null) {
            touchPointView.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        // Resets the whole panel so the next show() starts fresh: sliders back to 20 size and 100
        // alpha, straw and eraser off, transform at identity.
        ViewAnimHelper.collapseViewHeight(panelView, ScreenUtils.dpToPx(198), 0, true);

        brushView.fadeOut();

        if (doodleView != null) {
            doodleView.setVisibility(View.GONE);
        }

        if (touchPointView != null) {
            touchPointView.setVisibility(View.GONE);
        }

        if (listener != null) {
            listener.setStrawMode(false);
            listener.setPanelActive(false);
        }

        if (repeatToastDialog != null && repeatToastDialog.isShowing()) {
            repeatToastDialog.dismiss();
        }
        if (selectedColorView != null) {
            selectedColorView.setSelected(false);
        }
        selectedColorView = null;
        seekbar1.setProgress(20);
        seekbar2.setProgress(100);

        // The background bitmap is recycled here, which makes loadDoodleImage decode it again next
        // time.
        BitmapUtil.recycleSafely(backgroundBitmap);

        setStrawColor(0xFF535353);

        ivEraser.setSelected(false);
        tabColor.setVisibility(View.VISIBLE);

        resetDoodleTransform();

        // Clearing runs last, after the listener has been told the panel is inactive.
        clearDoodle();
    }

    @Nullable
    public StickerView getSticker() {
        return sticker;
    }

    public boolean isShowing() {
        // Visibility of the panel view is used as the open state.
        return panelView.getVisibility() == View.VISIBLE;
    }

    /**
     * Callbacks through which the host supplies zoom and colour picking and receives touch,
     * undo/redo and save results.
     */
    public interface DoodleListener {
        /**
         * Returns an optional translation for the doodle view and the colour under the point; null
         * means no change and colour 0.
         */
        Pair<PointF, Integer> pickColorAt(float x, float y);

        /**
         * @param absScale 手势缩放值
         */
        float computeScale(float absScale);

        void setStrawMode(boolean isStraw);

        void setPanelActive(boolean isActive);

        /**
         * 设置图层是否可触摸
         */
        void setTouchEnabled(boolean enabled);

        /**
         * A null path means cancel, an empty path means nothing was drawn, and any other path
         * names the saved trimmed image with its bounds in area.
         */
        void onDoodleSaved(@Nullable String savePath, @Nullable GeometryUtils.FloatRect area, @Nullable StickerView sticker);

        void updateUndoRedo(boolean canUndo, boolean canRedo);
    }
}
