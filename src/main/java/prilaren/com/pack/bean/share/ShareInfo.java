/*
 * Result holder for a shared item: an expiry flag, a zip URL, and nested design details with
 * template id, type and preview image.
 */
package prilaren.com.pack.bean.share;

public class ShareInfo {
    public boolean urlExpired;
    public String zipUrl;
    public DesignInfo designInfo;

    public static class DesignInfo {
        public int templateId;
        public String templateType;
        public String previewImage;
    }
}
