package prilaren.com.pack.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

import prilaren.com.pack.utils.ShareUtils;

/**
 * One tip card (guides/mockup_guide.json, or built in code): a title, a text and an optional
 * bundled image.
 */
public class TipInfo {
    public String title;
    public String content;
    public String imageName;
    public LocalizedCategory localizedTitle;
    public LocalizedCategory localizedContent;

    @JsonIgnore
    public String getLcTitle() {
        return ShareUtils.getLocalizedName(localizedTitle, title);
    }

    @JsonIgnore
    public String getLcContent() {
        return ShareUtils.getLocalizedName(localizedContent, content);
    }

    /**
     * The image as an asset URL, looked up in the given asset folder.
     */
    @JsonIgnore
    public String getAssetImage(String assetDir) {
        return "file:///android_asset/" + assetDir + "/" + imageName;
    }
}
