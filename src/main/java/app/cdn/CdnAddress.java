/*
 * Holds one CDN host pair, a dispatch base URL and a source base URL, plus a short label, mapped
 * by Jackson to the JSON keys dis, src and name.
 */
package app.cdn;

import com.fasterxml.jackson.annotation.JsonProperty;

public final class CdnAddress {
    @JsonProperty("dis")
    public String dispatch;
    @JsonProperty("src")
    public String src;
    @JsonProperty("name")
    public String name;

    public static final CdnAddress PRIMARY = new CdnAddress("https://dispatch.main-cdn.example/", "https://src.main-cdn.example/", "gzy");
    public static final CdnAddress ALIYUN = new CdnAddress("https://resdispatch.alt-cdn.example/", "https://res.alt-cdn.example/", "aliyun");

    /**
     * The no-argument constructor lets Jackson create an instance before it fills the annotated
     * public fields.
     */
    public CdnAddress() {
    }

    public CdnAddress(String dispatch, String src, String name) {
        this.dispatch = dispatch;
        this.src = src;
        this.name = name;
    }
}
