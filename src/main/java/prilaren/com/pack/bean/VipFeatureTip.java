package prilaren.com.pack.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

import prilaren.com.pack.utils.ShareUtils;

/**
 * One line of the VIP feature list: the name of a category of paid content.
 */
public class VipFeatureTip {
    public String category;
    public LocalizedCategory localizedCategory;

    @JsonIgnore
    public String getLcCategory() {
        return ShareUtils.getLocalizedName(localizedCategory, category);
    }
}
