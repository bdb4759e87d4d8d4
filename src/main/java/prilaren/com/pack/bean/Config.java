package prilaren.com.pack.bean;

/**
 * App settings from config/config.json. rating, watermarking, nonIncentiveRating and saveRating
 * are percent chances; versionCode is the build below which the rating prompt applies, and
 * mockupVersion marks which templates count as new.
 */
public class Config {
    private int versionCode;
    private int rating;
    private int mockupVersion;
    private int watermarking;
    private int nonIncentiveRating;
    private int saveRating;

    public int getVersionCode() {
        return versionCode;
    }

    public int getRating() {
        return rating;
    }

    public int getMockupVersion() {
        return mockupVersion;
    }

    public int getWatermarking() {
        return watermarking;
    }

    public int getNonIncentiveRating() {
        return nonIncentiveRating;
    }

    public int getSaveRating() {
        return saveRating;
    }
}
