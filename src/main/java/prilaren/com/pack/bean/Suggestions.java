package prilaren.com.pack.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

import prilaren.com.pack.utils.ShareUtils;

/**
 * One suggested search word (config/suggestions_gp.json). Words newer than the running app
 * (minVersion above its version code) are not shown.
 */
public class Suggestions {
    public String name;
    public LocalizedCategory localizedName;
    public int minVersion;

    @JsonIgnore
    public String getLcName() {
        return ShareUtils.getLocalizedName(localizedName, name);
    }

    @JsonIgnore
    public boolean isCanUseByVersion() {
        return ShareUtils.getVersionCode() >= minVersion;
    }
}
