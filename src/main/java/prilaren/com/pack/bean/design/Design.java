/*
 * Models a saved design: canvas size, pro flags, logo source data and two clip collections, a map
 * of background clips and a sticker group, persisted as info.json plus result and preview images
 * in a directory named by the design id. Constructors build clips from a blank canvas, from one
 * media item, or by scaling each logo element onto the canvas, and every clip made here takes its
 * id from the newClipId counter. Save methods write bitmaps and then serialize the object with
 * Jackson, while reload, duplicate and copy methods read that JSON back, so info.json must exist
 * before any of them run. resetSourceProState recomputes pro and sourcePro from the stickers, and
 * isFree, isAllFree and canUnlockByCredits read those flags.
 */
package prilaren.com.pack.bean.design;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.util.AspectUtil;
import com.prilaren.utils.JsonUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import com.prilaren.utils.FileUtils;
import com.prilaren.utils.LogUtil;
import com.prilaren.vavcomposition.utils.entity.PosTransform;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;
import com.prilaren.vavcomposition.utils.mediametadata.MediaType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import prilaren.com.pack.bean.EraserParams;
import prilaren.com.pack.bean.RangeLongBean;
import prilaren.com.pack.bean.Symbol;
import prilaren.com.pack.bean.TextExtra;
import prilaren.com.pack.bean.clip.BrushClip;
import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.ClipGroup;
import prilaren.com.pack.bean.clip.DoodleClip;
import prilaren.com.pack.bean.clip.GraphicClip;
import prilaren.com.pack.bean.clip.ImageClip;
import prilaren.com.pack.bean.clip.ImageColorClip;
import prilaren.com.pack.bean.clip.SymbolClip;
import prilaren.com.pack.bean.clip.TextClip;
import prilaren.com.pack.bean.clip.VisibilityParams;
import prilaren.com.pack.bean.downloadSource.ImageSource;
import prilaren.com.pack.bean.logo.Logo;
import prilaren.com.pack.bean.logo.LogoSources;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.data.DataManager;
import prilaren.com.pack.data.StorageDirs;
import prilaren.com.pack.data.ConfigManager;
import prilaren.com.pack.settings.UnlockManager;
import prilaren.com.pack.utils.ToastUtil;
import prilaren.com.pack.utils.BitmapUtil;

public class Design {

    /**
     * File names inside the design directory; saveDesignInfo resets image and previewImage to
     * these before each write, so saved paths always point into this design's own directory.
     */
    private static final String RESULT_IMAGE_NAME = "result";
    private static final String PREVIEW_IMAGE_NAME = "preview";
    private static final String TAG = "Design";

    /**
     * Low 64 bits of a random UUID, used as this design's directory name under the design storage
     * directory.
     */
    public long id;

    //画布的宽高
    public int prw, prh;
    //异常尺寸首次确定
    public int oriW, oriH;

    //最终效果图
    public String image;
    //能看到的图
    public String previewImage = PREVIEW_IMAGE_NAME;

    //模板pro
    public boolean pro;

    //素材pro
    public boolean sourcePro;

    //编辑时间
    public long editTime;

    // logo
    @Nullable
    public LogoSources logoSources;

    public boolean isCutoutTemplate;
    public boolean isHumanTemplate;

    /**
     * Background clips kept outside the sticker group; initLogo keys them by logo element id and
     * createBgSticker by the clip id, which it also stores as the element id, so
     * getClipByElementId finds both kinds.
     */
    public Map<Integer, ClipBase> clipGroup = new HashMap<>();

    /**
     * Root group for text, graphic, symbol, image, brush and doodle clips; resetSourceProState and
     * getStickerById look only at its direct children.
     */
    public ClipGroup clipStickers = new ClipGroup();

    /**
     * Next clip id; each create method, initLogo and copyClip post-increment it. As a public field
     * it is saved in info.json, so ids keep rising after a reload instead of restarting at 0.
     */
    public int newClipId = 0;

    public Design() {
    }

    /**
     * Blank canvas of prw by prh with one background clip spanning it, tinted by bgColor through
     * setImageColor; createBgSticker also creates logoSources when needed to record the background
     * element.
     */
    public Design(int prw, int prh, MediaMetadata mt, @ColorInt int bgColor, boolean canColor) {
        id = UUID.randomUUID().getLeastSignificantBits();
        this.prw = prw;
        this.prh = prh;
        oriW = this.prw;
        oriH = this.prh;
        image = RESULT_IMAGE_NAME;
        previewImage = PREVIEW_IMAGE_NAME;
        editTime = System.currentTimeMillis();

        ImageColorClip bgClip = createBgSticker();
        bgClip.updateClipParams(0, 0, this.prw, this.prh);
        bgClip.setImageColor(mt, bgColor, canColor);
    }

    /**
     * The canvas takes the media's fixed size; the background clip is created before the graphic,
     * so they get ids 0 and 1 and the graphic becomes the first sticker.
     */
    public Design(MediaMetadata mt) {
        id = UUID.randomUUID().getLeastSignificantBits();
        oriW = mt.fixedW();
        oriH = mt.fixedH();
        prw = mt.fixedW();
        prh = mt.fixedH();
        image = RESULT_IMAGE_NAME;
        previewImage = PREVIEW_IMAGE_NAME;
        editTime = System.currentTimeMillis();

        ImageColorClip bgClip = createBgSticker();
        bgClip.updateClipParams(0, 0, this.prw, this.prh);

        GraphicClip graphicClip = createGraphicSticker(mt);
        graphicClip.updateClipParams(0, 0, this.prw, this.prh);
    }

    /**
     * Size, pro flags and clips come from initLogo; if the logo has no sources the canvas size is
     * still set but no clips are made.
     */
    public Design(Logo logo) {
        id = UUID.randomUUID().getLeastSignificantBits();
        image = RESULT_IMAGE_NAME;
        previewImage = PREVIEW_IMAGE_NAME;
        editTime = System.currentTimeMillis();
        initLogo(logo);
    }

    @Override
    @NonNull
    public String toString() {
        return "Design{" +
                "id=" + id +
                ", width=" + prw +
                ", height=" + prh +
                ", image='" + image + '\'' +
                ", previewImage='" + previewImage + '\'' +
                ", editTime=" + editTime +
                '}';
    }

    /**
     * Example: with keepIfSet true and oriW and oriH already 800 and 600, setOriSize(1024, 768,
     * true) changes nothing, while with oriW still 0 it stores 1024 by 768.
     */
    public void setOriSize(int w, int h, boolean keepIfSet) {
        // keepIfSet为true时，只在尚未设置过尺寸时才更新
        if (!keepIfSet || oriW == 0 || oriH == 0) {
            oriW = w;
            oriH = h;
        }
    }

    /**
     * Copies size and flags from the logo, then turns each element into a clip, scaling positions
     * and sizes from the logo source's coordinate space to the canvas.
     */
    private void initLogo(Logo logo) {
        prw = logo.width;
        prh = logo.height;
        oriW = prw;
        oriH = prh;
        pro = logo.isPro();
        logoSources = logo.getLogoSources();
        isCutoutTemplate = logo.isCutoutTemplate;
        isHumanTemplate = logo.isHumanTemplate;

        if (logoSources == null) {
            ToastUtil.showText("Logo info error!");
            return;
        }

        for (int i = 0, size = logoSources.elements.size(); i < size; i++) {
            LogoSources.Element e = logoSources.elements.get(i);
            // Example: an element at x 100 with w 50 in a source 500 wide, on a canvas 1000 wide,
            // becomes x 200 and w 100; y and h scale the same way by prh over the source height.
            float x = e.x * prw / logoSources.width;
            float y = e.y * prh / logoSources.height;
            float w = e.w * prw / (float) logoSources.width;
            float h = e.h * prh / (float) logoSources.height;
            float angle = e.angle;
            boolean hFlip = e.hFlip;

            // Default eraser names are rewritten in place on the element to a full path inside the
            // logo directory, which the EraserParams built below then reads.
            if (!TextUtils.isEmpty(e.eraserPath)
                    && logoSources.isDefaultEraser(e.eraserPath)) {
                e.eraserPath = logoSources.getLogoDirPath(logo.isCutoutTemplate) + e.eraserPath;
            }

            // Element types other than these four are skipped and consume no clip id.
            switch (e.type) {
                case "background": {
                    // The background ignores the element's x and y and is placed at the origin; it
                    // goes into clipGroup under the element id rather than into the sticker group.
                    ImageColorClip imageColorClip = new ImageColorClip(newClipId++, e.backgroundColor, false, e.needCenter);
                    if (e.imageName != null) {
                        imageColorClip.setMediaMetadata(new MediaMetadata(MediaType.STATIC_IMAGE, ImageSource.getImagePath(e.imageName)));
                    }
                    imageColorClip.updateClipParams(0, 0, w, h, angle);
                    imageColorClip.visibilityParams.opacity = e.opacity;
                    imageColorClip.visibilityParams.hFlip = hFlip;

                    clipGroup.put(e.elementId, imageColorClip);
                    break;
                }
                case "text": {
                    TextClip tc = new TextClip(newClipId++, e.textExtra);
                    tc.updateClipParams(x, y, w, h, angle);
                    tc.visibilityParams.opacity = e.opacity;
                    tc.visibilityParams.hFlip = hFlip;
                    tc.outlineParams = e.outlineParams;
                    clipStickers.addChild(tc);
                    break;
                }
                case "graphics": {
                    GraphicClip graphicClip = new GraphicClip(newClipId++,
                            new MediaMetadata(MediaType.STATIC_IMAGE, ImageSource.getImagePath(e.imageName)));
                    graphicClip.canReplace = e.canReplace;
                    graphicClip.updateClipParams(x, y, w, h, angle);
                    graphicClip.visibilityParams.opacity = e.opacity;
                    graphicClip.visibilityParams.hFlip = hFlip;

                    graphicClip.outlineParams = e.outlineParams;

                    // Only outlined clips get their content transform shrunk by
                    // changeOnlyLayerClipParams.
                    if (graphicClip.outlineParams != null) {
                        changeOnlyLayerClipParams(graphicClip);
                    }
                    clipStickers.addChild(graphicClip);
                    break;
                }
                case "symbol": {
                    SymbolClip sc = new SymbolClip(
                            newClipId++,
                            new MediaMetadata(MediaType.STATIC_IMAGE, Symbol.getImagePath(e.imageName)),
                            e.overlayImageName == null ? null : new MediaMetadata(MediaType.STATIC_IMAGE, ImageSource.getImagePath(e.overlayImageName)),
                            e.overlayColor,
                            e.canColor
                    );
                    sc.updateClipParams(x, y, w, h, angle);
                    sc.visibilityParams.opacity = e.opacity;
                    sc.visibilityParams.hFlip = e.hFlip;

                    sc.outlineParams = e.outlineParams;

                    //symbol是否免费查询
                    ConfigManager.getInstance().findSymbolByImage(e.imageName, symbol -> {
                        // The lookup can mark the whole design pro: pro is set and info.json saved
                        // only when the symbol is not free and clipStickers already contains sc.
                        if (symbol != null) {
                            sc.symbolPro = !symbol.isFree();
                            sc.canColor = symbol.canColor;
                            if (clipStickers.getChildren().contains(sc) && sc.symbolPro) {
                                Design.this.pro = true;
                                Design.this.saveDesignInfo();
                            }
                        }
                    });

                    if (!TextUtils.isEmpty(e.eraserPath)) {
                        // EraserParams receives the element's aspect ratio, w divided by h after
                        // scaling.
                        sc.eraserParams = new EraserParams(e.eraserPath, w / h);
                    }
                    if (sc.outlineParams != null) {
                        changeOnlyLayerClipParams(sc);
                    }
                    clipStickers.addChild(sc);
                    break;
                }
            }
        }
    }

    /**
     * Reads the clip's current content transform (identity if it is not a PosTransform), scales it
     * by the fixed factor 0.8064516 about the center of the media's fixed size, and stores the
     * result as a new PosTransform. For a 200 by 100 image the pivot is (100, 50). Clips that are
     * neither GraphicClip nor SymbolClip, or have no media, are left unchanged.
     */
    private void changeOnlyLayerClipParams(ClipBase clipBase) {
        MediaMetadata mt = null;
        if (clipBase instanceof GraphicClip) {
            mt = ((GraphicClip) clipBase).mediaMetadata;
        } else if (clipBase instanceof SymbolClip) {
            mt = ((SymbolClip) clipBase).replaceMediaMetadata;
        }

        if (mt == null) {
            return;
        }

        Matrix matrix = new Matrix();
        if (clipBase.getOriContentRect() instanceof PosTransform) {
            matrix.setValues(((PosTransform) clipBase.getOriContentRect()).points);
        }
        matrix.postScale(0.8064516F, 0.8064516F,
                mt.fixedW() / 2.0F, mt.fixedH() / 2.0F);
        float[] points = new float[9];
        matrix.getValues(points);
        clipBase.setOriContentRect(new PosTransform(points));
    }

    /**
     * Free when the user has any VIP, the template is not pro, or the logo's unlock window covers
     * the current time, checked in that order.
     */
    @JsonIgnore
    public boolean isFree() {
        return BillingManager.hasAnyVip() || !pro ||
                // LogoSource免费期限
                inUnlockTime();
    }

    /**
     * Also needs no pro source unless a VIP is present; a design with pro false and sourcePro true
     * is free but not all free for a user without VIP.
     */
    @JsonIgnore
    public boolean isAllFree() {
        return isFree() && (!sourcePro || BillingManager.hasAnyVip());
    }

    @JsonIgnore
    public String getRootPath() {
        return getRootPath(id);
    }

    /**
     * Example: after saveDesignInfo, design 42's result image is the design directory plus
     * "42/result", with no file extension.
     */
    @JsonIgnore
    public String getImagePath() {
        return getRootPath() + image;
    }

    @JsonIgnore
    public String getPreviewImagePath() {
        return getRootPath() + previewImage;
    }

    @JsonIgnore
    public String getInfoPath() {
        return getRootPath() + "info.json";
    }

    @WorkerThread
    public void deleteDesign() {
        DataManager.getInstance().deleteDesign(this);
    }

    // 重新从info还原
    @Nullable
    @WorkerThread
    public Design reloadByInfo() {
        // Parses info.json into the runtime class of this object, so subclasses read back as
        // themselves; on any error it logs and returns this unchanged, so callers must use the
        // returned value.
        try {
            return JsonUtils.readValue(new File(getInfoPath()), getClass());
        } catch (Exception e) {
            LogUtil.error(TAG, "reloadByInfo: ", e);
        }
        return this;
    }

    // 获得一个深拷贝出来的design，id与原design不同。
    @Nullable
    @WorkerThread
    public Design duplicateDesign() {
        // Reads the saved JSON rather than copying fields, so unsaved in-memory changes are not
        // carried over. The new id is set before copyDir and saveDesignInfo because both resolve
        // paths from it. Returns null if parsing fails; a later failure is logged and the partly
        // prepared copy is returned.
        Design copyDesign = null;
        try {
            copyDesign = JsonUtils.readValue(FileUtils.readString(getInfoPath()), Design.class);
            copyDesign.id = UUID.randomUUID().getLeastSignificantBits();
            copyDesign.editTime = System.currentTimeMillis();
            // 复制图片资源
            FileUtils.copyDir(getRootPath(), copyDesign.getRootPath());
            // 重新保存更新路径
            copyDesign.saveDesignInfo();
            // 保存到design列表
            DataManager.getInstance().addDesign(copyDesign);
        } catch (Exception e) {
            LogUtil.error(TAG, "duplicateDesign: ", e);
        }
        return copyDesign;
    }

    /**
     * The bitmap is written first and recycled by saveDesignBitmap, so callers must not use it
     * afterwards.
     */
    @WorkerThread
    public void saveDesign(Bitmap bm) {
        saveDesignBitmap(bm);
        saveDesignInfo();
    }

    /**
     * Keeps alpha in the output only if some pixel is transparent, then recycles the bitmap and
     * updates editTime in memory; info.json is not touched until saveDesignInfo runs.
     */
    @WorkerThread
    public void saveDesignBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        BitmapUtil.writeToFileAlpha(bitmap, getImagePath(), hasAlpha(bitmap));
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        editTime = System.currentTimeMillis();
    }

    /**
     * Same steps as saveDesignBitmap, but writes the preview file.
     */
    @WorkerThread
    public void savePreviewBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        BitmapUtil.writeToFileAlpha(bitmap, getPreviewImagePath(), hasAlpha(bitmap));
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        editTime = System.currentTimeMillis();
    }

    /**
     * 更新design info, 没有更新最终效果图
     */
    @WorkerThread
    public void saveDesignInfo() {
        saveDesignInfo(true);
    }

    /**
     * Serializes every public, non-ignored field to info.json; errors are logged, not thrown.
     * Passing false keeps the current editTime.
     */
    @WorkerThread
    public void saveDesignInfo(boolean updateTime) {
        // 更新保存后图片路径和编辑时间
        image = RESULT_IMAGE_NAME;
        previewImage = PREVIEW_IMAGE_NAME;
        if (updateTime) {
            editTime = System.currentTimeMillis();
        }

        // The NON_NULL inclusion set below changes the shared JsonUtils mapper, so it also holds
        // for every later write through that mapper.
        try {
            // 存储过程处理空值
            JsonUtils.mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
            File file = new File(getInfoPath());
            FileUtils.createFile(file);
            JsonUtils.writeValue(file, this);
        } catch (Exception e) {
            LogUtil.error(TAG, "saveDesignInfo: ", e);
        }
    }

    /**
     * 判断是否可以用积分解锁
     */
    @JsonIgnore
    public boolean canUnlockByCredits() {
        // Recomputes pro and sourcePro from the current stickers before answering.
        return canUnlockByCredits(true);
    }

    /**
     * 复制到临时design
     */
    @WorkerThread
    @Nullable
    public TempDesign copyToTempDesign() {
        // Copies the whole directory, parses info.json from the temporary location and calls
        // saveDesignInfo on the result; any failure is logged and yields null.
        try {
            FileUtils.copyDir(getRootPath(), TempDesign.getTempRootPath());
            TempDesign tempDesign = JsonUtils.readValue(
                    new File(TempDesign.getTempInfoPath()),
                    TempDesign.class
            );
            tempDesign.saveDesignInfo();
            return tempDesign;
        } catch (Exception e) {
            LogUtil.error(TAG, "copyToTempDesign: ", e);
        }
        return null;
    }

    /**
     * The project id, clip id and joinTime both locate the target directory and are set on the
     * parsed copy before saveDesignInfo, so the saved info records them; any failure is logged and
     * yields null.
     */
    @WorkerThread
    @Nullable
    public ClipDesign copyToClipDesign(long projectId, int clipId, long joinTime) {
        try {
            FileUtils.copyDir(getRootPath(), ClipDesign.getDesignRootPath(projectId, clipId, joinTime));
            ClipDesign cd = JsonUtils.readValue(
                    new File(ClipDesign.getDesignInfoPath(projectId, clipId, joinTime)),
                    ClipDesign.class
            );
            cd.projectId = projectId;
            cd.clipId = clipId;
            cd.tempTime = joinTime;
            cd.saveDesignInfo();
            return cd;
        } catch (Exception e) {
            LogUtil.error(TAG, "copyToClipDesign: ", e);
        }
        return null;
    }

    /**
     * With needReset false the stored sourcePro is used as is, which may not reflect sticker edits
     * made since the last reset.
     */
    @JsonIgnore
    public boolean canUnlockByCredits(boolean needReset) {
        if (needReset) {
            resetSourceProState();
        }
        //pro模板默认都可以用积分解锁
        return !sourcePro;
    }

    /**
     * Checks only direct children of clipStickers; nested group children and clipGroup backgrounds
     * are not examined. A pro font or symbol found in the logo's own sources sets pro, one outside
     * them, or any non-free filter, sets sourcePro. Example: a pro font listed in the logo sets
     * pro, and adding a pro symbol absent from the logo sets sourcePro, so canUnlockByCredits
     * turns false. Both flags are overwritten, so a pro value taken from the logo is lost when no
     * pro font or symbol remains.
     */
    public void resetSourceProState() {
        // 素材是否可以用积分解锁，默认可以。只要有一个不可用积分解锁，就都不可用。
        boolean proFlag = false;
        boolean sourceProFlag = false;

        Set<String> sourceFontNames = new HashSet<>();
        Set<String> sourceSymbolNames = new HashSet<>();
        // logo
        if (logoSources != null) {
            sourceFontNames = logoSources.getFontSource();
            sourceSymbolNames = logoSources.getSymbolSource();
        }

        ClipGroup g = clipStickers;
        for (ClipBase clip : g.getChildren()) {
            // effect
            if (clip.getFilter() != null) {
                if (!clip.getFilter().isFree()) {
                    sourceProFlag = true;
                }
            }

            // text
            if (clip instanceof TextClip) {
                TextExtra c = ((TextClip) clip).textExtra;
                if (c != null && c.typefacePro) {
                    if (!sourceFontNames.contains(c.typefaceName)) {
                        sourceProFlag = true;
                    } else {
                        proFlag = true;
                    }
                }
            } else if (clip instanceof SymbolClip) {
                SymbolClip c = (SymbolClip) clip;
                if (c.replaceMediaMetadata != null) {
                    // Symbols are matched against the logo's symbol set by file name only, not by
                    // full path.
                    String imgName = FileUtils.getFileName(c.replaceMediaMetadata.filePath);
                    if (c.symbolPro) {
                        if (!sourceSymbolNames.contains(imgName)) {
                            sourceProFlag = true;
                        } else {
                            proFlag = true;
                        }
                    }
                }
            }

            // 选中素材和模板都为pro时，不需要继续检测完整个图层组
            if (proFlag && sourceProFlag)
                break;
        }
        pro = proFlag;
        sourcePro = sourceProFlag;
    }

    @JsonIgnore
    public void addSticker(ClipBase clip) {
        clipStickers.addChild(clip);
    }

    @JsonIgnore
    public void addSticker(int index, ClipBase clip) {
        clipStickers.addChild(index, clip);
    }

    /**
     * Scans only the direct children of clipStickers; getClipFromStickersById reaches clips inside
     * nested groups.
     */
    @JsonIgnore
    @Nullable
    public ClipBase getStickerById(int id) {
        for (ClipBase c : clipStickers.getChildren()) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    @Nullable
    @JsonIgnore
    public ClipBase getClipByElementId(int elementId) {
        return clipGroup.get(elementId);
    }

    @Nullable
    @JsonIgnore
    public ClipBase getClipFromStickersById(int clipId) {
        return getClipById(clipStickers, clipId);
    }

    /**
     * Tests the node itself before its children, so the search is depth-first in child order and
     * returns the first match; a non-group that does not match yields null.
     */
    @Nullable
    private static ClipBase getClipById(ClipBase group, int id) {
        if (group.id == id) {
            return group;
        }
        if (group instanceof ClipGroup) {
            return getClipById((ClipGroup) group, id);
        }
        return null;
    }

    @Nullable
    public static ClipBase getClipById(ClipGroup group, int id) {
        for (ClipBase child : group.getChildren()) {
            ClipBase find = getClipById(child, id);
            if (find != null) {
                return find;
            }
        }
        return null;
    }

    /**
     * Collects matches from clipGroup and then from the sticker tree. A group that itself matches
     * clazz is added without descending into it, so a search for ClipGroup returns only the
     * outermost matching groups.
     */
    public <C extends ClipBase> List<C> getAllClipsByClass(Class<C> clazz) {
        List<C> list = new ArrayList<>();

        for (ClipBase clip : clipGroup.values()) {
            if (clazz.isInstance(clip)) {
                // The unchecked cast is guarded by the isInstance test above.
                list.add((C) clip);
            } else if (clip instanceof ClipGroup) {
                list.addAll(getAllClipsByClass((ClipGroup) clip, clazz));
            }
        }
        list.addAll(getAllClipsByClass(clipStickers, clazz));
        return list;
    }

    public static <C extends ClipBase> List<C> getAllClipsByClass(ClipGroup group, Class<C> clazz) {
        List<C> list = new ArrayList<>();
        group.forEachChild(clip -> {
            if (clazz.isInstance(clip)) {
                list.add((C) clip);
            } else if (clip instanceof ClipGroup) {
                list.addAll(getAllClipsByClass((ClipGroup) clip, clazz));
            }
        });
        return list;
    }

    /**
     * Groups contribute the ids of their descendants but not their own, the clipStickers root id
     * is left out, and duplicate ids collapse in the set.
     */
    @JsonIgnore
    public Set<Integer> getAllClipsIds() {
        Set<Integer> ids = new HashSet<>();
        for (ClipBase clip : clipGroup.values()) {
            if (clip instanceof ClipGroup) {
                ids.addAll(getAllClipsIds((ClipGroup) clip));
            } else {
                ids.add(clip.id);
            }
        }
        ids.addAll(getAllClipsIds(clipStickers));
        return ids;
    }

    @JsonIgnore
    public static Set<Integer> getAllClipsIds(ClipGroup group) {
        Set<Integer> ids = new HashSet<>();
        group.forEachChild(clip -> {
            if (clip instanceof ClipGroup) {
                ids.addAll(getAllClipsIds((ClipGroup) clip));
            } else {
                ids.add(clip.id);
            }
        });
        return ids;
    }

    /**
     * Returns null when the design has no logo sources.
     */
    @JsonIgnore
    public RangeLongBean getUnlockRangeTime() {
        if (logoSources != null) {
            return UnlockManager.getInstance().getLogoUnlockRange(logoSources.logoId);
        }
        return null;
    }

    /**
     * Designs from the non-logo constructors also have logoSources, created in createBgSticker, so
     * they take this branch as well.
     */
    @JsonIgnore
    public boolean inUnlockTime() {
        if (logoSources != null) {
            return getUnlockRangeTime().inRange(System.currentTimeMillis());
        }
        return false;
    }

    @JsonIgnore
    public long getLogoId() {
        if (logoSources != null) {
            return logoSources.logoId;
        }
        // -1 marks a design with no logo sources.
        return -1;
    }

    /**
     * Example: design id 42 maps to the design directory plus "42/"; every instance path helper
     * appends to this.
     */
    @JsonIgnore
    public static String getRootPath(long designId) {
        return StorageDirs.getInstance().getDesignDir() + designId + "/";
    }

    @JsonIgnore
    public static String getInfoPath(long designId) {
        return getRootPath(designId) + "info.json";
    }

    /**
     * Clip assets go in a "clip/" subfolder of the design directory.
     */
    @JsonIgnore
    public static String getRootClipPath(long designId) {
        return getRootPath(designId) + "clip/";
    }

    @JsonIgnore
    public String getRootClipPath() {
        return getRootClipPath(id);
    }

    /**
     * True when BitmapUtil's transparent ratio is not equal to 0 under AspectUtil's float
     * comparison; the save methods use it to choose alpha-preserving output.
     */
    @JsonIgnore
    public boolean hasAlpha(Bitmap bitmap) {
        return !AspectUtil.FloatUtils.isEqual(BitmapUtil.transparentRatio(bitmap, true), 0);
    }

    @JsonIgnore
    public BrushClip createBrushSticker(MediaMetadata mediaMetadata) {
        BrushClip clip = new BrushClip(newClipId++, mediaMetadata);
        clipStickers.addChild(clip);
        return clip;
    }

    @JsonIgnore
    public DoodleClip createDoodleSticker(MediaMetadata mediaMetadata) {
        DoodleClip clip = new DoodleClip(newClipId++, mediaMetadata);
        clipStickers.addChild(clip);
        return clip;
    }

    /**
     * Unlike the other create methods, the background goes into clipGroup, not clipStickers, and a
     * matching background element is appended to logoSources so it can be resolved by element id;
     * logoSources and its element list are created when absent.
     */
    @JsonIgnore
    public ImageColorClip createBgSticker() {
        ImageColorClip c = new ImageColorClip(newClipId++, Color.TRANSPARENT, false);
        clipGroup.put(c.id, c);
        c.setNeedCenter(true);

        if (logoSources == null) {
            logoSources = new LogoSources();
        }
        if (logoSources.elements == null) {
            logoSources.elements = new ArrayList<>();
        }
        LogoSources.Element e = new LogoSources.Element();
        e.elementId = c.id;
        e.type = "background";
        logoSources.elements.add(e);
        return c;
    }

    @JsonIgnore
    public GraphicClip createGraphicSticker(MediaMetadata mediaMetadata) {
        GraphicClip graphicClip = new GraphicClip(newClipId++, mediaMetadata);
        clipStickers.addChild(graphicClip);
        return graphicClip;
    }

    @JsonIgnore
    public ImageClip createImageSticker(MediaMetadata mediaMetadata) {
        ImageClip imageClip = new ImageClip(newClipId++, mediaMetadata);
        clipStickers.addChild(imageClip);
        return imageClip;
    }

    @JsonIgnore
    public SymbolClip createSymbolSticker(Symbol symbol) {
        // An empty symbol image gives null media; the clip is pro when the symbol is not free.
        MediaMetadata mt = TextUtils.isEmpty(symbol.image) ? null :
                new MediaMetadata(MediaType.STATIC_IMAGE, symbol.getImagePath());
        SymbolClip symbolClip = new SymbolClip(newClipId++,
                mt, symbol.canColor, !symbol.isFree());
        clipStickers.addChild(symbolClip);
        return symbolClip;
    }

    @JsonIgnore
    public TextClip createTextSticker(TextExtra textExtra) {
        TextClip textClip = new TextClip(newClipId++, textExtra);
        clipStickers.addChild(textClip);
        return textClip;
    }

    /**
     * The clone gets a fresh id, loses its parent and is appended at the top level of
     * clipStickers; a null input or a null clone returns null without consuming an id.
     */
    @JsonIgnore
    public ClipBase copyClip(ClipBase clip) {
        if (clip == null) {
            return null;
        }
        ClipBase cloneClip = clip.clone();
        if (cloneClip == null) {
            return null;
        }
        cloneClip.id = newClipId++;
        cloneClip.setParent(null);

        addSticker(cloneClip);
        return cloneClip;
    }
}
