/*
 * Turns a count of seconds into mm:ss below an hour and hh:mm:ss from an hour on, padding each
 * part to at least two digits.
 */
package prilaren.com.pack.utils;

public class TimeFormatUtil {
    /**
     * 格式化时间
     *
     * @param seconds 需要格式化的秒数
     * @return 格式化后的时间字符串: 00:00
     */
    public static String formatDuration(long seconds) {
        // Single-digit seconds: 5 gives 00:05.
        if (seconds < 10) {
            return "00:0" + seconds;
        }
        if (seconds < 60) {
            return "00:" + seconds;
        }
        // Example: 75 gives min 1 and sec 15, so 01:15; 605 gives 10:05.
        if (seconds < 3600) {
            long min = seconds / 60;
            long sec = seconds - 60 * min;
            // Each branch adds a leading zero only to the parts under 10.
            if (min < 10) { //分钟两位数
                if (sec < 10) {
                    return "0" + min + ":0" + sec;
                }
                return "0" + min + ":" + sec;
            } else {
                if (sec < 10) {
                    return min + ":0" + sec;
                }
                return min + ":" + sec;
            }
        }
        // Example: 3725 gives hour 1, min 2, sec 5, so 01:02:05; hours past 9 get no extra zero,
        // so 36000 gives 10:00:00.
        long hour = seconds / 3600;
        long min = (seconds - hour * 3600) / 60;
        long sec = seconds - hour * 3600 - min * 60;
        if (hour < 10) {
            if (min < 10) { //分钟两位数
                if (sec < 10) {
                    return "0" + hour + ":0" + min + ":0" + sec;
                }
                return "0" + hour + ":0" + min + ":" + sec;
            } else {
                if (sec < 10) {
                    return "0" + hour + ":" + min + ":0" + sec;
                }
                return "0" + hour + ":" + min + ":" + sec;
            }
        } else {
            if (min < 10) { //分钟两位数
                if (sec < 10) {
                    return hour + ":0" + min + ":0" + sec;
                }
                return hour + ":0" + min + ":" + sec;
            } else {
                if (sec < 10) {
                    return hour + ":" + min + ":0" + sec;
                }
                return hour + ":" + min + ":" + sec;
            }
        }
    }
}
