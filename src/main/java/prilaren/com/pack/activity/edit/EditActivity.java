/*
 * Runs the mockup editor screen from loading to saving. onCreate reads the intent and asks
 * DataManager for the project; initEditor then builds the Previewer2, waits for the canvas area to
 * be laid out, fits the preview frame to the project ratio, adds the TextureView and starts the
 * preview on its first real layout. Every edit goes through recordClipChange or another push on
 * the shared UndoManager, and markChanged sets hasChanges; undo and redo come back through the
 * history listener methods (applyText, applyImage, applyTemplates and the rest), which put the
 * stored clip states back into the previewer. The panels share panelStartClip, the straw snapshot
 * and the undo buttons, and sticker taps open a panel only while areAllPanelsHidden holds. Saving
 * checks isAllFree and then either asks for an unlock or renders, writes the project and opens
 * ResultActivity.
 */
package prilaren.com.pack.activity.edit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.util.SizeF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.mockupfor.everything.R;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.JsonUtils;
import com.prilaren.utils.LogUtil;
import com.prilaren.vavcomposition.utils.entity.AreaF;
import com.prilaren.vavcomposition.utils.entity.PosTransform;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.preview.PreviewController;
import butterknife.ButterKnife;
import prilaren.com.pack.activity.BaseActivity;
import prilaren.com.pack.activity.ResultActivity;
import prilaren.com.pack.activity.activitylauncher.ActivityLauncher;
import prilaren.com.pack.activity.gallery.GalleryActivity;
import prilaren.com.pack.activity.gallery.GalleryPhotoActivity;
import prilaren.com.pack.activity.panel.BrushPanel;
import prilaren.com.pack.activity.panel.CropPanel;
import prilaren.com.pack.activity.panel.EditBackgroundPanel;
import prilaren.com.pack.activity.panel.EditDoodlePanel;
import prilaren.com.pack.activity.panel.EditTextPanel;
import prilaren.com.pack.activity.panel.TemplatePanel;
import prilaren.com.pack.activity.vip.CreditsPurchaseActivity;
import prilaren.com.pack.activity.vip.PurchaseCreditsDialog;
import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.CreditsConfig;
import prilaren.com.pack.bean.DrawSize;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.SourcePathManager;
import prilaren.com.pack.bean.Symbol;
import prilaren.com.pack.bean.TextExtra;
import prilaren.com.pack.bean.clip.BrushClip;
import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.ClipGroup;
import prilaren.com.pack.bean.clip.DoodleClip;
import prilaren.com.pack.bean.clip.ImageBgClip;
import prilaren.com.pack.bean.clip.ImageBoxClip;
import prilaren.com.pack.bean.clip.ImageClip;
import prilaren.com.pack.bean.clip.ImageColorClip;
import prilaren.com.pack.bean.clip.MediaClip;
import prilaren.com.pack.bean.clip.Sticker;
import prilaren.com.pack.bean.clip.TextClip;
import prilaren.com.pack.bean.clip.VisibilityParams;
import prilaren.com.pack.bean.design.ClipDesign;
import prilaren.com.pack.bean.design.Design;
import prilaren.com.pack.bean.design.TempDesign;
import prilaren.com.pack.bean.downloadSource.ImageSource;
import prilaren.com.pack.bean.file.FileItem;
import prilaren.com.pack.bean.logo.Logo;
import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.data.ConfigManager;
import prilaren.com.pack.data.DataManager;
import prilaren.com.pack.databinding.ActivityEditBinding;
import prilaren.com.pack.dialog.AskCloseDialog;
import prilaren.com.pack.dialog.AskDialog;
import prilaren.com.pack.dialog.BaseDialog;
import prilaren.com.pack.dialog.DesignPreviewDialog;
import prilaren.com.pack.dialog.EditScreenshotDialog;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.dialog.TutorialDialog;
import prilaren.com.pack.dialog.WatermarkUnlockDialog;
import prilaren.com.pack.event.PurchaseEvent;
import prilaren.com.pack.helper.ActivityTracker;
import prilaren.com.pack.helper.ClipManager;
import prilaren.com.pack.helper.background.SourceEditHistory;
import prilaren.com.pack.helper.history.AdjustAction;
import prilaren.com.pack.helper.history.ClipAction;
import prilaren.com.pack.helper.history.TemplateAction;
import prilaren.com.pack.helper.history.UndoManager;
import prilaren.com.pack.helper.history.text.TextStyleHistory;
import prilaren.com.pack.preview.Previewer2;
import prilaren.com.pack.settings.StatusManager;
import prilaren.com.pack.settings.UnlockManager;
import prilaren.com.pack.settings.UserManager;
import prilaren.com.pack.utils.AlignmentUtil;
import prilaren.com.pack.utils.BitmapUtil;
import prilaren.com.pack.utils.GeometryUtils;
import prilaren.com.pack.utils.KeyboardUtils;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.ToastUtil;
import prilaren.com.pack.view.LineAssistView;
import prilaren.com.pack.view.TextColorPickerView;
import prilaren.com.pack.view.TextInputLayout;
import prilaren.com.pack.view.VideoPlayControlView2;
import prilaren.com.pack.view.sticker.OkStickersLayout;
import prilaren.com.pack.view.sticker.StickerView;

/**
 * The mockup editor. It opens a saved Project (created from a template by the caller, or picked
 * from the project list) and shows it through Previewer2 on a TextureView, with a StickerView over
 * each box and user sticker. From here the user fills the image boxes, adds image, text, doodle
 * and brush stickers, changes background and colour layer, switches template, undoes and redoes,
 * and saves: a free project is written to disk and opens ResultActivity; a locked one asks for
 * credits or opens VipActivity.
 *
 * <p>editFromType is 0 for a template tap, 1 for the template showcase, 2 for a project from the
 * history list and 3 for a custom mockup.</p>
 */
public class EditActivity extends BaseActivity implements Previewer2.EditListener,
        prilaren.com.pack.helper.history.EditListener, TextureView.SurfaceTextureListener {

    /**
     * editFromType values for a project that already existed before this visit; exitEditor keeps
     * such a project when it was never saved here, and restores it from disk instead when it was
     * edited.
     */
    private static final int FROM_HISTORY = 2;
    private static final int FROM_CUSTOM = 3;
    /**
     * ResultActivity counts saves of custom mockups under this entry.
     */
    private static final int RESULT_FROM_CUSTOM = 4;

    // Views bound by EditActivity_ViewBinding.
    ViewGroup tabContent;
    /**
     * Shown only when the watermark is visible and fullWatermark is also set; updateWatermark sets
     * both this view and the watermark tab.
     */
    ImageView tvFullWatermark;
    ViewGroup bottomBar;
    View topBar;
    RelativeLayout tabEditContent;
    TextColorPickerView colorPickerView;
    View btnEditColor;
    View btnEditBg;
    ImageView ivImage;
    View guideView;
    ImageView ivColor;
    TextView tvImage;
    TextView tvColor;
    RelativeLayout rootView;
    SeekBar sbFunction;
    OkStickersLayout stickersLayout;
    View ivEditBg;
    FrameLayout tabSbFunction;
    TextView tvFunctionValue;
    LineAssistView lineAssistView;
    ImageView btnContrast;
    /**
     * For both undo buttons, selected means unavailable: every state update passes the negated
     * can-undo or can-redo flag, and onCreate starts both as selected until the history reports
     * steps.
     */
    ImageView btnUndo;
    ImageView btnRedo;
    RelativeLayout containerUndo;
    /**
     * Selected while the project still has locked content, so a save leads to the unlock flow;
     * updateSaveState keeps it in step after each change, resume and purchase.
     */
    ImageView ivSave;
    TextView tvSave;
    View btnEditTemplate;
    View btnEditImage;
    LinearLayout tabBoxList;
    View tabMultipleOtherView;
    HorizontalScrollView scrollViewBoxList;
    View tabMultipleIndex;
    View tabMultipleBg;
    View bgMulti;
    View bgSingle;
    View mainMenu;
    View ivBrushNew;
    /**
     * Views that onPanelShown turns INVISIBLE while any panel is open, so they keep their space
     * and the layout does not jump.
     */
    List<View> menus;

    /**
     * setContentView uses this binding's root and some views are reached as binding.*;
     * ButterKnife.bind then fills the fields above from the same hierarchy.
     */
    ActivityEditBinding binding;

    private int editFromType;
    /**
     * Handed on to ResultActivity; applyTemplate overwrites both after a template switch, and
     * onProjectSaved uses templateProject's values when these are null.
     */
    private String templateCategoryName;
    private String templateName;
    /**
     * Read from the intent and passed to ResultActivity as it came.
     */
    private boolean reeditTemplate;

    /**
     * The instance held by DataManager, edited in place. Leaving without saving puts the copy on
     * disk back into the list.
     */
    Project project;
    /**
     * Looked up from ConfigManager after initEditor and set on the main thread, so it can still be
     * null when the tutorial, the template panel or the save run; each of those checks for null.
     */
    @Nullable
    private TemplateProject templateProject;

    /**
     * Null until the project is found; onClick, the screenshot, the contrast touch and the save
     * path return early while it is null, and only the back buttons still work then.
     */
    private Previewer2 previewer;
    private TextureView textureView;
    private ClipManager clipManager;
    private UndoManager undoManager;

    /**
     * Size of tabContent measured once in the posted step of initEditor, before fitPreviewFrame
     * shrinks tabContent to the project ratio; later refits after a template switch reuse these
     * values rather than the shrunk size.
     */
    private int previewAreaWidth;
    private int previewAreaHeight;
    /**
     * Copy of tabContent's layout params as first laid out, taken on the first fit; every refit
     * starts from it, so margins do not pile up across template switches.
     */
    private RelativeLayout.LayoutParams baseContentParams;

    /**
     * Set by markChanged and cleared after a save; decides whether back asks to save and whether
     * leaving restores the copy on disk.
     */
    private boolean hasChanges;
    /**
     * True once a save finished during this visit; a template-made project with this still false
     * is deleted on exit.
     */
    private boolean savedOnce;
    /**
     * Read once in onCreate from UnlockManager.isWatermarkFree and not refreshed afterwards.
     */
    private boolean fullWatermark;
    /**
     * Set when VipActivity was opened from the watermark; onResume then offers the watermark
     * purchase if access is still missing.
     */
    private boolean watermarkUnlockPending;

    /**
     * Index of the box highlighted in the box strip; onBoxSelected sets it from the previewer's
     * report and selectBoxItem from focus changes.
     */
    private int currentBoxIndex;
    /**
     * Number of boxes the previewer last reported; the strip lists items only when this is above
     * one.
     */
    private int boxCount;

    /**
     * An image sticker whose picture the gallery result replaces, or null to add a new sticker.
     */
    @Nullable
    private StickerView replaceTarget;
    /**
     * The box the gallery or design editor result goes into.
     */
    @Nullable
    private StickerView boxTarget;

    /**
     * Created on first use and reused; while it shows, back does nothing.
     */
    private LoadingDialog loadingDialog;
    /**
     * Kept so a credits purchase reported through EventBus can move the open dialog to step 2.
     */
    PurchaseCreditsDialog unlockDialog;
    private WatermarkUnlockDialog watermarkDialog;

    /**
     * Each panel is built on first use and reused; each reports its visibility back, which ends up
     * in onPanelShown.
     */
    private EditTextPanel textPanel;
    private EditDoodlePanel doodlePanel;
    private BrushPanel brushPanel;
    private EditBackgroundPanel backgroundPanel;
    /**
     * Whether the background panel edits the colour layer rather than the background.
     */
    private boolean backgroundPanelForColor;
    private TemplatePanel templatePanel;
    private CropPanel cropPanel;

    /**
     * Clips cloned when a panel opened, so the whole panel session becomes one history step.
     */
    private ClipBase panelStartClip;
    /**
     * Snapshot of the TextureView taken when straw picking starts; pixelColorAt reads it, and it
     * is recycled when picking ends, restarts or the screen is destroyed.
     */
    @Nullable
    private Bitmap strawBitmap;

    /**
     * Opens a project from the project list.
     */
    public static void startFromHistory(Activity activity, long projectId) {
        // projectId is the key onCreate hands to DataManager.findProject; the other extras stay at
        // their defaults, so the template names arrive null and editFromType marks a kept project.
        Intent intent = new Intent(activity, EditActivity.class);
        intent.putExtra("editFromType", FROM_HISTORY);
        intent.putExtra("projectId", projectId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root becomes the content before ButterKnife.bind, which needs the views in place;
        // registering on EventBus here pairs with the unregister at the start of onDestroy.
        binding = ActivityEditBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        // Missing extras default to type 0, null names, false and project id 0.
        editFromType = intent.getIntExtra("editFromType", 0);
        templateCategoryName = intent.getStringExtra("templateCategoryName");
        templateName = intent.getStringExtra("templateName");
        reeditTemplate = intent.getBooleanExtra("isReeditTemplate", false);
        long projectId = intent.getLongExtra("projectId", 0);

        fullWatermark = UnlockManager.isWatermarkFree();
        // The new mark on the brush button shows until the brush button is tapped for the first
        // time.
        ivBrushNew.setVisibility(StatusManager.getInstance().isFirstUseMockupWithBrush() ? View.VISIBLE : View.GONE);
        btnUndo.setSelected(true);
        btnRedo.setSelected(true);
        // The watermark tab and its close icon both open the VIP page through onWatermarkClick.
        binding.tabWatermarkClick.setOnClickListener(v -> onWatermarkClick());
        binding.ivWatermarkClose.setOnClickListener(v -> onWatermarkClick());
        // A tap hides the colour guide and clears the first-use flag, so onBoxSelected does not
        // show it again.
        guideView.setOnClickListener(v -> {
            guideView.setVisibility(View.GONE);
            StatusManager.getInstance().setFirstUseMockupWithColor(false);
        });
        setupColorPicker();
        EventTracker.logCategoryEvent("编辑页面", "进入");

        // The project comes back on a callback, which is moved to the main thread; a screen
        // already finishing or destroyed drops the result, because the views and the preview are
        // built only after this point.
        DataManager.getInstance().findProject(projectId, found -> ThreadUtil.runOnMainThread(() -> {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            // A project without a template cannot be previewed, so the screen shows an error and
            // closes.
            if (found == null || found.template == null) {
                ToastUtil.showRes(R.string.Project_error);
                finish();
                return;
            }
            project = found;
            initEditor();
        }));
    }

    private void initEditor() {
        // The history is a shared singleton, so it is emptied and pointed at this screen before
        // any edit is recorded; onDestroy clears it again.
        undoManager = UndoManager.getInstance();
        undoManager.clear();
        undoManager.listener = this;
        clipManager = new ClipManager();

        // Not opaque, so ivEditBg, placed right below it in tabContent, shows through transparent
        // parts of the preview.
        textureView = new TextureView(this);
        textureView.setOpaque(false);
        previewer = new Previewer2(this, project, textureView, stickersLayout, this);
        previewer.setClipHelper(clipManager);

        ConfigManager.getInstance().findTemplateInAllGroups(project.template.templateId,
                found -> ThreadUtil.runOnMainThread(() -> templateProject = found));

        // Posted so the canvas area is laid out and its size is known before the preview is
        // fitted into it.
        binding.container.post(() -> {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            previewAreaWidth = tabContent.getWidth();
            previewAreaHeight = tabContent.getHeight();
            // Needs both measured sizes; before this step they are still 0 and the fit would be
            // skipped.
            fitPreviewFrame();

            textureView.setSurfaceTextureListener(this);
            // Inserted at the index right after ivEditBg, so the preview draws over the background
            // image and under the children that follow it.
            int index = tabContent.indexOfChild(ivEditBg) + 1;
            tabContent.addView(textureView, index, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ivEditBg.setVisibility(View.VISIBLE);
            textureView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Layout passes with zero width or height are ignored; the listener removes
                    // itself on the first real size, so startPreview runs once.
                    if (right - left <= 0 || bottom - top <= 0) {
                        return;
                    }
                    textureView.removeOnLayoutChangeListener(this);
                    startPreview();
                }
            });
        });
        // Run at once rather than in the posted step, since both need only the project.
        updateWatermark();
        updateSaveState();
    }

    /**
     * Starts the preview once the TextureView has its size; the scene and the box views are built
     * whether or not a drawing surface comes.
     */
    private void startPreview() {
        previewer.startRendering();
        // Only animated projects get the play bar; the seek listener drives the previewer, and the
        // render listener moves the bar's position and its playing mark.
        if (project.isAnimated) {
            binding.rlPlayBar.setVisibility(View.VISIBLE);
            binding.videoPlayControl.setDuration(previewer.getDurationUs());
            binding.videoPlayControl.setListener(new VideoPlayControlView2.SeekListener() {
                @Override
                public void onSeek(long progress, boolean finish) {
                    previewer.seekAnimation(progress);
                }

                @Override
                public void onPlayAt(long progress) {
                    if (previewer.isAnimationRunning()) {
                        previewer.getPlaybackPosition();
                        binding.videoPlayControl.setSecondaryProgress(0);
                    } else {
                        // Play from the end starts over: progress at or past the duration seeks to
                        // 0 instead.
                        previewer.seekTo(progress >= previewer.getDurationUs() ? 0 : progress);
                    }
                }
            });
            previewer.setRenderListener(new PreviewController.PreviewListener() {
                // Bound to the main looper and handed to the controller through getHandler.
                private final Handler handler = new Handler(Looper.getMainLooper());

                @NonNull
                @Override
                public Handler getHandler() {
                    return handler;
                }

                @Override
                public void onPlayStart() {
                    // The play bar's secondary progress is 1 while playing and 0 once paused.
                    binding.videoPlayControl.setSecondaryProgress(1);
                }

                @Override
                public void onTick() {
                }

                @Override
                public void onProgress(long timeUs) {
                    binding.videoPlayControl.setPosition(timeUs);
                }

                @Override
                public void onPlaybackPaused() {
                    binding.videoPlayControl.setSecondaryProgress(0);
                }
            });
        } else {
            binding.rlPlayBar.setVisibility(View.GONE);
        }
    }

    /**
     * Fits the preview frame (content, drawing canvas and straw picker) to the project's ratio,
     * centred in the canvas area. Sticker, canvas and preview coordinates then all start at the
     * preview's top-left corner.
     */
    private void fitPreviewFrame() {
        // Skipped until the canvas area has been measured.
        if (previewAreaWidth <= 0 || previewAreaHeight <= 0) {
            return;
        }
        if (baseContentParams == null) {
            baseContentParams = new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) tabContent.getLayoutParams());
        }
        // bound has the project's prw:prh ratio inside the measured area, with x and y its offset;
        // its offset and size become the margins below.
        GeometryUtils.FloatRect bound = GeometryUtils.fitRatio(previewAreaWidth, previewAreaHeight,
                (float) project.prw / project.prh);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(baseContentParams);
        // At least 1 pixel wide; the height is left to the copied params and the two vertical
        // margins, e.g. bound at y 100 with height 1000 in an area 1200 high adds 100 to both top
        // and bottom margins.
        params.width = Math.max(bound.wInt(), 1);
        params.leftMargin = baseContentParams.leftMargin + Math.round(bound.x);
        params.topMargin = baseContentParams.topMargin + Math.round(bound.y);
        params.bottomMargin = baseContentParams.bottomMargin
                + Math.round(previewAreaHeight - bound.y - bound.height);
        tabContent.setLayoutParams(params);
        tabEditContent.setLayoutParams(new RelativeLayout.LayoutParams(params));
        colorPickerView.setLayoutParams(new RelativeLayout.LayoutParams(params));
    }

    // ------------------------------------------------------------------ clicks

    public void onClick(View view) {
        // Until the project is loaded, only the back buttons react, and they close the screen
        // without the save prompt.
        if (previewer == null) {
            if (view.getId() == R.id.btnBack || view.getId() == R.id.ivBack) {
                finish();
            }
            return;
        }
        switch (view.getId()) {
            case R.id.btnBack:
            case R.id.ivBack:
                handleBack();
                break;
            case R.id.SpareLayout:
                // A tap beside the preview drops the selection, unless a panel is editing.
                if (areAllPanelsHidden()) {
                    previewer.selectSticker(null);
                }
                break;
            case R.id.btnGuide:
                EventTracker.track("编辑页面", "教程");
                new TutorialDialog(this, templateProject == null ? null : templateProject.modelLink).show();
                break;
            case R.id.btnSave:
                EventTracker.track("编辑页面", "保存");
                onSaveClicked();
                break;
            case R.id.btnEditTemplate:
                EventTracker.track("编辑页面", "模板");
                openTemplatePanel();
                break;
            case R.id.btnEditImage:
                EventTracker.track("编辑页面", "图片");
                // Fills the box currently selected in the previewer; openBoxGallery ignores a null
                // box.
                openBoxGallery(previewer.getCurrentStickerView());
                break;
            case R.id.btnEditAdd:
            case R.id.btnEditGraphic:
                EventTracker.track("编辑页面", "添加_图片");
                // Cleared so the gallery result adds a new sticker instead of replacing one left
                // over from an earlier sticker tap.
                replaceTarget = null;
                openGallery(1);
                break;
            case R.id.btnEditText:
                EventTracker.track("编辑页面", "添加_文字");
                openTextPanel(null);
                break;
            case R.id.btnEditDoodle:
                EventTracker.track("编辑页面", "添加_涂鸦");
                openDoodlePanel(null);
                break;
            case R.id.btnEditBrush:
                EventTracker.track("编辑页面", "添加_笔刷");
                // The first brush tap clears the first-use flag and hides the new mark for good.
                if (StatusManager.getInstance().isFirstUseMockupWithBrush()) {
                    StatusManager.getInstance().setFirstUseMockupWithBrush(false);
                    ivBrushNew.setVisibility(View.GONE);
                }
                openBrushPanel(null);
                break;
            case R.id.btnEditBg:
                EventTracker.track("编辑页面", "背景");
                openBackgroundPanel(false);
                break;
            case R.id.btnEditColor:
                EventTracker.track("编辑页面", "颜色");
                openBackgroundPanel(true);
                break;
        }
    }

    /**
     * Pressing shows the template as it came (user content hidden); releasing brings the edits
     * back.
     */
    public boolean touchContrast(View view, MotionEvent event) {
        if (previewer == null) {
            return false;
        }
        // Returning true on the down event keeps the up or cancel coming to this handler; the
        // sticker layer hides while the template snapshot shows, so no box or handle covers it.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                view.setSelected(true);
                stickersLayout.setVisibility(View.INVISIBLE);
                previewer.switchSnapshot(true, dirty -> {
                });
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                view.setSelected(false);
                stickersLayout.setVisibility(View.VISIBLE);
                previewer.switchSnapshot(false, dirty -> {
                });
                return true;
        }
        return true;
    }

    /**
     * An open panel with its own history takes the step; otherwise the project history does.
     */
    public void onUndo(View view) {
        // Checked in this order, so while a panel shows, the project history is left alone; with
        // no panel, an empty history shows a toast instead of a step.
        if (textPanel != null && textPanel.isShowing()) {
            textPanel.undo();
        } else if (doodlePanel != null && doodlePanel.isShowing()) {
            doodlePanel.undo();
        } else if (brushPanel != null && brushPanel.isShowing()) {
            brushPanel.undo();
        } else if (backgroundPanel != null && backgroundPanel.isShowing()) {
            backgroundPanel.onUndo();
        } else if (undoManager != null && !undoManager.undo()) {
            ToastUtil.showRes(R.string.No_more_undos);
        }
    }

    public void onRedo(View view) {
        if (textPanel != null && textPanel.isShowing()) {
            textPanel.redo();
        } else if (doodlePanel != null && doodlePanel.isShowing()) {
            doodlePanel.redo();
        } else if (brushPanel != null && brushPanel.isShowing()) {
            brushPanel.redo();
        } else if (backgroundPanel != null && backgroundPanel.isShowing()) {
            backgroundPanel.onRedo();
        } else if (undoManager != null && !undoManager.redo()) {
            ToastUtil.showRes(R.string.No_more_redos);
        }
    }

    public void onClickBtnPreview() {
        if (project == null) {
            return;
        }
        EventTracker.track("编辑页面", "预览");
        DesignPreviewDialog dialog = new DesignPreviewDialog(this, project);
        dialog.setPrimaryListener(BaseDialog::dismiss).setSecondaryListener(BaseDialog::dismiss);
        dialog.show();
        // Rendering starts only after the dialog is shown.
        dialog.startRendering();
    }

    public void onClickIvScreenshot() {
        if (previewer == null) {
            return;
        }
        EventTracker.track("编辑页面", "截图");
        // The pro state is recomputed before locked is read, and both flags are taken now, before
        // the capture returns on another thread.
        project.resetSourceProState();
        boolean locked = !project.isAllFree();
        boolean watermark = isWatermarkVisible();
        // Captured at the project's preview size; the result comes back off the main thread and is
        // recycled when the screen has gone in the meantime.
        previewer.captureScreenshot(project.prw, project.prh, bitmap -> ThreadUtil.runOnMainThread(() -> {
            if (isFinishing() || isDestroyed()) {
                BitmapUtil.recycleSafely(bitmap);
                return;
            }
            EditScreenshotDialog dialog = new EditScreenshotDialog(this);
            dialog.setImage(bitmap);
            dialog.setLocked(locked);
            dialog.setWatermarkEnabled(watermark);
            if (bitmap != null) {
                // The watermark is a third of the image width, 0.28 of that high.
                float scaleY = bitmap.getHeight() * 3f / (bitmap.getWidth() * 0.28f);
                dialog.setWatermarkScale(3f, scaleY);
            }
            dialog.setUnlockListener(() -> {
                dialog.dismiss();
                requestUnlock();
            });
            dialog.setShareListener(() -> {
                dialog.dismiss();
                onWatermarkClick();
            });
            dialog.show();
        }));
    }

    // ------------------------------------------------------------------ back and save

    @Override
    public void onBackPressed() {
        handleBack();
    }

    private void handleBack() {
        // While the loading dialog shows, back does nothing; otherwise an open panel closes first,
        // and only with no panel open does back reach the exit prompt or the exit itself.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        if (closeOpenPanel()) {
            return;
        }
        if (!hasChanges) {
            exitEditor();
            return;
        }
        AskCloseDialog dialog = new AskCloseDialog(this);
        dialog.setTips(getString(R.string.exit_design_tips_for_save));
        // Confirm saves, which on a locked project asks for an unlock instead; cancel discards
        // through exitEditor; close just keeps the editor open.
        dialog.setListener(new AskCloseDialog.OnActionListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                onSaveClicked();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
                exitEditor();
            }

            @Override
            public void onClose() {
                dialog.dismiss();
            }
        });
        dialog.setSureText(getString(R.string.Save_Project));
        dialog.setCancelText(getString(R.string.Discard_Project));
        dialog.show();
    }

    /**
     * A project made from a template for this visit and never saved is dropped on leaving. Any
     * other project with unsaved edits gets its saved state back.
     */
    private void exitEditor() {
        if (project != null) {
            // Types 0 and 1 come from a template tap or the showcase, so an unsaved project of
            // theirs is deleted; history and custom projects are kept and, when edited, get their
            // disk copy back.
            if (!savedOnce && editFromType != FROM_HISTORY && editFromType != FROM_CUSTOM) {
                DataManager.getInstance().deleteProject(project);
            } else if (hasChanges) {
                restoreSavedProject(project);
            }
        }
        finish();
    }

    private static void restoreSavedProject(Project edited) {
        // Reads the info JSON on a background thread and puts it into DataManager's list at the
        // edited instance's position; a read error or a null result leaves the list as it is.
        ThreadUtil.runInBackground(() -> {
            Project saved;
            try {
                saved = JsonUtils.readValue(new File(edited.getInfoPath()), Project.class);
            } catch (IOException e) {
                LogUtil.error("EditActivity", "restoreSavedProject: ", e);
                return;
            }
            if (saved == null) {
                return;
            }
            DataManager.getInstance().loadProjects(projects -> {
                int index = projects.indexOf(edited);
                if (index >= 0) {
                    projects.set(index, saved);
                }
            });
        });
    }

    private void onSaveClicked() {
        if (previewer == null) {
            return;
        }
        // An open panel is closed first so its session is committed before the lock check;
        // resetSourceProState refreshes the pro state that isAllFree reads.
        closeOpenPanel();
        project.resetSourceProState();
        if (!project.isAllFree()) {
            requestUnlock();
            return;
        }
        saveProject();
    }

    /**
     * Credits unlock the template and its paid logos for a while when the balance allows it;
     * otherwise the VIP page opens.
     */
    private void requestUnlock() {
        UserManager.Credits credits = UserManager.getInstance().getCreditsManager();
        // With no credits, or a project that credits cannot unlock, the VIP page opens instead of
        // the credits dialog.
        if (credits.getCredits() == 0 || !project.canUnlockByCredits()) {
            EventTracker.logEvent("内购页_进入_编辑保存");
            VipActivity.launchWithCallback(this, true, opened -> {
            });
            return;
        }
        // A free template leaves out the mockup item, so only paid logos are priced; e.g. a paid
        // two-box template with two paid logos is priced as multiMockup, logo, logo.
        boolean skipPrimary = project.isFree();
        Pair<List<String>, List<Long>> logos = project.getUnFreeLogoImageId();
        List<String> items = new ArrayList<>();
        if (!skipPrimary) {
            items.add(project.template.boxCount > 1 ? "multiMockup" : "singleMockup");
        }
        for (int i = 0; i < logos.second.size(); i++) {
            items.add("logo");
        }
        // The price and then the account state arrive asynchronously; the dialog itself is shown
        // on the main thread.
        CreditsConfig.getTotalPrice(items, price -> credits.checkCreditsAccountState(price, true,
                state -> ThreadUtil.runOnMainThread(() -> showUnlockDialog(state, price, items, skipPrimary, logos))));
    }

    private void showUnlockDialog(int state, int price, List<String> items, boolean skipPrimary,
                                  Pair<List<String>, List<Long>> logos) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Account states 0 (enough), 2 (too few) and 3 (none) show dialog steps 2, 3 and 1.
        int mode = state == 0 ? 2 : state == 2 ? 3 : 1;
        // The current preview frame is the first picture in the dialog; when it cannot be read,
        // the project's saved preview path stands in its place. Any other account state also falls
        // to step 1.
        Bitmap thumbnail = textureView.getBitmap();
        List<Object> images = new ArrayList<>();
        images.add(thumbnail != null ? thumbnail : project.getPreviewImagePath());
        images.addAll(logos.first);
        unlockDialog = new PurchaseCreditsDialog(this, mode, "mockup", price);
        unlockDialog.setImages(images);
        unlockDialog.setListener(new EditUnlockCallback(this, price, items, skipPrimary,
                project.template.templateId, Pair.create(logos.first, logos.second), thumbnail));
        unlockDialog.show();
    }

    /**
     * Renders the project at its output size, writes image, preview and info to the project's
     * folder and opens ResultActivity.
     */
    private void saveProject() {
        showLoading();
        previewer.selectSticker(null);
        // The template's own output size is used when set, otherwise the preview size; the rect of
        // the project ratio inside it is shrunk to DrawSize.useSize.maxArea() when larger, then
        // rounded to at least 1 by 1 pixels.
        int outWidth = project.template.width > 0 ? project.template.width : project.prw;
        int outHeight = project.template.height > 0 ? project.template.height : project.prh;
        GeometryUtils.FloatRect rect = GeometryUtils.fitRatio(outWidth, outHeight, (float) project.prw / project.prh);
        if (rect.width * rect.height > DrawSize.useSize.maxArea()) {
            rect = GeometryUtils.scaleToArea(rect.width, rect.height, DrawSize.useSize.maxArea());
        }
        float width = Math.max(Math.round(rect.width), 1);
        float height = Math.max(Math.round(rect.height), 1);
        previewer.captureScreenshot(width, height, bitmap -> ThreadUtil.runOnMainThread(() -> {
            // The list preview is half the view size, read on the main thread.
            Bitmap thumbnail = textureView.getBitmap(Math.max(textureView.getWidth() / 2, 1),
                    Math.max(textureView.getHeight() / 2, 1));
            // A frame GL could not draw is saved blank at the output size, so the result screen
            // still has its picture.
            Bitmap image = bitmap != null ? bitmap
                    : Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
            // File writing runs off the main thread with both bitmaps handed over, and
            // onProjectSaved runs back on the main thread.
            ThreadUtil.runInBackground(() -> {
                project.saveProject(image, thumbnail);
                ThreadUtil.runOnMainThread(this::onProjectSaved);
            });
        }));
    }

    private void onProjectSaved() {
        dismissLoading();
        // The loading dialog is dismissed even when the screen has gone; the saved state and the
        // result screen follow only when it has not.
        if (isDestroyed()) {
            return;
        }
        savedOnce = true;
        hasChanges = false;
        // The caller hears of the save when the editor closes.
        setResult(RESULT_OK);

        Intent intent = new Intent(this, ResultActivity.class);
        intent.putExtra("projectId", project.id);
        // Custom mockups go out as 4, the entry ResultActivity counts them under; the other types
        // pass through unchanged.
        intent.putExtra("editFromType", editFromType == FROM_CUSTOM ? RESULT_FROM_CUSTOM : editFromType);
        // Names from the intent or from a template switch come first; otherwise templateProject's
        // own names, once it has loaded.
        intent.putExtra("templateCategoryName", templateCategoryName != null || templateProject == null
                ? templateCategoryName : templateProject.categoryName);
        intent.putExtra("templateName", templateName != null || templateProject == null
                ? templateName : templateProject.name);
        intent.putExtra("isReeditTemplate", reeditTemplate);
        startActivity(intent);
    }

    final void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }

    final void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Called after credits were spent: the unlock window now covers this project.
     */
    final void refreshProjectState() {
        if (project == null) {
            return;
        }
        // The unlock range for this template is read again, then the save button and the watermark
        // follow the new state.
        project.updateUnlockTime(UnlockManager.getInstance().getMockupUnlockRange(project.template.templateId));
        updateSaveState();
        updateWatermark();
    }

    final void showCreditsSuccess() {
        AskDialog dialog = new AskDialog(this);
        dialog.setTips(getString(R.string.credits_unlocked_mockup_success));
        dialog.setSureText(getString(R.string.Get_it));
        dialog.setListener(new AskDialog.OnActionListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void updateSaveState() {
        if (project == null) {
            return;
        }
        project.resetSourceProState();
        ivSave.setSelected(!project.isAllFree());
    }

    // ------------------------------------------------------------------ watermark

    private boolean isWatermarkVisible() {
        return !UnlockManager.shouldShowWatermark(!project.isPro(), project.inUnlockTime());
    }

    private void updateWatermark() {
        boolean visible = project != null && isWatermarkVisible();
        binding.tabWatermarkClick.setVisibility(visible ? View.VISIBLE : View.GONE);
        tvFullWatermark.setVisibility(visible && fullWatermark ? View.VISIBLE : View.GONE);
    }

    private void onWatermarkClick() {
        EventTracker.track("内购页_进入_水印");
        // Opens the VIP page with entry 2; the callback's opened flag sets watermarkUnlockPending,
        // which onResume checks on return.
        VipActivity.launchChecked(this, true, 2, opened -> watermarkUnlockPending = opened);
    }

    // ------------------------------------------------------------------ gallery and design results

    private void openGallery(int fromType) {
        Intent intent = new Intent(this, GalleryActivity.class);
        intent.putExtra("fromType", fromType);
        // Only an OK result that carries data is handled.
        ActivityLauncher.forSupportActivity(this).launch(intent, (resultCode, data) -> {
            if (resultCode == RESULT_OK && data != null) {
                onGalleryResult(data);
            }
        });
    }

    private void openBoxGallery(@Nullable StickerView box) {
        if (box == null) {
            return;
        }
        // Kept for placeImage, which takes and clears it when the result arrives.
        boxTarget = box;
        openGallery(0);
    }

    /**
     * imageType: 2 photo, 4 logo, 5 symbol, 6 design. fromType 0 fills the box, 1 adds or
     * replaces an image sticker.
     */
    private void onGalleryResult(Intent data) {
        int fromType = data.getIntExtra("fromType", -1);
        int imageType = data.getIntExtra("imageType", -1);
        // Photos and symbols carry a file path and are placed at once; logos and designs are first
        // looked up by id and placed from those callbacks.
        if (imageType == 2) {
            FileItem fileItem = data.getParcelableExtra("fileItem");
            if (fileItem != null) {
                placeImage(fromType, fileItem.getRealImagePath(), null);
            }
        } else if (imageType == 5) {
            Symbol symbol = data.getParcelableExtra("symbol");
            if (symbol != null) {
                placeImage(fromType, symbol.getImagePath(), null);
            }
        } else if (imageType == 4) {
            long logoId = data.getLongExtra("logoId", -1);
            ConfigManager.getInstance().findDesignLogoById(logoId, logo -> placeLogo(fromType, logo));
        } else if (imageType == 6) {
            long designId = data.getLongExtra("designId", 0);
            DataManager.getInstance().findDesign(designId, design -> {
                if (design != null) {
                    placeDesign(fromType, design);
                }
            });
        }
    }

    /**
     * A logo goes into the box as its own design copy, or becomes a new image sticker.
     */
    private void placeLogo(int fromType, Logo logo) {
        if (logo == null || logo.getLogoSources() == null) {
            return;
        }
        ThreadUtil.runInBackground(() -> {
            // A box gets its own design copy keyed by project, clip id and a nanoTime stamp; the
            // logo image is copied in and the info saved on this background thread, then the box
            // is filled on the main thread.
            if (fromType == 0 && boxTarget != null) {
                ClipDesign design = new ClipDesign(logo, project.id, boxTarget.getSticker().clip.id, System.nanoTime());
                FileUtils.copyFile(logo.logoSources.getImagePath(logo.isCutoutTemplate), design.getImagePath());
                design.saveDesignInfo();
                ThreadUtil.runOnMainThread(() -> placeImage(fromType, design.getImagePath(), design));
            } else {
                // Every other case builds the sticker clip on this background thread and shows its
                // view on the main thread.
                ImageClip clip = previewer.createLogoSticker(logo);
                ThreadUtil.runOnMainThread(() -> addClipSticker(clip));
            }
        });
    }

    private void placeDesign(int fromType, Design design) {
        ThreadUtil.runInBackground(() -> {
            if (fromType == 0 && boxTarget != null) {
                // A null copy means nothing is placed and nothing is recorded.
                ClipDesign copy = design.copyToClipDesign(project.id, boxTarget.getSticker().clip.id, System.nanoTime());
                if (copy != null) {
                    ThreadUtil.runOnMainThread(() -> placeImage(fromType, copy.getImagePath(), copy));
                }
            } else {
                ImageClip clip = previewer.createStickerFromDesign(design);
                ThreadUtil.runOnMainThread(() -> addClipSticker(clip));
            }
        });
    }

    /**
     * Shows a sticker clip the previewer has already put into the project.
     */
    private void addClipSticker(ImageClip clip) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // The clip is already in the project, so only its view is made; the step is recorded with
        // no before state, which undo treats as a removal.
        StickerView added = previewer.addStickerView(clip, null);
        if (added != null) {
            previewer.selectSticker(added);
            added.setSelectable(true);
            recordClipChange(null, clip.clone());
        }
    }

    /**
     * Puts an image into the target box, onto the sticker being replaced, or onto a new image
     * sticker, and records the change.
     */
    private void placeImage(int fromType, String path, @Nullable ClipDesign design) {
        if (isFinishing() || isDestroyed() || previewer == null) {
            return;
        }
        if (fromType == 0) {
            // boxTarget is taken and cleared at once, so a later result cannot fill this box
            // through a stale target.
            StickerView box = boxTarget;
            boxTarget = null;
            if (box == null) {
                return;
            }
            ImageClip clip = (ImageClip) box.getSticker().clip;
            // The clone is taken before design and crop are cleared, so undo brings back the old
            // picture and its crop.
            ClipBase before = clip.clone();
            clip.setClipDesign(design);
            clip.setCropRect(null);
            // The box strip thumbnails refresh when the replacement finishes.
            previewer.replaceStickerImage(box, path, 0, true, done -> ThreadUtil.runOnMainThread(this::refreshBoxThumbs));
            // The clip takes its new picture and place at once; only the layer follows later.
            recordClipChange(before, clip.clone());
        } else if (replaceTarget != null) {
            StickerView sticker = replaceTarget;
            replaceTarget = null;
            ImageClip clip = (ImageClip) sticker.getSticker().clip;
            ClipBase before = clip.clone();
            clip.setClipDesign(design);
            previewer.replaceImageSticker(path, sticker, true);
            recordClipChange(before, clip.clone());
        } else {
            // A null view from the previewer records nothing.
            StickerView added = previewer.addImageSticker(path, null);
            if (added != null) {
                added.setSelectable(true);
                recordClipChange(null, added.getSticker().clip.clone());
            }
        }
    }

    /**
     * Opens the design inside a box in the design editor; the saved design comes back into the
     * box.
     */
    private void openDesignEditor(StickerView box) {
        // A box without a design copy does nothing; onStickerSelected sends only boxes that have
        // one.
        ImageClip clip = (ImageClip) box.getSticker().clip;
        ClipDesign clipDesign = clip.getClipDesign();
        if (clipDesign == null) {
            return;
        }
        showLoading();
        ThreadUtil.runInBackground(() -> {
            // The design is copied into a temporary design off the main thread; the design editor
            // opens on that copy with designFromType 3 and the project and clip ids.
            TempDesign temp = clipDesign.copyToTempDesign();
            ThreadUtil.runOnMainThread(() -> {
                dismissLoading();
                if (temp == null || isFinishing()) {
                    return;
                }
                boxTarget = box;
                Intent intent = new Intent(this, DesignActivity.class);
                intent.putExtra("designFromType", 3);
                intent.putExtra("designJsonPath", temp.getInfoPath());
                intent.putExtra("projectId", project.id);
                intent.putExtra("clipId", clip.id);
                ActivityLauncher.forSupportActivity(this).launch(intent, (resultCode, data) -> {
                    // A cancelled edit clears the box target; a saved design is found by id and
                    // placed into the box as a fresh copy through placeDesign with type 0.
                    if (resultCode != RESULT_OK || data == null) {
                        boxTarget = null;
                        return;
                    }
                    long designId = data.getLongExtra("designId", 0);
                    DataManager.getInstance().findDesign(designId, design -> {
                        if (design != null) {
                            placeDesign(0, design);
                        }
                    });
                });
            });
        });
    }

    // ------------------------------------------------------------------ panels

    private boolean areAllPanelsHidden() {
        // Guards sticker taps, mesh edits and taps beside the preview, so no panel opens over
        // another; the crop panel is not part of this check.
        return (textPanel == null || !textPanel.isShowing())
                && (doodlePanel == null || !doodlePanel.isShowing())
                && (brushPanel == null || !brushPanel.isShowing())
                && (backgroundPanel == null || !backgroundPanel.isShowing())
                && (templatePanel == null || !templatePanel.isShown());
    }

    /**
     * Closes the open panel, as its own close button would. Returns false when none was open.
     */
    private boolean closeOpenPanel() {
        if (textPanel != null && textPanel.isShowing()) {
            // The text panel is confirmed, keeping its edits, while doodle and brush are closed as
            // cancelled.
            textPanel.onConfirm();
            return true;
        }
        if (doodlePanel != null && doodlePanel.isShowing()) {
            // Cancelled: an edited drawing's layer shows again.
            onCanvasStickerSaved(null, null, doodlePanel.getSticker(), false);
            doodlePanel.hide();
            return true;
        }
        if (brushPanel != null && brushPanel.isShowing()) {
            // Same as the doodle case, with the brush flag so the brush layer is shown again.
            onCanvasStickerSaved(null, null, brushPanel.getSticker(), true);
            brushPanel.hide();
            return true;
        }
        if (backgroundPanel != null && backgroundPanel.isShowing()) {
            backgroundPanel.hide();
            return true;
        }
        if (templatePanel != null && templatePanel.isShown()) {
            templatePanel.hide();
            return true;
        }
        if (cropPanel != null && cropPanel.isShown()) {
            // The crop panel closes through its own close view, found inside tabEditContent.
            tabEditContent.findViewById(R.id.ivClose).performClick();
            return true;
        }
        return false;
    }

    /**
     * While a panel edits, the top actions and the main undo row give way and stickers take no
     * touches.
     */
    private void onPanelShown(boolean shown) {
        for (View menu : menus) {
            menu.setVisibility(shown ? View.INVISIBLE : View.VISIBLE);
        }
        // Stickers take no touches during a panel session; on close, the undo buttons go back to
        // the project history's state, replacing the panel's own, and the save button is
        // refreshed.
        stickersLayout.setEditable(!shown);
        if (!shown) {
            updateUndoRedo();
            updateSaveState();
        }
    }

    private void updateUndoRedo() {
        if (undoManager != null) {
            // Reads both stacks directly: a non-empty stack enables its button.
            updateState(!undoManager.undoStack.empty(), !undoManager.redoStack.empty());
        }
    }

    private void openTextPanel(@Nullable StickerView sticker) {
        if (textPanel == null) {
            textPanel = new EditTextPanel(this, binding.rootViewLayout, TextStyleHistory.getInstance(), 1);
            setupTextPanel();
        }
        if (sticker != null) {
            // An existing text is edited on a clone of its extra, so changes reach the sticker
            // only through onTextChanged.
            TextExtra extra = ((TextClip) sticker.getSticker().clip).textExtra.clone();
            textPanel.setTextExtra(extra);
            textPanel.setEditing(false);
            textPanel.setStickerView(sticker);
            textPanel.show();
            return;
        }
        TextExtra newText = new TextExtra();
        TextInputLayout input = TextInputLayout.create(this);
        input.setCallback(new TextInputLayout.TextInputCallback() {
            @Override
            public void onBack() {
                input.close();
            }

            @Override
            public void onDone(String text) {
                KeyboardUtils.hideKeyboard(input.textView);
                input.close();
                newText.text = text;
                newText.alignment = AlignmentUtil.fromGravity(input.gravity);
                // One-slot array so the callback can reach the view that addTextSticker returns;
                // the callback re-applies the text to that view when it fires, and a null view
                // ends the flow without opening the panel.
                StickerView[] holder = new StickerView[1];
                holder[0] = previewer.addTextSticker(new TextExtra(newText), node -> ThreadUtil.runOnMainThread(() -> {
                    if (holder[0] != null) {
                        previewer.updateTextSticker(new TextExtra(newText), holder[0], true);
                    }
                }));
                if (holder[0] == null) {
                    return;
                }
                holder[0].setSelectable(true);
                textPanel.setTextExtra(newText);
                textPanel.setEditing(true);
                textPanel.setStickerView(holder[0]);
                textPanel.show();
            }
        });
        // The CENTER_VERTICAL bits are masked off, so only the horizontal alignment reaches the
        // input.
        input.applyGravity(AlignmentUtil.toGravity(newText.alignment) & ~Gravity.CENTER_VERTICAL);
        input.show();
    }

    private void setupTextPanel() {
        textPanel.setPanelListener(new EditTextPanel.PanelListener() {
            @Override
            public void onPanelVisibilityChanged(boolean visible) {
                onPanelShown(visible);
                if (visible) {
                    StickerView view = textPanel.getStickerView();
                    // Cloned as the panel opens; committing compares against this clone, so an
                    // unchanged edit adds no step.
                    panelStartClip = view == null ? null : view.getSticker().clip.clone();
                    stickersLayout.focusSticker(view);
                }
            }

            @Override
            public void onStateChanged(boolean canBack, boolean canForward) {
                btnUndo.setSelected(!canBack);
                btnRedo.setSelected(!canForward);
            }

            @Override
            public void onTextCommitted(TextExtra extra, StickerView stickerView, boolean editing) {
                if (stickerView == null) {
                    return;
                }
                ClipBase after = stickerView.getSticker().clip.clone();
                // A new text (editing true) is recorded with no before state; an existing one only
                // when it differs from the clone taken at open.
                if (after != null && (editing || !after.equals(panelStartClip))) {
                    // A new text is recorded as an addition.
                    recordClipChange(editing ? null : panelStartClip, after);
                }
            }

            @Override
            public void onStrawModeChanged(boolean visible) {
                setStrawPicking(visible);
            }

            @Override
            public void onTextChanged(TextExtra extra, StickerView stickerView) {
                if (stickerView != null) {
                    // The last argument is true for a non-pro font or when the user has any VIP.
                    previewer.updateTextSticker(new TextExtra(extra), stickerView,
                            !extra.typefacePro || BillingManager.hasAnyVip());
                }
            }
        });
    }

    private void openDoodlePanel(@Nullable StickerView sticker) {
        if (doodlePanel == null) {
            doodlePanel = new EditDoodlePanel(this, binding.rootViewLayout, tabEditContent, 1);
            doodlePanel.setListener(new EditDoodlePanel.DoodleListener() {
                @Override
                public Pair<PointF, Integer> pickColorAt(float x, float y) {
                    // This canvas does not zoom, so there is no touch colour to report and the
                    // scale answer is -1; the brush listener answers the same way.
                    return null;
                }

                @Override
                public float computeScale(float absScale) {
                    // The editor canvas does not zoom.
                    return -1;
                }

                @Override
                public void setStrawMode(boolean isStraw) {
                    setStrawPicking(isStraw);
                }

                @Override
                public void setPanelActive(boolean isActive) {
                    onPanelShown(isActive);
                    // Hides the layer of the drawing being edited so only the canvas shows it;
                    // onCanvasStickerSaved shows the layer again on every outcome.
                    StickerView target = doodlePanel.getSticker();
                    if (isActive && target != null) {
                        panelStartClip = target.getSticker().clip.clone();
                        previewer.setNodeVisible(false, target.getSticker().layer);
                    }
                }

                @Override
                public void setTouchEnabled(boolean enabled) {
                    containerUndo.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
                }

                @Override
                public void onDoodleSaved(@Nullable String savePath, @Nullable GeometryUtils.FloatRect area, @Nullable StickerView sticker) {
                    onCanvasStickerSaved(savePath, area, sticker, false);
                }

                @Override
                public void updateUndoRedo(boolean canUndo, boolean canRedo) {
                    btnUndo.setSelected(!canUndo);
                    btnRedo.setSelected(!canRedo);
                }
            });
        }
        // Save folder and target sticker are set on every open; a null sticker starts a new
        // drawing.
        doodlePanel.setSavePath(SourcePathManager.getImageSourcesFilePath());
        doodlePanel.setSticker(sticker);
        doodlePanel.show();
    }

    private void openBrushPanel(@Nullable StickerView sticker) {
        if (brushPanel == null) {
            brushPanel = new BrushPanel(this, binding.rootViewLayout, tabEditContent, 1);
            brushPanel.setListener(new BrushPanel.BrushPanelListener() {
                @Override
                public void onVisibilityChanged(boolean visible) {
                    onPanelShown(visible);
                    StickerView target = brushPanel.getSticker();
                    if (visible && target != null) {
                        panelStartClip = target.getSticker().clip.clone();
                        previewer.setNodeVisible(false, target.getSticker().layer);
                    }
                }

                @Override
                public void onUndoRedoStateChanged(boolean undoDisabled, boolean redoDisabled) {
                    if (brushPanel != null && brushPanel.isShowing()) {
                        // Applied only while the brush panel shows; this listener's flags go in as
                        // they are, where the other panels negate theirs.
                        btnUndo.setSelected(undoDisabled);
                        btnRedo.setSelected(redoDisabled);
                    }
                }

                @Override
                public float onScaleChanged(float scale) {
                    return -1;
                }

                @Override
                public Pair<PointF, Integer> queryTouchOffset(float x, float y) {
                    return null;
                }

                @Override
                public void onBrushApplied(@Nullable String path, @Nullable GeometryUtils.FloatRect area, @Nullable StickerView clipSticker) {
                    onCanvasStickerSaved(path, area, clipSticker, true);
                }

                @Override
                public void onDrawingStateChanged(boolean drawing) {
                    containerUndo.setVisibility(drawing ? View.VISIBLE : View.INVISIBLE);
                }
            });
        }
        brushPanel.setSourcePath(SourcePathManager.getImageSourcesFilePath());
        brushPanel.setClipSticker(sticker);
        brushPanel.show();
    }

    /**
     * A doodle or brush drawing was confirmed (path and area set), came out empty ("") or was
     * cancelled (null path). A new drawing becomes a sticker; an edited one gets the new picture.
     */
    private void onCanvasStickerSaved(@Nullable String path, @Nullable GeometryUtils.FloatRect area,
                                      @Nullable StickerView sticker, boolean brush) {
        if (previewer == null) {
            return;
        }
        // The undo row is shown again whatever the outcome, since the panels hide it while drawing
        // or picking.
        containerUndo.setVisibility(View.VISIBLE);
        if (sticker != null) {
            previewer.setNodeVisible(true, sticker.getSticker().layer);
        }
        // A null or empty path or no area means nothing to place; an edited sticker just becomes
        // selectable again.
        if (path == null || area == null || path.isEmpty()) {
            if (sticker != null) {
                sticker.setSelectable(true);
            }
            return;
        }
        if (sticker == null) {
            // A new drawing becomes a brush or doodle sticker and is recorded as an addition.
            StickerView added = brush ? previewer.addBrushSticker(path, area, null) : previewer.addDoodleSticker(path, area, null);
            if (added != null) {
                added.setSelectable(true);
                recordClipChange(null, added.getSticker().clip.clone());
            }
        } else {
            if (brush) {
                previewer.resetBrushSticker(path, area, sticker, true);
            } else {
                previewer.resetDoodleSticker(path, area, sticker, true);
            }
            // An edited drawing is recorded against the clone taken when the panel opened.
            recordClipChange(panelStartClip, sticker.getSticker().clip.clone());
            sticker.setSelectable(true);
        }
    }

    private void openBackgroundPanel(boolean forColor) {
        if (backgroundPanel == null) {
            backgroundPanel = new EditBackgroundPanel(this, binding.rootViewLayout, SourceEditHistory.getInstance(), 1);
            backgroundPanel.setListener(new EditBackgroundPanel.PanelListener() {
                @Override
                public void setPanelVisible(boolean visible) {
                    onPanelShown(visible);
                    if (!visible) {
                        setStrawPicking(false);
                        recordBackgroundSession();
                    }
                }

                @Override
                public void setUndoRedoState(boolean canUndo, boolean canRedo) {
                    btnUndo.setSelected(!canUndo);
                    btnRedo.setSelected(!canRedo);
                }

                @Override
                public void setColorPickMode(boolean enable) {
                    setStrawPicking(enable);
                }

                @Override
                public void setColor(int color) {
                    // Every callback below routes to the colour layer or to the background
                    // according to backgroundPanelForColor, which is set each time the panel
                    // opens.
                    if (backgroundPanelForColor) {
                        previewer.setCurrentColor(color, true);
                    } else {
                        previewer.setBackgroundColor(color, true);
                    }
                }

                @Override
                public void clearBackground() {
                    if (backgroundPanelForColor) {
                        previewer.setCurrentBackground(true, true);
                    } else {
                        previewer.refreshBackground(true, true);
                    }
                }

                @Override
                public void setSource(int cat, ImageSource source) {
                    setImagePath(source.getImagePath());
                }

                @Override
                public void setPickerVisible(boolean pickerVisible) {
                    containerUndo.setVisibility(pickerVisible ? View.INVISIBLE : View.VISIBLE);
                }

                @Override
                public void replaceImage() {
                    openBackgroundImageGallery();
                }

                @Override
                public void setImagePath(String imagePath) {
                    if (backgroundPanelForColor) {
                        previewer.setCurrentImagePath(imagePath, true);
                    } else {
                        previewer.setBackgroundImagePath(imagePath, true);
                    }
                }
            });
        }
        // Set before the null check, so routing follows the requested layer; with no such clip the
        // panel does not open.
        backgroundPanelForColor = forColor;
        MediaClip current = forColor ? previewer.getColorClip() : previewer.getBackgroundClip();
        if (current == null) {
            return;
        }
        // Start state for recordBackgroundSession, read when the panel hides.
        panelStartClip = current.clone();
        if (forColor) {
            ImageColorClip colorClip = (ImageColorClip) current;
            backgroundPanel.setBackground(colorClip.getMediaMetadata(), colorClip.getColor(), colorClip.isNoColor(), false);
            if (StatusManager.getInstance().isFirstUseMockupWithColor()) {
                StatusManager.getInstance().setFirstUseMockupWithColor(false);
            }
        } else {
            ImageBgClip bgClip = (ImageBgClip) current;
            // A background without a colour is passed with no media.
            backgroundPanel.setBackground(bgClip.isNoColor() ? null : bgClip.getMediaMetadata(), bgClip.getColor(), bgClip.isNoColor(), false);
        }
        backgroundPanel.show();
    }

    /**
     * The whole background or colour session becomes one history step.
     */
    private void recordBackgroundSession() {
        // Cleared here, so a second hide without a new open records nothing.
        ClipBase before = panelStartClip;
        panelStartClip = null;
        MediaClip current = backgroundPanelForColor ? previewer.getColorClip() : previewer.getBackgroundClip();
        if (before == null || current == null) {
            return;
        }
        ClipBase after = current.clone();
        // A session that ends where it began leaves no step and no change mark.
        if (sameColorContent(before, after)) {
            return;
        }
        if (after instanceof ImageColorClip) {
            // Colour changes travel as adjust actions, which undo and redo hand to applyColor.
            undoManager.pushAdjustChange(before, after, null, null);
        } else {
            undoManager.pushClipChange(before, after);
        }
        markChanged();
    }

    private static boolean sameColorContent(ClipBase a, ClipBase b) {
        // Backgrounds compare their data and media, colour layers only their data; clips of
        // different types never count as the same.
        if (a instanceof ImageBgClip && b instanceof ImageBgClip) {
            return ((ImageBgClip) a).isDataSame((ImageBgClip) b)
                    && Objects.equals(((ImageBgClip) a).mediaMetadata, ((ImageBgClip) b).mediaMetadata);
        }
        if (a instanceof ImageColorClip && b instanceof ImageColorClip) {
            return ((ImageColorClip) a).isDataSame((ImageColorClip) b);
        }
        return false;
    }

    private void openBackgroundImageGallery() {
        Intent intent = new Intent(this, GalleryPhotoActivity.class);
        // Opens the photo picker with fromType 3 and the project's width-to-height ratio; the
        // picked file goes into the panel's list and onto the chosen layer at once.
        intent.putExtra("fromType", 3);
        intent.putExtra("ratio", (float) project.prw / project.prh);
        ActivityLauncher.forSupportActivity(this).launch(intent, (resultCode, data) -> {
            if (resultCode != RESULT_OK || data == null) {
                return;
            }
            FileItem fileItem = data.getParcelableExtra("fileItem");
            if (fileItem != null && backgroundPanel != null) {
                backgroundPanel.setImageAddPath(fileItem.getRealImagePath(), true);
                if (backgroundPanelForColor) {
                    previewer.setCurrentImagePath(fileItem.getRealImagePath(), true);
                } else {
                    previewer.setBackgroundImagePath(fileItem.getRealImagePath(), true);
                }
            }
        });
    }

    private void openTemplatePanel() {
        if (templatePanel == null) {
            templatePanel = new TemplatePanel(this, binding.rootViewLayout);
            templatePanel.setListener(new TemplatePanel.TemplatePanelListener() {
                @Override
                public void onVisibilityChanged(boolean shown) {
                    onPanelShown(shown);
                }

                @Override
                public void onProjectSelected(TemplateProject selected) {
                    // Picking the template already in use does nothing.
                    if (project.template != null && selected.templateId == project.template.templateId) {
                        return;
                    }
                    switchTemplate(selected);
                }

                @Override
                public void resetSelection() {
                    previewer.selectSticker(null);
                }

                @Override
                public boolean needsConfirm() {
                    // The previewer's state is saved into the clip manager first; confirmation is
                    // needed when any box holds custom media or the project has user stickers.
                    previewer.saveToProjectHelper();
                    return !clipManager.hasNoCustomMedia(project.template.boxCount)
                            || project.clipStickers.getChildCount() > 0;
                }
            });
        }
        templatePanel.show();
        if (templateProject != null) {
            templatePanel.selectProject(templateProject);
        }
    }

    /**
     * Moves the edits to another template: box, widget and background content is carried over
     * through the clip manager, stickers stay as they are.
     */
    private void switchTemplate(TemplateProject selected) {
        if (selected.getTemplate() == null) {
            ToastUtil.showRes(R.string.something_wrong);
            return;
        }
        // Current clips, visibilities and index are pushed with both templates before the switch,
        // so undo can rebuild the old template; the manager is then marked not ready.
        previewer.saveToProjectHelper();
        TemplateProject before = templateProject;
        undoManager.pushTemplateChange(clipManager.getClips(), null, clipManager.getVisibilities(),
                before, selected, clipManager.getCurrentIndex());
        clipManager.setReady(false);
        applyTemplate(selected);
        markChanged();
    }

    private void applyTemplate(TemplateProject target) {
        // The project changes first, then the frame refits at once to the new ratio.
        project.resetTemplate(target);
        templateProject = target;
        templateCategoryName = target.categoryName;
        templateName = target.name;
        fitPreviewFrame();
        // Rebuilt after the new frame is laid out, so the scene takes the new preview size. The
        // reload makes a view for every box and sticker, so the old views go first.
        tabContent.post(() -> {
            if (previewer != null) {
                stickersLayout.refresh();
                previewer.reloadPreview(null);
            }
        });
        updateWatermark();
        updateSaveState();
    }

    private void openCropPanel(StickerView box) {
        if (cropPanel == null) {
            cropPanel = new CropPanel(this, tabEditContent);
        }
        // The clip is cloned when the panel opens; drags apply live, confirm records one crop step
        // from this clone, and cancel puts its crop back.
        ImageClip clip = (ImageClip) box.getSticker().clip;
        ClipBase before = clip.clone();
        AreaF area = box.getSticker().params.area;
        // Only a PosTransform crop carries points to restore; anything else opens the panel with
        // null.
        float[] base = clip.getCropRect() instanceof PosTransform ? ((PosTransform) clip.getCropRect()).points : null;
        cropPanel.restore(base, new SizeF(area.w(), area.h()));
        cropPanel.setRotation(area.r());
        cropPanel.setListener(new CropPanel.CropListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                onPanelShown(visible);
            }

            @Override
            public void onMatrixChanged(float[] values, boolean end) {
                previewer.applyCropRect(box, new PosTransform(values));
            }

            @Override
            public void onConfirm(boolean ok) {
                if (ok) {
                    undoManager.pushCropChange(before, clip.clone());
                    markChanged();
                } else {
                    previewer.applyCropRect(box, before.getCropRect() instanceof PosTransform
                            ? (PosTransform) before.getCropRect() : null);
                }
            }
        });
        if (StatusManager.getInstance().isFirstUseMockupWithMesh()) {
            StatusManager.getInstance().setFirstUseMockupWithMesh(false);
        }
        cropPanel.show();
    }

    // ------------------------------------------------------------------ straw colour picker

    private void setupColorPicker() {
        colorPickerView.listener = new TextColorPickerView.ColorPickListener() {
            @Override
            public void onPress(Point point, PointF pos) {
                // Press and move show the colour under the finger; release sends it to the open
                // panel in the order text, doodle, background, then ends picking.
                colorPickerView.setColor(pixelColorAt(pos));
            }

            @Override
            public void onMove(Point point, PointF pos) {
                colorPickerView.setColor(pixelColorAt(pos));
            }

            @Override
            public void onRelease(Point point, PointF pos) {
                int color = pixelColorAt(pos);
                if (textPanel != null && textPanel.isShowing()) {
                    textPanel.setStrawColor(color);
                    textPanel.onColorPicked(color);
                } else if (doodlePanel != null && doodlePanel.isShowing()) {
                    doodlePanel.setStrawColor(color);
                    doodlePanel.addColor(color);
                } else if (backgroundPanel != null && backgroundPanel.isShowing()) {
                    backgroundPanel.setStrawColor(color);
                    backgroundPanel.addColor(color, true);
                }
                setStrawPicking(false);
            }
        };
    }

    private void setStrawPicking(boolean picking) {
        // Any earlier snapshot is recycled on every call, so turning picking on again takes a
        // fresh frame.
        BitmapUtil.recycleSafely(strawBitmap);
        strawBitmap = null;
        if (picking && textureView != null) {
            strawBitmap = textureView.getBitmap();
            // The loupe starts at the centre of the picker view, showing the colour at the middle
            // of the preview.
            colorPickerView.center = new Point(colorPickerView.getWidth() / 2, colorPickerView.getHeight() / 2);
            colorPickerView.setColor(pixelColorAt(new PointF(0.5f, 0.5f)));
            colorPickerView.setVisibility(View.VISIBLE);
        } else {
            colorPickerView.setVisibility(View.GONE);
        }
    }

    /**
     * pos is a fraction of the preview; with no readable frame the colour is transparent.
     */
    private int pixelColorAt(PointF pos) {
        if (strawBitmap == null || strawBitmap.isRecycled()) {
            return 0x00FFFFFF;
        }
        // Clamped into the bitmap: e.g. pos (1.0, 0.5) on 1080x1920 gives x 1080, clamped to 1079,
        // and y 960; negative fractions clamp to 0.
        int x = Math.min((int) (pos.x * strawBitmap.getWidth()), strawBitmap.getWidth() - 1);
        int y = Math.min((int) (pos.y * strawBitmap.getHeight()), strawBitmap.getHeight() - 1);
        return strawBitmap.getPixel(Math.max(x, 0), Math.max(y, 0));
    }

    // ------------------------------------------------------------------ box strip

    /**
     * The strip under the preview lists the boxes of a template with more than one.
     */
    private void buildBoxList() {
        // Rebuilt from scratch on every box report; a single-box template shows the single
        // background and no items.
        tabBoxList.removeAllViews();
        boolean multiple = boxCount > 1;
        tabMultipleBg.setVisibility(multiple ? View.VISIBLE : View.GONE);
        bgMulti.setVisibility(multiple ? View.VISIBLE : View.GONE);
        bgSingle.setVisibility(multiple ? View.GONE : View.VISIBLE);
        if (!multiple) {
            return;
        }
        // Each item is a 44dp square with 6dp on each side; its content description is the 1-based
        // box number, and a tap selects the box with the 0-based index.
        int size = ScreenUtils.dpToPx(44.0F);
        int margin = ScreenUtils.dpToPx(6.0F);
        for (int i = 0; i < boxCount; i++) {
            ImageView item = new ImageView(this);
            item.setScaleType(ImageView.ScaleType.CENTER_CROP);
            item.setContentDescription(String.valueOf(i + 1));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, 0, margin, 0);
            int index = i;
            item.setOnClickListener(v -> {
                EventTracker.track("编辑页面", "多图_切换");
                previewer.selectBox(index);
            });
            tabBoxList.addView(item, params);
        }
        refreshBoxThumbs();
        selectBoxItem(currentBoxIndex);
    }

    @Nullable
    private StickerView findBoxView(int index) {
        // Linear scan of the sticker views for the box clip with this index; null when none
        // matches.
        for (int i = 0; i < stickersLayout.getChildCount(); i++) {
            View child = stickersLayout.getChildAt(i);
            if (child instanceof StickerView) {
                ClipBase clip = ((StickerView) child).getSticker().clip;
                if (clip instanceof ImageBoxClip && ((ImageBoxClip) clip).index == index) {
                    return (StickerView) child;
                }
            }
        }
        return null;
    }

    private void refreshBoxThumbs() {
        // Item i shows the media file of box i; a box without a file keeps its old image.
        for (int i = 0; i < tabBoxList.getChildCount(); i++) {
            StickerView box = findBoxView(i);
            if (box == null) {
                continue;
            }
            MediaMetadata media = ((ImageBoxClip) box.getSticker().clip).getMediaMetadata();
            if (media != null && media.filePath != null) {
                Glide.with(this).load(media.filePath).into((ImageView) tabBoxList.getChildAt(i));
            }
        }
        boolean filled = false;
        // The image button is selected when the current box holds a user picture rather than its
        // default.
        StickerView current = previewer == null ? null : previewer.getCurrentStickerView();
        if (current != null && !((ImageBoxClip) current.getSticker().clip).isDefault()) {
            filled = true;
        }
        ivImage.setSelected(filled);
        tvImage.setSelected(filled);
    }

    private void selectBoxItem(int index) {
        currentBoxIndex = index;
        for (int i = 0; i < tabBoxList.getChildCount(); i++) {
            tabBoxList.getChildAt(i).setSelected(i == index);
        }
        View item = tabBoxList.getChildAt(index);
        if (item != null) {
            // Posted so the item has its position; the marker is centred under it, less the
            // scroll: left 112, width 132, no scroll and a 20px marker give x 168.
            item.post(() -> tabMultipleIndex.setX(item.getLeft() - scrollViewBoxList.getScrollX()
                    + item.getWidth() / 2f - tabMultipleIndex.getWidth() / 2f));
        }
    }

    // ------------------------------------------------------------------ history

    private void markChanged() {
        // Every recorded edit passes here, so the save button's locked state is refreshed after
        // each one.
        hasChanges = true;
        updateSaveState();
    }

    private void recordClipChange(@Nullable ClipBase before, @Nullable ClipBase after) {
        undoManager.pushClipChange(before, after);
        markChanged();
    }

    /**
     * The clip's box-relative params made absolute, as sticker params are.
     */
    private static VisibilityParams absoluteParams(ClipBase live, VisibilityParams relative) {
        // Only the position shifts, e.g. relative (10, 20) in a group at (100, 50) becomes (110,
        // 70); a clip without a group parent keeps its values.
        VisibilityParams result = new VisibilityParams(relative);
        if (live.getParent() instanceof ClipGroup) {
            AreaF parentArea = ((ClipGroup) live.getParent()).getVisibilityParams().area;
            result.area.setPos(relative.area.x() + parentArea.x(), relative.area.y() + parentArea.y());
        }
        return result;
    }

    /**
     * Puts a clip's geometry back on its sticker and layer.
     */
    private void restorePosition(ClipBase target) {
        StickerView view = previewer.findStickerView(target.id);
        if (view == null) {
            return;
        }
        Sticker sticker = view.getSticker();
        // The clip keeps relative params, the sticker gets absolute ones, and the previewer
        // redraws the layer from the sticker.
        sticker.clip.visibilityParams = new VisibilityParams(target.visibilityParams);
        sticker.setParams(absoluteParams(sticker.clip, target.visibilityParams));
        view.setSticker(sticker);
        previewer.reapplySticker(sticker);
    }

    /**
     * Shows one side of a sticker change: a missing side means the sticker was added or deleted.
     */
    private void applyStickerChange(ClipAction action, boolean isUndo) {
        // Undo goes from the new clip to the old, redo the other way; e.g. undoing an addition has
        // to null, so its view is removed, and redoing it finds no view and adds a copy.
        ClipBase from = isUndo ? action.newClip : action.oldClip;
        ClipBase to = isUndo ? action.oldClip : action.newClip;
        if (to == null) {
            if (from != null) {
                StickerView view = previewer.findStickerView(from.id);
                if (view != null) {
                    previewer.removeSticker(view, false);
                }
            }
            return;
        }
        StickerView view = previewer.findStickerView(to.id);
        if (view == null) {
            // Deleted earlier: a copy goes back into the project with its own view and layer.
            ClipBase clip = to.clone();
            // A clone still names the old parent; the project adopts it anew.
            clip.setParent(null);
            project.addSticker(clip);
            StickerView added = previewer.addStickerView(clip, null);
            if (added != null) {
                previewer.selectSticker(added);
                added.setSelectable(true);
            }
            return;
        }
        ClipBase live = view.getSticker().clip;
        // A text gets the stored text and geometry; an image gets design, crop and media, and the
        // strip refreshes once the media is bound.
        if (to instanceof TextClip) {
            previewer.updateTextSticker(new TextExtra(((TextClip) to).textExtra), view, false);
            ((TextClip) live).setTextExtra(new TextExtra(((TextClip) to).textExtra));
            restorePosition(to);
        } else if (to instanceof ImageClip) {
            ImageClip image = (ImageClip) to;
            ((ImageClip) live).setClipDesign(image.getClipDesign());
            live.setCropRect(image.getCropRect() == null ? null : image.getCropRect().clone());
            VisibilityParams relative = new VisibilityParams(image.visibilityParams);
            previewer.bindStickerMedia(view, image.getMediaMetadata(), relative,
                    absoluteParams(live, relative), false, done -> ThreadUtil.runOnMainThread(this::refreshBoxThumbs));
        }
    }

    @Override
    public void updateState(boolean undo, boolean redo) {
        btnUndo.setSelected(!undo);
        btnRedo.setSelected(!redo);
    }

    @Override
    public void changePosition(ClipAction clipAction, boolean undo) {
        // A position step puts back only the stored clip's geometry.
        ClipBase target = undo ? clipAction.oldClip : clipAction.newClip;
        if (target != null) {
            restorePosition(target);
        }
    }

    @Override
    public void changeLayerOrder(ClipAction clipAction, boolean undo) {
        // Swapping is its own inverse.
        previewer.swapStickerOrder(clipAction.oldClip, clipAction.newClip);
    }

    @Override
    public void applyCrop(ClipAction action, boolean isUndo) {
        ClipBase target = isUndo ? action.oldClip : action.newClip;
        if (target == null) {
            return;
        }
        // A crop that is not a PosTransform is applied as null.
        previewer.applyCropRect(previewer.findStickerView(target.id),
                target.getCropRect() instanceof PosTransform ? (PosTransform) target.getCropRect() : null);
    }

    @Override
    public void applyBrush(ClipAction action, boolean isUndo) {
        applyStickerChange(action, isUndo);
    }

    @Override
    public void applyBackground(ClipAction action, boolean isUndo) {
        ClipBase target = isUndo ? action.oldClip : action.newClip;
        // Only background clips are applied; anything else is passed over.
        if (target instanceof ImageBgClip) {
            ImageBgClip bg = (ImageBgClip) target;
            previewer.updateBackground(bg.getMediaMetadata(), bg.getColor(), bg.isNoColor(), false);
        }
    }

    @Override
    public void applyDoodle(ClipAction action, boolean isUndo) {
        applyStickerChange(action, isUndo);
    }

    @Override
    public void applyText(ClipAction action, boolean isUndo) {
        applyStickerChange(action, isUndo);
    }

    @Override
    public void applyColor(AdjustAction action, boolean isUndo) {
        ClipBase target = isUndo ? action.oldClip : action.newClip;
        if (target instanceof ImageColorClip) {
            ImageColorClip color = (ImageColorClip) target;
            // The colour layer is addressed by the stored clip's index.
            previewer.updateColorLayer(color.getMediaMetadata(), color.getColor(), color.isNoColor(), color.index, false);
        }
    }

    @Override
    public void applyTemplates(TemplateAction action, boolean isUndo) {
        // A step without its target template does nothing.
        TemplateProject target = isUndo ? action.projectBefore : action.projectAfter;
        if (target == null) {
            return;
        }
        if (isUndo) {
            // Back to the earlier template exactly as it was left.
            clipManager.setClips(action.clipsBefore);
            clipManager.setVisibilities(action.visibilityParams);
            clipManager.setCurrentIndex(action.templateIndex);
            clipManager.setReady(true);
        } else {
            clipManager.setClips(action.clipsBefore);
            clipManager.setVisibilities(action.visibilityParams);
            clipManager.setCurrentIndex(action.templateIndex);
            clipManager.setReady(false);
        }
        // applyTemplate changes the project and rebuilds the preview after the refit, just as a
        // switch from the panel does.
        applyTemplate(target);
    }

    @Override
    public void applyImage(ClipAction action, boolean isUndo) {
        applyStickerChange(action, isUndo);
    }

    @Override
    public void applyGraphic(ClipAction action, boolean isUndo) {
        applyStickerChange(action, isUndo);
    }

    // ------------------------------------------------------------------ Previewer2.EditListener

    @Override
    public void onClipsChanged() {
        // Posted to the main thread, since markChanged updates the save button.
        ThreadUtil.runOnMainThread(this::markChanged);
    }

    @Override
    public boolean onClipSwapped(ClipBase clip1, ClipBase clip2, int type) {
        // Type 0 is a move, recorded only when the params differ and the only case returning true;
        // 1 a clip content change, which also refreshes the strip; 2 a layer order change; other
        // types record nothing.
        switch (type) {
            case 0:
                if (Objects.equals(clip1.visibilityParams, clip2.visibilityParams)) {
                    return false;
                }
                undoManager.pushPositionChange(clip1, clip2);
                markChanged();
                return true;
            case 1:
                recordClipChange(clip1, clip2);
                ThreadUtil.runOnMainThread(this::refreshBoxThumbs);
                return false;
            case 2:
                undoManager.pushLayerOrderChange(clip1, clip2);
                markChanged();
                return false;
        }
        return false;
    }

    @Override
    public void onImageChanged(String path) {
        refreshBoxThumbs();
    }

    @Override
    public void onPreviewReady() {
        updateSaveState();
    }

    @Override
    public void onBoxSelected(boolean hasBg, boolean hasColor, @Nullable ImageBoxClip currentBox, int boxCount) {
        // Each report shows only the buttons this template supports, then rebuilds the box strip.
        btnEditBg.setVisibility(hasBg ? View.VISIBLE : View.GONE);
        btnEditColor.setVisibility(hasColor ? View.VISIBLE : View.GONE);
        btnEditImage.setVisibility(boxCount > 0 ? View.VISIBLE : View.GONE);
        this.boxCount = boxCount;
        currentBoxIndex = currentBox == null ? 0 : currentBox.index;
        buildBoxList();
        // The colour guide shows for a template with a colour layer until it is tapped or the
        // colour panel opens.
        if (hasColor && StatusManager.getInstance().isFirstUseMockupWithColor()) {
            guideView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStickerSelected(StickerView view) {
        // Taps are ignored while a panel is open; otherwise the clip type picks the editor, with
        // boxes tested before plain images because box clips are also handled as ImageClip here.
        if (!areAllPanelsHidden()) {
            return;
        }
        ClipBase clip = view.getSticker().clip;
        if (clip instanceof TextClip) {
            openTextPanel(view);
        } else if (clip instanceof DoodleClip) {
            openDoodlePanel(view);
        } else if (clip instanceof BrushClip) {
            openBrushPanel(view);
        } else if (clip instanceof ImageBoxClip) {
            ImageBoxClip box = (ImageBoxClip) clip;
            // A filled box with a design copy opens the design editor; any other box opens the
            // gallery.
            if (!box.isDefault() && box.getClipDesign() != null) {
                openDesignEditor(view);
            } else {
                openBoxGallery(view);
            }
        } else if (clip instanceof ImageClip) {
            replaceTarget = view;
            openGallery(1);
        }
    }

    @Override
    public void onStickerMeshEdit(StickerView view) {
        if (areAllPanelsHidden()) {
            openCropPanel(view);
        }
    }

    @Override
    public void onStickerDeleted(StickerView view) {
        // A deleted sticker can no longer be the target of a pending replace.
        if (replaceTarget == view) {
            replaceTarget = null;
        }
        refreshBoxThumbs();
    }

    @Override
    public void onStickerFocused(StickerView view) {
        if (view != null && view.getSticker().clip instanceof ImageBoxClip) {
            selectBoxItem(((ImageBoxClip) view.getSticker().clip).index);
            refreshBoxThumbs();
        }
    }

    @Override
    public boolean canEditSticker(StickerView sticker) {
        return areAllPanelsHidden();
    }

    @Override
    public void onAssistLineChanged(boolean centerH, boolean centerV, boolean showGuide, LineAssistView.Guide guide) {
        // All flags off hides the guide lines; otherwise axes, guide and border are set and
        // redrawn.
        if (!centerH && !centerV && !showGuide) {
            lineAssistView.hide();
            return;
        }
        lineAssistView.setAxes(centerH, centerV).setGuide(guide).setDrawBorder(showGuide);
        lineAssistView.show();
        lineAssistView.invalidate();
    }

    @Override
    public void onStickerMoved(StickerView view) {
    }

    // ------------------------------------------------------------------ TextureView

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
        previewer.onSurfaceTextureAvailable(surface, width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
        previewer.onSurfaceTextureSizeChanged(surface, width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
        // The previewer's answer tells the TextureView whether it may release the SurfaceTexture
        // itself.
        return previewer.onSurfaceTextureDestroyed(surface);
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
        previewer.onSurfaceTextureUpdated(surface);
    }

    // ------------------------------------------------------------------ lifecycle

    @Override
    protected void onResume() {
        super.onResume();
        // Nothing to refresh before the project has loaded.
        if (project == null) {
            return;
        }
        updateWatermark();
        updateSaveState();
        if (brushPanel != null) {
            brushPanel.checkVipPrompt();
        }
        // After returning from the VIP page opened by the watermark, the offer shows when the
        // watermark is still visible; the flag is cleared first, so it shows once.
        if (watermarkUnlockPending) {
            watermarkUnlockPending = false;
            if (isWatermarkVisible()) {
                if (watermarkDialog == null) {
                    watermarkDialog = new WatermarkUnlockDialog(this);
                }
                watermarkDialog.show();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPurchaseEvent(PurchaseEvent event) {
        // Any purchase refreshes the unlock state, fonts and brushes; an open watermark offer
        // closes once the watermark is gone.
        refreshProjectState();
        if (watermarkDialog != null && watermarkDialog.isShowing() && !isWatermarkVisible()) {
            watermarkDialog.logPurchaseSuccess();
            watermarkDialog.dismiss();
        }
        if (textPanel != null) {
            textPanel.refreshFontList();
        }
        if (brushPanel != null) {
            brushPanel.refreshBrushList();
        }
        // Only the activity on top reports a credits purchase.
        if (BillingManager.isCreditSku(event.getSku()) && ActivityTracker.getInstance().getTopActivity() == this) {
            // The open credits dialog moves to step 2 once the success dialog reports back.
            CreditsPurchaseActivity.showPurchaseSuccessDialog(event.getSku(), result -> {
                if (unlockDialog != null && unlockDialog.isShowing()) {
                    unlockDialog.setMode(2);
                    unlockDialog.reportPurchaseSuccess();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered first, so no purchase event reaches a screen being torn down; then the
        // shared history is cleared, the preview and canvas released and the straw snapshot
        // recycled.
        EventBus.getDefault().unregister(this);
        if (undoManager != null) {
            undoManager.clear();
        }
        if (previewer != null) {
            // Releases the controller also where no surface ever came and so none was destroyed.
            previewer.onSurfaceTextureDestroyed(null);
        }
        if (brushPanel != null) {
            brushPanel.releaseCanvas();
        }
        BitmapUtil.recycleSafely(strawBitmap);
        dismissLoading();
        super.onDestroy();
    }
}
