package prilaren.com.pack.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

import prilaren.com.pack.utils.ShareUtils;

/**
 * One card of the VIP feature carousel (config/vip_features.json, config/credits_vip_features.json).
 * The image is bundled under assets/vip/.
 */
public class VipFeature {
    public String image;
    public String name;
    public LocalizedCategory localizedName;

    @JsonIgnore
    public String getThumbnailPath() {
        return "file:///android_asset/vip/" + image;
    }

    @JsonIgnore
    public String getLcName() {
        return ShareUtils.getLocalizedName(localizedName, name);
    }
}
