/*
 * Holds an editable design: a canvas size, the template it came from, and a tree of clips built
 * from that template plus clips the user adds. The TemplateProject constructor calls init, which
 * sets a random id and a timestamp and then calls initTemplate; that maps each template element
 * onto the canvas and hands it to an init*Clip method. Those methods take ids from newClipId and
 * register the element's top clip in clipGroup, keyed by element id. User content goes to
 * clipStickers and helper clips to clipAidStickers; lookups search stickers first, then the
 * template clips. Pro checks combine billing VIP, the pro flag, the unlock time range and
 * sourcePro, and saving writes bitmaps and info.json under a per-project directory.
 */
package prilaren.com.pack.bean;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import com.weltetec.blend.BlendMode;
import com.prilaren.edit3d.bean3d.entity.CGPointF;
import com.prilaren.edit3d.bean3d.entity.submesheditinfo.SubmeshColorInfo;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.JsonUtils;
import com.prilaren.utils.LogUtil;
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

import app.util.AspectUtil.FloatUtils;
import prilaren.com.pack.bean.clip.BgAdjustClip;
import prilaren.com.pack.bean.clip.BrushClip;
import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.ClipGroup;
import prilaren.com.pack.bean.clip.DoodleClip;
import prilaren.com.pack.bean.clip.ImageBgClip;
import prilaren.com.pack.bean.clip.ImageBoxClip;
import prilaren.com.pack.bean.clip.ImageClip;
import prilaren.com.pack.bean.clip.ImageColorClip;
import prilaren.com.pack.bean.clip.TextClip;
import prilaren.com.pack.bean.clip.VisibilityParams;
import prilaren.com.pack.bean.design.Design;
import prilaren.com.pack.bean.template.ModelTemplate;
import prilaren.com.pack.bean.template.Template;
import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.data.DataManager;
import prilaren.com.pack.data.StorageDirs;
import prilaren.com.pack.utils.BitmapUtil;
import prilaren.com.pack.utils.GeometryUtils;
import prilaren.com.pack.utils.ToastUtil;

public class Project implements Cloneable {
    /**
     * File names (no extension) under the project root; saveProjectInfo always puts these back
     * into image and previewImage.
     */
    private static final String PREVIEW_IMAGE_NAME = "preview";
    private static final String RESULT_IMAGE_NAME = "result";
    /**
     * Uses the runtime class name, so a subclass logs under its own name.
     */
    protected final String TAG = getClass().getSimpleName();

    /**
     * Taken from UUID least significant bits, so it can be negative; it is also the directory name
     * used by getRootPath.
     */
    public long id;
    /**
     * Canvas width and height in edit-area units; initTemplate scales template coordinates into
     * this space.
     */
    public int prw;
    public int prh;

    public String image;
    public String previewImage = PREVIEW_IMAGE_NAME;
    public long editTime;

    public Template template;
    public int templateVersion;         // 记录模板最初的版本信息的
    @JsonIgnore
    public int[] templateColorIds;  // 模板修改的颜色 id
    private boolean pro;
    public boolean isAnimated; // 是否是动画模板
    private boolean sourcePro; // 该工程添加的素材是否是pro
    public RangeLongBean unlockRangeTime = new RangeLongBean(); // 只有在这个时间内才能进行pro素材免费编辑
    public String shareKey;    // 分享的工程key
    public String shareLink;   // 分享的工程链接
    public boolean needInitFromShared = false;  // 如果从分享平台进入编辑，需要初始化编辑
    public Map<Integer, VisibilityParams> shareVpMap = new HashMap<>();   // 分享平台模板的部分暂时进行Ui显示
    public int isFromSharedPlatform = -1;   // 先使用-1表示是否是从分享平台进入编辑

    // 编辑时生成的模板clip，key为elementId
    public Map<Integer, ClipBase> clipGroup = new HashMap<>();
    // 模板背景id
    public int backgroundClipId = -1;
    // 辅助的Clip
    public ClipGroup clipAidStickers = new ClipGroup();
    // 自定义sticker
    public ClipGroup clipStickers = new ClipGroup();
    /**
     * Next free clip id. Every creator takes the current value and post-increments it, so ids
     * follow creation order; a box element with a mask and an image uses four ids in a row.
     */
    public int newClipId = 1;

    public Project() {
    }
    public Project(TemplateProject templateProject) {
        init(templateProject);
    }
    /**
     * Identity and time fields are set before initTemplate, so a template error still leaves a
     * project with an id and file names.
     */
    public void init(TemplateProject templateProject) {
        templateVersion = templateProject.minVersion;
        id = UUID.randomUUID().getLeastSignificantBits();
        image = RESULT_IMAGE_NAME;
        previewImage = PREVIEW_IMAGE_NAME;
        editTime = System.currentTimeMillis();
        initTemplate(templateProject);
    }

    /**
     * Size, pro and unlock fields are copied before the null check, so they are updated even when
     * the template is missing and no clips are built.
     */
    private void initTemplate(TemplateProject templateProject) {
        prw = templateProject.width;
        prh = templateProject.height;
        pro = templateProject.isPro();
        unlockRangeTime = templateProject.getUnlockRangeTime();
        template = templateProject.getTemplate();
        isAnimated = templateProject.isAnimated;
        if (template == null) {
            ToastUtil.showText("Template info error!");
            return;
        }
        int elementSize = template.elements.size();
        templateColorIds = template.getTemplateColorIds();
        for (int i = 0; i < elementSize; i++) {
            Template.Element element = template.elements.get(i);
            // 模板的宽高 映射到 编辑区域
            float px = element.x * prw / template.width;
            float py = element.y * prh / template.height;
            float pw = element.w * prw / (float) template.width;
            float ph = element.h * prh / (float) template.height;
            float angle = element.angle;
            // 各init方法会把生成的clip放入clipGroup
            switch (element.type) {
                case "background":
                    initBgClip(px, py, pw, ph, angle, element);
                    break;
                case "overlay":
                    initOverlayClip(px, py, pw, ph, angle, element);
                    break;
                case "pictureBox":
                    initBoxClip(px, py, pw, ph, angle, template.width, template.height, element);
                    break;
                case "widget":
                    initWidgetClip(px, py, pw, ph, angle, template.width, template.height, element);
                    break;
            }
        }
    }

    /**
     * Builds a group at the element's position, then adds the background image and an optional
     * mask as children at 0,0 sized to the group.
     */
    public ClipBase initBgClip(float px, float py, float pw, float ph,
                               float angle, Template.Element element) {
        ClipGroup clipGroupBase = new ClipGroup(newClipId++);
        clipGroupBase.updateClipParams(px, py, pw, ph, angle, element.opacity);
        clipGroup.put(element.elementId, clipGroupBase);

        ImageClip backgroundClip = new ImageBgClip(newClipId++, new MediaMetadata(MediaType.STATIC_IMAGE, template.getImagePath(element.imageName)), 0, true);
        backgroundClip.updateClipParams(0, 0, pw, ph, angle);
        clipGroupBase.addChild(backgroundClip);
        // Records the image child's id, not the group's, so getBackgroundClip must search
        // recursively into the group.
        backgroundClipId = backgroundClip.id;
        if (element.maskImageName != null) {
            ImageClip imageClip = new ImageClip(newClipId++, new MediaMetadata(MediaType.STATIC_IMAGE, template.getImagePath(element.maskImageName)));
            imageClip.updateClipParams(0, 0, pw, ph, angle);
            clipGroupBase.addChild(imageClip);
        }
        return clipGroupBase;
    }

    /**
     * An overlay is a single image clip stored directly in clipGroup, with no wrapping group.
     */
    public ClipBase initOverlayClip(float px, float py, float pw, float ph,
                                    float angle, Template.Element element) {
        ImageClip imageClip = new ImageClip(newClipId++, new MediaMetadata(MediaType.STATIC_IMAGE, template.getImagePath(element.imageName)));
        imageClip.updateClipParams(px, py, pw, ph, angle, element.opacity);
        clipGroup.put(element.elementId, imageClip);
        return imageClip;
    }

    /**
     * The local clipGroup shadows the field; the map is reached as this.clipGroup.
     */
    public ClipBase initBoxClip(float px, float py, float pw, float ph, float angle,
                                float srcWidth, float srcHeight, Template.Element element) {
        ClipGroup clipGroup = new ClipGroup(newClipId++);
        float scale =  element.placeHolderScale;
        // Only for a rotated mesh box whose mesh is not in UI positions. The show params keep the
        // unrotated rect, and the group is then resized to the rect's bounding box after rotation
        // about the canvas centre (not the rect centre). The placeholder scale shrinks so the
        // original rect still fits: a 100x100 rect at 45 degrees has bounds of about 141.4, so
        // scale is multiplied by about 0.707.
        if (angle != 0f && !element.isUIMeshPos && element.meshData != null) {
            clipGroup.updateShowClipParams(px, py, pw, ph, 0);
            Matrix matrix = new Matrix();
            matrix.setRotate(angle, prw / 2f, prh / 2f);
            GeometryUtils.FloatRect floatRect = GeometryUtils.boundsAfter(new GeometryUtils.FloatRect(px, py, pw, ph), matrix);
            float scaleX = pw / floatRect.width;
            float scaleY = ph / floatRect.height;
            scale *= Math.min(scaleX, scaleY);
            px = floatRect.x;
            py = floatRect.y;
            pw = floatRect.width;
            ph = floatRect.height;
        }
        // The group itself always gets angle 0; the rotation is carried by the box clip below.
        clipGroup.updateClipParams(px, py, pw, ph, 0, element.opacity);
        this.clipGroup.put(element.elementId, clipGroup);
        float placeHolderScale = scale;
        float realWidth = pw;
        float realHeight = ph;
        // The placeholder is centred in the group: with pw 200 and scale 0.5, baseWidth is 100 and
        // it is placed at x 50.
        float baseWidth = pw * scale;
        float baseHeight = ph * scale;
        CGPointF offset = element.positionOffsetPF();

        ImageBoxClip boxClip = new ImageBoxClip(newClipId++, element.getPlaceHolderMedia(template.templateId), placeHolderScale, offset, element.fillMode);
        boxClip.updateClipParams((realWidth - baseWidth) / 2f, (realHeight - baseHeight) / 2f, baseWidth, baseHeight, angle);
        boxClip.defaultVisible = element.placeHolderVisible;
        clipGroup.addChild(boxClip);
        if (element.meshData != null) {
            boxClip.setMeshData(element.meshData);
        }
        if (element.maskImageName != null) {
            String path = template.getImagePath(element.maskImageName);
            ImageClip imageClip = new ImageClip(newClipId++, new MediaMetadata(MediaType.STATIC_IMAGE, path));
            // Placed at minus the group offset so its origin lines up with the canvas origin, and
            // sized by the template's own width and height.
            imageClip.updateClipParams(-px, -py, srcWidth, srcHeight, 0);
            clipGroup.addChild(imageClip);
        }
        // Adds two image clips from the same path, both covering the whole group.
        if (element.imageName != null) {
            String path = template.getImagePath(element.imageName);
            ImageClip imageClip = new ImageClip(newClipId++, new MediaMetadata(MediaType.STATIC_IMAGE, path));
            imageClip.updateClipParams(0, 0, realWidth, realHeight, 0);
            clipGroup.addChild(imageClip);
            ImageClip imageClip2 = new ImageClip(newClipId++, new MediaMetadata(MediaType.STATIC_IMAGE, path));
            imageClip2.updateClipParams(0, 0, realWidth, realHeight, 0);
            clipGroup.addChild(imageClip2);
        }
        // The default angle is only set when non-zero, so the box clip keeps its own default
        // otherwise.
        if (!FloatUtils.isEqual(element.imageAngle, 0)) {
            boxClip.defaultAngle = element.imageAngle;
        }
        // Counts every pictureBox element in the whole template, not only this one, so each call
        // stores the same total.
        int boxCount = 0;
        for (Template.Element e : template.elements) {
            if (e.type.equals("pictureBox")) {
                boxCount ++;
            }
        }
        template.boxCount = boxCount;
        return clipGroup;
    }

    /**
     * A widget is a group holding its image, a colour layer above it and an optional mask.
     */
    public ClipBase initWidgetClip(float px, float py, float pw, float ph,
                                   float angle, float srcWidth, float srcHeight,
                                   Template.Element element) {
        ClipGroup clipGroup = new ClipGroup(newClipId++);
        clipGroup.updateClipParams(px, py, pw, ph, angle, element.opacity);
        this.clipGroup.put(element.elementId, clipGroup);

        ImageClip backgroundClip = new ImageClip(newClipId++, new MediaMetadata(MediaType.STATIC_IMAGE, template.getImagePath(element.imageName)));
        backgroundClip.updateClipParams(0, 0, pw, ph, angle);
        clipGroup.addChild(backgroundClip);
        ImageColorClip imageColorClip = new ImageColorClip(newClipId++, 0, true);
        imageColorClip.updateClipParams(0, 0, pw, ph, angle);
        clipGroup.addChild(imageColorClip);
        if (element.maskImageName != null) {
            String path = template.getImagePath(element.maskImageName);
            ImageClip imageClip2 = new ImageClip(newClipId++, new MediaMetadata(MediaType.STATIC_IMAGE, path));
            imageClip2.updateClipParams(-px, -py, srcWidth, srcHeight, 0);
            clipGroup.addChild(imageClip2);
            // With a mask present, the colour layer switches to MULTIPLY blending.
            imageColorClip.setBlendMode(BlendMode.MULTIPLY);
        }
        if (template instanceof ModelTemplate) {
            SubmeshColorInfo submeshColorInfo = ((ModelTemplate) template).getSubmeshColorInfo();
            // A fill colour of 0 is treated as unset and leaves the colour layer unchanged.
            if (submeshColorInfo != null && submeshColorInfo.getFillColor() != 0) {
                imageColorClip.setImageColor(null, submeshColorInfo.getFillColor(), imageColorClip.isNoColor());
            }
        }
        return clipGroup;
    }

    /**
     * Matches only top-level clip ids in clipGroup; a child's id inside a group is not found, and
     * the call does nothing.
     */
    public void removeTemplateClip(int id) {
        // 按clip id找到对应的elementId并移除
        for (Map.Entry<Integer, ClipBase> entry : clipGroup.entrySet()) {
            if (entry.getValue().id == id) {
                clipGroup.remove(entry.getKey());
                // Leaving right after the removal is required, because a HashMap entry iterator
                // throws ConcurrentModificationException if it continues after the map changes.
                break;
            }
        }
    }
    @Nullable
    @JsonIgnore
    public ClipBase getClipById(int id) {
        // Stickers are searched first, so a sticker wins when a sticker and a template clip share
        // an id.
        ClipBase clipBase = getClipFromStickersById(id);
        return clipBase != null ? clipBase : getClipFromTemplateMapById(id);
    }
    // 通过id, 递归查找sticker
    @Nullable
    @JsonIgnore
    public ClipBase getClipFromStickersById(int id) {
        // Only descendants are matched; the clipStickers group's own id is never returned.
        return getClipById(clipStickers, id);
    }
    // 通过id, 递归查找模板
    @JsonIgnore
    @Nullable
    public ClipBase getClipFromTemplateMapById(int id) {
        // Unlike the sticker search, each top-level clip's own id is checked before its children.
        // HashMap order decides which element is searched first.
        for (ClipBase entry : clipGroup.values()) {
            ClipBase result = getClipById(entry, id);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    // 通过elementId查找clip
    @JsonIgnore
    @Nullable
    public ClipBase getClipByElementId(int elementId) {
        // Keyed by template element id, not clip id; only top-level clips are returned.
        return clipGroup.get(elementId);
    }

    /**
     * Depth-first: a clip matches before any of its children are visited.
     */
    @Nullable
    private static ClipBase getClipById(ClipBase clipBase, int id) {
        if (clipBase.id == id) {
            return clipBase;
        }
        if (clipBase instanceof ClipGroup) {
            return getClipById((ClipGroup) clipBase, id);
        }
        return null;
    }
    @Nullable
    public static ClipBase getClipById(ClipGroup clipGroup, int id) {
        List<ClipBase> clipBases = clipGroup.getChildren();
        for (ClipBase clip : clipBases) {
            ClipBase result = getClipById(clip, id);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    // 获取所有的clip id, 包括组合样式
    @JsonIgnore
    public Set<Integer> getAllClipsIds() {
        // A ClipGroup contributes only the ids of its leaves, never its own id; clipAidStickers
        // are not included.
        Set<Integer> ids = new HashSet<>();
        for (ClipBase clipBase : clipGroup.values()) {
            if (clipBase instanceof ClipGroup) {
                ids.addAll(getAllClipsIds((ClipGroup) clipBase));
            } else {
                ids.add(clipBase.id);
            }
        }
        ids.addAll(getAllClipsIds(clipStickers));
        return ids;
    }

    @JsonIgnore
    public static Set<Integer> getAllClipsIds(ClipGroup clipGroup) {
        Set<Integer> ids = new HashSet<>();
        clipGroup.forEachChild(clip -> {
            if (clip instanceof ClipGroup) {
                ids.addAll(getAllClipsIds((ClipGroup) clip));
            } else {
                ids.add(clip.id);
            }
        });
        return ids;
    }

    // 获取所有的clip, 包括组合样式
    public <C extends ClipBase> Set<C> getAllClipsByClass(Class<C> clipClass) {
        Set<C> allClips = new HashSet<>();
        for (ClipBase clipBase : clipGroup.values()) {
            // A group that matches the class is added whole and not searched further, so matching
            // descendants of it are left out.
            if (clipClass.isInstance(clipBase)) {
                allClips.add((C) clipBase);
                continue;
            }
            if (clipBase instanceof ClipGroup) {
                allClips.addAll(getAllClipsByClass((ClipGroup) clipBase, clipClass));
            }
        }
        allClips.addAll(getAllClipsByClass(clipStickers, clipClass));
        return allClips;
    }

    /**
     * The unchecked casts rely on the isInstance test before them. As in the method above, a
     * matching group is not descended into.
     */
    public static <C extends ClipBase> Set<C> getAllClipsByClass(ClipGroup clipGroup, Class<C> clipClass) {
        Set<C> ids = new HashSet<>();
        clipGroup.forEachChild(clip -> {
            if (clipClass.isInstance(clip)) {
                ids.add((C) clip);
            } else if (clip instanceof ClipGroup) {
                ids.addAll(getAllClipsByClass((ClipGroup) clip, clipClass));
            }
        });
        return ids;
    }

    // 获取非免费字体
    @JsonIgnore
    public List<String> getUnFreeFontName() {
        List<String> fontNames = new ArrayList<>();
        // 只判断sticker
        for (ClipBase clipBase : clipStickers.getChildren()) {
            if (clipBase instanceof TextClip) {
                TextClip textSticker = (TextClip) clipBase;
                if (textSticker.getTextExtra() == null) {
                    continue;
                }
                TextExtra textExtra = textSticker.getTextExtra();
                // The contains check removes duplicates, keeping each font name in the order it
                // was first seen.
                if (textExtra.typefacePro && !fontNames.contains(textExtra.typefaceName)) {
                    fontNames.add(textExtra.typefaceName);
                }
            }
        }
        return fontNames;
    }

    @JsonIgnore
    public Pair<List<String>, List<Long>> getUnFreeLogoImageId() {
        List<String> imagePaths = new ArrayList<>();
        List<Long> ids = new ArrayList<>();
        for (ClipBase parent : clipGroup.values()) {
            if (!(parent instanceof ClipGroup)) {
                continue;
            }
            for (ClipBase base : ((ClipGroup) parent).getChildren()) {
                if (!(base instanceof ImageBoxClip)) {
                    continue;
                }
                ImageClip imageClip = (ImageBoxClip) base;
                if (imageClip.getClipDesign() == null) {
                    continue;
                }
                Design design = imageClip.getClipDesign();
                // 刷新设计图素材的pro状态
                design.resetSourceProState();
                if (!design.isAllFree() && !ids.contains(design.getLogoId())) {
                    ids.add(design.getLogoId());
                    imagePaths.add(design.getImagePath());
                }
            }
        }
        for (ClipBase imageClip : clipStickers.getChildren()) {
            if (!(imageClip instanceof ImageClip)) {
                continue;
            }
            if (((ImageClip) imageClip).getClipDesign() == null) {
                continue;
            }
            Design design = ((ImageClip) imageClip).getClipDesign();
            if (!design.isAllFree() && !ids.contains(design.getLogoId())) {
                ids.add(design.getLogoId());
                imagePaths.add(design.getImagePath());
            }
        }
        return Pair.create(imagePaths, ids);
    }
    // 是否可以通过credits解锁整个模板编辑
    @JsonIgnore
    public boolean canUnlockByCredits() {
        return canUnlockByCredits(true);
    }
    /**
     * Both conditions are needed: one pro font blocks a credit unlock even when every design can
     * be unlocked.
     */
    public boolean canUnlockByCredits(boolean cutOut) {
        boolean canUnlockLogoById = canUnlockAllLogoSourceByCredits(cutOut);
        List<String> fontNames = getUnFreeFontName();
        return canUnlockLogoById && fontNames.isEmpty();
    }
    // 设计图素材是否都可以通过credits解锁
    public boolean canUnlockAllLogoSourceByCredits(boolean cutOut) {
        // Returns false at the first design that cannot be unlocked and true when there are no
        // designs at all; it visits the same clips as getUnFreeLogoImageId.
        for (ClipBase parent : clipGroup.values()) {
            if (!(parent instanceof ClipGroup)) {
                continue;
            }
            for (ClipBase base : ((ClipGroup) parent).getChildren()) {
                if (!(base instanceof ImageBoxClip)) {
                    continue;
                }
                ImageClip imageClip = (ImageBoxClip) base;
                if (imageClip.getClipDesign() == null) {
                    continue;
                }
                Design design = imageClip.getClipDesign();
                if (!design.canUnlockByCredits( cutOut)) {
                    return false;
                }
            }
        }

        for (ClipBase imageClip : clipStickers.getChildren()) {
            if (!(imageClip instanceof ImageClip)) {
                continue;
            }
            if (((ImageClip) imageClip).getClipDesign() == null) {
                continue;
            }
            Design design = ((ImageClip) imageClip).getClipDesign();
            if (!design.canUnlockByCredits( cutOut)) {
                return false;
            }
        }
        return true;
    }

    @JsonIgnore
    public ClipBase createBgAdjustAid(MediaMetadata mediaMetadata, int adjType, Adjust adjust) {
        ClipBase clipBase = new BgAdjustClip(newClipId++, adjType, mediaMetadata, adjust);
        this.clipAidStickers.addChild(clipBase);
        return clipBase;
    }

    @JsonIgnore
    public ImageClip createImageSticker(MediaMetadata mediaMetadata) {
        ImageClip imageClip = new ImageClip(newClipId++, mediaMetadata);
        clipStickers.addChild(imageClip);
        return imageClip;
    }

    @JsonIgnore
    public DoodleClip createDoodleSticker(MediaMetadata mediaMetadata) {
        DoodleClip brushClip = new DoodleClip(newClipId++, mediaMetadata);
        clipStickers.addChild(brushClip);
        return brushClip;
    }

    /**
     * Builds the same DoodleClip type as createDoodleSticker; the two differ only in the caller's
     * intent.
     */
    @JsonIgnore
    public DoodleClip createColorSticker(MediaMetadata mediaMetadata) {
        DoodleClip colorClip = new DoodleClip(newClipId++, mediaMetadata);
        clipStickers.addChild(colorClip);
        return colorClip;
    }

    @JsonIgnore
    public TextClip createTextSticker(TextExtra textExtra) {
        TextClip textClip = new TextClip(newClipId++, textExtra);
        clipStickers.addChild(textClip);
        return textClip;
    }

    @JsonIgnore
    public BrushClip createBrushSticker(MediaMetadata mediaMetadata) {
        BrushClip brushClip = new BrushClip(newClipId++, mediaMetadata);
        clipStickers.addChild(brushClip);
        return brushClip;
    }

    @JsonIgnore
    public void addSticker(ClipBase clip) {
        clipStickers.addChild(clip);
    }

    @JsonIgnore
    public void addSticker(int index, ClipBase clip) {
        clipStickers.addChild(index, clip);
    }

    public boolean isPro() {
        return pro;
    }

    public void setPro(boolean pro) {
        this.pro = pro;
    }
    @JsonIgnore
    public boolean isFree() {
        return BillingManager.hasAnyVip() || !pro || inUnlockTime();
    }
    @JsonIgnore
    public boolean isAllFree() {
        // Also requires that no pro material was added, unless a VIP is active. sourcePro changes
        // only in resetSourceProState, so call that first for a current answer.
        return isFree() && (!sourcePro || BillingManager.hasAnyVip());
    }
    public void resetSourceProState() {
        // Design check first: getUnFreeLogoImageId also refreshes the template designs' pro state,
        // and its path list is empty exactly when no pro design was found.
        if (!getUnFreeLogoImageId().first.isEmpty()) {
            sourcePro = true;
            return;
        }
        // 字体
        if (!getUnFreeFontName().isEmpty()) {
            sourcePro = true;
            return;
        }
        sourcePro = false;
    }
    @JsonIgnore
    @Nullable
    public ImageBgClip getBackgroundClip() {
        // -1 means no background element; null is also returned when the id is not found.
        if (backgroundClipId == -1) {
            return null;
        }
        return (ImageBgClip) getClipFromTemplateMapById(backgroundClipId);
    }
    @JsonIgnore
    @Nullable
    public ClipBase getStickerById(int id) {
        // Only direct children of clipStickers, unlike getClipFromStickersById, which recurses.
        for (ClipBase clip : clipStickers.getChildren()) {
            if (clip.id == id) {
                return clip;
            }
        }
        return null;
    }
    @JsonIgnore
    public static String getRootPath(long projectId) {
        // The project directory plus id plus a slash: id 42 gives "<projectDir>42/", and its info
        // file is "<projectDir>42/info.json".
        return StorageDirs.getInstance().getProjectDir() + projectId + "/";
    }
    @JsonIgnore
    public String getRootPath() {
        return getRootPath(id);
    }
    @JsonIgnore
    public static String getRootClipPath(long projectId) {
        return getRootPath(projectId)  + "clip/";
    }
    @JsonIgnore
    public String getRootClipPath() {
        return getRootClipPath(id);
    }
    @JsonIgnore
    public static String getInfoPath(long projectId) {
        return getRootPath(projectId) + "info.json";
    }
    @JsonIgnore
    public String getInfoPath() {
        return getRootPath() + "info.json";
    }
    @JsonIgnore
    public String getImagePath() {
        return getRootPath() + image;
    }
    @JsonIgnore
    public String getPreviewImagePath() {
        return getRootPath()  + previewImage;
    }
    public void updateUnlockTime(RangeLongBean unlockRangeTime) {
        this.unlockRangeTime = unlockRangeTime;
    }

    @JsonIgnore
    public boolean inUnlockTime() {
        // Evaluated against the current clock on every call, so the result can change between
        // calls.
        return unlockRangeTime.inRange(System.currentTimeMillis());
    }

    @WorkerThread
    public void saveProject(Bitmap bitmap) {
        saveProjectBitmap(bitmap);
        saveProjectInfo();
    }

    @WorkerThread
    public void saveProject(Bitmap refImage, Bitmap bitmap) {
        saveProjectBitmap(refImage);
        savePreviewBitmap(bitmap);
        saveProjectInfo();
    }

    @WorkerThread
    public void savePreviewBitmap(Bitmap bitmap) {
        // A null bitmap is skipped and editTime stays unchanged.
        if (bitmap == null) {
            return;
        }
        // hasAlpha() is passed so the write can keep transparency when the background is
        // transparent.
        BitmapUtil.writeToFileAlpha(bitmap, getPreviewImagePath(), hasAlpha());
        // The bitmap is recycled after writing, so the caller loses it.
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        editTime = System.currentTimeMillis();
    }

    @WorkerThread
    public void saveProjectBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        BitmapUtil.writeToFileAlpha(bitmap, getImagePath(), hasAlpha());
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        editTime = System.currentTimeMillis();
    }

    @WorkerThread
    public void saveProjectInfo() {
        saveProjectInfo(true);
    }

    @WorkerThread
    public void saveProjectInfo(boolean updateEditTime) {
        // Names are reset to the constants so info.json always points at the standard file names.
        image = RESULT_IMAGE_NAME;
        previewImage = PREVIEW_IMAGE_NAME;
        if (updateEditTime) {
            editTime = System.currentTimeMillis();
        }
        try {
            // This changes the shared mapper, and NON_NULL stays in effect for later writes that
            // use JsonUtils.mapper.
            JsonUtils.mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
            File file = new File(getInfoPath());
            // Parent directories are created first so the first save of a new project finds its
            // root directory.
            FileUtils.createParentDirs(file);
            JsonUtils.writeValue(file, this);
        } catch (Exception e) {
            // Failures are only logged, so the caller cannot tell whether info.json was written.
            LogUtil.error(TAG, "saveProjectInfo: ", e);
        }
    }

    @WorkerThread
    public void deleteProject() {
        DataManager.getInstance().deleteProject(this);
    }

    /**
     * 生成工程副本
     */
    @Nullable
    @WorkerThread
    public Project duplicateProject() {
        Project newProject = null;
        try {
            // Reads the saved info.json, not this object, so edits since the last saveProjectInfo
            // are not copied.
            newProject = JsonUtils.readValue(FileUtils.readString(getInfoPath()), Project.class);
            // A new id gives the copy its own directory; the share fields are cleared so the copy
            // is not linked to this project's share.
            newProject.id = UUID.randomUUID().getLeastSignificantBits();
            newProject.editTime = System.currentTimeMillis();
            newProject.shareKey = null;
            newProject.shareLink = null;
            newProject.isFromSharedPlatform = -1;
            // Copies every file, including the old info.json, which saveProjectInfo then
            // overwrites with the copy's data.
            FileUtils.copyDir(getRootPath(), newProject.getRootPath());
            newProject.saveProjectInfo();
            DataManager.getInstance().addProject(newProject);
        } catch (Exception e) {
            LogUtil.error(TAG, "duplicateProject: ", e);
            // Any failure during read, copy, save or registration returns null.
            newProject = null;
        }
        return newProject;
    }

    @Override
    public  @NonNull String toString() {
        // prw and prh are labelled width and height.
        return "Project{" +
                "id=" + id +
                ", width=" + prw +
                ", height=" + prh +
                ", image='" + image + '\'' +
                ", previewImage='" + previewImage + '\'' +
                ", editTime=" + editTime +
                ", pro=" + pro +
                '}';
    }
    @Nullable
    @Override
    public Project clone() {
        Project clone;
        try {
            // super.clone copies field references, so fields not replaced below, such as
            // shareVpMap and templateColorIds, stay shared with the original.
            clone = (Project) super.clone();
            if (template != null) {
                clone.template = template.clone();
            }
            if (clipGroup != null) {
                // Keys are kept and each value is cloned, so edits to the clone's clips do not
                // reach this project.
                Map<Integer, ClipBase> map = new HashMap<>();
                for (Map.Entry<Integer, ClipBase> entry : clipGroup.entrySet()) {
                    map.put(entry.getKey(), entry.getValue().clone());
                }
                clone.clipGroup = map;
            }
            if (clipAidStickers != null) {
                clone.clipAidStickers = clipAidStickers.clone();
            }
            if (clipStickers != null) {
                clone.clipStickers = clipStickers.clone();
            }
            if (unlockRangeTime != null) {
                clone.unlockRangeTime = new RangeLongBean(unlockRangeTime);
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            clone = null;
        }
        return clone;
    }
    /**
     * 图片是否存在透明的像素点
     */
    @JsonIgnore
    public boolean hasAlpha() {
        ImageBgClip imageClip = getBackgroundClip();
        if (imageClip != null && !imageClip.isNoColor()) {
            if (imageClip.getColor() == Color.TRANSPARENT
                    && (imageClip.mediaMetadata == null || BitmapUtil.hasTransparentPixelsAtPath(imageClip.mediaMetadata.filePath))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears only the template clips and background id; stickers stay, and newClipId keeps
     * counting, so rebuilt ids do not collide with existing stickers.
     */
    public void resetTemplate(TemplateProject templateProject) {
        backgroundClipId = -1;
        clipGroup = new HashMap<>();
        initTemplate(templateProject);
    }

}
