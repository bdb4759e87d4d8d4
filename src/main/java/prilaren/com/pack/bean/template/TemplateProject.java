/*
 * Describes one template entry from the config: its identity, unlock and version rules, the paths
 * of its assets, and the Template layout, loaded lazily. Every path is built from templateId under
 * a templates/ prefix, either as a relative name or prefixed with the images directory for local
 * copies. unZipFile unpacks the zip at getFileZipPath next to it and deletes the zip;
 * updateDownloadState checks the extracted directory. getTemplate parses the edit JSON from that
 * directory according to templateType and deletes the directory if parsing fails. Equality and
 * hashing use templateId alone.
 */
package prilaren.com.pack.bean.template;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.fasterxml.jackson.annotation.JsonIgnore;

import com.prilaren.utils.JsonUtils;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.LogUtil;

import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.bean.LocalizedCategory;
import prilaren.com.pack.bean.RangeLongBean;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.data.ConfigManager;
import prilaren.com.pack.data.StorageDirs;
import prilaren.com.pack.settings.StatusManager;
import prilaren.com.pack.settings.UnlockManager;
import prilaren.com.pack.url.ApiStringHelper;
import prilaren.com.pack.utils.AssetHelper;
import prilaren.com.pack.utils.ShareUtils;
import prilaren.com.pack.utils.TemplateViewUtil;
import prilaren.com.pack.utils.download.DownloadHelper;
import prilaren.com.pack.utils.download.DownloadState;

public class TemplateProject {

    public interface TemplateType {
        /**
         * templateType defaults to this empty value, so an entry with no type in its JSON is
         * loaded as a plain template.
         */
        String Normal = "";
        String Animated = "animated";
        String Template3D = "3dtemplate";
    }

    public @NonNull
    String templateType = TemplateType.Normal;

    public static final int VERSION_44 = 44;

    public String name;
    public int templateId;
    public boolean isCollect = false;
    public boolean isCustom = false;

    public @Nullable
    String customPreviewName;

    /**
     * Neither field is read from or written to JSON, so both are set at runtime.
     */
    @JsonIgnore
    public String categoryName;
    @JsonIgnore
    public boolean isAnimated;
    public int newVersion;
    public int unlockType;
    public long editTime;

    public int width ;
    public int height ;

    public @Nullable Template template;
    public int minVersion;

    public String modelLink;

    @Nullable
    public List<LocalizedCategory> keywords;

    @JsonIgnore
    public boolean isCanUseByVersion() {
        // A minVersion of 0 (the default) allows every version code.
        return ShareUtils.getVersionCode() >= minVersion;
    }

    @JsonIgnore
    public boolean isPro() {
        // Only unlockType 1 counts as pro; any other value is treated as not pro.
        return unlockType == 1;
    }

    @JsonIgnore
    public boolean isFree() {
        // The checks short-circuit, so the unlock window is looked up only for pro templates when
        // the user has no VIP.
        return BillingManager.hasAnyVip() || !isPro() || inUnlockTime();
    }

    @JsonIgnore
    public boolean isNewTemplate() {
        int currMockupV = ConfigManager.getInstance().getConfig().getMockupVersion();

        // New only when newVersion is nonzero and equals the config's current mockup version, the
        // first-install gate passes as in TemplateGroup, and UnlockManager still reports it as
        // new; with a current version of 5, newVersion 5 can be new but 4 cannot.
        return newVersion != 0 && newVersion == currMockupV && (!StatusManager.getInstance().isFirstInstallOnCurrentVersion() || TemplateViewUtil.enabled) && UnlockManager.getInstance().isTemplateNew(this);
    }

    @JsonIgnore
    public RangeLongBean getUnlockRangeTime(){
        return UnlockManager.getInstance().getMockupUnlockRange(templateId);
    }

    @JsonIgnore
    public boolean inUnlockTime(){
        return inUnlockTime(templateId);
    }
    @JsonIgnore
    public static boolean inUnlockTime(int templateId){
        // Checks the current time in milliseconds against the stored unlock range.
        return UnlockManager.getInstance().getMockupUnlockRange(templateId).inRange(System.currentTimeMillis());
    }


    //template asset
    protected final String TAG = getClass().getSimpleName();
    /**
     * These names are used as both folder and file prefix: for id 12 the preview is
     * templates/template_thumbnail/template_thumbnail_12.jpg.
     */
    private static final String RESOURCE_NAME = "template_resource";
    private static final String VIDEO_NAME = "template_video";
    private static final String THUMBNAIL_NAME = "template_thumbnail";
    private static final String EDIT_NAME = "template_edit";
    private static final String COMPARE_BASE_NAME = "compare_base";
    private static final String COMPARE_MOCKUP_NAME = "compare_mockup";


    @JsonIgnore
    public @NonNull String getCustomPreviewPath() {
        return getFileDir() + customPreviewName;
    }

    @JsonIgnore
    public @NonNull String getPlaceHolderImagePath() {
        // Builds the same relative path as TemplateGroup.getPlaceHolderImagePath.
        return "templates/" + placeHolderImage;
    }

    public String placeHolderImage;






    @JsonIgnore
    public boolean isPreviewInAsset() {
        return AssetHelper.assetExists("templates/" + THUMBNAIL_NAME + "/" + THUMBNAIL_NAME+"_"+ templateId +".jpg");
    }

    @JsonIgnore
    public String getPreviewAssetPath(){
        String previewAssetPath = "templates/" + THUMBNAIL_NAME + "/" + THUMBNAIL_NAME + "_" + templateId + ".jpg";
        if (AssetHelper.assetExists(previewAssetPath)) {
            return "file:///android_asset/" + previewAssetPath;
        }else {
            return null;
        }
    }

    @JsonIgnore
    public String getPreviewPath() {
        // Builds the same relative path as the asset check, but returns it without checking that
        // the asset exists.
        return "templates/" + THUMBNAIL_NAME + "/" + THUMBNAIL_NAME+"_"+ templateId +".jpg";
    }

    @JsonIgnore
    public String getPreviewVideoPath() {
        return "templates/" + VIDEO_NAME + "/" + VIDEO_NAME+"_"+ templateId +".mp4";
    }

    @JsonIgnore
    public String getCompareBaseName(){
        return "templates/" + COMPARE_BASE_NAME + "/"+COMPARE_BASE_NAME+"_"+templateId+".jpg";
    }

    @JsonIgnore
    public String getCompareMockupName(){
        return "templates/" + COMPARE_MOCKUP_NAME + "/"+COMPARE_MOCKUP_NAME+"_"+templateId+".jpg";
    }

    @JsonIgnore
    public String getJsonName() {
        // For id 12 this is template_edit_12.json, read from getFileDir.
        return EDIT_NAME + "_" + templateId + ".json";
    }

    @JsonIgnore
    public String getJsonPath() {
        return getFileDir() + getJsonName();
    }

    @JsonIgnore
    public String getFileZipPath(){
        // For id 12 this is the images directory plus
        // templates/template_resource/template_resource_12.zip, which sits beside the folder that
        // getFileDir names.
        return StorageDirs.getInstance().getImagesDir() + getAssetZipPath();
    }
    @JsonIgnore
    public String getAssetZipPath() {
        return getFileDirName() + ".zip";
    }
    @JsonIgnore
    public String getFileDirName() {
        return getFileDirName(templateId);
    }

    @JsonIgnore
    public static String getFileDirName(int templateId) {
        return "templates/" + RESOURCE_NAME + "/" + RESOURCE_NAME + "_" + templateId + "";
    }
    @JsonIgnore
    public String getFileDir() {
        return getFileDir(templateId);
    }

    @JsonIgnore
    public static String getFileDir(int templateId) {
        // Ends with "/" so file names can be appended directly.
        return StorageDirs.getInstance().getImagesDir() + getFileDirName(templateId) + "/";
    }

    @JsonIgnore
    public String getLocalBasePath(){
        return StorageDirs.getInstance().getImagesDir() + getCompareBaseName();
    }
    @JsonIgnore
    public File getLocalBaseFile(){
        return new File(getLocalBasePath());
    }

    @JsonIgnore
    public String getLocalMockupPath(){
        return StorageDirs.getInstance().getImagesDir() + getCompareMockupName();
    }
    @JsonIgnore
    public File getLocalMockupFile(){
        return new File(getLocalMockupPath());
    }

    @JsonIgnore
    public String getFileUrl(){
        // The relative zip path is passed through ApiStringHelper.decryptParam to form the
        // download address.
        return ApiStringHelper.decryptParam(getAssetZipPath());
    }





    /**
     * Stays FAIL until updateDownloadState or a failed getTemplate sets it.
     */
    public DownloadState downloadState = DownloadState.FAIL;


    //compare
    public void downloadBase(ResultCallback<Boolean> resultCallback){
        // Reports true at once if the base image is already on disk. Otherwise the relative name,
        // after decryptParam, serves as both key and URL, and only the SUCCESS and FAIL states
        // reach the callback; other state updates are ignored.
        if (getLocalBaseFile().exists()){
            resultCallback.onResult(true);
            return;
        }

        String remoteUrl = getCompareBaseName();
        remoteUrl = ApiStringHelper.decryptParam(remoteUrl);
        DownloadHelper.getInstance().download(remoteUrl, remoteUrl, getLocalBasePath(), (key, progress, indexOfCurrentList, downloadState1) -> {
            if (downloadState1 == DownloadState.SUCCESS){
                resultCallback.onResult(true);
            }else if (downloadState1 == DownloadState.FAIL){
                resultCallback.onResult(false);
            }
        });
    }

    public void downloadMockup(ResultCallback<Boolean> resultCallback){
        // Same flow as downloadBase, but for the mockup comparison image and its local path.
        if (getLocalMockupFile().exists()){
            resultCallback.onResult(true);
            return;
        }

        String remoteUrl = getCompareMockupName();
        remoteUrl = ApiStringHelper.decryptParam(remoteUrl);
        DownloadHelper.getInstance().download(remoteUrl, remoteUrl, getLocalMockupPath(), (key, progress, indexOfCurrentList, downloadState1) -> {
            if (downloadState1 == DownloadState.SUCCESS){
                resultCallback.onResult(true);
            }else if (downloadState1 == DownloadState.FAIL){
                resultCallback.onResult(false);
            }
        });
    }


    @JsonIgnore
    @Nullable
    public Template getTemplate() {
        // Cached after the first successful load; a failed load leaves null, so the next call
        // tries again.
        if (template == null){
            try {
                File file = new File(getFileDir() + getJsonName());
                if (TemplateType.Animated.equals(templateType)){
                    template = JsonUtils.readValue(file, Template.class);
                    // animated templates take their size and element frames from the constraints
                    Template.Element fullElement = template.elements.get(0);
                    if (fullElement != null){
                        // The first element's constraints set the canvas size.
                        template.width = fullElement.constraints.w;
                        template.height = fullElement.constraints.h;
                    }
                    for (Template.Element element : template.elements) {
                        if (element != null && element.constraints != null){
                            element.x = element.constraints.x;
                            element.y = element.constraints.y;
                            element.w = element.constraints.w;
                            element.h = element.constraints.h;
                        }
                    }
                } else if (TemplateType.Template3D.equals(templateType)) {
                    ModelTemplate modelTemplate = JsonUtils.readValue(file, ModelTemplate.class);
                    template = modelTemplate;
                    // init() runs on the parsed ModelTemplate before it is returned.
                    modelTemplate.init();
                } else {
                    template = JsonUtils.readValue(file, Template.class);
                }
            } catch (Throwable e) {
                // Any failure, including a missing file, marks the download FAIL and deletes the
                // whole resource directory, so a later updateDownloadState also reports FAIL.
                LogUtil.error(TAG, "getTemplate: ", e);
                downloadState = DownloadState.FAIL;
                template = null;
                FileUtils.deleteFile(getFileDir());
                return null;
            }
        }
        return template;
    }

    @Override
    public @NonNull String toString() {
        return "TemplateProject{" +
                "templateId=" + templateId +
                ", name='" + name + '\'' +
                ", unlockType=" + unlockType +
                ", width=" + width +
                ", height=" + height +
                ", minVersion=" + minVersion +
                ", downloadState=" + downloadState +
                ", isCollect=" + isCollect +
                '}';
    }

    @WorkerThread
    public boolean unZipFile(){
        File file = new File(getFileZipPath());
        // The zip is extracted into its parent folder by default.
        String path = file.getParent();
        boolean isSuccess = false;
        try (ZipFile zipFile = new ZipFile(file)) {
            // Only the first entry is inspected; an empty zip throws here and is caught, returning
            // false.
            ZipEntry zipEntry = zipFile.entries().nextElement();
            String name = zipEntry.getName();
            // a zip whose first entry is a top-level file is extracted into a folder of its own name
            if (!zipEntry.isDirectory() && new File(name).getParent() == null) {
                // For template_resource_12.zip whose first entry is "a.json", extraction goes into
                // …/template_resource/template_resource_12/; if the first entry is the
                // "template_resource_12/" folder, it goes into the parent.
                path += "/" + FileUtils.getNameWithoutExtension(file.getName());
            }
        } catch (Throwable e) {
            Log.e(TAG, "unZipFile: ", e);
            return false;
        }
        if (file.exists()){
            isSuccess = FileUtils.unzip(file.getAbsolutePath(), path);
            // The zip is deleted whether or not extraction succeeded.
            FileUtils.deleteFile(file);
        }
        return isSuccess;
    }

    public boolean updateDownloadState() {
        // Only the directory's existence is checked, not its contents.
        if (new File(getFileDir()).exists()){
            downloadState = DownloadState.SUCCESS;
            return true;
        }else {
            downloadState = DownloadState.FAIL;
            return false;
        }
    }

    public boolean haveKeyWord(Pattern patterns, String searchText) {
        // A null keyword list gives false. Without a pattern, each keyword is lowercased and
        // searched for searchText as a substring; searchText itself is not lowercased here, so the
        // caller must pass it in lowercase for a case-insensitive match. With a pattern, the whole
        // lowercased keyword must match.
        if (keywords != null) {
            for (LocalizedCategory keyword : keywords) {
                String enWord = keyword.en;
                String zhWord = keyword.zh;

                if (patterns == null){
                    if (enWord != null) {
                        if (enWord.toLowerCase().contains(searchText)) {
                            return true;
                        }
                    }
                    if (zhWord != null) {
                        if (zhWord.toLowerCase().contains(searchText)) {
                            return true;
                        }
                    }
                    continue;
                }

                if (enWord != null) {

                    if (patterns.matcher(enWord.toLowerCase()).matches()) {
                        return true;
                    }
                }
                if (zhWord != null) {
                    if (patterns.matcher(zhWord.toLowerCase()).matches()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so a subclass instance with the same templateId is not
        // equal.
        if (o == null || getClass() != o.getClass()) return false;
        TemplateProject that = (TemplateProject) o;
        return templateId == that.templateId;
    }

    @Override
    public int hashCode() {
        // Hashes only templateId, which keeps hashCode consistent with equals.
        return Objects.hash(templateId);
    }
}
