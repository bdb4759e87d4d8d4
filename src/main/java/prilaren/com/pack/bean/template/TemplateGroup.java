/*
 * Holds a named category of template projects, plus its logos and placeholder image, as read from
 * JSON. Static factories build the synthetic favourite, custom and featured groups from a list,
 * naming them with localized strings from app resources. isCollectGroup and isCustomGroup
 * recognize those groups only by comparing the name with the current localized string. Placeholder
 * paths resolve under the assets-style templates/ folder.
 */
package prilaren.com.pack.bean.template;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import com.mockupfor.everything.R;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.App;
import prilaren.com.pack.bean.LocalizedCategory;
import prilaren.com.pack.bean.logo.Logo;
import prilaren.com.pack.settings.StatusManager;
import prilaren.com.pack.utils.ShareUtils;
import prilaren.com.pack.utils.TemplateViewUtil;

public class TemplateGroup {

    public LocalizedCategory localizedName;
    public String name;
    public List<TemplateProject> templates;

    public List<Logo> logos;

    public String placeHolderImage;

    public boolean isAnimated;//是否是animated模板
    @JsonIgnore
    public boolean haveNewTemplate;//是否有新模板


    public static String getCollectTemplateGroupName(){
        return App.appContext.getString(R.string.Favourite);
    }

    public static String getFeaturedTemplateGroupName() {
        // Character.toChars turns this supplementary code point into a surrogate pair, which is
        // appended after a space.
        return App.appContext.getString(R.string.Featured)+" " + String.valueOf(Character.toChars(0x1F525));
    }

    public static String getCustomTemplateGroupName() {
        return App.appContext.getString(R.string.Custom_Mockups);
    }
    
    @Nullable
    public static TemplateGroup createCollectTemplate(List<TemplateProject> content){
        // A null or empty list gives null, so callers get no group at all.
        if (content == null || content.size() == 0){
            return null;
        }
        TemplateGroup templateGroup = new TemplateGroup();
        templateGroup.name = getCollectTemplateGroupName();
        // The caller's list is stored directly, so later changes to it show up in the group.
        templateGroup.templates = content;
        return templateGroup;
    }

    @Nullable
    public static TemplateGroup createCustomTemplate(List<CustomTemplateProject> content){
        if (content == null || content.size() == 0){
            return null;
        }
        TemplateGroup templateGroup = new TemplateGroup();
        templateGroup.name = getCustomTemplateGroupName();
        // Copied into a new list because a List<CustomTemplateProject> cannot be assigned to
        // List<TemplateProject>, even though each element is one.
        templateGroup.templates = new ArrayList<>(content);
        return templateGroup;
    }

    @Nullable
    public static TemplateGroup createFeaturedTemplate(List<TemplateProject> content){
        if (content == null || content.size() == 0){
            return null;
        }
        TemplateGroup templateGroup = new TemplateGroup();
        templateGroup.name = getFeaturedTemplateGroupName();
        templateGroup.templates = content;
        return templateGroup;
    }

    @Override
    public String toString() {
        return "TemplateGroup{" +
                "name='" + name + '\'' +
                ", templateProjects=" + templates +
                '}';
    }

    public boolean isCollectGroup() {
        // Matches only while the locale is the same one the group was named under.
        return getCollectTemplateGroupName().equals(name);
    }

    public boolean isCustomGroup() {
        return getCustomTemplateGroupName().equals(name);
    }

    @JsonIgnore
    public String getLcName(){
        return ShareUtils.getLocalizedName(localizedName, name);
    }

    @JsonIgnore
    public static String getPlaceHolderImagePath(String imageName){
        return "templates/" + imageName;
    }
    @JsonIgnore
    public String getPlaceHolderImagePath(){
        return getPlaceHolderImagePath(placeHolderImage);
    }

    @JsonIgnore
    public boolean isHaveNewTemplate() {
        // True only when the group is flagged and either the TemplateViewUtil switch is on or this
        // is not the first install on the current version.
        return haveNewTemplate && (TemplateViewUtil.enabled || !StatusManager.getInstance().isFirstInstallOnCurrentVersion());
    }
}
