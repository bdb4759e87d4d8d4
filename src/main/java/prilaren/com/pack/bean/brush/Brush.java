package prilaren.com.pack.bean.brush;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import prilaren.com.pack.bean.LocalizedCategory;
import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.data.BrushBitmapCache;
import prilaren.com.pack.data.StorageDirs;
import prilaren.com.pack.url.ApiStringHelper;
import prilaren.com.pack.utils.AssetHelper;
import prilaren.com.pack.utils.BitmapUtil;
import prilaren.com.pack.utils.ShareUtils;
import prilaren.com.pack.utils.download.DownloadHelper;
import prilaren.com.pack.utils.download.DownloadState;

/**
 * One brush of brush/brushes.json. Its stamp images (images, drawn in turn along a stroke) come
 * in one zip from the CDN path "brush/brush_resources/brush_<id>.zip", unpacked into
 * "<images>/brush/brush_resources/brush_<id>/"; a brush whose stamps are bundled under the same
 * path in assets (the first one, which the panel opens with) needs no download. The thumbnail is
 * "brush/thumbnail/<thumbnail>", bundled or from the CDN. Brushes are equal when their ids are.
 */
public class Brush {
    private static final String DIR_NAME = "brush/";
    private static final String THUMBNAIL_DIR_NAME = DIR_NAME + "thumbnail/";

    public int id;
    public String name;
    public LocalizedCategory localizedName;
    // Unlock type: 0 free, 1 pro
    public int unlockType;
    public String thumbnail;
    public List<String> images;

    @JsonIgnore
    public DownloadState downloadState = DownloadState.FAIL;

    @JsonIgnore
    public String getLocalizedName() {
        return ShareUtils.getLocalizedName(localizedName, name);
    }

    @JsonIgnore
    public boolean isFree() {
        return unlockType == 0;
    }

    @JsonIgnore
    public String getThumbnailPath() {
        String path = THUMBNAIL_DIR_NAME + thumbnail;
        // A thumbnail bundled in assets wins over the remote one.
        if (AssetHelper.assetExists(path)) {
            return "file:///android_asset/" + path;
        }
        return ApiStringHelper.decryptParam(path);
    }

    private String getFileDirPath() {
        return StorageDirs.getInstance().getImagesDir() + getFileDirPathName() + "/";
    }

    private String getFileDirPathName() {
        return DIR_NAME + "brush_resources/brush_" + id;
    }

    private String getFileUrl() {
        return ApiStringHelper.decryptParam(getFileDirPathName() + ".zip");
    }

    private String getLocalZipPath() {
        return StorageDirs.getInstance().getImagesDir() + getFileDirPathName() + ".zip";
    }

    /**
     * Downloaded means every stamp image is on disk or bundled.
     */
    public boolean updateDownloadState() {
        boolean downloaded = images != null && !images.isEmpty();
        if (downloaded) {
            for (String image : images) {
                if (!new File(getFileDirPath() + image).exists()
                        && !AssetHelper.assetExists(getFileDirPathName() + "/" + image)) {
                    downloaded = false;
                    break;
                }
            }
        }
        if (downloaded) {
            downloadState = DownloadState.SUCCESS;
        } else if (downloadState != DownloadState.ING) {
            downloadState = DownloadState.FAIL;
        }
        return downloaded;
    }

    /**
     * Fetches and unpacks the zip. The callback hears every state; SUCCESS comes only after the
     * images are unpacked, and a failed unpack reports FAIL.
     */
    public void download(ResultCallback<DownloadState> callback) {
        downloadState = DownloadState.ING;
        DownloadHelper.getInstance().download(String.valueOf(id), getFileUrl(), getLocalZipPath(), (key, current, total, state) -> {
            if (state == DownloadState.SUCCESS) {
                boolean unzipped = FileUtils.unzip(getLocalZipPath(), getFileDirPath());
                FileUtils.deleteFile(getLocalZipPath());
                downloadState = unzipped && updateDownloadState() ? DownloadState.SUCCESS : DownloadState.FAIL;
            } else if (state == DownloadState.ING) {
                downloadState = DownloadState.ING;
            } else {
                downloadState = DownloadState.FAIL;
            }
            callback.onResult(downloadState);
        });
    }

    /**
     * The stamp bitmaps, decoded once and kept in BrushBitmapCache.
     */
    @JsonIgnore
    public List<Bitmap> getImageBitmaps() {
        return BrushBitmapCache.getBrushBitmaps(this);
    }

    /**
     * Decodes the stamp images in order. Images that are missing or fail to decode are left out,
     * so the list is empty when nothing is on disk or bundled.
     */
    public List<Bitmap> addImageBitmaps() {
        List<Bitmap> bitmaps = new ArrayList<>();
        if (images == null) {
            return bitmaps;
        }
        for (String image : images) {
            Bitmap bitmap = BitmapFactory.decodeFile(getFileDirPath() + image);
            if (bitmap == null && AssetHelper.assetExists(getFileDirPathName() + "/" + image)) {
                bitmap = BitmapUtil.decodeSampledWithMode(getFileDirPathName() + "/" + image, 1, 0, 0);
            }
            if (bitmap != null) {
                bitmaps.add(bitmap);
            }
        }
        return bitmaps;
    }

    /**
     * Deletes the unpacked images; with resetState the brush then shows as not downloaded.
     */
    public void deleteLocalFile(boolean resetState) {
        FileUtils.deleteFile(getFileDirPath());
        if (resetState) {
            downloadState = DownloadState.FAIL;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Brush brush = (Brush) o;
        return id == brush.id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
