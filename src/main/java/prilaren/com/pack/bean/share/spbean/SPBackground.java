/*
 * Converts a project background between its editor clip and a share record. BgClipCreateHolder
 * wraps either an ImageColorClip or an ImageBgClip, together with canvas size and attachment
 * directory, and hands every read and write to whichever clip it holds, checking imageColorClip
 * first. create turns a clip into a record with one of four outcomes: null for no color,
 * transparent, an image (material or imported file), or a color string. initBgClip goes the other
 * way: it sizes the clip to the canvas, resolves the stored name to a local image path, copying
 * imported images back from the attachment directory, or parses the color, and applies the result
 * through setImageColor.
 */
package prilaren.com.pack.bean.share.spbean;

import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import com.prilaren.utils.FileUtils;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;
import com.prilaren.vavcomposition.utils.mediametadata.MediaType;

import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.ImageBgClip;
import prilaren.com.pack.bean.clip.ImageColorClip;
import prilaren.com.pack.bean.clip.MediaClip;
import prilaren.com.pack.bean.clip.VisibilityParams;
import prilaren.com.pack.bean.downloadSource.ImageSource;
import prilaren.com.pack.bean.share.ShareProject;

public class SPBackground {
    /**
     * When true, create leaves materialName, importName and color all null.
     */
    public boolean isTrans;
    public String materialName;
    public String importName;
    public String color;

    /**
     * Returns null when the clip has no color, and also when the holder wraps no clip, because
     * isNoColor then answers true.
     */
    public static SPBackground create(@NonNull BgClipCreateHolder data) {
        if (data.isNoColor()) {
            return null;
        }
        SPBackground background = new SPBackground();
        background.isTrans = data.isTransparentColor();
        if (!background.isTrans) {
            MediaMetadata metadata = data.getMetadata();
            if (metadata != null) {
                String fileName = FileUtils.getFileName(metadata.filePath);
                // TODO: 判断材质包logo或迭图logo
                if (fileName.contains("gradient") || fileName.contains("pattern")) {
                    background.materialName = fileName;
                } else {
                    background.importName = fileName;
                    FileUtils.copyFile(metadata.filePath, data.getAttachmentImagePath(fileName));
                }
            } else {
                // Reached only when the clip has no image metadata; the clip color becomes a
                // string through ShareProject.getColorString.
                background.color = data.getColor();
            }
        }
        return background;
    }

    @JsonIgnore
    public void initBgClip(BgClipCreateHolder data) {
        if (data == null) {
            return;
        }
        // 几种情况：材质包，迭图，单色
        VisibilityParams vp = data.getBgVp();
        vp.area.setSize(data.w, data.h);
        if (isTrans
                || !(TextUtils.isEmpty(materialName)
                && TextUtils.isEmpty(importName)
                && TextUtils.isEmpty(color))) {
            MediaMetadata metadata = null;
            int color = 0;
            // Order of priority is material, then import, then color. A name containing '/' or
            // equal to "." or ".." is passed over and falls through to the next branch. A
            // transparent record with nothing else set ends up calling setImageColor(null, 0,
            // false).
            if (!TextUtils.isEmpty(materialName) && isPlainFileName(materialName)) {
                String impImgPath = ImageSource.getImagePath(materialName);
                metadata = new MediaMetadata(MediaType.STATIC_IMAGE, impImgPath);
            } else if (!TextUtils.isEmpty(importName) && isPlainFileName(importName)) {
                String targetName = importName;
                String impImgPath = ImageSource.getImagePath(targetName);
                // The imported image is copied from the attachment directory into the image store
                // before the metadata points at it.
                FileUtils.copyFile(data.getAttachmentImagePath(targetName), impImgPath);
                metadata = new MediaMetadata(MediaType.STATIC_IMAGE, impImgPath);
            } else if (!TextUtils.isEmpty(this.color)) {
                color = Color.parseColor(this.color);
            }
            data.setImageColor(metadata, color, false);
        }
    }

    /**
     * "bg.png" passes; "a/bg.png", "." and ".." fail.
     */
    private static boolean isPlainFileName(String name) {
        return name.indexOf('/') < 0 && !".".equals(name) && !"..".equals(name);
    }

    /**
     * Each constructor sets only one of the two clips. Every getter checks imageColorClip first
     * and falls back to null, true or false when no clip is set.
     */
    public static class BgClipCreateHolder {
        public ImageColorClip imageColorClip;
        public ImageBgClip imageBgClip;
        public String attachmentDirPath;
        public int w;
        public int h;

        public BgClipCreateHolder(ImageColorClip imageColorClip, int w, int h, String attachmentDirPath) {
            this.imageColorClip = imageColorClip;
            this.w = w;
            this.h = h;
            this.attachmentDirPath = attachmentDirPath;
        }

        public BgClipCreateHolder(ImageBgClip imageBgClip, int w, int h, String attachmentDirPath) {
            this.imageBgClip = imageBgClip;
            this.w = w;
            this.h = h;
            this.attachmentDirPath = attachmentDirPath;
        }

        public VisibilityParams getBgVp() {
            if (imageColorClip != null) {
                return imageColorClip.getVisibilityParams();
            } else if (imageBgClip != null) {
                return imageBgClip.getVisibilityParams();
            }
            return null;
        }

        public String getColor() {
            if (imageColorClip != null) {
                return ShareProject.getColorString(imageColorClip.color);
            } else if (imageBgClip != null) {
                return ShareProject.getColorString(imageBgClip.color);
            }
            return null;
        }

        public MediaMetadata getMetadata() {
            if (imageColorClip != null) {
                return imageColorClip.mediaMetadata;
            } else if (imageBgClip != null) {
                return imageBgClip.mediaMetadata;
            }
            return null;
        }

        /**
         * Joins the directory and name with "/", for example "/att" and "bg.png" give
         * "/att/bg.png".
         */
        public String getAttachmentImagePath(String name) {
            return attachmentDirPath + "/" +name;
        }

        public boolean isNoColor() {
            if (imageColorClip != null) {
                return imageColorClip.isNoColor();
            } else if (imageBgClip != null) {
                return imageBgClip.isNoColor();
            }
            return true;
        }

        public boolean isTransparentColor() {
            if (imageColorClip != null) {
                return imageColorClip.isTransparentColor();
            } else if (imageBgClip != null) {
                return imageBgClip.isTransparentColor();
            }
            return false;
        }

        public void setImageColor(@Nullable MediaMetadata metadata, int color, boolean isColorPanel) {
            if (imageColorClip != null) {
                imageColorClip.setImageColor(metadata, color, isColorPanel);
            } else if (imageBgClip != null) {
                imageBgClip.setImageColor(metadata, color, isColorPanel);
            }
        }
    }
}
