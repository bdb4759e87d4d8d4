package prilaren.com.pack.utils;

/**
 * <p>
 * This utility class contains helper functions for formatting the time.
 */
public class ClockFormatUtil {

    /**
     * Format the time difference from the current time to the given time
     *
     * @param pastTime the time to compare with the current time
     * @return the formatted time difference string
     */
    public static String formatElapsed(long pastTime) {
        // Passes now as a, so a time in the past gives a negative difference and a leading "-".
        return formatTimeDifference(System.currentTimeMillis(), pastTime);
    }

    /**
     * Get the formatted time difference string in format HH:mm:ss
     *
     * @param a the time A
     * @param b the time B
     * @return the formatted time difference
     */
    public static String formatTimeDifference(final long a, final long b) {
        // Milliseconds are cut to whole seconds before the split. Example: 3725999 ms gives
        // "01:02:05".
        final long difference = b - a;
        // A difference of zero is not positive, so it is also given the "-" prefix.
        final boolean isPositive = difference > 0;
        final long absDifference = Math.abs(difference) / 1000;
        final int hours = (int) (absDifference / 60 / 60);
        final int minutes = (int) (absDifference / 60 % 60);
        final int seconds = (int) (absDifference % 60);

        return (isPositive ? "" : "-") +
                padTwoDigits(hours) + ":" +
                padTwoDigits(minutes) + ":" +
                padTwoDigits(seconds);
    }

    /**
     * Pad a 2-digit number
     *
     * @param number the number to pad
     * @return the padded string
     */
    private static String padTwoDigits(int number) {
        final StringBuilder stringBuilder = new StringBuilder(String.valueOf(number));
        // Only pads; numbers with more than two digits, such as 123 hours, are printed in full.
        while (stringBuilder.length() < 2) {
            stringBuilder.insert(0, "0");
        }
        return stringBuilder.toString();
    }
}
