package prilaren.com.pack.activity.edit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.util.Pair;
import android.view.TextureView;
import android.view.View;
import androidx.annotation.Nullable;

import com.mockupfor.everything.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.view.text.CompositeLayer;
import app.view.text.DrawGroup;
import render.ignorable.IgnorableRenderer;
import app.render.effect2.SceneNode;
import prilaren.com.pack.activity.BaseActivity;
import prilaren.com.pack.activity.DesignShareActivity;
import prilaren.com.pack.activity.activitylauncher.ActivityLauncher;
import prilaren.com.pack.activity.panel.BrushPanel;
import prilaren.com.pack.activity.panel.EditEraserPanel;
import prilaren.com.pack.activity.panel.FeatherPanel;
import prilaren.com.pack.activity.vip.PurchaseCreditsDialog;
import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.bean.EraserParams;
import prilaren.com.pack.bean.FeatherParams;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.SourcePathManager;
import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.ImageClip;
import prilaren.com.pack.bean.clip.Sticker;
import prilaren.com.pack.bean.design.Design;
import prilaren.com.pack.bean.design.TempDesign;
import prilaren.com.pack.common.Action;
import prilaren.com.pack.common.EventTracker;
import prilaren.com.pack.common.ResultCallback;
import prilaren.com.pack.data.DataManager;
import prilaren.com.pack.data.StorageDirs;
import prilaren.com.pack.databinding.ActivityDesignBinding;
import prilaren.com.pack.dialog.AskDialog;
import prilaren.com.pack.dialog.DesignPreviewDialog;
import prilaren.com.pack.dialog.ProgressDialog2;
import prilaren.com.pack.event.CutoutImageEvent;
import prilaren.com.pack.helper.LogoTemplateExporter;
import prilaren.com.pack.helper.history.ClipOperator;
import prilaren.com.pack.preview.DesignPresenter;
import prilaren.com.pack.preview.MaskedEraserFilter;
import prilaren.com.pack.settings.CreditsManager;
import prilaren.com.pack.settings.StatusManager;
import prilaren.com.pack.utils.BitmapUtil;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.view.sticker.StickerView;

public class DesignActivity extends BaseActivity implements TextureView.SurfaceTextureListener, DesignPresenter.LayerEditorListener {

    @Nullable
    private StickerView selectedSticker;
    private int currentMode;
    private boolean eraserMode;
    PurchaseCreditsDialog creditsDialog;

    private boolean hasChanges;
    private DesignPresenter editor;
    private TextureView textureView;
    private final Map<Integer, View> viewCache = new HashMap<>();

    private ProgressDialog2 loadingDialog2;


    private EditEraserPanel cutoutPanel2;

    private FeatherPanel featherPanel;

    private DesignPreviewDialog confirmDialog;
    private BrushPanel stickerPanel2;


    /**
     * Does nothing when cutoutPanel2 is null. The callback's savedClip holds the selected clip as
     * it was when the panel last opened. If that clip is null, the value from an earlier opening
     * is kept.
     */
    private void setupEraserPanel() {
        if (cutoutPanel2 != null) {
            cutoutPanel2.setCallback(new EditEraserPanel.EraserCallback() {
                ClipBase savedClip;

                @Override
                public void onVisibilityChanged(boolean visible) {
                    setPanelBottomMargin(visible, cutoutPanel2.getPanelHeight());

                    setLayerButtonVisible(!visible);

                    // While erasing, the sticker cannot be selected or moved and its layer is
                    // hidden from the normal view.
                    if (visible) {
                        toggleLayerList(false, false);

                        binding.topBar.setVisibility(View.GONE);
                        binding.btnContrast.setVisibility(View.VISIBLE);

                        binding.layerStickers.setActive(false);
                        if (selectedSticker != null) {
                            selectedSticker.setSelectable(false);
                            editor.setStickerInteractive(selectedSticker, false);

                            ClipBase clip = selectedSticker.getSticker().clip;
                            if (clip != null) {
                                savedClip = clip.clone();
                            }
                            editor.setLayerHidden(selectedSticker.getSticker().layer, true);
                        }
                    } else {
                        updateUndoRedoState();

                        binding.topBar.setVisibility(View.VISIBLE);
                        binding.btnContrast.setVisibility(View.INVISIBLE);

                        binding.layerStickers.setActive(true);
                        if (selectedSticker != null) {
                            selectedSticker.setSelectable(true);
                            // The layer is shown again, and the refresh is deferred to the
                            // callback passed along with unhiding.
                            editor.setLayerHiddenAnimated(selectedSticker.getSticker().layer, false, () -> {
                                editor.refreshLayer(selectedSticker.getSticker().layer, true, true);
                            });
                        }

                        // The eraser zooms and moves the canvas through adjustRadius and
                        // findTouchTarget, so the transform is reset once the panel closes.
                        resetCanvasTransform();

                        restoreCutoutViews();
                    }
                }

                @Override
                public void onStateChanged(boolean noUndo, boolean noRedo) {
                    binding.btnUndo.setSelected(!noUndo);
                    binding.btnRedo.setSelected(!noRedo);
                }

                @Override
                public float adjustRadius(float scale) {
                    return zoomCanvasBy(scale);
                }

                @Override
                public void onPathStart(EraserParams params) {
                    if (selectedSticker == null)
                        return;

                    // A mask callback is installed at the start of each stroke. It stores the
                    // erase result only while the panel is still shown, so results that arrive
                    // after closing are discarded.
                    editor.useLayerItem(selectedSticker.getSticker().layer, MaskedEraserFilter.class, item -> {
                        if (item instanceof MaskedEraserFilter) {
                            ((MaskedEraserFilter) item).setMaskCallback(bitmap -> {
                                if (cutoutPanel2 != null && cutoutPanel2.isShown()) {
                                    cutoutPanel2.saveEraseResult(bitmap, params);
                                }
                            });
                        }
                    });
                }

                @Override
                public Pair<PointF, Integer> findTouchTarget(float worldX, float worldY) {
                    return moveCanvasWithSnap(worldX, worldY);
                }

                @Override
                public void onParamsChanged(EraserParams params, boolean realtime, boolean flipped) {
                    if (selectedSticker == null)
                        return;

                    // HFlip is always cleared before applying. The flipped flag reaches the target
                    // lock only while the panel reports itself flipped.
                    params.HFlip = false;
                    editor.applyEraser(selectedSticker, params, false, realtime, target -> {
                        if (cutoutPanel2 != null && cutoutPanel2.isFlipped()) {
                            target.setLocked(flipped);
                        }
                    });
                }

                @Override
                public void onAutoFinish(EraserParams params, int localStamp) {
                    if (selectedSticker == null)
                        return;

                    // Created once and reused on later auto runs. Cancelling logs the event and
                    // calls bumpSession on the panel. The localStamp handed to loadImageAsync
                    // travels with this request.
                    if (loadingDialog2 == null) {
                        loadingDialog2 = new ProgressDialog2(DesignActivity.this);
                        loadingDialog2.setCancelListener(() -> {
                            EventTracker.logCategoryEvent("编辑页面", "编二_图片_橡皮擦_Auto_取消加载");
                            if (cutoutPanel2 != null)
                                cutoutPanel2.bumpSession();
                        });
                    }
                    loadingDialog2.show();

                    SceneNode layer = selectedSticker.getSticker().layer;
                    // Layer width and height are truncated to int, so 1079.6 becomes 1079. The
                    // first callback marks every MaskedEraserFilter child of the layer as ignored
                    // and the second clears the flag again. Both must cover the same layer types,
                    // or a filter stays ignored.
                    editor.renderMaskBitmap(selectedSticker, (int) layer.getWidth(), (int) layer.getHeight(), (bitmap) -> {
                        // If the panel closed before the render returned, the bitmap is recycled
                        // and the result is dropped.
                        if (cutoutPanel2 == null || !cutoutPanel2.isShown()) {
                            BitmapUtil.recycleSafely(bitmap);
                            return;
                        }

                        // The file name is the current millis plus a suffix, e.g.
                        // 123456789originPath. Two renders in the same millisecond would share a
                        // path.
                        String originPath = SourcePathManager.getImageSourcesFilePath(System.currentTimeMillis() + "originPath");
                        boolean saved = BitmapUtil.saveToPath(bitmap, originPath);
                        if (!saved) {
                            BitmapUtil.recycleAndGc(bitmap);
                            return;
                        }
                        BitmapUtil.recycleAndGc(bitmap);

                        // The loading dialog is dismissed when the load reports back, whether or
                        // not ok is true.
                        cutoutPanel2.loadImageAsync(originPath, ok -> {
                            if (loadingDialog2 != null && loadingDialog2.isShowing()) {
                                loadingDialog2.dismiss();
                            }
                        }, localStamp);
                    }, () -> {
                        if (layer instanceof DrawGroup) {
                            DrawGroup drawGroup = (DrawGroup) layer;
                            for (int i = 0; i < drawGroup.getChildren().size(); i++) {
                                // Every child must be an IgnorableRenderer or this cast throws.
                                // Only DrawGroup and CompositeLayer are walked; filters on other
                                // layer types are left as they are.
                                IgnorableRenderer filter = (IgnorableRenderer) drawGroup.getChildren().get(i);
                                if (filter instanceof MaskedEraserFilter) {
                                    filter.setIgnore(true);
                                }
                            }
                        } else if (layer instanceof CompositeLayer) {
                            CompositeLayer compositeLayer = (CompositeLayer) layer;
                            for (int i = 0; i < compositeLayer.getChildren().size(); i++) {
                                IgnorableRenderer filter = (IgnorableRenderer) compositeLayer.getChildren().get(i);
                                if (filter instanceof MaskedEraserFilter) {
                                    filter.setIgnore(true);
                                }
                            }
                        }
                    }, () -> {
                        if (layer instanceof DrawGroup) {
                            DrawGroup drawGroup = (DrawGroup) layer;
                            for (int i = 0; i < drawGroup.getChildren().size(); i++) {
                                IgnorableRenderer filter = (IgnorableRenderer) drawGroup.getChildren().get(i);
                                if (filter instanceof MaskedEraserFilter) {
                                    filter.setIgnore(false);
                                }
                            }
                        } else if (layer instanceof CompositeLayer) {
                            CompositeLayer compositeLayer = (CompositeLayer) layer;
                            for (int i = 0; i < compositeLayer.getChildren().size(); i++) {
                                IgnorableRenderer filter = (IgnorableRenderer) compositeLayer.getChildren().get(i);
                                if (filter instanceof MaskedEraserFilter) {
                                    filter.setIgnore(false);
                                }
                            }
                        }
                    });
                }

                @Override
                public void onExit(boolean applied, @Nullable EraserParams params) {
                    // Captured before the null check so the async callback below works on the
                    // sticker and snapshot as they were at exit, even if selectedSticker changes
                    // meanwhile.
                    StickerView sticker = selectedSticker;
                    ClipBase clip = savedClip;
                    if (sticker == null)
                        return;

                    EraserParams resultParams = EraserParams.getResultParams(params);
                    // When applied, the result is committed. When not applied, the realtime flag
                    // is true instead.
                    editor.applyEraser(sticker, resultParams, applied, !applied, target -> {
                        if (target != null) {
                            target.setLocked(false);
                        }

                        // History is recorded on the UI thread. The first exit after entering
                        // through eraserMode records an initial change against originalClip, even
                        // when nothing is applied, and then clears the flag. Later sessions record
                        // an erase change against the snapshot taken when the panel opened.
                        runOnUiThread(() -> {
                            if (applied && resultParams != null) {
                                ClipBase currentClip = sticker.getSticker().clip;
                                if (currentClip != null) {
                                    if (eraserMode) {
                                        historyManager.recordInitialChange(originalClip, currentClip.clone());
                                        eraserMode = false;
                                    } else {
                                        historyManager.recordEraseChange(clip, currentClip.clone());
                                    }
                                }
                            } else {
                                if (eraserMode) {
                                    historyManager.recordInitialChange(originalClip, sticker.getSticker().clip.clone());
                                    eraserMode = false;
                                }
                            }
                        });
                    });
                }
            });
        }
    }


    /**
     * Runs inside the storage permission callback. It acts only when canRedo is set and design is
     * non-null. Pro source state is reset here, right before saving.
     */
    private void saveDesign() {
        checkStoragePermission((ok) -> {
            if (canRedo && design != null) {
                // 保存前才重置专业资源未解锁状态
                design.resetSourceProState();
                if (design.isAllFree()) {
                    if (currentMode == 0 && project == null) {
                        if (cutoutMode) {
                            EventTracker.logEvent("抠图模板_总完成");
                        } else {
                            EventTracker.logEvent("首页_Logo_保存");
                        }
                    } else if (currentMode == 4) {
                        EventTracker.logEvent("首页_logo_创建_保存");
                        EventTracker.logEvent("首页_logo_创建_保存草稿");
                    } else if (currentMode == 5) {
                        EventTracker.logEvent("首页橡皮擦_保存");
                    }

                    EventTracker.logCategoryEvent("编辑页面", "编二_保存");
                    resetEditPanels();

                    saveDesignData(() -> {
                        // For activityType 3 or 4, the saved image is decoded and written to the
                        // gallery as PNG, then the share page opens. Only RESULT_OK from the share
                        // page closes the editor with the designId. Other types return the
                        // designId at once. Decoding and saving run on the calling thread, and UI
                        // work is posted to the main thread.
                        ResultCallback<Design> saveFinishedCallback = newDesign -> {
                            if (activityType == 3 || activityType == 4) {
                                Bitmap bitmap = BitmapUtil.decodeFile(newDesign.getImagePath());
                                BitmapUtil.saveToGallery(DesignActivity.this, bitmap, StorageDirs.getInstance().getSdcardMockupDir(), System.currentTimeMillis() + "result.png");

                                BitmapUtil.recycleSafely(bitmap);

                                ThreadUtil.runOnMainThread(() -> {
                                    StatusManager.getInstance().incrementExportSucceedNum();
                                    dismissLoading();

                                    Intent intent = new Intent(DesignActivity.this, DesignShareActivity.class);
                                    intent.putExtra("designId", newDesign.id);
                                    intent.putExtra("designFromType", currentMode);
                                    intent.putExtra("activityType", activityType);
                                    ActivityLauncher.forSupportActivity(DesignActivity.this).launch(intent, (resultCode, data1) -> {
                                        if (resultCode == RESULT_OK) {
                                            Intent data = new Intent();
                                            data.putExtra("designId", newDesign.id);
                                            setResult(RESULT_OK, data);
                                            exitEditor();
                                        }
                                    });
                                });
                            } else {
                                ThreadUtil.runOnMainThread(() -> {
                                    dismissLoading();

                                    Intent data = new Intent();
                                    data.putExtra("designId", newDesign.id);
                                    setResult(RESULT_OK, data);
                                    exitEditor();
                                });
                            }
                        };

                        Action doCreateNew = () -> {
                            Design newDesign = design.duplicateDesign();
                            if (newDesign != null) {
                                EventTracker.logCategoryEvent("编辑页面", "编二_保存_新建");
                                newDesign.saveDesignInfo();
                            }
                            saveFinishedCallback.onResult(newDesign);
                        };

                        // Only a TempDesign is copied into a normal design; for any other design
                        // type this action does nothing. If the copy fails, the save falls back to
                        // creating a new design.
                        Action overwriteCurrent = () -> {
                            if (design instanceof TempDesign) {
                                Design newDesign = ((TempDesign) design).copyToNormalDesign();
                                if (newDesign != null) {
                                    EventTracker.logCategoryEvent("编辑页面", "编二_保存_复写");

                                    newDesign.saveDesignInfo();
                                    DataManager.getInstance().updateDesign(newDesign);
                                    saveFinishedCallback.onResult(newDesign);
                                } else {
                                    doCreateNew.run();
                                }
                            }
                        };

                        // Mode 2 exports from the current TextureView frame. It replaces the
                        // loaded entry with the same id, or creates a new design when none
                        // matches. The return keeps the generic path below from also running.
                        if (currentMode == 2) {
                            LogoTemplateExporter.showExportDialog(DesignActivity.this, design, textureView.getBitmap(), newDesign -> {
                                runOnUiThread(this::dismissLoading);

                                if (design instanceof TempDesign) {
                                    Design newDesign2 = ((TempDesign) design).copyToNormalDesign();
                                    if (newDesign2 != null) {
                                        newDesign2.saveDesignInfo();
                                        DataManager.getInstance().loadDesigns(designs -> {
                                            int size = designs.size();
                                            for (int i = 0; i < size; i++) {
                                                Design oldDesign = designs.get(i);
                                                if (oldDesign != null && oldDesign.id == design.id) {
                                                    designs.set(i, newDesign2);
                                                    saveFinishedCallback.onResult(newDesign2);
                                                    return;
                                                }
                                            }

                                            doCreateNew.run();
                                        });
                                    }
                                } else {
                                    doCreateNew.run();
                                }
                            });

                            return;
                        }

                        // The stored design is looked up by id in the background. If it is not
                        // found, a new design is created. If it is found, the current design is
                        // overwritten unless the check below asks the user first.
                        ThreadUtil.runInBackground(() -> DataManager.getInstance().findDesign(design.id, findDesign -> {
                            if (findDesign != null) {
                                // The user is asked only in mode 3, when the selected ImageClip's
                                // design is older than the stored one and some other clip in any
                                // project still uses that design.
                                if (currentMode == 3 && selectedClip instanceof ImageClip) {
                                    ImageClip imageClip = (ImageClip) selectedClip;
                                    if (imageClip.getClipDesign() != null && imageClip.getClipDesign().editTime < findDesign.editTime) {
                                        DataManager.getInstance().loadProjects(projects -> {
                                            for (Project project : projects) {
                                                List<ImageClip> imageClips = project.getAllClipsByClass(ImageClip.class);
                                                for (ImageClip anotherClip : imageClips) {
                                                    Design clipDesign = anotherClip.getClipDesign();
                                                    if (clipDesign != null && clipDesign.id == findDesign.id) {
                                                        // 判断是否是自己
                                                        if (this.project != null && project.id == this.project.id && anotherClip.id == selectedClip.id) {
                                                            continue;
                                                        }

                                                        runOnUiThread(() -> {
                                                            EventTracker.logCategoryEvent("编辑页面", "编二_保存_弹窗");

                                                            AskDialog askDialog = new AskDialog(DesignActivity.this);
                                                            // The dialog cannot be dismissed without a choice,
                                                            // so one of the two save actions always runs.
                                                            askDialog.setCancelable(false);
                                                            askDialog.setCanceledOnTouchOutside(false);
                                                            askDialog.setTips(getString(R.string.Project_altered_new_overwrite));
                                                            askDialog.setListener(new AskDialogCallback(DesignActivity.this, askDialog, doCreateNew, overwriteCurrent));
                                                            // The confirm button means New and the cancel button
                                                            // means Overwrite, matching the order doCreateNew,
                                                            // overwriteCurrent passed to the callback.
                                                            askDialog.setSureText(getString(R.string.New));
                                                            askDialog.setCancelText(getString(R.string.Overwrite));
                                                            askDialog.show();
                                                        });
                                                        // Stops at the first other user, so the prompt is
                                                        // shown at most once and the overwrite below is not
                                                        // reached.
                                                        return;
                                                    }
                                                }
                                            }

                                            overwriteCurrent.run();
                                        });

                                        return;
                                    }
                                }

                                overwriteCurrent.run();
                            } else {
                                doCreateNew.run();
                            }
                        }));
                    });
                } else {
                    // If the design is not all free, the credits dialog is offered when the
                    // balance is non-zero and credits can unlock the design. Otherwise the VIP
                    // page opens and its outcome is kept in vipResult.
                    if (CreditsManager.getInstance().getAccount().getCredits() != 0 && design.canUnlockByCredits(false)) {
                        showCreditsDialog();
                    } else {
                        VipActivity.launchWithCallback(this, true, vip -> vipResult = vip);
                    }
                }
            }

        });
    }

    /**
     * Does nothing when featherPanel is null. savedClip is the clip snapshot taken when the panel
     * opens. Confirm compares against it and cancel restores from it.
     */
    private void setupFeatherPanel() {
        if (featherPanel != null) {
            featherPanel.setListener(new FeatherPanel.FeatherListener() {
                private ClipBase savedClip;

                @Override
                public void onVisibilityChanged(boolean visible) {
                    setPanelBottomMargin(visible, featherPanel.getPanelHeight());

                    setLayerButtonVisible(!visible);

                    if (visible) {
                        if (selectedSticker != null) {
                            savedClip = selectedSticker.getSticker().clip.clone();
                        }

                        toggleLayerList(false, false);

                        binding.topBar.setVisibility(View.GONE);

                        binding.layerStickers.setActive(false);
                    } else {
                        updateUndoRedoState();

                        binding.topBar.setVisibility(View.VISIBLE);

                        binding.layerStickers.setActive(true);

                        restoreCutoutViews();
                    }

                    if (selectedSticker != null) {
                        // Selection is the inverse of panel visibility on both opening and
                        // closing.
                        selectedSticker.setSelectable(!visible);
                    }
                }

                @Override
                public void onHistoryChanged(boolean noUndo, boolean noRedo) {
                    binding.btnUndo.setSelected(!noUndo);
                    binding.btnRedo.setSelected(!noRedo);
                }

                @Override
                public void onConfirm(boolean ok) {
                    if (selectedSticker != null) {
                        Sticker sticker = selectedSticker.getSticker();
                        if (ok) {
                            // Objects.equals also treats two null params as equal. History and the
                            // extra save happen only when the feather params actually changed.
                            if (!Objects.equals(sticker.clip.featherParams, savedClip.featherParams)) {
                                historyManager.recordFeatherChange(savedClip, sticker.clip.clone());
                                saveDesign2();
                            }
                            editor.setLayerFeather(selectedSticker.getSticker().layer, false, false);
                        } else {
                            // Cancel restores a copy of the old params, or null if there were
                            // none, so later edits cannot alter the snapshot.
                            FeatherParams oldFeatherParams = savedClip.featherParams;
                            if (oldFeatherParams == null) {
                                sticker.clip.featherParams = null;
                            } else {
                                sticker.clip.featherParams = new FeatherParams(oldFeatherParams);
                            }
                            editor.applyFeather(selectedSticker, sticker.clip.featherParams, false, () -> {
                                editor.refreshLayer(selectedSticker.getSticker().layer, true, true);
                            });
                        }
                    }
                }

                @Override
                public void onParamsChanged(FeatherParams params) {
                    if (selectedSticker != null) {
                        editor.applyFeather(selectedSticker, params, false, () -> {
                            // Checked again because selectedSticker may be cleared before the
                            // refresh callback runs.
                            if (selectedSticker != null) {
                                editor.refreshLayer(selectedSticker.getSticker().layer, true, false);
                            }
                        });
                    }
                }
            });
        }
    }


    private boolean vipResult;
    private int activityType;
    private boolean isDirty;
    private boolean canRedo;
    /**
     * Static, so shared by every instance of this activity.
     */
    static float minScale = 0.1f;
    private boolean cutoutMode;
    Design design;
    @Nullable
    private Project project;
    ActivityDesignBinding binding;
    @Nullable
    private Handler handler;
    @Nullable
    private ClipBase selectedClip;
    private ClipOperator historyManager;
    private CutoutImageEvent cutoutEvent;
    private ClipBase originalClip;
    private Intent pendingIntent;
    private Intent launchIntent;
}
