package prilaren.com.pack.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

import prilaren.com.pack.utils.ShareUtils;

/**
 * One page of the custom mockup tutorial (guides/custom_guide.json). The video and the
 * placeholder image are bundled under assets/guides/ and played from there.
 */
public class GuideInfo {
    public String video;
    public String placeholder;
    public String title;
    public String tips;
    public LocalizedCategory localizedTitle;
    public LocalizedCategory localizedTips;

    @JsonIgnore
    public String getLcTitle() {
        return ShareUtils.getLocalizedName(localizedTitle, title);
    }

    @JsonIgnore
    public String getLcTips() {
        return ShareUtils.getLocalizedName(localizedTips, tips);
    }

    /**
     * Asset path of the video.
     */
    @JsonIgnore
    public String getAssetVideoName() {
        return EraserGuide.ASSET_DIR + video;
    }

    @JsonIgnore
    public String getPlaceholderPath() {
        return "file:///android_asset/" + EraserGuide.ASSET_DIR + placeholder;
    }
}
