/*
 * Converts iOS mock-up logo templates into the Android LogoSources format and packs them again.
 * iosToAndroid drives a fixed chain on a background thread: loadLocalFonts fills two static font
 * lookups, the previous unzip output is deleted, and convertToAndroid reads the group config.
 * convertToAndroid keeps only the listed template ids, unzips each template, maps its elements and
 * writes Android JSON beside it, then zipLogoTemplates zips each converted folder. Font names with
 * no local match are collected into a separate JSON list. The static font fields are shared state,
 * so setFontName only has an effect after loadLocalFonts has run.
 */
package prilaren.com.pack.bean.logo;

import android.graphics.Color;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;

import com.prilaren.utils.JsonUtils;

import com.prilaren.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.bean.OutlineParams;
import prilaren.com.pack.bean.TextExtra;
import prilaren.com.pack.bean.textFont.TextFontItem;
import prilaren.com.pack.data.ConfigManager;
import prilaren.com.pack.data.StorageDirs;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.ToastUtil;

/**
 * @apiNote 转换ios端的mockup
 */
public class IosMockUpLogoManager {

    private static final String TAG = "IosMockUpLogoManager";
    private static final String BASE_DIR = "mockitup";
    /**
     * Group config read from getDirPath; it lists LogoGroup entries whose logos carry the ids
     * tested against the id list.
     */
    private static final String IOS_LOGO_GROUP_NAME = "logo_group_gp.json";

    // 筛选ios端logo模板id
    private static List<Long> getSelectedLogoIds() {
        // Ids 2000 through 2026; only logos whose id appears here are converted, and an empty list
        // makes getIosMockUpLogos return no logos.
        List<Long> result = Arrays.asList(
                2000L, 2001L, 2002L, 2003L, 2004L, 2005L, 2006L, 2007L, 2008L,
                2009L, 2010L, 2011L, 2012L,
                2013L,
                2014L, 2015L, 2016L, 2017L, 2018L, 2019L, 2020L, 2021L,
                2022L, 2023L, 2024L, 2025L, 2026L
        );
        return result;
    }

    /**
     * Under getDirPath, "unzip/logo_resources" holds the extracted and converted templates, while
     * "logo_resources" holds the source zips.
     */
    private static final String UNZIP_DIR = "unzip";
    private static final String LOGO_RESOURCES = "logo_resources";
    // 对ios的logo尺寸做缩放
    private static final float TEXT_SCALE = 0.75f;
    private static final float SYMBOL_SCALE = 1.24f;

    /**
     * Filled by loadLocalFonts and read by setFontName; null until the first successful load and
     * replaced as a whole on each load.
     */
    private static List<String> localFontNames;
    private static Map<String, TextFontItem> textFontItemMap;

    public static String getDirPath() {
        // The path ends with a separator, so callers append file and folder names directly.
        return StorageDirs.getInstance().getBaseDir() + File.separator + BASE_DIR + File.separator;
    }

    // 筛选出指定的logo模板
    private static void getIosMockUpLogos(ResultCallback<List<Logo>> resultListener) {
        try {
            // A null or empty group list and any exception both end in an empty list rather than
            // an error reaching the caller.
            List<LogoGroup> iosMockUpLogoGroups = ConfigManager.readCachedEntity(
                    getDirPath(), IOS_LOGO_GROUP_NAME, new TypeReference<List<LogoGroup>>() {
                    }
            );

            if (iosMockUpLogoGroups == null || iosMockUpLogoGroups.size() == 0) {
                Log.d(TAG, "getIosMockUpLogos: ios配置文件读取出错");
                if (resultListener != null) {
                    resultListener.onResult(new ArrayList<>());
                }
                return;
            }
            List<Long> selectedIds = getSelectedLogoIds();
            if (selectedIds.size() == 0) {
                Log.d(TAG, "getIosMockUpLogos: 未设置筛选Logo模板id");
                if (resultListener != null) {
                    resultListener.onResult(new ArrayList<>());
                }
                return;
            }
            List<Logo> iosLogos = new ArrayList<>();
            // Null groups, null logo lists and null logos are skipped; a logo that appears in
            // several groups is added once for each occurrence.
            for (LogoGroup logoGroup : iosMockUpLogoGroups) {
                if (logoGroup == null || logoGroup.logos == null) {
                    continue;
                }
                for (Logo logo : logoGroup.logos) {
                    if (logo != null && selectedIds.contains(logo.id)) {
                        iosLogos.add(logo);
                    }
                }
            }
            if (resultListener != null) {
                resultListener.onResult(iosLogos);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (resultListener != null) {
                resultListener.onResult(new ArrayList<>());
            }
        }
    }

    /**
     * 调用入口 , 将ios的配置文件, 解压后转换给android使用
     */
    public static void iosToAndroid(final ResultCallback<Boolean> resultListener) {
        // Shown before the background work starts; the closing "完成" toast comes from
        // convertToAndroid.
        ToastUtil.showText("开始转换");
        ThreadUtil.runInBackground(() -> {
            // 在解析前加载本地的字体文件
            loadLocalFonts(isLoadFontSuccess -> {
                // A failed font load stops the chain before anything on disk is touched.
                if (!isLoadFontSuccess) {
                    if (resultListener != null) {
                        resultListener.onResult(false);
                    }
                    return;
                }
                // 转换前清理原先转换好文件
                FileUtils.deleteFile(getDirPath() + UNZIP_DIR + File.separator + LOGO_RESOURCES);
                // 解析ios的数据
                convertToAndroid(isConvertSuccess -> {
                    // Zipping runs only after a successful conversion; otherwise the listener gets
                    // false and the unzip folder keeps whatever was converted before the failure.
                    if (isConvertSuccess) {
                        zipLogoTemplates(resultListener);
                    } else if (resultListener != null) {
                        resultListener.onResult(false);
                    }
                });
            });
        });
    }

    // 加载本地字体
    private static void loadLocalFonts(ResultCallback<Boolean> resultListener) {
        ConfigManager.getInstance().loadFontItems(fontItems -> {
            // A null or empty font list counts as failure. Entries with null or empty names are
            // dropped, and a repeated name keeps the last item in the map but appears twice in the
            // name list.
            if (fontItems == null || fontItems.size() == 0) {
                Log.d(TAG, "loadLocalFonts: 获取字体集合失败");
                if (resultListener != null) {
                    resultListener.onResult(false);
                }
                return;
            }
            textFontItemMap = new HashMap<>();
            localFontNames = new ArrayList<>();
            for (TextFontItem item : fontItems) {
                if (item == null || TextUtils.isEmpty(item.name)) {
                    continue;
                }
                textFontItemMap.put(item.name, item);
                localFontNames.add(item.name);
            }
            if (resultListener != null) {
                resultListener.onResult(true);
            }
        });
    }

    // 转换ios 数据 ->  android数据
    private static void convertToAndroid(ResultCallback<Boolean> resultListener) {
        // getIosMockUpLogos calls back directly, so this body runs on the same background thread
        // as iosToAndroid.
        getIosMockUpLogos(iosLogos -> {
            if (iosLogos == null || iosLogos.size() == 0) {
                Log.d(TAG, "getIosMockUpLogoSources: 筛选ios端logo配置为空");
                resultListener.onResult(false);
                return;
            }
            // 如果有新字体, 存入这个文件
            List<String> newFontNames = new ArrayList<>();
            // The list of unmatched fonts is written beside the templates as a sorted JSON array,
            // even when it is empty.
            final String newFontPath = getDirPath() + "新增字体资源.json";

            // 转换为Android
            for (Logo logo : iosLogos) {
                if (logo == null) {
                    continue;
                }
                long id = logo.id;
                // ios资源文件细节
                String fileName = String.format(Locale.US, "logo_template_%d", id);
                String unzipPath = getDirPath() + UNZIP_DIR;
                String zipPath = getDirPath() + LOGO_RESOURCES + File.separator + fileName + ".zip";
                String logoTemplatePath = unzipPath + File.separator + LOGO_RESOURCES;
                // Each zip is unpacked into unzip/logo_resources, and the code then expects a
                // folder named after the template.
                FileUtils.unzip(zipPath, logoTemplatePath);
                // 一个logo的基础目录
                String logoDirPath = logoTemplatePath + File.separator + fileName + File.separator;
                // 读取原始的ios数据
                IosMockUpLogoSources iosLogo = ConfigManager.readCachedEntity(logoDirPath, fileName + ".json", new TypeReference<IosMockUpLogoSources>() {
                });
                // One unreadable template ends the whole run with false; templates already
                // converted stay on disk.
                if (iosLogo == null) {
                    Log.d(TAG, "iosToAndroid: " + logoDirPath + fileName + ".json 读取失败");
                    if (resultListener != null) {
                        resultListener.onResult(false);
                    }
                    return;
                }
                String image = String.format(Locale.US, "logo_image_%d.png", id);
                LogoSources androidLogo = new LogoSources();
                androidLogo.logoId = (int) id;
                androidLogo.width = iosLogo.width;
                androidLogo.height = iosLogo.height;
                androidLogo.image = image;
                androidLogo.elements = new ArrayList<>();
                // Element 背景
                LogoSources.Element bgElement = new LogoSources.Element();
                // The background is always element 1, sized to the full logo and centred; its
                // colour is parsed only when a string is given.
                bgElement.elementId = 1;
                bgElement.type = "background";
                bgElement.needCenter = true;
                bgElement.imageName = iosLogo.materialName;
                if (!TextUtils.isEmpty(iosLogo.backgroundColor)) {
                    bgElement.backgroundColor = Color.parseColor(iosLogo.backgroundColor);
                }
                bgElement.w = androidLogo.width;
                bgElement.h = androidLogo.height;
                androidLogo.elements.add(bgElement);
                if (iosLogo.elements != null) {
                    int elementId = 2;// 前1个为背景
                    for (IosMockUpLogoSources.Element iosElement : iosLogo.elements) {
                        if (iosElement == null) {
                            continue;
                        }
                        LogoSources.Element androidElement = new LogoSources.Element();
                        // Ids continue from 2 in source order, and null elements that are skipped
                        // use up no id.
                        androidElement.elementId = elementId++;
                        if (iosElement.constraints != null) {
                            // Constraints are fractions of the logo size. For example, a logo 400
                            // wide with width 0.5 and centerX 0.5 gives w 200 and x = 400 * 0.5 -
                            // 100 = 100, the left edge. Without constraints, w, h, x and y keep
                            // their defaults.
                            float wScale = iosElement.constraints.width;
                            float hScale = iosElement.constraints.height;
                            // 图层模块按照原始尺寸
                            androidElement.w = (int) (androidLogo.width * wScale);
                            androidElement.h = (int) (androidLogo.height * hScale);
                            // 坐标是中心坐标
                            androidElement.x = (int) (androidLogo.width * iosElement.constraints.centerX - androidElement.w / 2.0f);
                            androidElement.y = (int) (androidLogo.height * iosElement.constraints.centerY - androidElement.h / 2.0f);
                        }
                        // android是用角度计算
                        androidElement.angle = (int) ((iosElement.angle / Math.PI) * 180);
                        // 水平翻转
                        androidElement.hFlip = iosElement.isHorizontalFlipped;
                        // 符号
                        if (IosMockUpLogoSources.ElementType.SYMBOL.equals(iosElement.type)) {
                            androidElement.type = "symbol";
                            if (iosElement.patternModel != null) {
                                IosMockUpLogoSources.PatternModel pattern = iosElement.patternModel;
                                androidElement.opacity = pattern.alpha;
                                // 描边
                                if (pattern.outlineModel != null) {
                                    // An outlineWidth of -1 skips both the outline params and the
                                    // rescale below.
                                    if (pattern.outlineModel.outlineWidth != -1) {
                                        final IosMockUpLogoSources.OutlineModel outlineModel = pattern.outlineModel;
                                        OutlineParams outlineParams = new OutlineParams();
                                        if (!TextUtils.isEmpty(outlineModel.outlineColor)) {
                                            outlineParams.color = Color.parseColor(outlineModel.outlineColor);
                                            // For example, width 0.05 becomes sizePro 5; when no
                                            // colour is given, sizePro also keeps its default.
                                            outlineParams.sizePro = (int) (outlineModel.outlineWidth * 100);
                                        }
                                        androidElement.outlineParams = outlineParams;
                                        int srcW = androidElement.w;
                                        int srcH = androidElement.h;
                                        // 缩放大小
                                        androidElement.w = (int) (srcW * SYMBOL_SCALE);
                                        androidElement.h = (int) (srcH * SYMBOL_SCALE);
                                        // 重新调整位置
                                        androidElement.x -= (androidElement.w / 2 - srcW / 2);
                                        androidElement.y -= (androidElement.h / 2 - srcH / 2);
                                    }
                                }
                                androidElement.canColor = pattern.canColor;
                                androidElement.imageName = pattern.imageName;
                            }
                        } else if (IosMockUpLogoSources.ElementType.TEXT.equals(iosElement.type)) {
                            androidElement.type = "text";
                            final IosMockUpLogoSources.TextModel iosTextModel = iosElement.textModel;
                            // 对于text, 缩放的都是bounds, android端不改变字号大小
                            int srcW = androidElement.w;
                            int srcH = androidElement.h;
                            // For example, srcW 150 becomes 200 and x drops by 100 - 75 = 25,
                            // which keeps the centre; integer division can move it by one pixel.
                            androidElement.w = (int) (srcW / TEXT_SCALE);
                            androidElement.h = (int) (srcH / TEXT_SCALE);
                            // 重新调整位置
                            androidElement.x -= (androidElement.w / 2 - srcW / 2);
                            androidElement.y -= (androidElement.h / 2 - srcH / 2);
                            // 文字数据
                            if (iosTextModel != null) {
                                TextExtra textExtra = new TextExtra();
                                textExtra.colorOpacity = iosTextModel.textColorAlpha;
                                // 对齐
                                switch (iosTextModel.textAlignment) {
                                    case 0:
                                        textExtra.alignment = Layout.Alignment.ALIGN_NORMAL;
                                        break;
                                    case 1:
                                        textExtra.alignment = Layout.Alignment.ALIGN_CENTER;
                                        break;
                                    case 2:
                                        textExtra.alignment = Layout.Alignment.ALIGN_OPPOSITE;
                                        break;
                                    default:
                                        break;
                                }
                                // 阴影
                                if (iosTextModel.shadowModel != null) {
                                    final IosMockUpLogoSources.ShadowModel shadowModel = iosTextModel.shadowModel;
                                    textExtra.shadowOpacity = shadowModel.shadowAlpha;
                                    if (!TextUtils.isEmpty(shadowModel.shadowColor)) {
                                        textExtra.shadowColor = Color.parseColor(shadowModel.shadowColor);
                                    }
                                    textExtra.shadowBlur = (int) shadowModel.shadowBlur;
                                    textExtra.shadowAngle = (int) shadowModel.shadowAngle;
                                    // 暂无偏移
                                }
                                textExtra.spacingH = (int) iosTextModel.wordSpacing;
                                textExtra.spacingV = (int) iosTextModel.lineSpacing;
                                if (!TextUtils.isEmpty(iosTextModel.textColor)) {
                                    // A bare "ffffff" is rewritten to "#FFFFFF" so
                                    // Color.parseColor can read it; the rewrite also changes the
                                    // iOS model object.
                                    if (iosTextModel.textColor.equals("ffffff")) {
                                        iosTextModel.textColor = "#FFFFFF";
                                    }
                                    Log.d(TAG, "convertToAndroid: " + iosTextModel.textColor);
                                    textExtra.colorColor = Color.parseColor(iosTextModel.textColor);
                                }
                                textExtra.text = iosTextModel.text;
                                // ios 单位换算,  2PI -> 100
                                textExtra.curve = (int) (iosTextModel.curveRadian / (2 * Math.PI) * 100);
                                // Reads the static font tables, so it depends on loadLocalFonts
                                // having filled them first.
                                setFontName(id, newFontNames, textExtra, iosTextModel.fontName);
                                // 描边
                                if (iosTextModel.strokeModel != null) {
                                    final IosMockUpLogoSources.StrokeModel strokeModel = iosTextModel.strokeModel;
                                    textExtra.strokeW = (int) strokeModel.strokeWidth;
                                    if (!TextUtils.isEmpty(strokeModel.strokeColor)) {
                                        textExtra.strokeColor = Color.parseColor(strokeModel.strokeColor);
                                    }
                                }
                                // Replaces the hFlip set earlier from the element, so for text the
                                // text model's flag wins.
                                androidElement.hFlip = iosTextModel.isHorizontalFilpped;
                                // For text, element opacity comes from backgroundAlpha, while
                                // textColorAlpha goes to colorOpacity instead.
                                androidElement.opacity = iosTextModel.backgroundAlpha;
                                androidElement.textExtra = textExtra;
                            }
                        }
                        androidLogo.elements.add(androidElement);
                    }
                }

                String androidLogoJsonPath = logoDirPath + fileName + ".json";
                try {
                    // Sets the shared mapper to omit null fields, and the setting stays on for
                    // every later use of JsonUtils.mapper.
                    JsonUtils.mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
                    // 转成json
                    JsonUtils.writeValue(new File(androidLogoJsonPath), androidLogo);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (resultListener != null) {
                        resultListener.onResult(false);
                        return;
                    }
                }
            }
            try {
                // Sorted so the file lists names in the same order on every run.
                Collections.sort(newFontNames);
                JsonUtils.mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
                File newFontResFile = new File(newFontPath);
                FileUtils.createFile(newFontResFile);
                JsonUtils.writeValue(newFontResFile, newFontNames);
            } catch (Exception e) {
                e.printStackTrace();
                if (resultListener != null) {
                    resultListener.onResult(false);
                }
                return;
            }
            // The toast is posted to the main thread because this code runs in the background, and
            // the listener is then called on the background thread.
            ThreadUtil.runOnMainThread(() -> ToastUtil.showText("完成"));
            if (resultListener != null) {
                resultListener.onResult(true);
            }
        });
    }

    // 设置字体
    private static void setFontName(long logoId, List<String> newFontNames, TextExtra textExtra, String fontName) {
        // Returns without any change when inputs are missing or fonts were never loaded, leaving
        // typefaceName unset.
        if (newFontNames == null || textExtra == null || TextUtils.isEmpty(fontName)) {
            return;
        }
        if (localFontNames == null || textFontItemMap == null) {
            return;
        }
        // 记录下本地没有匹配的字体
        if (!localFontNames.contains(fontName)) {
            Log.d(TAG, "setFontName: " + logoId + ", " + fontName);
            newFontNames.add(fontName);
        }
        // The name is set even without a local match; typefaceFile is set only when the map has an
        // item for it.
        textExtra.typefaceName = fontName;
        // 查看是否有匹配的路径
        TextFontItem item = textFontItemMap.get(fontName);
        if (item != null) {
            textExtra.typefaceFile = item.file;
        }
    }

    // 打包转换好的模板数据
    private static void zipLogoTemplates(ResultCallback<Boolean> resultListener) {
        // Each child entry of unzip/logo_resources is zipped to "<name>.zip" beside it.
        String dirPath = getDirPath() + UNZIP_DIR + File.separator + LOGO_RESOURCES;
        File file = new File(dirPath);
        if (!file.exists() || !file.isDirectory()) {
            Log.d(TAG, "zipLogoTemplates: " + dirPath + "不存在");
            if (resultListener != null) {
                resultListener.onResult(false);
            }
            return;
        }
        File[] templateFiles = file.listFiles();
        // listFiles returns null when the folder cannot be listed; both null and an empty result
        // count as failure.
        if (templateFiles == null || templateFiles.length == 0) {
            Log.d(TAG, "zipLogoTemplates: " + dirPath + "文件夹为空");
            if (resultListener != null) {
                resultListener.onResult(false);
            }
            return;
        }
        for (File templateFile : templateFiles) {
            String templateDir = dirPath + File.separator + templateFile.getName();
            String zipPath = templateDir + ".zip";
            FileUtils.zip(templateDir, zipPath);
        }
        // The results of the FileUtils.zip calls are not inspected, so true means every entry was
        // attempted.
        if (resultListener != null) {
            resultListener.onResult(true);
        }
    }
}
