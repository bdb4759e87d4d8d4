/*
 * Models cutout templates stored as JSON and turns them into logo-style templates for export.
 * selectPokeCutTemplates reads a category index from the in-dir and keeps a fixed set of
 * categories. It assigns sequential logo ids, writes a logo group list and a templateId-to-logoId
 * map, and copies the chosen template JSONs from source into the template folder.
 * pokeCutTemplateToMockup needs those outputs: it reads the map, waits for fonts and symbols to
 * load, loads every template JSON and converts each into a LogoSources with one element per layer.
 * It writes per-template folders, zips and resource name lists under the output folder, and the
 * shared Jackson mapper is set to omit null fields before each write.
 */
package prilaren.com.pack.bean.cutout;

import android.graphics.Color;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.utils.JsonUtils;

import com.prilaren.vavcomposition.utils.entity.AreaF;
import com.prilaren.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import prilaren.com.pack.bean.LocalizedCategory;
import prilaren.com.pack.bean.TextExtra;
import prilaren.com.pack.bean.logo.Logo;
import prilaren.com.pack.bean.logo.LogoGroup;
import prilaren.com.pack.bean.logo.LogoSources;
import prilaren.com.pack.data.ConfigManager;
import prilaren.com.pack.data.StorageDirs;
import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.ToastUtil;

public class PokeCutoutSources {
    private static final String TAG = "PokeTemplateSources";

    // in_dir path ===
    public static String getInDirPath() {
        // The path ends with a slash, so callers append file names such as "template_source.json"
        // or "cutout_group_gp.json" directly.
        return StorageDirs.getInstance().getBaseDir() + "/pokecut/";
    }
    /**
     * Filled by selectPokeCutTemplates with copied template JSONs and listed file by file by
     * getPokeTemplateSources.
     */
    private static final String CUTOUT_TEMPLATE_DIR = "template";  // in_dir下包含的文件夹名称===

    /**
     * Fields below are bound by Jackson from one template JSON; templateId is the key looked up in
     * templateIdToLogoId.json during export.
     */
    public int boardId;
    public String templateId;
    public String coverDir;
    /**
     * Preview canvas width (preH is its height); the export takes its output size from sizeParams
     * instead.
     */
    public float preW;   // 画布预览 宽 ===
    public float preH;
    public CanvasBg canvasBg;
    /**
     * Exported in list order, so element ids 2, 3, ... follow this order, skipping null entries.
     */
    public List<MaterialBase> materials;
    public SizeParams sizeParams;

    /**
     * Polymorphic binding: each JSON object names its concrete class in the "classTypeName"
     * property, so a materials list deserializes into ImageMaterial, StickerMaterial,
     * PureColorStickerMaterial or TextMaterial objects.
     */
    @JsonTypeInfo(use = JsonTypeInfo.Id.NAME ,include = JsonTypeInfo.As.PROPERTY ,property = "classTypeName")
    @JsonSubTypes(value = { @JsonSubTypes.Type(value = ImageMaterial.class, name = "ImageMaterial"),
            @JsonSubTypes.Type(value = StickerMaterial.class, name = "StickerMaterial"),
            @JsonSubTypes.Type(value = PureColorStickerMaterial.class, name = "PureColorStickerMaterial"),
            @JsonSubTypes.Type(value = CanvasBg.class, name = "CanvasBg"),
            @JsonSubTypes.Type(value = TextMaterial.class, name = "TextMaterial")
    })
    public abstract static class ItemBase {
        public int id;   // 图层id ===
        public boolean locked;
        // Copied unchanged into the exported element's canReplace flag.
        public boolean canReplace;  // 图层是否可替换 ===
        public AreaF previewAreaF;  // 图层预览区域 ===
    }

    /**
     * Exported as element 1 of type "background"; the export picks texture or colour by whether
     * mediaInfo is set, not by the type field.
     */
    public static class CanvasBg extends ItemBase{
        /**
         * Defaults apply when the JSON omits these keys: a pure-colour background in red.
         */
        public @BgType int type = BgType.PURE_COLOR;
        public int pureColor = Color.RED;
        public MediaInfo mediaInfo;
        public VisibleParams visibleParams;

        public @interface BgType {
            int PURE_COLOR = 0;
            int TEXTURE = 1;
        }
    }

    public static abstract class MaterialBase extends ItemBase {
        public VisibleParams visibleParams;
        /**
         * Stacking level of the layer.
         */
        public int layerIndex;   // 图层层级 ===
    }

    public static abstract class MediaMaterial extends MaterialBase {
        public MediaInfo mediaInfo;
    }

    public static class ImageMaterial extends MediaMaterial {
        public ReflectionParams reflectionParams;
        public ShadowParams shadowParams;
        public OutlineParams outlineParams;
        public FilterParams filterParams;
        public AdjustParams adjustParams;
    }

    public static class StickerMaterial extends MediaMaterial {
        public ReflectionParams reflectionParams;
        public ShadowParams shadowParams;
        public OutlineParams outlineParams;
    }

    /**
     * Also a StickerMaterial, so the export's StickerMaterial branch handles it and it is written
     * as a "symbol" element.
     */
    public static class PureColorStickerMaterial extends StickerMaterial {
        public OverColorParams overColorParams;
    }

    public static class TextMaterial extends MaterialBase {
        public TextParams textParams;
        public ReflectionParams reflectionParams;
        public ShadowParams shadowParams;
        public prilaren.com.pack.bean.cutout.PokeCutoutSources.OutlineParams outlineParams;
    }

    /**
     * area is the layer's box in canvas units, with r as its rotation. Material export divides
     * opacity by 100, so 80 becomes 0.8, while the canvas copies it unscaled.
     */
    public static class VisibleParams {
        public AreaF area;
        public float rx;
        public float ry;
        public boolean hFlip, vFlip;
        public float opacity;
    }

    public static class AdjustParams {
        /**
         * Bounds for each adjustment value below.
         */
        public static final int MIN_VALUE = -100;
        public static final int MAX_VALUE = 100;

        public float brightness;
        public float contrast;
        public float exposure;
        public float saturation;
        public float highlight;
        public float shadows;
        public float vibrance;
    }

    public static class FilterParams {
        public static final float STRENGTH_MIN_OFFSET_FACTOR = 0F;
        public static final float STRENGTH_MAX_OFFSET_FACTOR = 1F;

        public String filterName;
        public float strength;
    }

    public static class ShadowParams {
        public static final float SHADOW_MAX_OFFSET_FACTOR = 0.5f;
        public static final float SHADOW_MIN_OFFSET_FACTOR = 0f;
        public static final float SHADOW_MIN_BLUR_SIZE = 0f;
        public static final float SHADOW_MAX_BLUR_SIZE = 4f;

        public boolean enabled;
        public float shapeOffsetX;
        public float shapeOffsetY;
        /**
         * -1 is the default when the JSON omits offset or angle.
         */
        public float offset = -1;
        public float angle = -1;
        public float xOffset,yOffset;
        public float blur;
        public int color;
        public float opacity;
    }

    public static class ReflectionParams {
        public static final float INVERTED_MAX_OFFSET_FACTOR = 0.5f;
        public static final float INVERTED_MIN_OFFSET_FACTOR = 0f;
        public static final float INVERTED_MAX_SCOPE_FACTOR = 1f;
        public static final float INVERTED_MIN_SCOPE_FACTOR = 0f;

        public boolean enabled;
        public float offset;
        public float scope;
        public float opacity;
    }

    /**
     * Same-named nested class, distinct from prilaren.com.pack.bean.OutlineParams that the export
     * builds from it.
     */
    public static class OutlineParams {
        public static final float OUTLINE_ADD_MAX_SIZE = 0.1f;

        public boolean enabled;
        public int color;
        /**
         * Truncated to int when exported, so 3.9 becomes 3.
         */
        public float size;
        public static final int OUTLINE_MIN_ALPHA = 80;

        // text ===
        public static final float TEXT_OUTLINE_MAX_SIZE = 50;
    }

    public static class OverColorParams {
        public boolean enabled;
        public int color;
    }

    /**
     * Export copies these into TextExtra; letterSpacing and lineSpacing are truncated to int, and
     * fileName is recorded in the font resource list.
     */
    public static class TextParams {
        public static final float MAX_LINE_SPACE_SIZE = 100f;
        public static final float MAX_LETTER_SPACE_SIZE = 1f;

        public String text;

        public String fontName;
        public String fileName;

        public int textColor, backgroundColor;
        public float lineSpacing;
        public float letterSpacing;

        /**
         * Holds a CustomGravity value; export maps it to a Layout.Alignment.
         */
        public @CustomGravity int gravity;

    }

    /**
     * Export maps LEFT to ALIGN_NORMAL, CENTER to ALIGN_CENTER and RIGHT to ALIGN_OPPOSITE; any
     * other value leaves alignment unset.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CustomGravity {
        int LEFT = 0;
        int CENTER = 1;
        int RIGHT = 2;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface UnlockType {
        int UNLOCK = 0;
        int PRO = 1;
    }

    /**
     * w and h become the exported template's width and height; when sizeParams is null those stay
     * unset.
     */
    public static class SizeParams {
        public int sizeId;
        public int w;
        public int h;
    }

    // ========== load ==========
    public static void getPokeTemplateSources(ResultCallback<List<PokeCutoutSources>> callback) {
        ThreadUtil.runInBackground(() -> {
            try {
                String templateDirPath = PokeCutoutSources.getInDirPath() + File.separator + CUTOUT_TEMPLATE_DIR + File.separator;
                File templateDir = new File(templateDirPath);
                // listFiles returns null when the path is not a readable directory, which the
                // check below treats the same as a missing folder.
                File[] files = templateDir.listFiles();
                if (!templateDir.exists() || files == null) {
                    Log.e(TAG, "getPokeTemplateSources: 无该文件夹");
                    callback.onResult(new ArrayList<>());
                    return;
                }
                List<PokeCutoutSources> list = new ArrayList<>();
                for (File file : files) {
                    // Entries follow listFiles order, which File does not define; the export skips
                    // null entries.
                    PokeCutoutSources sources = ConfigManager.readCachedEntity(templateDirPath, file.getName(),
                            new TypeReference<PokeCutoutSources>() {});
                    list.add(sources);
                }
                callback.onResult(list);
            } catch (Throwable e) {
                Log.e(TAG, "getIosLogoSources: " + e.getMessage());
                e.printStackTrace();
                callback.onResult(new ArrayList<>());
            }
        });
    }

    // ========= select ==========
    public static class TemplateModelGroup {
        public String categoryName;
        public LocalizedCategory localizedName;
        public List<TemplateModel> templates;
    }
    /**
     * One row of template_source.json; each becomes one Logo in the written group list.
     */
    public static class TemplateModel {
        public String templateId;
        public int unlockType;
        public int pixelWidth, pixelHeight;
        public int minVersion;
    }
    /**
     * Picks fixed categories from template_source.json, numbers their templates as logos from
     * 10000, and writes the group list, the id map and copies of the template JSONs. Runs in the
     * background with no callback; it must finish before pokeCutTemplateToMockup reads its files.
     */
    public static void selectPokeCutTemplates() {
        final List<String> selectCategories = new ArrayList<>();
        // 选择的 分类名字
        selectCategories.add("Paint Blobs");
        selectCategories.add("children clothes");
        selectCategories.add("collage art");
        selectCategories.add("Elegant");
        selectCategories.add("fitness poster");
        selectCategories.add("Floating Booth");
        selectCategories.add("food");
        selectCategories.add("Daily Furniture");
        selectCategories.add("gradient");
        selectCategories.add("jewel");
        selectCategories.add("podcast cover");
        selectCategories.add("Social Media Profile");
        selectCategories.add("vibrant");
        // Lowercased so the contains and indexOf checks below match localizedName.en without
        // regard to case.
        for (int i = 0; i < selectCategories.size(); i++) {
            selectCategories.set(i, selectCategories.get(i).toLowerCase());
        }

        ThreadUtil.runInBackground(() -> {
            try {
                // load ===
                List<TemplateModelGroup> groupList = ConfigManager.readCachedEntity(
                        PokeCutoutSources.getInDirPath(), "template_source.json",
                        new TypeReference<List<TemplateModelGroup>>() {});
                // Returns without writing anything when the index is missing or empty.
                if (groupList == null || groupList.size() == 0) {
                    Log.e(TAG, "selectPokeCutTemplates 无该文件夹");
                    return;
                }

                // select ===
                List<TemplateModelGroup> selectList = new ArrayList<>();
                // One flag per wanted category, indexed like selectCategories. Two groups with the
                // same English name are both selected but set the same flag.
                boolean[] selected = new boolean[selectCategories.size()];
                // Source order is kept, so logo ids follow the index file rather than the order of
                // selectCategories.
                for (int i = 0; i < groupList.size(); i++) {
                    TemplateModelGroup group = groupList.get(i);
                    if (group != null && group.localizedName != null
                            && group.localizedName.en != null
                            && selectCategories.contains(group.localizedName.en.toLowerCase())) {
                        selectList.add(group);
                        selected[selectCategories.indexOf(group.localizedName.en.toLowerCase())] = true;
                    }
                }
                // Logs each wanted category that no group matched; the run continues with those
                // that did.
                for (int i = 0; i < selected.length; i++) {
                    if (!selected[i]) {
                        Log.e(TAG, "selectPokeCutTemplates: not found: " + selectCategories.get(i));
                    }
                }
                if (selectList.size() == 0) {
                    Log.e(TAG, "selectPokeCutTemplates: 选中TemplateModelGroup为null");
                    return;
                }

                // out ===
                int logoIdStart = 10000;
                int[] logoId = new int[]{logoIdStart};
                Map<String, Long> templateIdToLogoIdMap = new HashMap<>();
                List<String> templateNameList = new ArrayList<>();
                List<LogoGroup> gpList = new ArrayList<>();

                for (TemplateModelGroup group: selectList) {
                    // Groups without a template list are dropped from the output.
                    if (group == null || group.templates == null) {
                        continue;
                    }
                    LogoGroup logoGroup = new LogoGroup();
                    logoGroup.logos = new ArrayList<>();
                    logoGroup.localizedName = group.localizedName;
                    logoGroup.name = group.categoryName;
                    for (TemplateModel template: group.templates) {
                        if (template == null) {
                            continue;
                        }
                        Logo logo = new Logo();
                        logo.height = template.pixelHeight;
                        logo.width = template.pixelWidth;
                        // Version 13 maps to 15 and 0 maps to 3; any other value leaves Logo's own
                        // default.
                        if (template.minVersion == 13) {
                            logo.minVersion = 15;
                        } else if (template.minVersion == 0) {
                            logo.minVersion = 3;
                        }
                        // The id is taken before the templateId check below, so a template without
                        // an id still gets a logo and uses up an id. Its map entry is stored under
                        // its null or empty key, and a repeated templateId keeps only the last id.
                        logo.id = logoId[0]++;
                        templateIdToLogoIdMap.put(template.templateId, (long) logo.id);
                        // The logo name is its id as text, e.g. "10000".
                        logo.name = String.valueOf(logo.id);
                        logo.unlockType = template.unlockType;
                        logo.newAdd = true;
                        logo.isCutoutTemplate = true;
                        logoGroup.logos.add(logo);

                        // Skipping here only keeps the template out of the copy list; its logo was
                        // already added above.
                        if (TextUtils.isEmpty(template.templateId)) {
                            Log.e(TAG, "selectPokeCutTemplates: " + group.categoryName + "templateId is null");
                            continue;
                        }

                        // The name matches the source file stem, e.g. templateId "abc" gives
                        // "template_abc", later resolved to source/template_abc.json.
                        templateNameList.add("template_" + template.templateId);
                    }
                    gpList.add(logoGroup);
                }

                // Changes the shared mapper, so this and every later write through
                // JsonUtils.mapper omits null fields.
                JsonUtils.mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
                File file = new File(PokeCutoutSources.getInDirPath() + "cutout_group_gp.json");
                FileUtils.createFile(file);
                JsonUtils.writeValue(file, gpList);

                // This map is what pokeCutTemplateToMockup reads to give each template its logo
                // id.
                File fileId = new File(PokeCutoutSources.getInDirPath() + "templateIdToLogoId.json");
                FileUtils.createFile(fileId);
                JsonUtils.writeValue(fileId, templateIdToLogoIdMap);

                // template文件夹 ===
                String targetPokeCutPath = PokeCutoutSources.getInDirPath() + CUTOUT_TEMPLATE_DIR;
                FileUtils.mkdirs(targetPokeCutPath);
                for (String template: templateNameList) {
                    String fromPath = PokeCutoutSources.getInDirPath() + "source" + File.separator + template + ".json";
                    String toPath = targetPokeCutPath + File.separator + template + ".json";
                    FileUtils.copyFile(fromPath, toPath);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    // ========== CutoutModel to Mockup ==========
    public static void pokeCutTemplateToMockup(ResultCallback<Boolean> callback) {
        ToastUtil.showText("开始进行");
        // All export output goes under this folder: per-template folders, thumb, zip and the four
        // resource lists.
        String outDir = StorageDirs.getInstance().getBaseDir() + "/output/pokecut/";
        FileUtils.mkdirs(outDir);
        Map<String, Long> templateIdToLogoIdMap = ConfigManager.readCachedEntity(
                PokeCutoutSources.getInDirPath(),
                "templateIdToLogoId.json",
                new TypeReference<Map<String, Long>>() {});
        // Without the map no template can get a logo id, so the export stops here and reports
        // false.
        if (templateIdToLogoIdMap == null || templateIdToLogoIdMap.size() == 0) {
            Log.e(TAG, "pokeCutTemplateToMockup: templateIdToLogoId is empty");
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }

        // 需要导出的资源对应的json ===
        List<String> fontList = new ArrayList<>();
        List<String> symbolList = new ArrayList<>();
        List<String> imageList = new ArrayList<>();
        List<String> backgroundList = new ArrayList<>();
        String fontJson = outDir + "新增字体资源.json";
        String symbolJson = outDir + "新增symbol资源.json";
        String imageJson = outDir + "新增image资源.json";
        String backgroundJson = outDir + "新增pattern资源.json";

        // Counts the two pending loads. Each completion decrements it and only the one reaching 0
        // continues. For example, fonts finishing first leave 1 and return, and symbols then leave
        // 0 and run the export, in whichever order they arrive.
        int[] loadCount = new int[]{2};
        Runnable taskCompleted = () -> {
            loadCount[0]--;
            if (loadCount[0] != 0) {  // 需要等待font/symbols加载完成 ===
                return;
            }

            // The export body runs inside this callback, on getPokeTemplateSources's background
            // thread.
            getPokeTemplateSources(list -> {
                Log.d(TAG, "pokeCutTemplateToMockup: " + list.size());
                // With a null callback an empty list falls through, and only empty resource lists
                // are written.
                if (list.isEmpty() && callback != null) {
                    callback.onResult(false);
                    return;
                }
                // for循环 开始导出 ===
                for (PokeCutoutSources pokeCutoutSources: list) {
                    LogoSources out = new LogoSources();
                    if (pokeCutoutSources == null) {
                        Log.d(TAG, "pokeCutTemplateToMockup: json有问题");
                        continue;
                    }

                    // 新增模板
                    Long mappedLogoId = templateIdToLogoIdMap.get(pokeCutoutSources.templateId);
                    if (mappedLogoId == null) {
                        Log.e(TAG, "pokeCutTemplateToMockup: no logoId for " + pokeCutoutSources.templateId);
                        continue;
                    }
                    out.logoId =  mappedLogoId.intValue();
                    out.elements = new ArrayList<>();
                    if (pokeCutoutSources.sizeParams != null) {
                        out.width = pokeCutoutSources.sizeParams.w;
                        out.height = pokeCutoutSources.sizeParams.h;
                    }
                    // Names the preview image that is copied into the template folder below under
                    // the same name.
                    out.image = "cutout_" + out.logoId + "_image.png";

                    // canvas
                    LogoSources.Element element = new LogoSources.Element();
                    element.elementId = 1;
                    element.type = "background";
                    element.needCenter = true;
                    if (pokeCutoutSources.canvasBg != null) {
                        element.canReplace = pokeCutoutSources.canvasBg.canReplace;
                        // mediaInfo
                        if (pokeCutoutSources.canvasBg.mediaInfo != null) {
                            element.imageName = pokeCutoutSources.canvasBg.mediaInfo.fileId + ".webp";
                            if (!backgroundList.contains(element.imageName)) {
                                backgroundList.add(element.imageName);
                            }
                        } else {
                            // pure color
                            element.backgroundColor = pokeCutoutSources.canvasBg.pureColor;
                        }

                        if (pokeCutoutSources.canvasBg.visibleParams != null) {
                            AreaF areaF = pokeCutoutSources.canvasBg.visibleParams.area;
                            if (areaF != null) {
                                // Casting truncates toward zero, so an x of 10.7 becomes 10.
                                element.w = (int) areaF.w;
                                element.h = (int) areaF.h;
                                element.x = (int) areaF.x;
                                element.y = (int) areaF.y;
                                element.angle = areaF.r;
                                element.opacity = pokeCutoutSources.canvasBg.visibleParams.opacity;
                            }
                        }
                    }
                    out.elements.add(element);

                    // Material elements are numbered from 2 because the canvas holds 1; null
                    // materials do not use up an id.
                    int elementID = 2;
                    // materials ===
                    for (MaterialBase materialBase: pokeCutoutSources.materials) {
                        if (materialBase == null) {
                            continue;
                        }
                        LogoSources.Element logoEle = new LogoSources.Element();
                        logoEle.elementId = elementID++;
                        logoEle.canReplace = materialBase.canReplace;

                        if (materialBase.visibleParams != null) {
                            AreaF areaF = materialBase.visibleParams.area;
                            if (areaF != null) {
                                logoEle.w = (int) areaF.w;
                                logoEle.h = (int) areaF.h;
                                logoEle.x = (int) areaF.x;
                                logoEle.y = (int) areaF.y;
                                logoEle.angle = areaF.r;
                                // Only hFlip is carried over from the flip flags.
                                logoEle.opacity = materialBase.visibleParams.opacity / 100f;
                                logoEle.hFlip = materialBase.visibleParams.hFlip;
                            }
                        }

                        // ImageMaterial is tested first; PureColorStickerMaterial falls into the
                        // StickerMaterial branch, and a material matching no branch keeps a null
                        // type.
                        if (materialBase instanceof ImageMaterial) {
                            logoEle.type = "graphics";
                            ImageMaterial image = (ImageMaterial) materialBase;
                            if (image.mediaInfo != null) {
                                logoEle.imageName = image.mediaInfo.fileId + ".webp";
                                // Each image name enters imageList once even if many layers or
                                // templates share it.
                                if (!imageList.contains(logoEle.imageName)) {
                                    imageList.add(logoEle.imageName);
                                }
                            }

                            // outline
                            if (image.outlineParams != null && image.outlineParams.enabled) {
                                // Builds the export's own outline type from the nested one; only
                                // enabled outlines are carried over.
                                prilaren.com.pack.bean.OutlineParams outlineParams = new prilaren.com.pack.bean.OutlineParams();
                                outlineParams.color = image.outlineParams.color;
                                outlineParams.sizePro = (int) image.outlineParams.size;
                                logoEle.outlineParams = outlineParams;
                            }
                        } else if (materialBase instanceof StickerMaterial) {
                            logoEle.type = "symbol";
                            StickerMaterial image = (StickerMaterial) materialBase;
                            if (image.mediaInfo != null) {
                                logoEle.imageName = image.mediaInfo.fileId + ".webp";
                                if (!symbolList.contains(logoEle.imageName)) {
                                    symbolList.add(logoEle.imageName);
                                }
                            }
                            // outline
                            if (image.outlineParams != null && image.outlineParams.enabled) {
                                prilaren.com.pack.bean.OutlineParams outlineParams = new prilaren.com.pack.bean.OutlineParams();
                                outlineParams.color = image.outlineParams.color;
                                outlineParams.sizePro = (int) image.outlineParams.size;
                                logoEle.outlineParams = outlineParams;
                            }

                            if (materialBase instanceof PureColorStickerMaterial) {
                            }
                        } else if (materialBase instanceof TextMaterial) {
                            logoEle.type = "text";
                            TextMaterial text = (TextMaterial) materialBase;
                            // TextExtra is attached even when textParams is null, leaving it with
                            // default values.
                            TextExtra textExtra = new TextExtra();
                            logoEle.textExtra = textExtra;
                            if (text.textParams != null) {
                                // textParams
                                textExtra.colorColor = text.textParams.textColor;
                                textExtra.backgroundColor = text.textParams.backgroundColor;
                                textExtra.text = text.textParams.text;
                                textExtra.spacingH = (int) text.textParams.letterSpacing;
                                textExtra.spacingV = (int) text.textParams.lineSpacing;
                                textExtra.typefaceName = text.textParams.fontName;
                                textExtra.typefaceFile = text.textParams.fileName;
                                // gravity int
                                switch (text.textParams.gravity) {
                                    case CustomGravity.LEFT:
                                        textExtra.alignment = Layout.Alignment.ALIGN_NORMAL;
                                        break;
                                    case CustomGravity.CENTER:
                                        textExtra.alignment = Layout.Alignment.ALIGN_CENTER;
                                        break;
                                    case CustomGravity.RIGHT:
                                        textExtra.alignment = Layout.Alignment.ALIGN_OPPOSITE;
                                        break;
                                }

                                // Records each font file once; a null fileName is also recorded at
                                // most once.
                                if (!fontList.contains(text.textParams.fileName)) {
                                    fontList.add(text.textParams.fileName);
                                }
                            }

                            // Text outlines become stroke settings on textExtra rather than
                            // logoEle.outlineParams, so text elements are not enlarged by the step
                            // below.
                            if (text.outlineParams != null && text.outlineParams.enabled) {
                                new prilaren.com.pack.bean.OutlineParams();
                                TextExtra outlineParams = textExtra;
                                outlineParams.strokeColor = text.outlineParams.color;
                                outlineParams.strokeW = (int) text.outlineParams.size;
                            }
                        }

                        // 有外边框时以中心放大
                        if (logoEle.outlineParams != null) {
                            float scale = 1f + 0.12f * 2f;
                            float newW = logoEle.w * scale;
                            float newH = logoEle.h * scale;
                            float newX = logoEle.x + logoEle.w / 2f - newW / 2f;
                            float newY = logoEle.y + logoEle.h / 2f - newH / 2f;
                            logoEle.w = (int) newW;
                            logoEle.h = (int) newH;
                            logoEle.x = (int) newX;
                            logoEle.y = (int) newY;
                        }

                        out.elements.add(logoEle);
                    }

                    // output ===
                    String templateDirName = "cutout_template_" + out.logoId;
                    String templatePath = outDir + templateDirName;
                    String templateJsonPath = templatePath + "/" + templateDirName + ".json";
                    try {
                        JsonUtils.mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
                        File jsonFile = new File(templateJsonPath);
                        FileUtils.createFile(jsonFile);
                        JsonUtils.writeValue(jsonFile, out);
                        // 拷贝image进去
                        String sourceImagePath = PokeCutoutSources.getInDirPath() + "thumb" + File.separator + "thumb_template_" + pokeCutoutSources.templateId + ".png";
                        String outImagePath = templatePath + "/" + "cutout_" + out.logoId + "_image.png";
                        FileUtils.copyFile(sourceImagePath, outImagePath);
                        // 拷贝thumb 入文件夹
                        String outThumbPath = outDir + "thumb";
                        File thumbFile = new File(outThumbPath);
                        // mkdir suffices because outDir was created before loading started.
                        if (!thumbFile.exists()) {
                            thumbFile.mkdir();
                        }
                        FileUtils.copyFile(sourceImagePath, outThumbPath + File.separator + "cutout_image_" + out.logoId + ".png");

                        // to zip ===
                        String outZipPath = outDir + "zip";
                        File zipFile = new File(outZipPath);
                        if (!zipFile.exists()) {
                            zipFile.mkdir();
                        }
                        // Zips the template folder into output zip/<templateDirName>.zip.
                        FileUtils.zip(templatePath, outZipPath + File.separator + templateDirName + ".zip");

                    } catch (IOException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onResult(false);
                            return;
                        }
                    }

                }

                // 资源列表export ===
                try {
                    JsonUtils.mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
                    File fontFile = new File(fontJson);
                    FileUtils.createFile(fontFile);
                    JsonUtils.writeValue(fontFile, fontList);
                    File symbolFile = new File(symbolJson);
                    FileUtils.createFile(symbolFile);
                    JsonUtils.writeValue(symbolFile, symbolList);
                    File imageFile = new File(imageJson);
                    FileUtils.createFile(imageFile);
                    JsonUtils.writeValue(imageFile, imageList);
                    File backgroundFile = new File(backgroundJson);
                    FileUtils.createFile(backgroundFile);
                    JsonUtils.writeValue(backgroundFile, backgroundList);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onResult(false);
                    }
                    return;
                }

                // Reached only after every template and the four resource lists were written
                // without error.
                ToastUtil.showText("完成");
                if (callback != null) {
                    callback.onResult(true);
                }
            });
        };

        // Both loads start here; the shared counter makes the export wait for whichever finishes
        // last.
        ConfigManager.getInstance().loadFontItems(fonts -> {
            taskCompleted.run();
        });
        ConfigManager.getInstance().loadSymbolGroups(list -> {
            taskCompleted.run();
        });


    }




}
