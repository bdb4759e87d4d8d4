/*
 * Holds one tutorial page's title and content as read from JSON; each getter hands its localized
 * field and its plain field together to ShareUtils.getLocalizedName.
 */
package prilaren.com.pack.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

import prilaren.com.pack.utils.ShareUtils;

/**
 * One page of the restore-purchase tutorial (config/restore_tips.json).
 */
public class RestoreTip {
    public String title;
    public String content;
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
}
