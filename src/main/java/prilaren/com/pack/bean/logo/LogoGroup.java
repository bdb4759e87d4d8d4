/*
 * A named group of logos read from JSON. getLcName picks the display name from localizedName and
 * falls back to name through ShareUtils.
 */
package prilaren.com.pack.bean.logo;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

import prilaren.com.pack.bean.LocalizedCategory;
import prilaren.com.pack.utils.ShareUtils;

public class LogoGroup {
    public String name;
    public List<Logo> logos;
    //是否拥有new的logo
    @JsonIgnore
    public boolean haveNewLogo;

    //多语言名（可能为空，通过getLcName转换）
    public LocalizedCategory localizedName;

    @JsonIgnore
    public String getLcName() {
        return ShareUtils.getLocalizedName(localizedName, name);
    }

    @Override
    public String toString() {
        // Leaves out localizedName and haveNewLogo.
        return "LogoGroup{"
                + "name='" + name + '\'' + ", logos=" + logos + '}';
    }
}
