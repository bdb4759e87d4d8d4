package prilaren.com.pack.bean.downloadSource;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.File;

import prilaren.com.pack.data.StorageDirs;
import prilaren.com.pack.url.ApiStringHelper;
import prilaren.com.pack.utils.AssetHelper;
import prilaren.com.pack.utils.download.DownloadState;

/**
 * A downloadable background image: a pattern, gradient or theme from config/pattern.json,
 * config/gradient.json or config/theme.json, or an overlay or graphics image a logo template
 * names. All of them are fetched from the CDN path "source/<image>" into "<images>/source/<image>",
 * hence the static path helpers for bare image names.
 */
public class ImageSource {
    private static final String DIR_NAME = "source/";

    public int id;
    public String image;

    @JsonIgnore
    public DownloadState downloadState = DownloadState.FAIL;

    @JsonIgnore
    public static String getImagePath(String image) {
        return StorageDirs.getInstance().getImagesDir() + DIR_NAME + image;
    }

    @JsonIgnore
    public static String getImageUrl(String image) {
        return ApiStringHelper.decryptParam(DIR_NAME + image);
    }

    @JsonIgnore
    public static boolean isDownload(String image) {
        return new File(getImagePath(image)).exists();
    }

    @JsonIgnore
    public String getImagePath() {
        return getImagePath(image);
    }

    @JsonIgnore
    public String getImageUrl() {
        return getImageUrl(image);
    }

    /**
     * The downloaded image if present, else a bundled asset of the same path, else the CDN url.
     */
    @JsonIgnore
    public String getThumbnailPath() {
        if (isDownload(image)) {
            return getImagePath();
        }
        if (AssetHelper.assetExists(DIR_NAME + image)) {
            return "file:///android_asset/" + DIR_NAME + image;
        }
        return getImageUrl();
    }

    /**
     * Only checks that the file exists.
     */
    public boolean updateDownloadState() {
        if (isDownload(image)) {
            downloadState = DownloadState.SUCCESS;
            return true;
        }
        downloadState = DownloadState.FAIL;
        return false;
    }
}
