package prilaren.com.pack.activity.edit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;

import common.lib.util.io.JsonUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import prilaren.com.pack.activity.BaseActivity;
import prilaren.com.pack.activity.panel.DesignBackgroundPanel;
import prilaren.com.pack.activity.panel.EditTextPanel;
import prilaren.com.pack.activity.panel.EditAdjustPanel;
import prilaren.com.pack.activity.panel.BrushPanel;
import prilaren.com.pack.activity.panel.EditEraserPanel;
import prilaren.com.pack.activity.panel.FilterPanel;
import prilaren.com.pack.activity.panel.OutlinePanel;
import prilaren.com.pack.activity.panel.ShadowEditPanel;
import prilaren.com.pack.activity.vip.PurchaseCreditsDialog;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.analytics.ResultCallback;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.ShadowParams;
import prilaren.com.pack.bean.TextExtra;
import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.ClipGroup;
import prilaren.com.pack.bean.clip.Sticker;
import prilaren.com.pack.bean.clip.VisibilityParams;
import prilaren.com.pack.bean.design.Design;
import prilaren.com.pack.bean.design.TempDesign;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.data.DataManager;
import prilaren.com.pack.databinding.ActivityDesignBinding;
import prilaren.com.pack.dialog.EditDialog;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.helper.LogoTemplateExporter;
import prilaren.com.pack.helper.history.ClipOperator;
import prilaren.com.pack.preview.ShadowFilter;
import prilaren.com.pack.preview.DesignPresenter;
import prilaren.com.pack.preview.MaskedEraserFilter;
import prilaren.com.pack.settings.StatusManager;
import prilaren.com.pack.settings.UserManager;
import prilaren.com.pack.utils.GeometryUtils;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.ViewAnimHelper;
import prilaren.com.pack.utils.BitmapUtil;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.view.RoundOutlineProvider;
import prilaren.com.pack.view.sticker.StickerView;
import com.prilaren.utils.LogUtil;

public class DesignActivity extends BaseActivity implements TextureView.SurfaceTextureListener, DesignPresenter.LayerEditorListener {

    private Intent pendingIntent;

    ActivityDesignBinding binding;

    Design design;
    private int currentMode;
    @Nullable
    private Project project;
    private int activityType;
    //编辑器相关
    private TextureView textureView;
    private DesignPresenter editor;

    @Nullable
    private StickerView selectedSticker;
    @Nullable
    private ClipBase selectedClip;

    static float minScale = 0.1f;

    private boolean isDirty;
    private boolean finishing = false;
    private ClipOperator historyManager;

    private final Map<Integer, View> viewCache = new HashMap<>();

    private boolean hasChanges;
    private boolean canRedo;

    private boolean vipResult;

    private BrushPanel stickerPanel2;
    private EditEraserPanel cutoutPanel2;

    private EditAdjustPanel cutoutPanel;

    private ShadowEditPanel stickerPanel;

    private OutlinePanel outlinePanel;

    private EditTextPanel textPanel;

    private FilterPanel filterPanel;

    private DesignBackgroundPanel backgroundPanel;

    PurchaseCreditsDialog creditsDialog;

    private ClipBase pendingClip;

    private Bitmap cachedBitmap;

    private LoadingDialog loadingDialog;

    private LayerListAdapter layerAdapter;
    private @Nullable Handler handler;

    private void setupStickerPanel() {
        if (stickerPanel != null) {
            stickerPanel.setListener(new ShadowEditPanel.ShadowListener() {

                private ClipBase originalClip;
                @Override
                public void onActiveChanged(boolean active) {
                    setPanelBottomMargin(active, stickerPanel.getPanelHeight());
                    setLayerButtonVisible(!active);

                    if (active) {
                        originalClip = null;
                        if (selectedSticker != null) {
                            Sticker sticker = selectedSticker.getSticker();
                            originalClip = sticker.clip.clone();
                            // Sticker and clip are captured here because the filter result arrives
                            // later and selectedSticker may have changed by then.
                            editor.addLayerFilter(sticker.layer, ShadowFilter.class, result -> {
                                if (result == null) {
                                    // Enlarges the sticker by 1.6 while the shadow filter is in
                                    // place; the 0.625 used when clearing the mask undoes it,
                                    // since 1.6 × 0.625 = 1.0.
                                    editor.scaleSticker(sticker, sticker.clip, 1.6F);
                                    selectedSticker.setSticker(sticker);
                                }
                            });
                        }
                        // Entering shadow editing hides the layer list and top bar and blocks
                        // touches on other stickers until the panel closes.
                        toggleLayerList(false, false);
                        binding.topBar.setVisibility(View.GONE);
                        binding.layerStickers.setTouchEnabled(false);
                        editor.setLayerEditing(selectedSticker.getSticker().layer, true, true);
                    } else {
                        binding.topBar.setVisibility(View.VISIBLE);
                        updateUndoRedoState();
                        binding.layerStickers.setTouchEnabled(true);
                        if (selectedSticker != null) {
                            editor.setLayerEditing(selectedSticker.getSticker().layer, false, false);
                        }
                        restoreCutoutViews();
                    }
                    if (selectedSticker != null) {
                        selectedSticker.setSelectable(!active);
                    }
                }

                @Override
                public void onPreviewChanged(boolean previewDefault, boolean previewOriginal) {
                    binding.btnUndo.setSelected(!previewDefault);
                    binding.btnRedo.setSelected(!previewOriginal);
                }

                @Override
                public void onFinish(boolean apply) {
                    if (selectedSticker == null) return;
                    Sticker sticker = selectedSticker.getSticker();
                    // Shrinks by 0.625 to reverse the 1.6 enlargement and removes the shadow
                    // filter, so a sticker without a shadow renders at its old size.
                    Runnable clearMask = ()->{
                        editor.scaleSticker(sticker, sticker.clip, 0.625f);
                        editor.removeLayerFilter(sticker.layer, ShadowFilter.class, null);
                        selectedSticker.setSticker(sticker);
                    };

                    ClipBase clip = sticker.clip;
                    // On cancel the shadow is restored from a copy of the clone taken on
                    // activation, so later edits cannot reach that snapshot.
                    if (!apply) {
                        if (originalClip == null) return;
                        if(originalClip.shadowParams == null) {
                            clip.shadowParams = null;
                        }else{
                            clip.shadowParams = new ShadowParams(originalClip.shadowParams);
                        }
                        // A null or default original shadow means no shadow was shown before, so
                        // the mask is removed instead of drawing the original shadow again.
                        if ((originalClip.shadowParams == null || originalClip.shadowParams.isDefault())) {
                            clearMask.run();
                        } else {
                            editor.applyShadow(selectedSticker, sticker.clip.shadowParams, false);
                        }
                    } else {
                        if ((clip.shadowParams == null || clip.shadowParams.isDefault())) {
                            clearMask.run();
                        }
                        // A history entry and a save happen only when the shadow actually differs
                        // from the one on activation; an unchanged apply leaves history untouched.
                        if (!Objects.equals(originalClip.shadowParams, clip.shadowParams)) {
                            historyManager.addClipChange(originalClip, clip.clone());
                            saveDesign2();
                        }
                    }
                }

                @Override
                public void setStrawEnabled(boolean strawEnabled) {
                    if (strawEnabled) {
                        // The previous screenshot is released before a new one is taken, so only
                        // one cached bitmap is held at a time.
                        BitmapUtil.recycleSafely(cachedBitmap);// 释放上一次的资源
                        cachedBitmap = textureView.getBitmap();
                        // The color is first sampled at the middle of the preview, which matches
                        // where the picker is placed, the centre of tabContent.
                        PointF point = new PointF(0.5f, 0.5f);
                        int color = getPixelColorAt(point);
                        binding.colorPickerView.setVisibility(View.VISIBLE);
                        PointF p = new PointF(binding.tabContent.getWidth() / 2f, binding.tabContent.getHeight() / 2f);
                        binding.colorPickerView.center = new Point((int) p.x, (int) p.y);
                        binding.colorPickerView.setColor(color);
                    } else {
                        BitmapUtil.recycleSafely(cachedBitmap);
                        binding.colorPickerView.setVisibility(View.INVISIBLE);
                    }
                }


                @Override
                public void onParamsChanged(ShadowParams params) {
                    if (selectedSticker == null) return;
                    // The editor gets its own copy, so later changes the panel makes to its params
                    // object do not alter what was applied.
                    ShadowParams p = new ShadowParams(params);
                    editor.applyShadow(selectedSticker, p, false);
                }
            });
        }
    }


    private VisibilityParams getGroupVisibilityParams(ClipBase clip) {
        // The parent is cast to ClipGroup; a clip with no parent gives null.
        ClipGroup parent = (ClipGroup) clip.getParent();
        return parent == null ? null : parent.getVisibilityParams();
    }

    private void setupTextPanel() {
        if (textPanel != null) {
            textPanel.setPanelListener(new EditTextPanel.PanelListener() {
                ClipBase originalClip;


                @Override
                public void onPanelVisibilityChanged(boolean visible) {
                    setPanelBottomMargin(visible, textPanel.getPanelHeight());
                    setLayerButtonVisible(!visible);
                    if (visible) {
                        // The clone taken on open is the baseline that onTextCommitted compares
                        // against to decide whether a history entry is needed.
                        originalClip = textPanel.getTextSticker().getSticker().clip.clone();
                        binding.layerStickers.focusSticker(textPanel.getTextSticker());
                        binding.topBar.setVisibility(View.GONE);
                        toggleLayerList(false, false);
                    } else {
                        binding.topBar.setVisibility(View.VISIBLE);
                        updateUndoRedoState();
                        updateSourcePro();
                        binding.layerStickers.setTouchEnabled(true);
                    }
                }

                @Override
                public void onStateChanged(boolean default_, boolean original) {
                    binding.btnUndo.setSelected(!default_);
                    binding.btnRedo.setSelected(!original);
                }

                @Override
                public void onTextCommitted(TextExtra textExtra, @Nullable StickerView view, boolean forced) {
                    if (view == null) return;
                    ClipBase newClip = view.getSticker().clip.clone();
                    if (newClip != null && (!newClip.equals(originalClip) || forced)) {
                        // A forced commit is recorded with a null original, even when the text is
                        // unchanged.
                        historyManager.addTextChange(forced ? null : originalClip, newClip);
                    }
                }

                @Override
                public void onStrawModeChanged(boolean enabled) {
                    if (enabled) {
                        BitmapUtil.recycleSafely(cachedBitmap);// 释放上一次的资源
                        cachedBitmap = textureView.getBitmap();
                        PointF point = new PointF(0.5f, 0.5f);
                        int color = getPixelColorAt(point);
                        binding.colorPickerView.setVisibility(View.VISIBLE);
                        PointF p = new PointF(binding.tabContent.getWidth() / 2f, binding.tabContent.getHeight() / 2f);
                        binding.colorPickerView.center = new Point((int) p.x, (int) p.y);
                        binding.colorPickerView.setColor(color);
                    } else {
                        BitmapUtil.recycleSafely(cachedBitmap);
                        binding.colorPickerView.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onTextChanged(TextExtra newText, StickerView sticker) {
                    // The last argument is true unless the typeface is pro and the user has no
                    // VIP.
                    editor.applyTextExtra(new TextExtra(newText), sticker, !newText.typefacePro || BillingManager.hasAnyVip());
                }

            });
        }
    }

    /**
     * 反转实际堆叠的layers到显示List(最上面的是最后一个)
     */

    private List<ClipBase> reverseClipList(List<ClipBase> lists) {
        // Works on a copy so the caller's list keeps its order; null gives an empty list. Example:
        // [a, b, c] becomes [c, b, a].
        List<ClipBase> reverseClips = new ArrayList<>();
        if (lists != null) {
            reverseClips.addAll(lists);
            Collections.reverse(reverseClips);
        }
        return reverseClips;
    }

    private void setLayerButtonVisible(boolean visible) {
        // The preview button can only be shown in mode 3; in every other mode it stays hidden
        // whatever is passed.
        if (currentMode != 3) {
            binding.previewDesignButton.setVisibility(View.INVISIBLE);
        } else {
            binding.previewDesignButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }


    final void initPreviewTexture() {
        if (textureView != null) {
            // An earlier TextureView is removed first, so re-initialising never leaves two
            // previews in tabContent.
            binding.tabContent.removeView(textureView);
        }

        if (selectedSticker != null) {
            // The old selection belongs to the previous presenter, so it is dropped and the tools
            // are reset.
            selectedSticker = null;
            updateToolsForSticker(null);
        }
        if (!StatusManager.getInstance().isFirstInstallOnCurrentVersion()) {
            if (StatusManager.getInstance().isFirstUseDesignWithBrush()) {
                binding.ivBrushNew.setVisibility(View.VISIBLE);
            }
        }

        textureView = new TextureView(this);

        editor = new DesignPresenter(this, design, textureView, binding.layerStickers, this, currentMode);
        // This callback clears itself, so canRedo is set only by the first completed render.
        editor.setRenderCallback(result -> {
            canRedo = true;
            editor.setRenderCallback(null);
        });
        // Posted so the container is laid out and its width and height are known before the
        // preview size is computed.
        binding.container.post(() -> {
            if (design == null) {
                return;
            }
            // Fits the design's prw/prh aspect ratio inside the container.
            GeometryUtils.FloatRect bound = GeometryUtils.fitRatio(binding.container.getWidth(), binding.container.getHeight(), (float) design.prw / design.prh);

            ViewGroup.LayoutParams params = binding.tabContent.getLayoutParams();
            // Clamped to at least 1 pixel so a zero-sized container never gives tabContent a zero
            // width or height.
            params.width = (int) Math.max(bound.width, 1);
            params.height = (int) Math.max(bound.height, 1);
            binding.tabContent.setLayoutParams(params);

            binding.vEditBg.setOutlineProvider(new RoundOutlineProvider(ScreenUtils.dpToPx(15)));
            binding.vEditBg.setClipToOutline(true);
            textureView.setOpaque(false);
            textureView.setOutlineProvider(new RoundOutlineProvider(ScreenUtils.dpToPx(15)));
            textureView.setClipToOutline(true);
            textureView.setSurfaceTextureListener(this);
            // Index 1 places the texture directly above the first child of tabContent.
            binding.tabContent.addView(textureView, 1);
            binding.tabContent.post(() -> {
                binding.vEditBg.setVisibility(View.VISIBLE);
            });
        });
    }

    private void applyPanelParamValue(boolean resetParam) {
        if (selectedSticker == null) return;

        // Only the first visible panel in this order is affected; resetParam shows its default or
        // disabled state instead of the current values.
        if (filterPanel != null && filterPanel.isShowing()) {
            if (resetParam) {
                editor.applyFilterParams(selectedSticker, filterPanel.getDefaultParams(), false);
            } else {
                editor.applyFilterParams(selectedSticker, filterPanel.getCurrentParams(), false);
            }
        } else if (cutoutPanel != null && cutoutPanel.isShowing()) {
            if (resetParam) {
                editor.applyAdjustParams(selectedSticker, cutoutPanel.getDefaultParams(), false);
            } else {
                editor.applyAdjustParams(selectedSticker, cutoutPanel.getCurrentParams(), false);
            }
        } else if (cutoutPanel2 != null && cutoutPanel2.isShowing()) {
            if (resetParam) {
                editor.disableLayerFilter(selectedSticker.getSticker().layer, MaskedEraserFilter.class);
            } else {
                editor.enableLayerFilter(selectedSticker.getSticker().layer, MaskedEraserFilter.class);
            }
        }
    }

    private void loadDesignData(ResultCallback<Boolean> callback) {
        // The handler thread is started here, before any background work, so a handler exists once
        // loading has begun.
        HandlerThread thread = new HandlerThread("designSaveThread");
        thread.start();
        handler = new Handler(thread.getLooper());
        Intent intent = getIntent();
        currentMode = intent.getIntExtra("designFromType", 0);
        activityType = intent.getIntExtra("activityType", 0);
        String jsonPath = intent.getStringExtra("designJsonPath");
        long projectId = intent.getLongExtra("projectId", 0);
        int clipId = intent.getIntExtra("clipId", 0);
        isDirty = getIntent().getBooleanExtra("emptyDesign", false);
        if (currentMode == 1) {
            EventTracker.logEvent("设计历史项目_进入编辑页");
        } else if (currentMode == 0 && projectId == 0) {
            EventTracker.logEvent("首页_Logo_进入编辑页");
        } else if (currentMode == 5) {
            EventTracker.logEvent("首页橡皮擦_进入编辑页");
        }
        EventTracker.logCategoryEvent("编辑页面", "编二_进入");

        // The callback is invoked from this background task or from the project lookup, not from
        // the main thread.
        ThreadUtil.runInBackground(() -> {
            if (jsonPath != null) {
                File json = new File(jsonPath);
                try {
                    design = JsonUtils.readFromFile(json, TempDesign.class);
                } catch (IOException e) {
                    // A read failure is only logged; design stays null and the callback then
                    // reports false.
                    LogUtil.error("DesignActivity", "initData: ", e);
                }
            }
            if (currentMode == 2) {
                if (design == null) {
                    // In mode 2 a missing design is replaced by a new 3000 × 3000 one; a loaded
                    // design becomes the exporter's current design.
                    design = LogoTemplateExporter.createDesign(3000, 3000);
                } else {
                    LogoTemplateExporter.currentDesign = design;
                }
            }
            // With no projectId the project lookup is skipped and only the design's presence is
            // reported.
            if (projectId == 0) {
                callback.onResult(design != null);
            } else {
                DataManager.getInstance().findProject(projectId, result -> {
                    this.project = result;
                    ClipBase clip = this.project.getClipById(clipId);
                    this.selectedClip = clip;
                    callback.onResult(design != null);
                });
            }
        });
    }

    private void showLogoSaveDialog() {
        if (design != null && design.logoSources != null) {
            int logoId = design.logoSources.logoId;
            // The dialog is built on the main thread because TextureView.getBitmap must be called
            // there.
            UserManager.getInstance().getCreditsManager().checkUnlock("logo", true, state ->
                    ThreadUtil.runOnMainThread(() -> {
                        int type;
                        // Unlock states map to dialog types 0 → 2, 2 → 3 and 3 → 1; any other
                        // state shows no dialog.
                        if (state == 0) {
                            type = 2;
                        } else if (state == 2) {
                            type = 3;
                        } else if (state == 3) {
                            type = 1;
                        } else {
                            return;
                        }
                        Bitmap bmp = textureView.getBitmap();
                        creditsDialog = new PurchaseCreditsDialog(this, type, "logo");
                        creditsDialog.setCallback(new UnlockDialogCallback(this, "logo", logoId, bmp));
                        creditsDialog.setPreviewBitmap(bmp);
                        creditsDialog.show();
                    })
            );
        }
    }


    private void setupSizeInput() {
        // The canvas size button is hidden, so this listener fires only if the button is made
        // visible elsewhere.
        binding.btnCanvasSize.setVisibility(View.GONE);
        binding.btnCanvasSize.setOnClickListener(v -> {
            EditDialog dialog = new EditDialog(this);
            dialog.setTitle("输入画布宽高");
            dialog.setFirstInputType(8192);
            dialog.setFirstText(design.prw + "");
            dialog.setSecondInputVisible(true);
            dialog.setSecondInputType(8192);
            dialog.setSecondText(design.prh + "");
            dialog.setCallback(new EditDialogCallback(this, dialog));
            dialog.show();
        });
    }

    private void toggleLayerList(boolean visible, boolean animate) {
        // Returns early when the list is already in the requested state, so repeated calls do not
        // restart animations.
        if (binding.btnLayer.isSelected() == visible) return;
        binding.btnLayer.setSelected(visible);
        int height = 0;
        if (visible) {
            // 70 dp per layer plus 10 dp, capped at the height of tabShowLayer. Example at 2 px
            // per dp with 3 layers: 3 × 140 + 20 = 440 px.
            height = ScreenUtils.dpToPx(70) * design.clipStickers.getChildCount() + ScreenUtils.dpToPx(10);
            height = Math.min(height, binding.tabShowLayer.getHeight());
            if (animate) {
                ViewAnimHelper.expandWithListener(binding.rvListLayers, 0, height, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // With animation, the rows are filled only after the expand finishes.
                        layerAdapter.setClips(reverseClipList(design.clipStickers.getChildren()));
                    }
                });
            } else {
                binding.rvListLayers.setVisibility(View.VISIBLE);
                layerAdapter.setClips(reverseClipList(design.clipStickers.getChildren()));
            }
        } else {
            if (animate) {
                ViewAnimHelper.collapseView(binding.rvListLayers, binding.rvListLayers.getHeight(), 0);
            } else {
                binding.rvListLayers.setVisibility(View.GONE);
            }
        }

        // Without animation the height is set directly; hiding sets it to 0.
        if (!animate) {
            ViewGroup.LayoutParams params = binding.rvListLayers.getLayoutParams();
            params.height = height;
            binding.rvListLayers.setLayoutParams(params);
        }
    }

    private void setupLayerList() {
        binding.rvListLayers.setHasFixedSize(true);
        binding.rvListLayers.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        layerAdapter = new LayerListAdapter();
        layerAdapter.setListener(new LayerListAdapter.OnLayerActionListener() {
            @Override
            public void onSelectedClick(ClipBase clip, @NonNull int[] pivot) {
            }

            @Override
            public void onSelectionChanged(List<ClipBase> clips) {
            }

            @Override
            public void onLayerSelected(ClipBase clip) {
                selectStickerAt(clip.id);
            }

            @Override
            public void onOrderChanged(List<ClipBase> clips) {
                // Snapshots before and after the reorder give the history entry both orders for
                // undo and redo.
                List<ClipBase> before = new ArrayList<>(design.clipStickers.getChildren());
                // The adapter shows the topmost layer first, so its order is reversed back to
                // stacking order before being applied.
                setStickerOrder(reverseClipList(clips));
                List<ClipBase> after = new ArrayList<>(design.clipStickers.getChildren());
                historyManager.addOrderChange(before, after);
            }
        });
        binding.rvListLayers.setAdapter(layerAdapter);
        // The list is shown top-first, the reverse of the stacking order in clipStickers.
        List<ClipBase> data = reverseClipList(design.clipStickers.getChildren());
        layerAdapter.setClips(data);
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(layerAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(binding.rvListLayers);
    }

    final void resetEditPanels() {
        // Resetting the panels here only hides the loading indicator.
        showLoading(false);
    }

}
