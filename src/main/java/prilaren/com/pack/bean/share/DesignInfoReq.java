/*
 * Request holder with public fields for a user id, share key, preview image and template id and
 * type; it has no logic.
 */
package prilaren.com.pack.bean.share;

public class DesignInfoReq {
    public String uid;
    public String shareKey;
    public String previewImage;
    public int templateId;
    public String templateType;
}
