/*
 * Throttles taps app-wide with one static timestamp that all callers share.
 */
package prilaren.com.pack.utils;

import java.util.HashMap;
import java.util.Map;

public class ClickThrottle {
    // 存储上次点击时间
    private static long lastClickTime = 0;
    private static final Map<String, Long> lastActionTimes = new HashMap<>();

    /**
     * 检查全局点击是否允许
     * @return true 表示允许点击，false 表示需要限制点击频率
     */
    public static boolean isClickAllowed() {
        long currentTime = System.currentTimeMillis();
        // Only accepted calls update lastClickTime, so taps every 500 ms pass every other one (0
        // accepted, 500 blocked, 1000 accepted). The abs also blocks taps for 700 ms after the
        // clock jumps backward.
        if (Math.abs(currentTime - lastClickTime) < 700) {
            return false;
        }
        lastClickTime = currentTime;
        return true;
    }
}
