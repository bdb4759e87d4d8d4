package app.cdn;

import org.json.JSONObject;

/**
 * The parsed gzy/v.json: a map from a resource path (as passed to getVersionedUrl, e.g.
 * "templates/template_group_gp.json") to its current version. A listed path gets "?v=<version>"
 * appended, so a changed file is fetched past any cache.
 */
public class CdnConfig {

    private final JSONObject versions;

    public CdnConfig(JSONObject versions) {
        this.versions = versions;
    }

    public boolean contains(String path) {
        return versions.has(path);
    }

    /**
     * The version as text, whether v.json gives it as a number or a string; "" when absent.
     */
    public String getVersion(String path) {
        return versions.optString(path);
    }
}
