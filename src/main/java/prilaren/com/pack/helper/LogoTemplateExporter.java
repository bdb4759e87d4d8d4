/*
 * Exports an edited Design either as a logo or as a template. Logo export writes a LogoSources
 * JSON, the preview image and a 300×300 PNG thumbnail. Template export writes a Template JSON,
 * copies of element images and a 300×450 thumbnail. The dialog's buttons choose between the two
 * and pass the typed number as the id. Both exports walk the design's clipGroup sorted by id, then
 * its clipStickers, and number the kept elements 1, 2, 3… in that order. Coordinates are scaled
 * from the preview width to the output width, and the callback reports success or failure once.
 */
package prilaren.com.pack.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.InputType;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonInclude;

import com.prilaren.utils.JsonUtils;

import com.prilaren.utils.FileUtils;
import com.prilaren.vavcomposition.utils.entity.AreaF;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.GraphicClip;
import prilaren.com.pack.bean.clip.ImageClip;
import prilaren.com.pack.bean.clip.ImageColorClip;
import prilaren.com.pack.bean.clip.MediaClip;
import prilaren.com.pack.bean.clip.SymbolClip;
import prilaren.com.pack.bean.clip.TextClip;
import prilaren.com.pack.bean.design.Design;
import prilaren.com.pack.bean.design.TempDesign;
import prilaren.com.pack.bean.logo.LogoSources;
import prilaren.com.pack.bean.template.Template;
import prilaren.com.pack.data.StorageDirs;
import prilaren.com.pack.dialog.EditDialog;
import prilaren.com.pack.utils.BitmapUtil;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.ToastUtil;

/**
 * logo模板导出
 */
public class LogoTemplateExporter {
    /**
     * Set by createDesign to the design it just built.
     */
    public static Design currentDesign;

    /**
     * The first matching clip type sets the element's type string and fields; any other clip type
     * yields null, and callers skip it without using up an element number. elementId is used here
     * only to name the eraser image; callers assign the id itself.
     */
    private static LogoSources.Element buildLogoElement(String resourceDir, int logoId, int elementId, ClipBase clipBase) {
        LogoSources.Element element = new LogoSources.Element();

        //copy 相关图片
        if (clipBase.eraserParams != null) {
            // Example: logoId 7 and elementId 3 copy the eraser image to
            // logo_template_7/eraserImage_3.png under resourceDir, and the JSON stores only
            // eraserImage_3.png, relative to that folder.
            String eraserPath = resourceDir + "logo_template_" + logoId + "/eraserImage_" + elementId + ".png";
            FileUtils.copyFile(clipBase.eraserParams.erasePath, eraserPath);
            element.eraserPath = "eraserImage_" + elementId + ".png";
        }

        if (clipBase instanceof TextClip) {
            TextClip textClip = (TextClip) clipBase;
            element.type = "text";
            element.textExtra = textClip.textExtra;

        } else if (clipBase instanceof ImageColorClip) {
            ImageColorClip imageColorClip = (ImageColorClip) clipBase;
            element.type = "background";
            element.backgroundColor = imageColorClip.color;
            element.needCenter = imageColorClip.isNeedCenter();
            if (imageColorClip.mediaMetadata != null) {
                element.imageName = FileUtils.getFileName(imageColorClip.mediaMetadata.filePath);
            }

        } else if (clipBase instanceof GraphicClip) {
            GraphicClip graphicClip = (GraphicClip) clipBase;
            element.type = "graphics";
            // Only the file name is stored, so the JSON refers to images by name rather than by
            // device path.
            element.imageName = FileUtils.getFileName(graphicClip.mediaMetadata.filePath);
            element.meshData = graphicClip.getMeshData();

        } else if (clipBase instanceof SymbolClip) {
            SymbolClip symbolClip = (SymbolClip) clipBase;
            element.type = "symbol";
            element.imageName = FileUtils.getFileName(symbolClip.replaceMediaMetadata.filePath);
            if (symbolClip.overlayMetadata != null) {
                element.overlayImageName = FileUtils.getFileName(symbolClip.overlayMetadata.filePath);
            }
            element.overlayColor = symbolClip.overlayColor;
            element.canColor = symbolClip.canColor;
        } else {
            element = null;
        }
        return element;
    }

    /**
     * Text and color-fill clips are left out of templates. An ImageClip with mesh data becomes a
     * pictureBox, and any other MediaClip becomes an overlay. Paths stored here are full source
     * paths; saveTemplateFiles later copies the files and replaces each path with the copied
     * file's name.
     */
    private static Template.Element buildTemplateElement(ClipBase clipBase) {
        Template.Element element = new Template.Element();

        // Set before the type checks, so every returned element carries a placeholder scale of
        // 1.0.
        element.placeHolderScale = 1.0f;
        if (clipBase instanceof TextClip) {
            return null;

        } else if (clipBase instanceof ImageColorClip) {
            return null;

        } else if (clipBase instanceof ImageClip && ((ImageClip) clipBase).getMeshData() != null) {
            ImageClip imageClip = (ImageClip) clipBase;
            element.type = "pictureBox";
            element.meshData = imageClip.getMeshData();
            if (imageClip.mediaMetadata != null) {
                element.placeHolderImage = imageClip.mediaMetadata.filePath;
            }
        } else if (clipBase instanceof MediaClip) {
            MediaClip mediaClip = (MediaClip) clipBase;
            element.type = "overlay";
            if (mediaClip.mediaMetadata != null) element.imageName = mediaClip.mediaMetadata.filePath;
        } else {
            element = null;
        }
        return element;
    }


    /**
     * 创建设计
     */
    public static Design createDesign(int pw, int ph) {
        currentDesign = new TempDesign();
        currentDesign.prw = pw;
        currentDesign.prh = ph;
        //新建背景Clip
        ClipBase clipBase = new ImageColorClip(currentDesign.newClipId++, 0XFFFFFFFF, false);
        clipBase.updateClipParams(0, 0, currentDesign.prw, currentDesign.prh);
        currentDesign.clipGroup.put(currentDesign.newClipId - 1, clipBase);
        //新建json项
        LogoSources.Element jsonElement = new LogoSources.Element();
        jsonElement.elementId = currentDesign.newClipId - 1;
        jsonElement.type = "background";
        //新增Logo配置
        currentDesign.logoSources = new LogoSources();
        currentDesign.logoSources.width = pw;
        currentDesign.logoSources.height = ph;
        currentDesign.logoSources.elements = new ArrayList<>();
        currentDesign.logoSources.elements.add(jsonElement);
        return currentDesign;
    }

    /**
     * Runs on a background thread; all positions are multiplied by logoW / prw. Example: prw 500
     * and logoW 1000 give scale 2.0, so an area x of 12.7 becomes (int) 25.4 = 25; the cast
     * truncates.
     */
    public static void exportLogoSized(int logoId, Design crtDesign, Bitmap previewBmp,
                                       int logoW, int logoH, ResultCallback<Boolean> callback) {
        ThreadUtil.runInBackground(() -> {
            ToastUtil.showText("开始导出");
            float scale = logoW * 1.0f / crtDesign.prw;
            String logoResourceDir = StorageDirs.getInstance().getBaseDir() + "/export/logo_resource/";
            String thumbnailDir = StorageDirs.getInstance().getBaseDir() + "/export/logo_thumbnail/";
            LogoSources logo = new LogoSources();
            logo.logoId = logoId;
            logo.width = logoW;
            logo.height = logoH;
            // The preview is saved under this name inside the logo folder by saveLogoFiles.
            logo.image = "logo_" + logo.logoId + "_image.png";
            logo.elements = new ArrayList<>();
            List<ClipBase> clipBases = new ArrayList<>(crtDesign.clipGroup.values());
            // Sorting by id puts clips in id order, since ids come from the design's increasing
            // newClipId counter.
            Collections.sort(clipBases, (o1, o2) -> o1.id - o2.id);
            int eleIndex = 0;
            for (int i = 0; i < clipBases.size(); i++) {
                ClipBase clipBase = clipBases.get(i);
                // eleIndex + 1 is the id this clip will get if it is kept, so its eraser file name
                // matches its elementId.
                LogoSources.Element element = buildLogoElement(logoResourceDir, logoId, eleIndex + 1, clipBase);
                if (element != null) {
                    element.elementId = ++eleIndex;
                    element.opacity = clipBase.visibilityParams.opacity;
                    AreaF area = clipBase.visibilityParams.area;
                    element.x = (int) (area.x * scale);
                    element.y = (int) (area.y * scale);
                    element.w = (int) (area.w * scale);
                    element.h = (int) (area.h * scale);
                    element.angle = area.r;
                    element.hFlip = clipBase.visibilityParams.hFlip;
                    logo.elements.add(element);
                }
            }

            // Stickers are appended after the clip group and continue the same numbering.
            for (int i = 0; i < crtDesign.clipStickers.getChildCount(); i++) {
                ClipBase clipBase = crtDesign.clipStickers.getChildAt(i);
                LogoSources.Element element = buildLogoElement(logoResourceDir, logoId, eleIndex + 1, clipBase);
                if (clipBase == null || element == null) {
                    continue;
                }
                element.elementId = ++eleIndex;
                element.opacity = clipBase.visibilityParams.opacity;
                AreaF area = clipBase.visibilityParams.area;
                element.x = (int) (area.x * scale);
                element.y = (int) (area.y * scale);
                element.w = (int) (area.w * scale);
                element.h = (int) (area.h * scale);
                element.angle = area.r;
                logo.elements.add(element);
            }

            // saveLogoFiles turns JSON write failures into RuntimeException; here that ends the
            // export with a failure toast and false, and no thumbnail is written.
            try {
                saveLogoFiles(logoResourceDir, logo, previewBmp);
            } catch (RuntimeException e) {
                ToastUtil.showText("导出失败");
                if (callback != null) {
                    callback.onResult(false);
                }
                return;
            }
            // Thumbnail errors are only logged inside saveLogoThumbnail, so success is still
            // reported.
            saveLogoThumbnail(thumbnailDir, logo, previewBmp);
            ToastUtil.showText("导出成功");
            if (callback != null) {
                callback.onResult(true);
            }

        });
    }

    /**
     * 导出logo
     */
    public static void exportLogo(int logoId, Design crtDesign, Bitmap previewBmp, ResultCallback<Boolean> callback) {
        // Fixed 1000×1000 output; with a 500 px wide preview every coordinate doubles.
        exportLogoSized(logoId, crtDesign, previewBmp, 1000, 1000, callback);
    }

    /**
     * 显示导出对话框
     */
    public static void showExportDialog(Activity activity, Design design, Bitmap previewBmp, ResultCallback<Boolean> callback) {
        EditDialog dialog = new EditDialog(activity);
        dialog.setTitle("导出为");
        dialog.setHint("输入导出Template或Logo的id");
        dialog.setInputType(InputType.TYPE_CLASS_NUMBER);
        dialog.setCancelText("Template");
        dialog.setOkText("Logo");
        dialog.setListener(new EditDialog.OnEditResultListener() {
            @Override
            public void onConfirm(String text, @Nullable String second) {
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                dialog.dismiss();
                // The input type allows digits only, so the text is parsed directly as the id.
                int id = Integer.parseInt(text);
                exportLogo(id, design, previewBmp, callback);
            }

            @Override
            public void onCancel(String text, @Nullable String second) {
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                dialog.dismiss();
                int id = Integer.parseInt(text);
                exportTemplate(id, design, previewBmp, callback);
            }
        });
        dialog.setOnCancelListener(dialog1 -> {
            callback.onResult(false);
        });
        dialog.show();
    }

    /**
     * Returns without calling the callback when the design has no logoSources. The output size is
     * read from logoSources, so a design made by createDesign exports at its preview size.
     */
    private static void exportTemplate(int templateId, Design design, Bitmap previewBmp, ResultCallback<Boolean> callback) {
        ThreadUtil.runInBackground(() -> {
            if (design.logoSources == null) {
                return;
            }
            LogoSources logoSource = design.logoSources;
            int templateW = logoSource.width;
            int templateH = logoSource.height;

            // For a design from createDesign, logoSources.width equals prw, so scale is 1.0 unless
            // that width was changed later.
            float scale = templateW * 1.0f / design.prw;

            Template template = new Template();
            template.templateId = templateId;
            template.width = templateW;
            template.height = templateH;
            template.elements = new ArrayList<>();
            Collections.sort(design.clipStickers.getChildren(), (o1, o2) -> o1.id - o2.id);
            List<ClipBase> clipBases = new ArrayList<>(design.clipGroup.values());
            Collections.sort(clipBases, (o1, o2) -> o1.id - o2.id);
            int eleIndex = 0;
            for (int i = 0; i < clipBases.size(); i++) {
                ClipBase clipBase = clipBases.get(i);
                Template.Element element = buildTemplateElement(clipBase);
                // Template elements get id, position and angle only; opacity and flip are not
                // copied here, unlike the logo path.
                if (element != null) {
                    element.elementId = ++eleIndex;
                    AreaF area = clipBase.visibilityParams.area;
                    element.x = (int) (area.x * scale);
                    element.y = (int) (area.y * scale);
                    element.w = (int) (area.w * scale);
                    element.h = (int) (area.h * scale);
                    element.angle = area.r;
                    template.elements.add(element);
                }
            }

            for (int i = 0; i < design.clipStickers.getChildCount(); i++) {
                ClipBase clipBase = design.clipStickers.getChildAt(i);
                Template.Element element = buildTemplateElement(clipBase);
                if (clipBase == null || element == null) {
                    continue;
                }
                element.elementId = ++eleIndex;
                AreaF area = clipBase.visibilityParams.area;
                element.x = (int) (area.x * scale);
                element.y = (int) (area.y * scale);
                element.w = (int) (area.w * scale);
                element.h = (int) (area.h * scale);
                element.angle = area.r;
                template.elements.add(element);
            }

            // Unlike the logo path, the folders are built after the elements, and the thumbnail
            // goes to its own template_thumbnail folder.
            String templateDir = StorageDirs.getInstance().getBaseDir() + "/export/template_resource/";
            String thumbnailDir = StorageDirs.getInstance().getBaseDir() + "/export/template_thumbnail/";
            try {
                // On a JSON write failure, no thumbnail is written and false is reported.
                saveTemplateFiles(templateDir, template, previewBmp);
            } catch (RuntimeException e) {
                ToastUtil.showText("导出失败");
                if (callback != null) {
                    callback.onResult(false);
                }
                return;
            }
            saveTemplateThumbnail(thumbnailDir, template, previewBmp);
            ToastUtil.showText("导出成功");
            if (callback != null) {
                callback.onResult(true);
            }

        });
    }

    // ========================================== save file ============================================

    private static void saveLogoFiles(String logoResourceDir, LogoSources logo, Bitmap previewBmp) {
        // Layout: <dir>/logo_template_<id>/logo_template_<id>.json next to the preview image named
        // by logo.image.
        String logoDir = logoResourceDir + "logo_template_" + logo.logoId + "/";
        String logoJsonPath = logoDir + "logo_template_" + logo.logoId + ".json";
        String logoPath = logoDir + logo.image;
        try {
            // Null fields are left out of the JSON. The setting is applied to the shared static
            // mapper, so it stays in force for every later write through JsonUtils.
            JsonUtils.mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
            File jsonFile = new File(logoJsonPath);
            FileUtils.createParentDirs(jsonFile);
            // Parent folders are created first so the JSON write can succeed on a fresh install.
            JsonUtils.writeValue(jsonFile, logo);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        // Written after the JSON, so a JSON failure throws before any preview image is saved.
        BitmapUtil.writeToFile(previewBmp, logoPath);
    }

    /**
     * Each image path on an element is copied into the template folder as element_<elementId> plus
     * an extension chosen by the file header, and the path is replaced by the new file name.
     * Example: element 2 with a placeholder whose bytes lack a PNG header is copied to
     * element_2.jpg and stored as element_2.jpg. All three image fields of one element use the
     * same target name.
     */
    private static void saveTemplateFiles(String templateDir, Template template, Bitmap previewBmp) {
        String templateDirectory = templateDir + "template_resource_" + template.templateId + "/";
        String templateJsonPath = templateDirectory + "template_edit_" + template.templateId + ".json";
        for (Template.Element element : template.elements) {
            if (element.imageName != null) {
                // The bytes are read only to test the header; if they cannot be read, the
                // extension falls back to .jpg.
                byte[] bytes = BitmapUtil.readFileBytesAtPath(element.imageName);
                String eleImagePath = templateDirectory + "element_" + element.elementId +
                        ((bytes != null && BitmapUtil.isPngHeader(bytes)) ? ".png" : ".jpg");
                FileUtils.copyFile(element.imageName, eleImagePath);
                element.imageName = FileUtils.getFileName(eleImagePath);
            }
            if (element.maskImageName != null) {
                byte[] bytes = BitmapUtil.readFileBytesAtPath(element.maskImageName);
                String eleImagePath = templateDirectory + "element_" + element.elementId +
                        ((bytes != null && BitmapUtil.isPngHeader(bytes)) ? ".png" : ".jpg");
                FileUtils.copyFile(element.maskImageName, eleImagePath);
                element.maskImageName = FileUtils.getFileName(eleImagePath);
            }
            if (element.placeHolderImage != null) {
                byte[] bytes = BitmapUtil.readFileBytesAtPath(element.placeHolderImage);
                String eleImagePath = templateDirectory + "element_" + element.elementId +
                        ((bytes != null && BitmapUtil.isPngHeader(bytes)) ? ".png" : ".jpg");
                FileUtils.copyFile(element.placeHolderImage, eleImagePath);
                element.placeHolderImage = FileUtils.getFileName(eleImagePath);
            }
        }

        try {
            // Same NON_NULL setting as the logo path; it is applied to the shared mapper before
            // each write.
            JsonUtils.mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
            File jsonFile = new File(templateJsonPath);
            FileUtils.createParentDirs(jsonFile);
            JsonUtils.writeValue(jsonFile, template);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Scales the preview to fit 300×300 and saves it as logo_image_<id>.png. An IOException is
     * only logged, so the export still counts as successful.
     */
    private static void saveLogoThumbnail(String thumbnailDir, LogoSources logo, Bitmap previewBmp) {
        String thumbnailPath = thumbnailDir + "logo_image_" + logo.logoId + ".png";
        try {
            FileUtils.createParentDirs(thumbnailPath);
            Bitmap thumbnailBmp = BitmapUtil.scaleToFit(previewBmp, 300, 300, true);
            BitmapUtil.writeToFile(thumbnailBmp, thumbnailPath);
            // The scaled copy is recycled through recycleSafely once it has been written.
            BitmapUtil.recycleSafely(thumbnailBmp);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the logo thumbnail but fits 300×450, and the file name ends in .jpg.
     */
    private static void saveTemplateThumbnail(String thumbnailDir, Template template, Bitmap previewBmp) {
        String thumbnailPath = thumbnailDir + "template_thumbnail_" + template.templateId + ".jpg";
        try {
            FileUtils.createParentDirs(thumbnailPath);
            Bitmap thumbnailBmp = BitmapUtil.scaleToFit(previewBmp, 300, 450, true);
            BitmapUtil.writeToFile(thumbnailBmp, thumbnailPath);
            BitmapUtil.recycleSafely(thumbnailBmp);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
