/*
 * Converts an edited Project into a serializable share description and writes supporting files
 * into the directories that ShareTemplate names. The constructor walks the template's elements,
 * turning picture boxes, widgets and the background into SP records, and then turns each sticker
 * clip into an attachment. Picture boxes and image clips that carry an embedded design also get a
 * design folder holding original.png and a project.json, built by initSPDesign or
 * initSPDesignByImage, which reuse createAttachment for the design's own stickers. Locations come
 * from ShareManager.toLocation relative to a preview width and height. JSON write failures are
 * printed and swallowed, so construction still completes.
 */
package prilaren.com.pack.bean.share;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.prilaren.utils.JsonUtils;
import app.util.AspectUtil;

import com.prilaren.utils.FileUtils;
import com.prilaren.vavcomposition.utils.entity.AreaF;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.bean.CustomProject;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.Symbol;
import prilaren.com.pack.bean.clip.BrushClip;
import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.ClipGroup;
import prilaren.com.pack.bean.clip.DoodleClip;
import prilaren.com.pack.bean.clip.ImageBgClip;
import prilaren.com.pack.bean.clip.ImageBoxClip;
import prilaren.com.pack.bean.clip.ImageClip;
import prilaren.com.pack.bean.clip.ImageColorClip;
import prilaren.com.pack.bean.clip.SymbolClip;
import prilaren.com.pack.bean.clip.TextClip;
import prilaren.com.pack.bean.design.ClipDesign;
import prilaren.com.pack.bean.share.spbean.SPAttachment;
import prilaren.com.pack.bean.share.spbean.SPAttribute;
import prilaren.com.pack.bean.share.spbean.SPBackground;
import prilaren.com.pack.bean.share.spbean.SPDesign;
import prilaren.com.pack.bean.share.spbean.SPLocation;
import prilaren.com.pack.bean.share.spbean.SPPictureBoxInfo;
import prilaren.com.pack.bean.share.spbean.SPWidgetInfo;
import prilaren.com.pack.bean.template.Template;
import prilaren.com.pack.data.ShareManager;
import prilaren.com.pack.utils.ColorUtils;

public class ShareProject {
    /**
     * These are the only values getSPTemplateType returns.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SPType {
        String NORMAL = "normal";
        String ANIMATED = "animated";
        String CUSTOM = "custom";
    }
    @Retention(RetentionPolicy.SOURCE)
    public @interface SPPlatform {
        int ANDROID = 0;
        int IOS = 1;
    }

    public String templateType = SPType.NORMAL;
    /**
     * Objects built by this class are always marked as coming from Android.
     */
    public int platform = SPPlatform.ANDROID;
    public int width, height;
    public String customTemplateId;
    public int templateId;
    public List<SPPictureBoxInfo> pictureBoxInfos;
    public List<SPWidgetInfo> widgetInfos;
    public SPBackground background;
    public List<SPAttachment> attachments;

    /**
     * Puts "#" in front of ColorUtils.toHexString; the digit count and channel order are whatever
     * that helper produces.
     */
    public static String getColorString(int color) {
        return "#" + ColorUtils.toHexString(color);
    }

    /**
     * Leaves the lists and background null; only templateType and platform have defaults.
     */
    public ShareProject() {}

    public ShareProject(Project p, ShareTemplate shareTemplate) {
        Template t = p.template;
        width = t.width;
        height = t.height;
        templateId = t.templateId;
        templateType = getSPTemplateType(p);
        // Positions are expressed relative to the project's preview size, not the template's width
        // and height stored above.
        int pw = p.prw;
        int ph = p.prh;

        String projectDirPath = shareTemplate.getProjectDirPath();
        // The folders are created before any file is copied into them.
        FileUtils.mkdirs(projectDirPath);
        String attachmentDirPath = shareTemplate.getAttachmentDirPath();
        FileUtils.mkdirs(attachmentDirPath);

        pictureBoxInfos = new ArrayList<>();
        widgetInfos = new ArrayList<>();
        // Counts every widget element, including ones that add nothing to widgetInfos, so the
        // index reflects the element's place among the template's widgets.
        int widgetIndex = 0;
        for (int i = 0; i < t.elements.size(); i++) {
            Template.Element element = t.elements.get(i);
            if ("pictureBox".equals(element.type)) {
                ClipBase base = p.getClipByElementId(element.elementId);
                if (base instanceof ClipGroup) {
                    // A picture box group is expected to have an ImageBoxClip first; any other
                    // shape is skipped and leaves no pictureBoxInfo.
                    ClipBase child = ((ClipGroup) base).getChildAt(0);
                    if (child instanceof ImageBoxClip) {
                        ImageBoxClip imageBoxClip = (ImageBoxClip) child;
                        AreaF childArea = new AreaF(imageBoxClip.visibilityParams.area);
                        AreaF groupArea = new AreaF(base.visibilityParams.area);

                        SPPictureBoxInfo info = new SPPictureBoxInfo();
                        info.pictureBoxId = element.elementId + "";
                        // The child's area is moved by the group's x and y before conversion, so
                        // the location covers the group offset as well as the child's own area.
                        childArea.move(groupArea.x(), groupArea.y());
                        info.location = ShareManager.toLocation(childArea, pw, ph);
                        // A default, unfilled box gets no designId and no design folder. Otherwise
                        // the clip id becomes designId and also keys the design folder paths.
                        if (!imageBoxClip.isDefault()) {
                            int clipId = imageBoxClip.id;
                            ClipDesign design = imageBoxClip.getClipDesign();
                            if (design != null) {
                                initSPDesign(shareTemplate, design, clipId);
                            } else {
                                initSPDesignByImage(shareTemplate, imageBoxClip, clipId);
                            }
                            info.designId = clipId;
                        }
                        pictureBoxInfos.add(info);
                    }
                }
            } else if ("widget".equals(element.type)) {
                ClipBase base = p.getClipByElementId(element.elementId);
                if (base instanceof ClipGroup) {
                    // Widget groups are read from their second child, unlike picture boxes and
                    // backgrounds.
                    ClipBase child = ((ClipGroup) base).getChildAt(1);
                    if (child instanceof ImageColorClip) {
                        ImageColorClip colorClip = (ImageColorClip) child;
                        SPWidgetInfo info = SPWidgetInfo.create(colorClip, element.elementId + "", p.clipAidStickers, widgetIndex);
                        if (info != null) {
                            widgetInfos.add(info);
                        }
                    }
                }
                widgetIndex++;
            } else if ("background".equals(element.type)) {
                ClipBase base = p.getClipByElementId(element.elementId);
                if (base instanceof ClipGroup) {
                    ClipBase child = ((ClipGroup) base).getChildAt(0);
                    if (child instanceof ImageBgClip) {
                        ImageBgClip imageBgClip = (ImageBgClip) child;
                        // Each background element replaces the previous value, so the last one in
                        // template order wins.
                        background = SPBackground.create(new SPBackground.BgClipCreateHolder(imageBgClip, pw, ph, projectDirPath));
                    }
                }
            }
        }

        attachments = new ArrayList<>();
        // Stickers are converted in child order, and clips that produce no attachment are dropped.
        for (ClipBase clip : p.clipStickers.getChildren()) {
            SPAttachment attachment = createAttachment(clip, shareTemplate, attachmentDirPath, pw, ph);
            if (attachment != null) {
                attachments.add(attachment);
            }
        }
    }

    @JsonIgnore
    private static SPAttachment createAttachment(ClipBase clip, ShareTemplate shareTemplate, String attachmentDirPath, int pw, int ph) {
        // Checks run in the order written and the first matching class decides the type. It
        // returns null when no branch sets a type, for example for an unknown clip class or an
        // ImageClip with no design, no symbol flag and no metadata.
        if (clip == null) return null;

        SPAttachment attachment = new SPAttachment();
        if (clip instanceof TextClip) {
            // Text needs no file; its content is carried by the SPAttribute built below.
            attachment.type = "text";
        } else if (clip instanceof DoodleClip) {
            DoodleClip doodleClip = (DoodleClip) clip;
            attachment.type = "doodle";
            attachment.imageName = FileUtils.getFileName(doodleClip.getMediaMetadata().filePath);
            // The file is copied under its own file name, so two clips whose files share a name
            // write to the same target.
            FileUtils.copyFile(doodleClip.getMediaMetadata().filePath, attachmentDirPath + "/" + attachment.imageName);
        } else if (clip instanceof BrushClip) {
            BrushClip brushClip = (BrushClip) clip;
            attachment.type = "brush";
            attachment.imageName = FileUtils.getFileName(brushClip.getMediaMetadata().filePath);
            FileUtils.copyFile(brushClip.getMediaMetadata().filePath, attachmentDirPath + "/" + attachment.imageName);
        } else if (clip instanceof SymbolClip) {
            SymbolClip symbolClip = (SymbolClip) clip;
            attachment.imageName = FileUtils.getFileName(symbolClip.replaceMediaMetadata.filePath);
            // A file under Symbol.getFileDirPath() counts as a built-in icon: only its name is
            // recorded and nothing is copied.
            if (symbolClip.replaceMediaMetadata.filePath.contains(Symbol.getFileDirPath())) { //Icon
                attachment.type = "icon";
            } else {
                attachment.type = "sticker";
                FileUtils.copyFile(symbolClip.replaceMediaMetadata.filePath, attachmentDirPath + "/" + attachment.imageName);
            }
        } else if (clip instanceof ImageClip) {
            ImageClip imageClip = (ImageClip) clip;
            ClipDesign design = imageClip.getClipDesign();
            if (design != null) {
                attachment.type = "design";
                // This can nest: initSPDesign calls createAttachment for the design's stickers,
                // and each design writes into its own folder keyed by the clip id.
                initSPDesign(shareTemplate, design, imageClip.id);
                attachment.designId = imageClip.id;
            } else if (imageClip.isSymbol()) { //Icon
                attachment.type = "icon";
                attachment.imageName = FileUtils.getFileName(imageClip.getMediaMetadata().filePath);
            } else if (imageClip.getMediaMetadata() != null) {
                attachment.type = "sticker";
                attachment.imageName = FileUtils.getFileName(imageClip.getMediaMetadata().filePath);
                FileUtils.copyFile(imageClip.getMediaMetadata().filePath, attachmentDirPath + "/" + attachment.imageName);
            }
        }
        if (TextUtils.isEmpty(attachment.type)) return null;
        // Uses the clip's own area directly, with no group offset as applied to picture boxes.
        attachment.location = ShareManager.toLocation(clip.getVisibilityParams().area, pw, ph);
        attachment.attribute = SPAttribute.createByClip(clip, attachmentDirPath);
        return attachment;
    }

    @JsonIgnore
    private static void initSPDesign(ShareTemplate shareTemplate, ClipDesign clipDesign, int clipId) {
        // Returns without writing anything when the design has no clips, while the caller still
        // records the designId.
        if (clipDesign == null || clipDesign.clipGroup == null || clipDesign.clipGroup.isEmpty()) return;
        int pw = clipDesign.prw;
        int ph = clipDesign.prh;
        ClipBase bgClipBase = null;
        // The background clip is the one named by the first logo source element. Otherwise it is
        // the first non-null clip in the map's key order.
        if (clipDesign.logoSources != null && clipDesign.logoSources.elements != null && !clipDesign.logoSources.elements.isEmpty()) {
            bgClipBase = clipDesign.clipGroup.get(clipDesign.logoSources.elements.get(0).elementId);
        } else {
            for (Integer id : clipDesign.clipGroup.keySet()) {
                ClipBase tmpClipBase = clipDesign.clipGroup.get(id);
                if (tmpClipBase != null) {
                    bgClipBase = tmpClipBase;
                    break;
                }
            }
        }
        // If the chosen clip is not an ImageColorClip, no folder or file is written.
        if (!(bgClipBase instanceof ImageColorClip)) return;
        ImageColorClip imageColorClip = (ImageColorClip) bgClipBase;
        String designDirPath = shareTemplate.getDesignDirPath(clipId);
        FileUtils.mkdirs(designDirPath);
        String designAttachmentDirPath = shareTemplate.getDesignAttachmentDirPath(clipId);
        FileUtils.mkdirs(designAttachmentDirPath);

        SPDesign spDesign = new SPDesign();
        spDesign.width = pw;
        spDesign.height = ph;
        // The ratio string comes from the background's bgRatio, with the design's own width and
        // height as the fallback.
        spDesign.ratio = getRatioStringByValue(imageColorClip.bgRatio, spDesign.width, spDesign.height);
        spDesign.background = SPBackground.create(new SPBackground.BgClipCreateHolder(imageColorClip, pw, ph, designAttachmentDirPath));
        spDesign.attachments = new ArrayList<>();
        // The design's stickers go into the design's attachment folder and are positioned relative
        // to the design's own width and height.
        for (int i = 0; i < clipDesign.clipStickers.getChildCount(); i++) {
            SPAttachment attachment = createAttachment(clipDesign.clipStickers.getChildAt(i), shareTemplate, designAttachmentDirPath, pw, ph);
            if (attachment != null) {
                spDesign.attachments.add(attachment);
            }
        }
        // The saved name is always original.png, whatever the source image's format.
        FileUtils.copyFile(clipDesign.getImagePath(), designDirPath + "/original.png");
        try {
            JsonInclude.Include inclusion = JsonInclude.Include.NON_NULL;
            // This sets NON_NULL on the shared JsonUtils.mapper. It stays in force for every
            // later write through that mapper, not just this file.
            JsonUtils.mapper.setSerializationInclusion(inclusion);
            JsonUtils.writeValue(FileUtils.createFile(designDirPath + "/project.json"), spDesign);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JsonIgnore
    private static void initSPDesignByImage(ShareTemplate shareTemplate, ImageClip imageClip, int clipId) {
        if (imageClip == null) return;
        MediaMetadata mediaMetadata = imageClip.getMediaMetadata();
        if (mediaMetadata == null) return;
        int pw = mediaMetadata.w;
        int ph = mediaMetadata.h;

        String designDirPath = shareTemplate.getDesignDirPath(clipId);
        FileUtils.mkdirs(designDirPath);
        String designAttachmentDirPath = shareTemplate.getDesignAttachmentDirPath(clipId);
        FileUtils.mkdirs(designAttachmentDirPath);

        SPDesign spDesign = new SPDesign();
        spDesign.width = pw;
        spDesign.height = ph;
        spDesign.ratio = getRatioStringByValue(mediaMetadata.aspect, spDesign.width, spDesign.height);
        spDesign.attachments = new ArrayList<>();
        SPAttachment attachment = new SPAttachment();
        attachment.type = "sticker";
        attachment.location = SPLocation.DEFAULT;
        attachment.imageName = FileUtils.getFileName(mediaMetadata.filePath);
        // The image is copied twice: once as the attachment and once as original.png.
        FileUtils.copyFile(mediaMetadata.filePath, shareTemplate.getDesignAttachmentImagePath(clipId, attachment.imageName));
        spDesign.attachments.add(attachment);
        FileUtils.copyFile(mediaMetadata.filePath, designDirPath + "/original.png");
        try {
            JsonInclude.Include inclusion = JsonInclude.Include.NON_NULL;
            JsonUtils.mapper.setSerializationInclusion(inclusion);
            JsonUtils.writeValue(FileUtils.createFile(designDirPath + "/project.json"), spDesign);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static String getSPTemplateType(Project p) {
        String templateType;
        // isAnimated is checked first, so an animated CustomProject is reported as animated, not
        // custom.
        if (p.isAnimated) {
            templateType = SPType.ANIMATED;
        } else if (p instanceof CustomProject) {
            templateType = SPType.CUSTOM;
        } else {
            templateType = SPType.NORMAL;
        }
        return templateType;
    }

    public static String getRatioStringByValue(float value, float w, float h) {
        // Each index pairs a width with a height. Index 0 (0:1) is never tested because the loop
        // starts at 1.
        int[] arrayW = new int[] {0, 1, 2, 3, 3, 4, 4, 5, 9, 16};
        int[] arrayH = new int[] {1, 1, 3, 2, 4, 3, 5, 4, 16, 9};
        for (int i = 1; i < arrayW.length; i++) {
            float ratio = arrayW[i] * 1.0f / arrayH[i];
            // Example: a value of 0.75 matches 3:4 at index 4 and returns "3:4", and about 1.7778
            // returns "16:9".
            if (AspectUtil.FloatUtils.isEqual(value, ratio)) {
                return arrayW[i] + ":" + arrayH[i];
            }
        }
        // Without a match, the float arguments are concatenated, so 1080 and 1920 give
        // "1080.0:1920.0".
        return w + ":" + h;
    }

}
