package prilaren.com.pack.bean;

/**
 * One text in several languages, as the content JSON gives it. Any language may be missing;
 * ShareUtils.getLocalizedName picks the one for the app language and falls back to English.
 */
public class LocalizedCategory {
    public String en;
    public String zh;
    public String zhHans;
    public String zhHant;
    public String ja;
    public String ms;
    public String es;
    public String ru;
    public String in;
}
