/*
 * Converts a downloaded share package into a local Project, and packs a Project into an upload
 * package. Each package lives in a directory under ShareManager's share path, named by shareKey.
 * unZipFile extracts the zip into that directory, and updateDownloadState checks whether it
 * exists. getShareProject parses project/project.json once and caches it in shareProject.
 * getProject then builds a Project from templateProject, which this class never assigns, so
 * callers set it first. It applies the background, picture boxes, widgets and attachments, and
 * each referenced design goes through initDesign and then initClipByAttribute. textFontItemList
 * and filterItemList are shared lookup tables, matched by name.
 */
package prilaren.com.pack.bean.share;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.prilaren.utils.JsonUtils;

import com.prilaren.utils.FileUtils;
import com.prilaren.utils.LogUtil;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;
import com.prilaren.vavcomposition.utils.mediametadata.MediaType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import prilaren.com.pack.bean.EraserParams;
import prilaren.com.pack.bean.FeatherParams;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.Symbol;
import prilaren.com.pack.bean.TextExtra;
import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.ClipGroup;
import prilaren.com.pack.bean.clip.ImageBgClip;
import prilaren.com.pack.bean.clip.ImageBoxClip;
import prilaren.com.pack.bean.clip.ImageClip;
import prilaren.com.pack.bean.clip.ImageColorClip;
import prilaren.com.pack.bean.clip.SymbolClip;
import prilaren.com.pack.bean.clip.TextClip;
import prilaren.com.pack.bean.clip.VisibilityParams;
import prilaren.com.pack.bean.design.ClipDesign;
import prilaren.com.pack.bean.design.Design;
import prilaren.com.pack.bean.downloadSource.ImageSource;
import prilaren.com.pack.bean.filters.Filter;
import prilaren.com.pack.bean.share.spbean.SPAttachment;
import prilaren.com.pack.bean.share.spbean.SPAttribute;
import prilaren.com.pack.bean.share.spbean.SPBackground;
import prilaren.com.pack.bean.share.spbean.SPDesign;
import prilaren.com.pack.bean.share.spbean.SPPictureBoxInfo;
import prilaren.com.pack.bean.share.spbean.SPWidgetInfo;
import prilaren.com.pack.bean.template.Template;
import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.bean.textFont.TextFontItem;
import prilaren.com.pack.data.DataManager;
import prilaren.com.pack.data.ShareManager;
import prilaren.com.pack.utils.BitmapUtil;
import prilaren.com.pack.utils.download.DownloadState;

/**
 * Holds one share package's key, its parsed description and the font and filter tables that
 * callers fill before a project is rebuilt.
 */
public class ShareTemplate {

    /**
     * Log tag used by the two failure paths that call LogUtil.
     */
    private static final String TAG = "ShareTemplate";
    /**
     * Name of the preview image at the package root, written by packUploadZip and copied as the
     * project preview by getProject.
     */
    public static final String THUMBNAIL_NAME = "thumbnail.png";
    /**
     * Names both the package directory and the sibling zip file. An empty key makes getFileDir
     * return an empty string.
     */
    public String shareKey;
    public ShareInfo shareInfo;

    public ShareTemplate(String shareKey, ShareInfo shareInfo) {
        this.shareKey = shareKey;
        this.shareInfo = shareInfo;
    }

    /**
     * Lazily filled by getShareProject. It stays null until a parse succeeds, so a failed parse is
     * retried on the next call.
     */
    public ShareProject shareProject;
    public TemplateProject templateProject;
    /**
     * Fonts that text attachments may reference by typefaceName. A font is applied only once its
     * updateDownloadState reports SUCCESS.
     */
    public final List<TextFontItem> textFontItemList = new ArrayList<>();
    /**
     * Filters that attributes may reference by name. Matching entries are cloned, so the shared
     * item itself is never changed.
     */
    public final List<Filter> filterItemList = new ArrayList<>();
    /**
     * Starts as FAIL and changes only through updateDownloadState or a failed getShareProject.
     */
    public DownloadState downloadState = DownloadState.FAIL;

    /**
     * Copies a design attachment's visual attributes onto an already placed sticker. If the clip,
     * attribute or design is null, nothing is applied.
     */
    public void initClipByAttribute(ClipBase clipBase, SPAttribute attribute, SPDesign spDesign, int designId) {
        if (clipBase == null || attribute == null || spDesign == null) {
            return;
        }
        clipBase.getVisibilityParams().vFlip = attribute.vFlip;
        clipBase.getVisibilityParams().hFlip = attribute.hFlip;
        clipBase.getVisibilityParams().opacity = attribute.alpha;

        // The mask is decoded from the design's attachment folder and run through flipVertical. It
        // is written as an alpha PNG under the shared image store, keyed by its bare file name.
        if (!TextUtils.isEmpty(attribute.eraseMaskName)) {
            // 镜像翻转
            String eraserPath = ImageSource.getImagePath(toFileName(attribute.eraseMaskName));
            String source = getDesignAttachmentImagePath(designId, attribute.eraseMaskName);
            Bitmap bitmap = BitmapUtil.decodeFile(source);
            Bitmap mirror = BitmapUtil.flipVertical(bitmap);
            // Eraser parameters are attached only when the flipped bitmap is usable and was
            // written. Otherwise the clip keeps no eraser.
            if (BitmapUtil.isUsable(mirror) && BitmapUtil.writeToFileAlpha(mirror, eraserPath, true)) {
                EraserParams eraserParams = new EraserParams();
                eraserParams.erasePath = eraserPath;
                // Aspect ratio of the design canvas, not the clip. For example, a 1080x1920 design
                // gives 1080/1920 = 0.5625.
                eraserParams.ratio = 1.0f * spDesign.width / spDesign.height;
                eraserParams.VFlip = attribute.vFlip;
                eraserParams.HFlip = attribute.hFlip;
                clipBase.setEraserParams(eraserParams);
            }
            // Both bitmaps are released whether or not the write succeeded.
            BitmapUtil.recycleSafely(bitmap);
            BitmapUtil.recycleSafely(mirror);
        }
        // Text clips take shadow and outline from their TextExtra, so those attributes are applied
        // only to image-like clips.
        if (attribute.shadowModel != null && !(clipBase instanceof TextClip)) {
            clipBase.setShadowParams(attribute.shadowModel.getShadowParams());
        }
        if (attribute.strokeModel != null && !(clipBase instanceof TextClip)) {
            clipBase.setOutlineParams(attribute.strokeModel.getOutlineParams());
        }
        if (attribute.filterModel != null) {
            // Every filter whose name matches and whose download check passes gets a fresh clone
            // with the saved intensity. If names repeat, the last match is the one left set.
            for (Filter item : filterItemList) {
                if (item.name.equals(attribute.filterModel.name)) {
                    if (item.updateDownloadState()) {
                        Filter filter = item.clone();
                        filter.currLutPercent = attribute.filterModel.intensity;
                        clipBase.setFilter(filter);
                    }
                }
            }
        }
        if (attribute.adjustModel != null) {
            clipBase.setAdjust(attribute.adjustModel.getAdjust());
        }
        SPAttribute.SPCropModel spCropModel = attribute.cropModel;
        // Zero means no feather. The float is truncated, so 12.7 becomes a feather of 12.
        if (attribute.featherValue != 0) {
            clipBase.setFeatherParams(new FeatherParams((int) attribute.featherValue));
        }
        
        // A material image takes priority over a color. Color.parseColor throws
        // IllegalArgumentException on an unparseable color string.
        if (!TextUtils.isEmpty(attribute.materialName)) {
            clipBase.setOverlayMetadata(new MediaMetadata(MediaType.STATIC_IMAGE, ImageSource.getImagePath(toFileName(attribute.materialName))));
        } else if (!TextUtils.isEmpty(attribute.color)) {
            clipBase.setOverlayColor(Color.parseColor(attribute.color));
        }
    }

    /**
     * 加载项目拼图 模板
     */
    public Project getProject() {
        // Parsing happens here if it has not already. A parse failure deletes the package
        // directory, so nothing below runs on broken data.
        getShareProject();
        if (shareProject == null) {
            return null;
        }

        // Picture box and attachment locations are mapped against these share-project dimensions,
        // while the background uses the new project's own prw and prh.
        int prw = shareProject.width;
        int prh = shareProject.height;
        // The project is marked so later code knows it came from a share and must finish
        // initialising from it.
        Project project = DataManager.getInstance().createProject(templateProject);
        project.needInitFromShared = true;
        project.isFromSharedPlatform = shareProject.platform;
        // background
        SPBackground spb = shareProject.background;
        ImageBgClip bgClip = project.getBackgroundClip();
        // The background is initialised from files under the package's project directory.
        if (spb != null && bgClip != null) {
            spb.initBgClip(new SPBackground.BgClipCreateHolder(bgClip, project.prw, project.prh, getProjectDirPath()));
        }

        // picture box
        List<SPPictureBoxInfo> SPPictureBoxInfos = shareProject.pictureBoxInfos;
        // Each picture box is found by its numeric element id. Ids that are not numeric are
        // skipped with a stack trace.
        if (SPPictureBoxInfos != null) {
            for (SPPictureBoxInfo info : SPPictureBoxInfos) {
                int elementId;
                try {
                    elementId = Integer.parseInt(info.pictureBoxId);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                ClipBase clip = project.getClipByElementId(elementId);
                if (!(clip instanceof ClipGroup)) continue;
                ClipGroup clipGroup = (ClipGroup) clip;
                // Only groups whose first child is an ImageBoxClip are handled. Any other layout
                // is skipped.
                ClipBase clipChild = clipGroup.getChildAt(0);
                if (!(clipChild instanceof ImageBoxClip)) continue;
                ImageBoxClip boxClip = (ImageBoxClip) clipChild;
                // A copy of the box's visibility gets the shared location and is stored in
                // shareVpMap by element id. The box clip itself is not moved here.
                VisibilityParams vp = new VisibilityParams(boxClip.visibilityParams);
                ShareManager.applyLocation(vp.area, info.location, prw, prh);
                project.shareVpMap.put(elementId, vp);

                // design
                int designId = info.designId;
                // A designId of -1 means the box has no design attached.
                if (designId != -1) {
                    initDesign(project, boxClip, designId);
                }
            }
        }

        // widget
        List<SPWidgetInfo> widgetInfos = shareProject.widgetInfos;
        // Widgets are processed only when at least one exists, which avoids building the index map
        // for nothing.
        if (widgetInfos != null && !widgetInfos.isEmpty()) {
            Map<Integer, Integer> widgetIdMap = new HashMap<>();
            // The index counts only widget elements, in template order. For elements [image,
            // widget 7, text, widget 9], the map is 7→0 and 9→1. That position is what
            // createBgAdjustAid receives.
            int index = 0;
            for (Template.Element element : project.template.elements) {
                if ("widget".equals(element.type)) {
                    widgetIdMap.put(element.elementId, index);
                    index ++;
                }
            }
            for (SPWidgetInfo info : shareProject.widgetInfos) {
                int elementId;
                try {
                    elementId = Integer.parseInt(info.widgetId);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                ClipBase clip = project.getClipByElementId(elementId);
                if (!(clip instanceof ClipGroup)) continue;
                ClipGroup clipGroup = (ClipGroup) clip;
                // The second child of a widget group carries the fill. Groups without an
                // ImageColorClip there are skipped.
                ClipBase clipChild = clipGroup.getChildAt(1);
                if (!(clipChild instanceof ImageColorClip)) continue;
                ImageColorClip imageClip = (ImageColorClip) clipChild;
                // A material image wins over a color. When an image is used, the color argument is
                // 0.
                if (!TextUtils.isEmpty(info.materialName)) {
                    imageClip.setImageColor(new MediaMetadata(MediaType.STATIC_IMAGE, ImageSource.getImagePath(toFileName(info.materialName))), 0, false);
                } else if (!TextUtils.isEmpty(info.color)) {
                    imageClip.setImageColor(null, Color.parseColor(info.color), false);
                }
                Integer widgetId = widgetIdMap.get(elementId);
                // An adjustment is applied only for elements the template lists as widgets. It
                // uses the file behind the group's first child when that child is an ImageClip.
                if (info.adjustParam != null && widgetId != null) {
                    ClipBase clipChild0 = clipGroup.getChildAt(0);
                    if (clipChild0 instanceof ImageClip) {
                        ImageClip bgImageClip = (ImageClip) clipChild0;
                        // The adjustment aid is sized to the whole project canvas.
                        project.createBgAdjustAid(new MediaMetadata(MediaType.STATIC_IMAGE, bgImageClip.getMediaMetadata().filePath), widgetId, info.adjustParam.getAdjust())
                                .updateClipParams(0, 0, project.prw, project.prh);
                    }
                }
            }
        }

        List<SPAttachment> attachments = shareProject.attachments;
        if (attachments != null) {
            for (SPAttachment attachment : attachments) {
                // Attachments without a type are ignored. Types that no case handles leave
                // clipBase null and are never placed.
                if (TextUtils.isEmpty(attachment.type)) continue;
                ClipBase clipBase = null;
                switch (attachment.type) {
                    case "doodle":
                        // Doodles, stickers and brushes are copied from the package's attachments
                        // folder into the shared image store, so the project does not depend on
                        // the package directory.
                        String imagePath = ImageSource.getImagePath(toFileName(attachment.imageName));
                        FileUtils.copyFile(getAttachmentImagePath(attachment.imageName), imagePath);
                        clipBase = project.createDoodleSticker(new MediaMetadata(MediaType.STATIC_IMAGE, imagePath));
                        break;
                    case "icon":
                        // Icons are not copied. They point straight at the symbol image path for
                        // that name.
                        clipBase = project.createImageSticker(new MediaMetadata(MediaType.STATIC_IMAGE, Symbol.getImagePath(attachment.imageName)));
                        break;
                    case "sticker":
                        String destImagePath = ImageSource.getImagePath(toFileName(attachment.imageName));
                        String sourceImagePath = getAttachmentImagePath(attachment.imageName);
                        FileUtils.copyFile(sourceImagePath, destImagePath);
                        clipBase = project.createImageSticker(new MediaMetadata(MediaType.STATIC_IMAGE, destImagePath));

                        break;
                    case "brush":
                        String brushPath = ImageSource.getImagePath(toFileName(attachment.imageName));
                        FileUtils.copyFile(getAttachmentImagePath(attachment.imageName), brushPath);
                        clipBase = project.createBrushSticker(new MediaMetadata(MediaType.STATIC_IMAGE, brushPath));
                        break;
                    case "text":
                        TextExtra textExtra = attachment.attribute.getTextExtra();
                        //查找 font 是否下载 进行赋值
                        for (TextFontItem item : textFontItemList) {
                            if (item.name.equals(textExtra.typefaceName)) {
                                item.updateDownloadState();
                                if (item.downloadState == DownloadState.SUCCESS) {
                                    textExtra.typefaceFile = item.file;
                                }
                            }
                        }
                        clipBase = project.createTextSticker(textExtra);
                        break;
                    case "design":
                        // The design sticker starts with empty media. initDesign later fills in
                        // the design's rendered image path.
                        ImageClip imageClip = project.createImageSticker(new MediaMetadata());
                        clipBase = imageClip;
                        int designId = attachment.designId;
                        if (designId != -1) {
                            initDesign(project, imageClip, designId);
                        }
                        break;
                }
                if (clipBase != null) {
                    // Locations are mapped against the share-project width and height read at the
                    // top of the method.
                    ShareManager.applyLocation(clipBase.getVisibilityParams().area, attachment.location, prw, prh);
                }
            }
        }
        // Project info is saved before the package thumbnail is copied in as the project's preview
        // image.
        project.saveProjectInfo();
        FileUtils.copyFile(getThumbnailPath(), project.getPreviewImagePath());
        return project;
    }

    /**
     * Rebuilds one saved design from design_<designId>/project.json into a new ClipDesign and
     * attaches it to newClip. Any missing input, parse failure or null copy returns early and
     * leaves newClip untouched.
     */
    private void initDesign(Project project, ImageClip newClip, int designId) {
        if (newClip == null || project == null || designId == -1) return;
        String designDirPath = getDesignDirPath(designId);
        SPDesign design = null;
        try {
            design = JsonUtils.readValue(new File(designDirPath + "/project.json"), SPDesign.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log(TAG, "initDesign: " + e.getMessage());
        }
        if (design == null) return;
        // A fresh Design is saved and then copied into a ClipDesign keyed by project id, clip id
        // and a nanoTime stamp.
        Design newDesign = new Design(design.width, design.height, null, 0, true);
        newDesign.saveDesignInfo();
        ClipDesign clipDesign = newDesign.copyToClipDesign(project.id, newClip.id, System.nanoTime());
        if (clipDesign == null) return;
        Map<Integer, ClipBase> clipGroup = clipDesign.clipGroup;
        // Clip id 0 in the design group is the background color clip. The sticker group's
        // area is then aligned to it.
        ClipBase clipBase = clipGroup.get(0);
        if (design.background != null && clipBase instanceof ImageColorClip) {
            // The background reads its files from the design's own attachments folder. The sticker
            // group's area is then set to match it.
            design.background.initBgClip(new SPBackground.BgClipCreateHolder((ImageColorClip) clipBase, design.width, design.height, getDesignAttachmentDirPath(designId)));
            VisibilityParams colorVp = ((ImageColorClip)clipBase).getVisibilityParams();
            VisibilityParams imageVp = clipDesign.clipStickers.getVisibilityParams();
            imageVp.area.copyValue(colorVp.area);
        }
        List<SPAttachment> attachments = design.attachments;
        if (attachments != null && !attachments.isEmpty()) {
            // Stickers are positioned in design-canvas coordinates, not project coordinates.
            for (SPAttachment attachment : design.attachments) {
                if (TextUtils.isEmpty(attachment.type)) continue;
                ClipBase sticker = null;
                switch (attachment.type) {
                    case "text":
                        if (attachment.attribute != null) {
                            TextExtra textExtra = attachment.attribute.getTextExtra();
                            //查找 font 是否下载 进行赋值
                            for (TextFontItem item : textFontItemList) {
                                if (item.name.equals(textExtra.typefaceName)) {
                                    item.updateDownloadState();
                                    if (item.downloadState == DownloadState.SUCCESS) {
                                        textExtra.typefaceFile = item.file;
                                    }
                                }
                            }
                            sticker = clipDesign.createTextSticker(textExtra);
                        }
                        break;
                    case "icon":
                        SPAttribute attribute = attachment.attribute;
                        // A cropped icon is cut from the symbol image and saved under a
                        // crop_<millis>.png name. If cropping throws or returns an unusable
                        // bitmap, no sticker is created.
                        if (attribute != null && attribute.cropModel != null) {
                            Bitmap bitmap;
                            try {
                                bitmap = BitmapUtil.clipBitmapFromPath(Symbol.getImagePath(attachment.imageName), attribute.cropModel.getClipPos());
                            } catch (Exception e) {
                                e.printStackTrace();
                                bitmap = null;
                            }
                            if (BitmapUtil.isUsable(bitmap)) {
                                String path = ImageSource.getImagePath("crop_" + System.currentTimeMillis() + ".png");
                                BitmapUtil.writeToFileAlpha(bitmap, path, true);
                                sticker = clipDesign.createGraphicSticker(new MediaMetadata(MediaType.STATIC_IMAGE, path));
                            }
                        } else {
                            MediaMetadata mediaMetadata = new MediaMetadata(MediaType.STATIC_IMAGE, Symbol.getImagePath(attachment.imageName));
                            // An uncropped icon is added as a SymbolClip and takes the next id
                            // from newClipId. It is added directly rather than through a create
                            // helper.
                            sticker = new SymbolClip(clipDesign.newClipId++, mediaMetadata, false, false);
                            clipDesign.addSticker(sticker);
                        }
                        break;
                    case "sticker":
                        SPAttribute spAttribute = attachment.attribute;
                        String graphicImagePath = ImageSource.getImagePath(toFileName(attachment.imageName));
                        String graphicSourceImagePath = getDesignAttachmentImagePath(designId, attachment.imageName);
                        // With a crop model, the cropped bitmap is written to the destination;
                        // otherwise the file is copied. Either way, the graphic sticker is created
                        // with the destination path.
                        if (spAttribute != null && spAttribute.cropModel != null) {
                            Bitmap cropBmp = null;
                            try {
                                cropBmp = BitmapUtil.clipBitmapFromPath(graphicSourceImagePath, spAttribute.cropModel.getClipPos());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (BitmapUtil.isUsable(cropBmp)) {
                                BitmapUtil.writeToFileAlpha(cropBmp, graphicImagePath, true);
                            }
                        } else {
                            FileUtils.copyFile(graphicSourceImagePath, graphicImagePath);
                        }
                        sticker = clipDesign.createGraphicSticker(new MediaMetadata(MediaType.STATIC_IMAGE, graphicImagePath));
                        break;
                    case "brush":
                        String brushPath = ImageSource.getImagePath(toFileName(attachment.imageName));
                        FileUtils.copyFile(getDesignAttachmentImagePath(designId, attachment.imageName), brushPath);
                        sticker = clipDesign.createBrushSticker(new MediaMetadata(MediaType.STATIC_IMAGE, brushPath));
                        break;
                    case "doodle":
                        String doodlePath = ImageSource.getImagePath(toFileName(attachment.imageName));
                        FileUtils.copyFile(getDesignAttachmentImagePath(designId, attachment.imageName), doodlePath);
                        sticker = clipDesign.createDoodleSticker(new MediaMetadata(MediaType.STATIC_IMAGE, doodlePath));
                        break;
                }
                if (sticker != null) {
                    // Location comes first and attributes second. initClipByAttribute does not set
                    // location, and its eraser ratio uses the same design dimensions.
                    ShareManager.applyLocation(sticker.getVisibilityParams().area, attachment.location, design.width, design.height);
                    initClipByAttribute(sticker, attachment.attribute, design, designId);
                }
            }
        }
        // The design's original.png becomes the ClipDesign image. newClip is then pointed at that
        // file, so the order is copy, save, then attach.
        FileUtils.copyFile(designDirPath + "/original.png", clipDesign.getImagePath());
        clipDesign.saveDesignInfo();
        newClip.setClipDesign(clipDesign);
        newClip.setMediaMetadata(new MediaMetadata(MediaType.STATIC_IMAGE, clipDesign.getImagePath()));
    }

    /**
     * Layout under getFileDir(): thumbnail.png, project/project.json, project/attachments, and
     * project/design_<id>/attachments.
     */
    public String getThumbnailPath() {
        return getFileDir() + THUMBNAIL_NAME;
    }

    public String getProjectDirPath() {
        return getFileDir() + "project";
    }

    public String getDesignDirPath(int designId) {
        return getProjectDirPath() + "/design_" + designId;
    }

    public String getAttachmentDirPath() {
        return getProjectDirPath() + "/attachments";
    }

    public String getAttachmentImagePath(String fileName) {
        return getAttachmentDirPath() + "/" + toFileName(fileName);
    }

    /**
     * Keeps only the last path segment, so "a/b/c.png" becomes "c.png". Null stays null.
     */
    private static String toFileName(String name) {
        return name == null ? null : new File(name).getName();
    }

    public String getProjectJsonFile() {
        return getProjectDirPath() + "/project.json";
    }

    public String getDesignAttachmentDirPath(int designId) {
        return getDesignDirPath(designId) + "/attachments";
    }

    public String getDesignAttachmentImagePath(int designId, String fileName) {
        return getDesignAttachmentDirPath(designId) + "/" + toFileName(fileName);
    }

    public String getFileDir() {
        // With an empty key, every derived path becomes relative, for example
        // "project/project.json".
        if (TextUtils.isEmpty(this.shareKey)) return "";
        return ShareManager.getInstance().getSharePath() + this.shareKey + "/";
    }

    public String getZipPath() {
        // The zip sits next to the key directory in the share path. Unlike getFileDir, this method
        // does not check for an empty key.
        return ShareManager.getInstance().getSharePath() + this.shareKey + ".zip";
    }

    /**
     * Only checks that the key directory exists. Its contents are not validated here.
     */
    public boolean updateDownloadState() {
        File fileDirF = new File(getFileDir());
        if (fileDirF.exists()) {
            downloadState = DownloadState.SUCCESS;
            return true;
        } else {
            downloadState = DownloadState.FAIL;
            return false;
        }
    }

    /**
     * Returns the cached value when present. Any Throwable from reading project.json deletes the
     * whole package directory, sets FAIL and returns null without caching.
     */
    public ShareProject getShareProject() {
        if (shareProject == null) {
            try {
                File jsonFile = new File(getProjectJsonFile());
                shareProject = JsonUtils.readValue(jsonFile, ShareProject.class);
            } catch (Throwable t) {
                FileUtils.deleteFile(getFileDir());
                downloadState = DownloadState.FAIL;
                LogUtil.log(TAG, "getShareProject: json readValue failed.");
                return null;
            }
        }
        return shareProject;
    }

    /**
     *
     * @return 是否解压成功
     */
    public boolean unZipFile() {
        boolean unzipped = false;
        File zipFile = new File(getZipPath());
        // Extracts into a directory named by the key, beside the zip. The zip is deleted after any
        // attempt, so a failed extract cannot be retried. A missing zip returns false.
        String destPath = zipFile.getParent() + "/" + shareKey;
        if (zipFile.exists()) {
            unzipped = FileUtils.unzip(zipFile.getPath(), destPath);
            FileUtils.deleteFile(zipFile);
        }
        return unzipped;
    }
    
    /**
     * Rebuilds the key directory from scratch, writes project.json from a new ShareProject and the
     * thumbnail, then zips the project folder and thumbnail. It returns null only when the
     * directory cannot be created. The zip path is returned without checking the zip result.
     */
    public String packUploadZip(Project project, Bitmap thumbnailBmp) {
        File fileDir = new File(getFileDir());
        FileUtils.deleteFile(fileDir);
        boolean mkdir = fileDir.mkdirs();
        if (!mkdir) {
            return null;
        }
        ShareProject shareProject = new ShareProject(project, this);
        String shareJson = JsonUtils.writeValueAsString(shareProject);
        FileUtils.writeString(shareJson, getProjectJsonFile());
        BitmapUtil.writeToFileAlpha(thumbnailBmp, getThumbnailPath(), true);
        
        String[] paths = {getProjectDirPath(), getThumbnailPath()};
        // 打包压缩
        FileUtils.zip(paths, getZipPath());
        return getZipPath();
    }
}
