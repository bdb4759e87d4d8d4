/*
 * Runs the custom mockup editor: it loads or creates a custom template project from an intent
 * image path or a saved template id, shows it through a TextureView-backed Previewer, and lets
 * four tab panels (mesh, 3D wrap, blend, erase) edit the picture-box element over the background.
 * Loading runs on a background thread. initPreview then sizes the preview, creates the panels and
 * EditHistory, and builds or reloads the placeholder before the panels get their element
 * parameters. On Next, applyMockup renders the scene into a new editing template project and opens
 * the editor with a created project. saveTemplate later copies that result back into the main
 * template, and cleanUp keeps or deletes files depending on whether a template exists.
 */
package prilaren.com.pack.activity.custom;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import app.render.effect2.SceneNode;
import app.view.text.DrawGroup;

import com.prilaren.utils.FileUtils;
import com.mockupfor.everything.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import prilaren.com.pack.activity.BaseActivity;
import prilaren.com.pack.activity.activitylauncher.ActivityLauncher;
import prilaren.com.pack.activity.custom.s.ClipAction;
import prilaren.com.pack.activity.custom.s.EditAction;
import prilaren.com.pack.activity.custom.s.EditHistory;
import prilaren.com.pack.activity.custom.blend.BasePanel;
import prilaren.com.pack.activity.custom.blend.BlendPanel;
import prilaren.com.pack.activity.custom.blend.EraserPanel;
import prilaren.com.pack.activity.custom.blend.MockupMeshPanel;
import prilaren.com.pack.activity.custom.blend.WrapPanel;
import prilaren.com.pack.activity.edit.EditActivity;
import prilaren.com.pack.activity.main.MainActivity;
import prilaren.com.pack.activity.mesh.MeshTransform;
import prilaren.com.pack.activity.retouch.RetouchActivity;
import prilaren.com.pack.bean.CustomProject;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.SourcePathManager;
import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.ImageClip;
import prilaren.com.pack.bean.clip.MediaClip;
import prilaren.com.pack.bean.template.CustomTemplate;
import prilaren.com.pack.bean.template.CustomTemplateProject;
import prilaren.com.pack.bean.template.MeshData;
import prilaren.com.pack.bean.template.Template;
import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.databinding.ActivityCustomMockupBinding;
import prilaren.com.pack.dialog.AskDialog;
import prilaren.com.pack.dialog.ProgressDialog2;
import prilaren.com.pack.event.BaseEvent;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.settings.StatusManager;
import prilaren.com.pack.data.DataManager;
import prilaren.com.pack.preview.MeshFilter;
import prilaren.com.pack.preview.Previewer;
import prilaren.com.pack.utils.ZXHWhitifyUtil;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.BitmapUtil;
import prilaren.com.pack.utils.GeometryUtils;
import prilaren.com.pack.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @ Description:
 * <p>
 * 新自定义编辑界面
 */
public class MockupCustomActivity extends BaseActivity
        implements TextureView.SurfaceTextureListener {

    private ActivityCustomMockupBinding binding;

    /**
     * Created only in initPreview, after the project has loaded; the surface callbacks and render
     * posts below rely on it being set by then.
     */
    private Previewer preview;
    private TextureView textureView;
    private String imagePath;
    /**
     * Non-null when re-editing a stored template, and also after the first saveTemplate call.
     * isReedit, isTemplateSaved and the add-or-update choice in saveTemplate all depend on this.
     */
    private TemplateProject templateProject;
    private CustomTemplateProject customTemplateProject;
    private CustomProject customProject;
    /**
     * Background and picture-box elements of customTemplateProject, looked up or created in
     * loadProject; most panel and clip lookups go through their element ids.
     */
    private Template.Element bgElement;
    private Template.Element picBoxElement;
    private String placeHolderPath;

    /**
     * Maps each tab view to its panel; null until initPanels runs inside the post in initPreview.
     */
    @Nullable
    private Map<View, BasePanel> panelMap;
    @Nullable
    public MockupMeshPanel bgPanel;
    @Nullable
    public WrapPanel panel3d;
    /**
     * Null until the panels exist, so undo, redo and pushAction before then do nothing.
     */
    @Nullable
    private EditHistory history;
    @Nullable
    private ProgressDialog2 loadingDialog;
    @Nullable
    public BlendPanel picBoxPanel;
    @Nullable
    public EraserPanel erasePanel;
    /**
     * Project created by applyMockup for the editor; cleanUp deletes it if no template was saved.
     */
    @Nullable
    private Project savedProject;
    /**
     * Set by applyMockup and consumed by saveTemplate, which returns early while it is null.
     */
    @Nullable
    private CustomTemplateProject editingTemplateProject;

    /**
     * Reused capture target for captureBitmap, recycled in cleanUp.
     */
    private Bitmap cachedBitmap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityCustomMockupBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Registered here and unregistered in onDestroy before cleanUp, so onBaseEvent can fire
        // only while the activity is alive.
        EventBus.getDefault().register(this);

        loadIntentData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // preview is null until loading finishes, so a resume during the background load skips the
        // redraw.
        if (preview != null) {
            preview.requestRender();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBaseEvent(BaseEvent event) {
        // An event of type 1005 saves the template without a toast. saveTemplate itself posts type
        // 1004, so the two types do not trigger each other here.
        if (event.getEventType() == 1005) {
            saveTemplate(false);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The listener is only attached in initPreview after preview is constructed, so these
        // forwards never see a null preview.
        preview.onSurfaceAvailable(surfaceTexture, width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        preview.onSurfaceSizeChanged(surfaceTexture, width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        return preview.onSurfaceDestroyed(surfaceTexture);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        preview.onSurfaceUpdated(surfaceTexture);
    }

    public void onClickMenu(View menu) {
        selectMenu(menu);
    }

    public void onUndo(View view) {
        // A null result from undo means the stack was empty; with no history yet, the tap is
        // silently ignored.
        if (null != history && history.undo() == null) {
            ToastUtil.showRes(R.string.No_more_undos);
        }
    }

    public void onRedo(View view) {
        if (null != history && history.redo() == null) {
            ToastUtil.showRes(R.string.No_more_redos);
        }
    }

    public void onNext(View view) {
        // The Next button stays unselected until loadProject finishes, which blocks applyMockup on
        // a project that is not ready.
        if (!binding.btnNext.isSelected()) return;

        try {
            applyMockup();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onBack(View view) {
        confirmLeave();
    }

    public void onClickRetouch(View view) {
        EventTracker.track("新自定义_编辑_Retouch");

        // The timestamp keeps each retouch output unique. Registering it as a temp path lets
        // cleanUp delete it later; only the copy made into the template image path survives.
        String resultPath = SourcePathManager.getImageSourcesFilePath("retouch_" +
                System.currentTimeMillis() + ".png");
        SourcePathManager.addTempPath("MockupCustomActivity", resultPath);

        // Assumes the project is loaded and the background clip is an ImageClip; the same clip
        // object is captured and mutated by the result callback.
        ImageClip clip = (ImageClip) customProject.getClipByElementId(bgElement.elementId);
        String srcPath = clip.mediaMetadata.filePath;
        Intent intent = new Intent(this, RetouchActivity.class);
        intent.putExtra("imagePath", srcPath);
        intent.putExtra("resultPath", resultPath);

        ActivityLauncher.forSupportActivity(this).launch(intent, (resultCode, data) -> {
            if (isFinishing()) return;
            if (resultCode == RESULT_OK && bgElement != null) {
                // The clone is taken before replaceImage mutates the clip, so the pushed
                // ClipAction holds distinct before and after snapshots for undo and redo.
                ImageClip oldClip = clip.clone();
                preview.replaceImage(resultPath, clip, true);
                history.push(new ClipAction(oldClip, clip.clone()));
            }
        });
    }

    /**
     * When undo is true, the before state is restored; when false, the after state is
     * reapplied. Only the image file of the live background clip changes.
     */
    public void applyClipAction(ClipAction action, boolean undo) {
        // The live clip is kept and only its image is swapped. Clips stored in the action are read
        // for their file path and never put back into the project.
        ImageClip clip = (ImageClip) customProject.getClipByElementId(bgElement.elementId);
        MediaClip tempClip = (ImageClip) (undo ? action.before : action.after);
        preview.replaceImage(tempClip.mediaMetadata.filePath, clip, true);
    }

    public void pushAction(EditAction action) {
        if (history != null) {
            history.push(action);
        }
    }

    private void selectMenu(View menu) {
        // Exactly the tab equal to menu is selected and its panel shown; every other panel is
        // hidden, so a view not in the map hides them all. Throws if called before initPanels.
        for (View v : panelMap.keySet()) {
            BasePanel panel = panelMap.get(v);
            if (v == menu) {
                v.setSelected(true);
                panel.show();
            } else {
                v.setSelected(false);
                panel.hide();
            }
        }
    }

    @Override
    public void onBackPressed() {
        confirmLeave();
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops a late save event from touching state that cleanUp is about to
        // delete.
        EventBus.getDefault().unregister(this);

        cleanUp();
        super.onDestroy();
    }

    private void cleanUp() {
        if (customProject != null) {
            // A saved or re-edited template keeps its files. If the live background image path
            // differs from the template's stored image (for example after Retouch), the live file
            // is copied over it. That path is then excluded, so clearing the temp paths does not
            // delete it.
            if (isTemplateSaved()) {
                List<String> exclude = new ArrayList<>();
                if (bgElement != null) {
                    ImageClip clip = (ImageClip) customProject.getClipByElementId(bgElement.elementId);
                    String path = clip.mediaMetadata.filePath;
                    String templateImagePath = customTemplateProject.template
                            .getImagePath(bgElement.imageName);
                    if (!templateImagePath.equals(path)) {
                        FileUtils.copyFile(path, templateImagePath);
                    }
                    exclude.add(templateImagePath);
                }
                //删除resource临时路径
                SourcePathManager.clearTempPath("MockupCustomActivity", exclude);
            } else {
                // Nothing was saved, so every project this screen created is deleted: the main
                // template, the editing copy, the editor project and the working project, followed
                // by all temp paths.
                customTemplateProject.deleteProject();
                if (editingTemplateProject != null) {
                    editingTemplateProject.deleteProject();
                    editingTemplateProject = null;
                }
                if (savedProject != null) {
                    savedProject.deleteProject();
                    savedProject = null;
                }
                customProject.deleteProject();
                SourcePathManager.clearTempPath("MockupCustomActivity", new ArrayList<>());
            }
        }

        if (panelMap != null) {
            for (BasePanel panel : panelMap.values()) {
                panel.onDestroy();
            }
        }

        if (binding != null) {
            // The binding exists from onCreate, but the panels, and so panelMap, may never have
            // been built if loading failed.
            binding.drawView.release(true);
        }

        BitmapUtil.recycleSafely(cachedBitmap);
    }

    public boolean isTemplateSaved() {
        // Also requires customProject to exist; it is only called from cleanUp after customProject
        // has been null-checked.
        return templateProject != null && customProject.template != null;
    }

    private void saveTemplate(boolean toast) {
        if (editingTemplateProject == null) {
            return;
        }

        // The main template is overwritten from the editing copy. The edit id is bumped only here,
        // so the next applyMockup builds its copy with a new index.
        customTemplateProject.resetTemplateEditProject(editingTemplateProject);
        StatusManager.getInstance().incrementCustomMockupEditId();

        //copy preview image
        String editPath = editingTemplateProject.getCustomPreviewPath();
        String savePath = customTemplateProject.getCustomPreviewPath();
        FileUtils.copyFile(editPath, savePath);

        customTemplateProject.editTime = System.currentTimeMillis();
        customTemplateProject.saveTemplateJson();
        // The first save adds the template to DataManager; later saves, or saves during
        // re-editing, update it. Assigning templateProject afterwards makes every later call an
        // update and makes cleanUp keep the files.
        if (templateProject == null) {
            DataManager.getInstance().addCustomTemplate(customTemplateProject);
        } else {
            DataManager.getInstance().updateCustomTemplate(customTemplateProject);
        }
        templateProject = customTemplateProject;

        if (toast) {
            ToastUtil.showRes(R.string.custom_template_is_auto_saved);
        }
        EventBus.getDefault().post(new BaseEvent(1004));
    }

    // ************************************** preview, panel, mock handle ***********************


    private void loadIntentData() {
        imagePath = getIntent().getStringExtra("imagePath");
        // -1 is the default when no id is passed and selects the new-project path that uses
        // imagePath.
        int templateProjectId = getIntent().getIntExtra("templateProjectId",
                -1);
        if (templateProjectId != -1) {
            //重新编辑
            DataManager.getInstance().findCustomTemplate(templateProjectId, templateProject -> {
                // The lookup result is delivered to a callback. A missing project or template ends
                // the screen, as does a missing image file on the new-project path.
                if (templateProject != null && templateProject.getTemplate() != null) {
                    this.templateProject = templateProject;
                    startEditing();
                } else {
                    ToastUtil.showRes(R.string.something_wrong);
                    finish();
                }
            });
        } else if (imagePath != null && new File(imagePath).exists()) {
            startEditing();
        } else {
            ToastUtil.showRes(R.string.something_wrong);
            finish();
        }
    }

    private void startEditing() {
        // The Next button is unselected while loading so onNext ignores taps. The tips text is set
        // right away and does not wait for the load.
        binding.btnNext.setSelected(false);
        loadProject(() -> {
            EventTracker.track(isReedit() ? "新自定义_二次编辑" : "首页_新自定义_编辑");
            binding.btnNext.setSelected(true);

            initPreview();
        });

        binding.tipsView.setActionTarget("新自定义_编辑_教程");
        binding.tipsView.setTitle(R.string.mockup_custom_tips_title2);
        binding.tipsView.setSubtitle(R.string.mockup_custom_tips_content2);
    }

    private void loadProject(Runnable callback) {
        // Building projects touches files, so it runs off the main thread. The callback returns to
        // the main thread only after customProject is built, because initPreview needs it.
        ThreadUtil.runInBackground(() -> {
            //new project
            if (templateProject == null) {
                //source file
                customTemplateProject = new CustomTemplateProject();
                // A new project is initialised from the picked image, and a picture-box element is
                // created because none exists yet. generateInitialBitmap later draws its image and
                // adds it to the template.
                customTemplateProject.init(imagePath);

                //template file
                bgElement = customTemplateProject.getBgElement();
                picBoxElement = customTemplateProject.createPicBoxElement();
            } else {
                customTemplateProject = new CustomTemplateProject(templateProject);
                bgElement = customTemplateProject.getBgElement();
                picBoxElement = customTemplateProject.getPicBoxElement();

                // A stored template without a background element cannot be edited, so the screen
                // closes and customProject is never built.
                if (bgElement == null) {
                    ToastUtil.showRes(R.string.something_wrong);
                    finish();
                    return;
                }
                // When re-editing, imagePath is recomputed from the template's background image
                // and the intent value is ignored.
                imagePath = customTemplateProject.template.getImagePath(bgElement.imageName);
            }
            placeHolderPath = customTemplateProject.getPlaceHolderPath(picBoxElement);

            //project file
            customProject = new CustomProject(customTemplateProject, true);

            ThreadUtil.runOnMainThread(callback);
        });
    }

    private void initPreview() {
        // Re-entering initPreview replaces the previous TextureView instead of stacking a second
        // one.
        if (textureView != null) {
            binding.textureContainer.removeView(textureView);
        }
        textureView = new TextureView(this);
        preview = new Previewer(this, customProject, textureView);
        // The callback clears itself, so the menu bar is revealed only once, on the first ready
        // layer.
        preview.setReadyCallback(layer -> {
            binding.menuBar.post(() -> binding.menuBar.setVisibility(View.VISIBLE));
            preview.setReadyCallback(null);
        });

        // Posting waits for layout so the container has a measured size. The guard skips the work
        // if the screen closed in the meantime.
        binding.previewContainer.post(() -> {
            if (isDestroyed() || isFinishing()) return;
            float maxW = binding.previewContainer.getWidth();
            float maxH = binding.previewContainer.getHeight();
            // The texture is sized to the template's aspect ratio inside the available area. The
            // touch container gets the same width and height, so touch coordinates line up with
            // the rendered picture.
            float ratio = (float) customTemplateProject.width / customTemplateProject.height;
            GeometryUtils.FloatRect floatRect = GeometryUtils.fitRatio(maxW, maxH, ratio);
            ViewGroup.LayoutParams params = binding.textureContainer.getLayoutParams();
            params.width = (int) floatRect.width;
            params.height = (int) floatRect.height;
            binding.textureContainer.setLayoutParams(params);

            params = binding.textureContainer.getLayoutParams();
            params.width = (int) floatRect.width;
            params.height = (int) floatRect.height;
            binding.touchContainer.setLayoutParams(params);

            textureView.setOpaque(false);
            // The listener is attached before the view is added, so onSurfaceTextureAvailable
            // reaches the preview when the surface is created.
            textureView.setSurfaceTextureListener(this);
            binding.textureContainer.addView(textureView, binding.textureContainer.getChildCount());

            // The panels are built here, after sizing and adding the TextureView, because several
            // of them take the texture view and the preview.
            initPanels();

            generateInitialBitmap();
        });
    }

    private void initPanels() {
        panelMap = new HashMap<>();
        history = new EditHistory(this);
        // History reports whether the undo and redo stacks are empty after each change, which
        // drives the button state.
        history.setListener(this::setPanelSelected);

        panelMap.put(binding.tabMesh, createBgPanel());
        panelMap.put(binding.tab3d, create3dPanel());
        panelMap.put(binding.tabBlend, createPicBoxPanel());
        panelMap.put(binding.tabErase, createErasePanel());

        // The mesh tab is the starting panel.
        selectMenu(binding.tabMesh);
    }

    // 背景

    private BasePanel createBgPanel() {
        bgPanel = new MockupMeshPanel(this, binding, preview, textureView,
                new BasePanel.BasePanelListener() {
                    // Stays false until onApply has run, so state changes before that are not
                    // tracked.
                    private boolean applied;
                    @Override
                    public void onApply() {
                        CustomTemplate customTemplate = getCustomTemplate();

                        // The 3D wrap and perspective switches are restored from the template;
                        // false is passed as the second argument both times. The saved mesh is
                        // preferred over the panel's current mesh. The eraser layer, hidden by
                        // addElement, is made visible here.
                        panel3d.setWrapEnabled(customTemplate.switch3dWrap, false);
                        bgPanel.setPerspective(customTemplate.switchPerspective, false);

                        if (picBoxElement.meshData != null) {
                            bgPanel.applyMesh(picBoxElement.meshData);
                        } else {
                            bgPanel.applyMesh(bgPanel.currentMesh());
                        }

                        preview.setLayerVisible(true, preview.getEraserLayer());

                        applied = true;
                    }

                    @Override
                    public void onStateChange(boolean visible, boolean altMode) {
                        if (!applied) {
                            return;
                        }
                        if (visible) {
                            EventTracker.track("新自定义_编辑_占位图");
                        }
                    }
                });
        return bgPanel;
    }

    public CustomTemplate getCustomTemplate() {
        return (CustomTemplate) customTemplateProject.template;
    }

    private void applyPanelParams() {
        bgPanel.loadElement(placeHolderPath,
                picBoxElement, (float) binding.touchContainer.getWidth() / customTemplateProject.width);
        panel3d.applyWrap();

        picBoxPanel.bindElement(picBoxElement);
        erasePanel.loadTemplateMask(customTemplateProject, picBoxElement);
    }

    // 3D Wrap

    private BasePanel create3dPanel() {
        // The 3D and blend listeners have empty onApply bodies; their visible state changes are
        // only tracked.
        panel3d = new WrapPanel(this, binding, preview, new BasePanel.BasePanelListener() {
            @Override
            public void onApply() {

            }

            @Override
            public void onStateChange(boolean visible, boolean altMode) {
                if (visible) {
                    EventTracker.track("新自定义_编辑_3D");
                }
            }
        });
        return panel3d;
    }

    // 图片混合

    private BlendPanel createPicBoxPanel() {
        picBoxPanel = new BlendPanel(this, binding, preview, new BasePanel.BasePanelListener() {
            @Override
            public void onApply() {
            }

            @Override
            public void onStateChange(boolean visible, boolean altMode) {
                if (visible) {
                    EventTracker.track("新自定义_编辑_混合");
                }
            }
        });
        return picBoxPanel;
    }

    // 擦除

    private EraserPanel createErasePanel() {
        erasePanel = new EraserPanel(this, binding, preview, textureView,
                new BasePanel.BasePanelListener() {
                    @Override
                    public void onApply() {
                    }

                    @Override
                    public void onStateChange(boolean visible, boolean altMode) {
                        if (visible) {
                            EventTracker.track("新自定义_编辑_擦除");
                            // Touch input goes to the eraser while its panel is visible and the
                            // mesh overlay is hidden. On hide, touch goes back to the mesh panel
                            // and the overlay is shown again.
                            erasePanel.bindTouchView();
                            bgPanel.setMeshVisible(false);
                        } else {
                            bgPanel.bindTouchListeners();
                            bgPanel.setMeshVisible(true);
                        }
                    }
                });
        return erasePanel;
    }

    public boolean hasUnsavedChanges() {
        // Any undoable step counts as an unsaved change; the initial load never pushes to history.
        return history != null && history.canUndo();
    }

    private void confirmLeave() {
        if (hasUnsavedChanges()) {
            AskDialog dialog = new AskDialog(this);
            dialog.setTips(getString(R.string.Sure_to_leave_without_saving));
            dialog.setListener(new AskDialog.OnActionListener() {
                @Override
                public void onConfirm() {
                    dialog.dismiss();
                }

                @Override
                public void onCancel() {
                    dialog.dismiss();
                    MockupCustomActivity.this.finish();
                }
            });
            // The labels are crossed on purpose: the sure button reads Cancel and onConfirm only
            // dismisses, while the cancel button reads Leave and onCancel finishes the activity.
            dialog.setSureText(getString(R.string.Cancel));
            dialog.setCancelText(getString(R.string.Leave));
            dialog.show();
        } else {
            finish();
        }
    }

    /**
     * Selected means unavailable: an empty stack.
     */
    private void setPanelSelected(boolean undoEmpty, boolean redoEmpty) {
        binding.ivUndo.setSelected(undoEmpty);
        binding.ivRedo.setSelected(redoEmpty);
    }

    private void generateInitialBitmap() {
        // Shown without a cancel option; both paths end in callback, which passes the element to
        // the panels and then hides the dialog.
        showLoading(false, null);
        Runnable callback = () -> {
            applyPanelParams();
            hideLoading();
        };
        // A re-edited template already has its placeholder files. It only waits for the render
        // thread to drain before applying the panel parameters.
        if (templateProject != null) {
            preview.postToRender(() -> ThreadUtil.runOnMainThread(callback));
            return;
        }
        ThreadUtil.runInBackground(() -> {
            float width = customTemplateProject.width;
            float height = customTemplateProject.height;
            GeometryUtils.FloatRect canvasRect =
                    new GeometryUtils.FloatRect(0, 0, width, height);
            customTemplateProject.initParams(picBoxElement, canvasRect);

            Bitmap bmp = Bitmap.createBitmap(canvasRect.wInt(), canvasRect.hInt(),
                    Bitmap.Config.ARGB_8888);
            // The text image is fit into a square inside the canvas and centered. For example, on
            // a 1000 by 800 canvas, if fitRect comes back 800 by 800, then left is 100 and top is
            // 0.
            GeometryUtils.FloatRect fitRect =
                    GeometryUtils.fitRatio(canvasRect.width * 1f,
                            canvasRect.height * 1f, 1f);
            float left = (canvasRect.width - fitRect.width) / 2;
            float top = (canvasRect.height - fitRect.height) / 2;

            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mockup_text_2);
            Canvas canvas = new Canvas(bmp);
            canvas.drawColor(0xFF5ECAB2);

            Paint paint = new Paint();
            // Each RGB channel gets an offset of 255, so every drawn pixel clamps to white. The
            // alpha row keeps the source alpha plus an offset of 1.
            int r = Color.red(0xFFFFFFFF);
            int g = Color.green(0xFFFFFFFF);
            int b = Color.blue(0xFFFFFFFF);
            int a = 1;
            float[] mat = new float[]{
                    1f, 0f, 0f, 0, r,
                    0f, 1f, 0f, 0, g,
                    0f, 0f, 1f, 0, b,
                    0f, 0f, 0f, 1, a,
            };
            ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(mat);
            paint.setColorFilter(colorFilter);

            canvas.drawBitmap(bitmap,
                    new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(left, top, fitRect.getRight(), fitRect.getBottom()),
                    paint);
            BitmapUtil.recycleSafely(bitmap);

            // The same placeholder bitmap is written to both the placeholder path and the
            // picture-box image path before it is recycled.
            BitmapUtil.saveToPath(bmp, placeHolderPath);
            BitmapUtil.saveToPath(bmp,
                    customProject.template.getImagePath(picBoxElement.imageName));
            BitmapUtil.recycleSafely(bmp);

            // The callback passed in is hopped back to the main thread, because addElement calls
            // it from the render thread.
            addElement(picBoxElement, clip -> ThreadUtil.runOnMainThread(callback));
        });
    }

    private void addElement(Template.Element element, ResultCallback<ClipBase> callback) {
        // checkProject finishes the activity when the project or its template is missing.
        if (!checkProject(true)) return;
        // The element joins the template list before the render task runs, so the overlay clip
        // initialised on that thread can find it.
        customProject.template.elements.add(element);

        preview.postToRender(() -> {
            // The ratio maps template pixels to view pixels; for example, a 1080-wide view over a
            // 2000-wide template gives 0.54, which is used for both axes.
            float ratio = textureView.getWidth() * 1f / customProject.template.width;
            ImageClip clip = (ImageClip) customProject
                    .initOverlayClip(element.x, element.y, element.w, element.h, element.angle, element);
            MeshData meshData = element.meshData;
            if (meshData != null) {
                clip.setMeshData(meshData);
            }
            clip.updateClipParams(ratio, ratio);

            preview.addMaskLayer(clip, element);

            DrawGroup layer = preview.getEraserLayer();
            // The eraser layer starts hidden; the mesh panel's onApply shows it again.
            layer.setVisible(false);

            preview.requestRender();

            if (callback != null) {
                callback.onResult(clip);
            }
        });
    }

    private boolean checkProject(boolean prompt) {
        if (customProject == null || customProject.template == null) {
            if (prompt) {
                ToastUtil.showRes(R.string.something_wrong);
            }
            finish();
            return false;
        }
        return true;
    }

    // 应用占位
    private void applyMockup() {
        // A one-element array lets the cancel listener set a flag that the render-thread task
        // reads. A cancelled run still saves its files and creates savedProject; only the hop to
        // the editor is skipped.
        boolean[] applied = {false};
        showLoading(true, () -> applied[0] = true);
        preview.postToRender(() -> {
            customTemplateProject.saveTemplateJson();
            int editIndex = StatusManager.getInstance().getCustomMockupEditId();
            // Every asset below is written into this new editing project, so the main template
            // stays untouched until saveTemplate.
            editingTemplateProject = new CustomTemplateProject(customTemplateProject, editIndex);

            Template.Element bgElement = editingTemplateProject.getBgElement();
            Template.Element imageElement = editingTemplateProject.getPicBoxElement();
            ImageClip clip = (ImageClip) customProject.getClipByElementId(bgElement.elementId);

            SceneNode sourceNode = preview.getClipLayer(clip.id);
            DrawGroup mockupNode = preview.getEraserLayer();

            Bitmap previewBitmap = captureBitmap();
            // The preview is saved at half size with integer division; for example, 1081 by 1080
            // becomes 540 by 540.
            previewBitmap = BitmapUtil.scaleBitmap(previewBitmap,
                    previewBitmap.getWidth() / 2, previewBitmap.getHeight() / 2, false);
            BitmapUtil.saveToPath(previewBitmap, editingTemplateProject.getCustomPreviewPath());
            BitmapUtil.recycleSafely(previewBitmap);

            if (imageElement.meshData != null) {
                MeshData meshData = new MeshData(imageElement.meshData);

                MeshTransform transform = new MeshTransform(meshData.transform);
                // The rotation moves into the element angle and the mesh is transformed without
                // it. The axis-aligned mesh bounds are then scaled from mesh space to element
                // size; for example, w 600 with originWidth 1200 gives sx 0.5, so meshRect.x of
                // 100 becomes x 50.
                imageElement.angle = transform.rotation;
                transform.rotation = 0;
                meshData.transform(transform);

                GeometryUtils.FloatRect meshRect = meshData.getMeshTransformRect();
                float sx = 1f * imageElement.w / meshData.originWidth;
                float sy = 1f * imageElement.h / meshData.originHeight;

                imageElement.x = Math.round(meshRect.x * sx);
                imageElement.y = Math.round(meshRect.y * sy);
                imageElement.w = Math.round(meshRect.width * sx);
                imageElement.h = Math.round(meshRect.height * sy);

                //set mesh/pic clip
                Bitmap bitmap = sourceNode.getRenderCache().toBitmap();
                // Both render-cache reads in this method are flipped vertically before saving, so
                // the picture-box image and the mask share one orientation.
                bitmap = BitmapUtil.flipVertical(bitmap);
                BitmapUtil.saveToPath(bitmap,
                        editingTemplateProject.template.getImagePath(imageElement.imageName));
                bitmap.recycle();

                CustomTemplate customTemplate = (CustomTemplate) editingTemplateProject.template;
                // The scale center is stored as a fraction of the view size; for example, a
                // translateX of 200 plus a pivotX of 340 over a width of 1080 gives 0.5.
                customTemplate.picBoxScaleCenter = new PointF(
                        (transform.translateX + transform.pivotX) / textureView.getWidth(),
                        (transform.translateY + transform.pivotY) / textureView.getHeight()
                );

                // Without perspective the mesh is dropped and only the rectangle is kept. With
                // perspective it is shifted by the fitted origin offset, then moved so its bounds
                // start at 0,0, and resized to those bounds before its transform is cleared.
                if (!customTemplate.switchPerspective) {
                    imageElement.meshData = null;
                } else {
                    MeshTransform origin = new MeshTransform();
                    GeometryUtils.FloatRect originRect =
                            GeometryUtils.fitRatio(meshData.originWidth, meshData.originHeight, 1);
                    origin.setPivot(-originRect.x, -originRect.y);
                    meshData.transform(origin);

                    meshData.controllers = meshData.getTransformControllers();
                    meshData.verts = meshData.getTransformVerts();
                    GeometryUtils.FloatRect rect = meshData.getMeshRect();

                    MeshTransform t = new MeshTransform();
                    t.setPivot(-rect.x, -rect.y);
                    meshData.transform(t);
                    meshData.controllers = meshData.getTransformControllers();
                    meshData.verts = meshData.getTransformVerts();

                    meshData.originWidth = rect.wInt();
                    meshData.originHeight = rect.hInt();
                    meshData.transform(null);
                    imageElement.meshData = meshData;
                }

                //placeHolderPath
                Bitmap placeHolder = ((MeshFilter) mockupNode.getLayout()).getBitmap();
                BitmapUtil.saveToPath(placeHolder,
                        editingTemplateProject.getPlaceHolderPath(imageElement));
            }

            //save bg image
            FileUtils.copyFile(clip.mediaMetadata.filePath,
                    editingTemplateProject.template.getImagePath(bgElement.imageName));

            //save image mask
            String maskPath = erasePanel.getParams().erasePath;
            // The eraser mask is scaled to the size of the mockup render. With SRC_IN, its pixels
            // are kept only where that render has alpha, which gives the saved mask its shape.
            String targetPath = editingTemplateProject.template.getImagePath(imageElement.maskImageName);
            Bitmap sourceBitmap = BitmapUtil.decodeFile(maskPath);
            Bitmap targetBitmap = mockupNode.getRenderCache().toBitmap();
            Canvas canvas = new Canvas(targetBitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            Bitmap scaled = BitmapUtil.scaleBitmap(sourceBitmap,
                    targetBitmap.getWidth(), targetBitmap.getHeight(), true);
            canvas.drawBitmap(scaled, 0, 0, paint);
            BitmapUtil.recycleSafely(scaled);

            //flip mask bitmap
            Bitmap maskBitmap = BitmapUtil.flipVertical(targetBitmap);
            BitmapUtil.saveToPath(maskBitmap, targetPath);

            //widget
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The background is decoded mutable so it can be drawn on. DST_IN then keeps
            // background pixels only where the mask has alpha, and the result is passed to
            // whitifyBitmap to make the widget image.
            options.inMutable = true;
            Bitmap bgBitmap = BitmapFactory.decodeFile(editingTemplateProject.template
                    .getImagePath(bgElement.imageName), options);
            Template.Element widgetElement = editingTemplateProject.getWidgetElement();
            if (bgBitmap != null && widgetElement != null) {
                canvas = new Canvas(bgBitmap);
                Bitmap mask = BitmapUtil.scaleBitmap(maskBitmap,
                        bgBitmap.getWidth(), bgBitmap.getHeight(), true);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                canvas.drawBitmap(mask, 0, 0, paint);

                Bitmap widget = ZXHWhitifyUtil.whitifyBitmap(bgBitmap);
                BitmapUtil.writeToFileAlpha(widget,
                        editingTemplateProject.template.getImagePath(widgetElement.imageName), true);

                options = new BitmapFactory.Options();
                options.inMutable = true;
                String picBoxImagePath = editingTemplateProject.template.getImagePath(imageElement.imageName);
                // The picture-box image is reloaded fit-centered at the background size so the
                // widget drawn on it at 0,0 lines up, and the result is written back to the same
                // path.
                Bitmap bm = BitmapUtil.decodeFileWithOptions(picBoxImagePath,
                        0, bgBitmap.getWidth(), bgBitmap.getHeight(), BitmapUtil.ScaleMode.FIT_CENTER, true);
                canvas = new Canvas(bm);
                canvas.drawBitmap(widget, 0, 0, null);

                BitmapUtil.saveToPath(bm, picBoxImagePath);
                BitmapUtil.recycleSafely(bm);

                BitmapUtil.recycleSafely(mask);
                BitmapUtil.recycleSafely(widget);
            }

            BitmapUtil.recycleSafely(bgBitmap);
            maskBitmap.recycle();

            //save template
            imageElement.blendMode = null;
            editingTemplateProject.saveTemplateJson();

            savedProject = DataManager.getInstance().createProject(editingTemplateProject);
            // If the user cancelled, the dialog is already gone and the editor is not opened.
            if (applied[0]) {
                return;
            }
            ThreadUtil.runOnMainThread(() -> {
                hideLoading();
                openEditor(editingTemplateProject, savedProject);
            });
        });
    }

    public Bitmap captureBitmap() {
        // The buffer is rebuilt when it is missing or has been recycled, so a caller may recycle
        // the returned bitmap. It is not rebuilt if the view size changes.
        if (cachedBitmap == null || cachedBitmap.isRecycled()) {
            cachedBitmap = Bitmap.createBitmap(textureView.getWidth(), textureView.getHeight(), Bitmap.Config.ARGB_8888);
        }
        cachedBitmap = textureView.getBitmap(cachedBitmap);
        return cachedBitmap;
    }

    private void showLoading(boolean withCancel, @Nullable ProgressDialog2.CancelListener listener) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog2(this);
        }
        // The dialog is reused between calls. The cancel listener is replaced on every show, so
        // the null passed by generateInitialBitmap clears any flag-setter left over from
        // applyMockup.
        loadingDialog.applyCancelable(withCancel);
        loadingDialog.show();
        loadingDialog.setCancelListener(listener);
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void openEditor(CustomTemplateProject project, Project savedProject) {
        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("editFromType", 3);
        intent.putExtra("templateCategoryName", project.categoryName);
        intent.putExtra("templateName", project.name);
        intent.putExtra("isReeditTemplate", isReedit());
        intent.putExtra("projectId", savedProject.id);
        ActivityLauncher.forSupportActivity(this).launch(intent, (resultCode, data) -> {
            // Only a successful return saves the template, with a toast, and then goes to the main
            // screen; any other result leaves this screen open.
            if (resultCode == RESULT_OK) { //保存了项目
                //保存模板
                saveTemplate(true);
                startActivity(new Intent(this, MainActivity.class));
            }
        });
    }

    public boolean isReedit() {
        return templateProject != null;
    }
}
