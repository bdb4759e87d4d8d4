package app.cdn;

import b.c.a.a.t;

/**
 * dispatch and src must end with "/", because CdnManager appends a resource name and "/" directly
 * to them.
 */
public final class CdnAddress {
    @t("dis")
    public String dispatch;
    @t("src")
    public String src;
    @t("name")
    public String name;

    public static final CdnAddress PRIMARY = new CdnAddress("https://dispatch.main-cdn.example/", "https://src.main-cdn.example/", "gzy");
    public static final CdnAddress ALIYUN = new CdnAddress("https://resdispatch.alt-cdn.example/", "https://res.alt-cdn.example/", "aliyun");

    public CdnAddress() {
    }

    public CdnAddress(String dispatch, String src, String name) {
        this.dispatch = dispatch;
        this.src = src;
        this.name = name;
    }
}
