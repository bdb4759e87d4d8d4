/*
 * Describes one selectable text font: name, display name, file, pro flag and a per-language
 * charSet map, with the JsonIgnore members kept out of Jackson (de)serialization. The font file's
 * local path and its download URL are both built from the file field. downloadText fetches into
 * that path and updateDownloadState checks it, and both write the shared downloadState field.
 * changeSort orders a list with Default first and then by chineseFontFlag, in a direction picked
 * by ShareUtils.getLanguageType. equals and hashCode compare only displayName, name and file.
 */
package prilaren.com.pack.bean.textFont;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.data.StorageDirs;
import prilaren.com.pack.url.ApiStringHelper;
import prilaren.com.pack.utils.AssetHelper;
import prilaren.com.pack.utils.ShareUtils;
import prilaren.com.pack.utils.download.DownloadHelper;
import prilaren.com.pack.utils.download.DownloadState;

public class TextFontItem {
    public String displayName;
    public String name;
    public String category;
    public String file;
    public boolean pro;
    public Map<String,Boolean> charSet;
    /**
     * Starts as FAIL until updateDownloadState or a finished downloadText changes it.
     */
    @JsonIgnore
    public DownloadState downloadState = DownloadState.FAIL;
    @JsonIgnore
    public static final String DEFAULT = "Default";

    /**
     * Returns 1 when charSet maps zh-Hans to true, else 2 when zh-Hant is true, else 0. The two
     * sub-keys are read only when a zh key is present, and a null charSet gives 0. Example: {zh,
     * zh-Hans:false, zh-Hant:true} gives 2.
     */
    @JsonIgnore
    public int chineseFontFlag(){
        if(charSet == null){
            return 0;
        }
        if(charSet.containsKey("zh")){
            boolean chineseFontFlag = charSet.get("zh-Hans");
            boolean traditionalChineseFontFlag = charSet.get("zh-Hant");
            if(chineseFontFlag){
                return 1;
            }
            if(traditionalChineseFontFlag){
                return 2;
            }
        }
        return 0;
    }
    /**
     * Sorts the list in place by chineseFontFlag. Collections.sort is stable, so ties keep their
     * input order. Default sorts ahead of every other font.
     */
    public static void changeSort(List<TextFontItem> list){
        // Read once before sorting, so every comparison in this sort uses the same language type.
        int lngCode = ShareUtils.getLanguageType();
        Collections.sort(list, new Comparator<TextFontItem>() {
            @Override
            public int compare(TextFontItem o1, TextFontItem o2) {
                // Exactly one of the pair is Default, and it goes first whatever the language
                // type.
                if(o1.name.equals(DEFAULT) != o2.name.equals(DEFAULT)){
                    return o1.name.equals(DEFAULT) ? -1 : 1;
                }
                // Only pairs where neither is Default reach the flag rules; two Defaults fall
                // through to 0.
                if(!(o1.name.equals(DEFAULT) || o2.name.equals(DEFAULT))){
                    // Type 1: fonts with a nonzero flag come before flag-0 fonts, and flag 1 comes
                    // before flag 2, so flags [0, 2, 1] sort to [1, 2, 0].
                    if(lngCode == 1){
                        if(o1.chineseFontFlag() > 0 && o2.chineseFontFlag() == 0){
                            return -1;
                        }else if(o1.chineseFontFlag() > 0 && o2.chineseFontFlag() > 0){
                            if(o1.chineseFontFlag() < o2.chineseFontFlag()){
                                return -1;
                            }else if(o1.chineseFontFlag() > o2.chineseFontFlag()){
                                return 1;
                            }
                            return 0;
                        }else if(o2.chineseFontFlag() > 0){
                            return 1;
                        }
                    }else if(lngCode == 2){
                        if(o1.chineseFontFlag() > 0 && o2.chineseFontFlag() == 0){
                            return -1;
                        }else if(o1.chineseFontFlag() > 0 && o2.chineseFontFlag() > 0){
                            if(o1.chineseFontFlag() < o2.chineseFontFlag()){
                                return 1;
                            }else if(o1.chineseFontFlag() > o2.chineseFontFlag()){
                                return -1;
                            }
                            return 0;
                        }else if(o2.chineseFontFlag() > 0){
                            return 1;
                        }
                    }else{
                        if(o1.chineseFontFlag() > 0 && o2.chineseFontFlag() == 0){
                            return 1;
                        }else if(o1.chineseFontFlag() > 0 && o2.chineseFontFlag() > 0){
                            if(o1.chineseFontFlag() < o2.chineseFontFlag()){
                                return 1;
                            }else if(o1.chineseFontFlag() > o2.chineseFontFlag()){
                                return -1;
                            }
                            return 0;
                        }else if(o2.chineseFontFlag() > 0){
                            return -1;
                        }
                    }

                }

                // Remaining ties, such as two flag-0 fonts or two Defaults, return 0 and keep
                // their input order.
                return 0;
            }
        });
    }
    /**
     * Downloads from getFileUrl into getFileDir under the key name and acts only on final
     * outcomes. SUCCESS and FAIL update downloadState and call back, while ING calls are ignored.
     * On SUCCESS the field is set before the callback runs; on FAIL the callback runs first, so it
     * still sees the earlier value.
     */
    public void downloadText(ResultCallback<DownloadState> callback){
        DownloadHelper.getInstance().download(name, getFileUrl(), getFileDir(), (url, progress, pro_sec, status) -> {
            if(status == DownloadState.SUCCESS){
                downloadState = DownloadState.SUCCESS;
                callback.onResult(DownloadState.SUCCESS);
            }else if(status == DownloadState.FAIL){
                callback.onResult(DownloadState.FAIL);
                downloadState = DownloadState.FAIL;
            }else if(status == DownloadState.ING){

            }
        });
    }


    @JsonIgnore
    public boolean isDefault(){
        return DEFAULT.equals(name);
    }

    /**
     * Uses the bundled asset when font/fontThumb/<name>.webp exists there and returns it as an
     * android_asset file URL. Otherwise the same relative path goes through
     * ApiStringHelper.decryptParam and that result is returned.
     */
    @JsonIgnore
    public String getThumbnailPath() {
        String path = "font/fontThumb/" + name + ".webp";
        if (isThumbnailInAsset()) {
            return "file:///android_asset/" + path;
        }
        return ApiStringHelper.decryptParam(path);
    }

    @JsonIgnore
    public boolean isThumbnailInAsset() {
        return AssetHelper.assetExists("font/fontThumb/" + name + ".webp");
    }

    @JsonIgnore
    public String getFileUrl() {
        return ApiStringHelper.decryptParam("font/" + file);
    }

    /**
     * Builds the local path from a given font name, whereas getFileDir uses this item's file
     * field. The two give the same path only when the caller passes that file value.
     */
    @JsonIgnore
    public static String getFileDirByName(String fontName) {
        return StorageDirs.getInstance().getBaseDir() + "/.font/" + fontName;
    }

    /**
     * This path is the download target in downloadText and the existence check in
     * updateDownloadState.
     */
    @JsonIgnore
    public String getFileDir() {
        return StorageDirs.getInstance().getBaseDir() + "/.font/" + file;
    }

    /**
     * Replaces each |, / and \ with _, so A/B|C becomes A_B_C; null or empty names are returned
     * unchanged.
     */
    @JsonIgnore
    public String getFitName() {
        if(name == null || name.length() == 0)
            return name;
        return name.replace("|", "_").replace("/", "_").replace("\\", "_");
    }

    /**
     * Needs the exact same class plus equal displayName, name and file. Category, pro, charSet and
     * downloadState are ignored, matching hashCode.
     */
    @Override
    @JsonIgnore
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || TextFontItem.class != o.getClass()) return false;
        TextFontItem fontItem = (TextFontItem) o;
        return !(!Objects.equals(displayName, fontItem.displayName) || !Objects.equals(name, fontItem.name) || !Objects.equals(file, fontItem.file));
    }

    @Override
    @JsonIgnore
    public int hashCode() {
        return Objects.hash(displayName, name, file);
    }

    /**
     * Default always counts as downloaded without a storage check. Any other font is SUCCESS only
     * if its getFileDir path exists, otherwise FAIL.
     */
    public void updateDownloadState() {
        if (isDefault()) {
            downloadState = DownloadState.SUCCESS;
        } else {
            File file = new File(getFileDir());
            if (file.exists()) {
                downloadState = DownloadState.SUCCESS;
            } else {
                downloadState = DownloadState.FAIL;
            }
        }
    }
}
