/*
 * Describes one logo or cutout template read from JSON, and derives from its id and cutout flag
 * the paths of its zip, unpacked folder, template JSON and thumbnail. A download is saved to
 * getLocalZipPath, unZipFile unpacks it beside itself and deletes the zip, and getLogoSources then
 * parses the template JSON from the unpacked folder and caches it. A parse failure deletes the
 * folder and resets the state to FAIL. Usability is decided by isFree, which accepts any VIP, a
 * non-pro template or a current unlock window, and by isCanUseByVersion.
 */
package prilaren.com.pack.bean.logo;

import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.prilaren.utils.JsonUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.LogUtil;

import java.io.File;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import prilaren.com.pack.bean.LocalizedCategory;
import prilaren.com.pack.bean.RangeLongBean;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.data.StorageDirs;
import prilaren.com.pack.settings.UnlockManager;
import prilaren.com.pack.url.ApiStringHelper;
import prilaren.com.pack.utils.AssetHelper;
import prilaren.com.pack.utils.ShareUtils;
import prilaren.com.pack.utils.download.DownloadState;

public class Logo {

    private static final String TAG = "Logo";
    private static final String CUTOUT = "cutout";
    private static final String LOGO = "logo";
    private static final String THUMBNAIL = "thumbnail";

    public long id;
    public String name;
    //解锁类型 1 pro
    public int unlockType;
    //最小版本号，小于该数字不能使用
    public int minVersion;
    //用于标记下载状态（非序列化字段）
    @JsonIgnore
    public DownloadState downloadState = DownloadState.FAIL;
    //是否是新加的
    public boolean newAdd = false;
    public int width;
    public int height;
    /**
     * 是否是抠图模板
     */
    public boolean isCutoutTemplate;

    public List<LocalizedCategory> keywords;
    //所属一级分类名字
    @JsonIgnore
    public String categoryName;

    @JsonIgnore
    public LogoSources logoSources;

    /**
     * 是否是人体模板
     */
    public boolean isHumanTemplate;

    /**
     * 获取模板数据，如果未解析过就解析并持有起来
     *
     * @return 可能为空
     */
    @JsonIgnore
    @Nullable
    public LogoSources getLogoSources() {
        if (logoSources == null) {
            try {
                // Example: id 12, not cutout, reads imagesDir +
                // "logo/logo_resources/logo_template_12/logo_template_12.json".
                String filePath = isCutoutTemplate ? getFileDirPath() + "/cutout_template_" + id + ".json" : getFileDirPath() + "/logo_template_" + id + ".json";
                logoSources = JsonUtils.readValue(new File(filePath), LogoSources.class);
            } catch (Throwable e) {
                // Any read or parse error deletes the unpacked folder, so a later
                // updateDownloadState finds nothing and reports FAIL.
                LogUtil.error(TAG, "getTemplate: ", e);
                downloadState = DownloadState.FAIL;
                FileUtils.deleteFile(getFileDirPath());
                return null;
            }
        }

        return logoSources;
    }

    @JsonIgnore
    public String getFileUrl() {
        // Built by ApiStringHelper.decryptParam from the same relative zip path that
        // getLocalZipPath uses on disk.
        return ApiStringHelper.decryptParam(getAssetZipPath());
    }

    @JsonIgnore
    public String getLocalZipPath() {
        // Paths are joined by plain concatenation, so the images dir value must end with a
        // separator.
        return StorageDirs.getInstance().getImagesDir() + getAssetZipPath();
    }

    @JsonIgnore
    public String getFileDirPath() {
        return StorageDirs.getInstance().getImagesDir() + getFileDirPathName();
    }

    @JsonIgnore
    public String getFileDirPathName() {
        // Example: id 7 with isCutoutTemplate set gives
        // "cutout/cutout_resources/cutout_template_7".
        return isCutoutTemplate ? CUTOUT + "/" + CUTOUT + "_resources" + "/" + CUTOUT + "_template_" + id : LOGO + "/" + LOGO + "_resources" + "/" + LOGO + "_template_" + id;
    }

    @JsonIgnore
    public String getAssetZipPath() {
        String url = getFileDirPathName();
        // Example: "logo/logo_resources/logo_template_7.zip", so the zip sits in the parent of the
        // unpacked folder.
        url += ".zip";

        return url;
    }

    @JsonIgnore
    public String getPreviewPath() {

        String path = LOGO + "/" + LOGO + "_" + THUMBNAIL + "/" + LOGO + "_image_" + id + ".png";
        if (isCutoutTemplate)
            path = CUTOUT + "/" + CUTOUT + "_" + THUMBNAIL + "/" + CUTOUT + "_image_" + id + ".png";

        // A thumbnail bundled in the app assets takes precedence over the remote one.
        if (AssetHelper.assetExists(path)) {
            return "file:///android_asset/" + path;
        }

        return ApiStringHelper.decryptParam(path);
    }

    @JsonIgnore
    public RangeLongBean getUnlockRangeTime() {
        return UnlockManager.getInstance().getLogoUnlockRange(id);
    }

    @JsonIgnore
    public boolean inUnlockTime() {
        return inUnlockTime(id);
    }

    @JsonIgnore
    public static boolean inUnlockTime(long id) {
        long currentTime = System.currentTimeMillis();
        return UnlockManager.getInstance().getLogoUnlockRange(id).inRange(currentTime);
    }

    @JsonIgnore
    public boolean isFree() {
        // Any one of the three conditions is enough.
        return (BillingManager.hasAnyVip()) || !isPro() || inUnlockTime();
    }

    @JsonIgnore
    public boolean isPro() {
        // Only unlockType 1 counts as pro; every other value is treated as non-pro.
        return unlockType == 1;
    }

    @JsonIgnore
    public boolean isCanUseByVersion() {
        return ShareUtils.getVersionCode() >= minVersion;
    }

    @JsonIgnore
    public boolean updateDownloadState() {
        // The folder merely existing counts as downloaded; its contents are not checked.
        File file = new File(getFileDirPath());
        if (file.exists()) {
            downloadState = DownloadState.SUCCESS;
            return true;
        }
        downloadState = DownloadState.FAIL;
        return false;
    }

    @WorkerThread
    public boolean unZipFile() {

        File zipFile = new File(getLocalZipPath());
        String parent = zipFile.getParent();
        // Peeks only at the first entry to choose the extraction folder before the real unzip.
        try (ZipFile zFile = new ZipFile(zipFile)) {
            //判断压缩包内第一项是否为根目录下的文件，是则解压到与压缩包同名的目录
            Enumeration<? extends ZipEntry> entries = zFile.entries();
            // An empty archive throws here, and the catch below returns false.
            ZipEntry entry = entries.nextElement();

            if (!entry.isDirectory()) {
                File file = new File(entry.getName());
                // A file at the archive root means there is no wrapping folder, so it is extracted
                // into a folder named after the zip. Example: logo_template_7.zip becomes
                // .../logo_resources/logo_template_7, which matches getFileDirPath.
                if (file.getParent() == null) {
                    String name = zipFile.getName();
                    parent = parent + "/" + FileUtils.getNameWithoutExtension(name);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "unZipFile: ", e);
            return false;
        }

        boolean isUnzipSuccess = false;
        if (zipFile.exists()) {
            isUnzipSuccess = FileUtils.unzip(zipFile.getAbsolutePath(), parent);
            // The zip is deleted whether or not unzipping succeeded.
            FileUtils.deleteFile(zipFile);
        }
        return isUnzipSuccess;
    }
}
