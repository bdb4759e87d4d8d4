package prilaren.com.pack.utils;

/**
 * Rates how capable the device is, to choose between heavier and lighter processing.
 */
public class PerformanceUtil {

    /**
     * Total memory in units of 4 GB: a 4 GB device scores 1.0, a 6 GB device 1.5.
     */
    public static double getDeviceScore() {
        return SystemInfoUtils.getTotalMemoryGb() / 4.0;
    }
}
