/*
 * Keeps positions for several screens in static fields: galleryPage and five IntPair holders.
 * Because the fields are static, any caller in the process can read or change them, and nothing
 * tracks which screen owns which pair.
 */
package prilaren.com.pack.helper;

/**
 * Process-wide static state shared by every caller; reset() zeroes all five pairs and galleryPage
 * together.
 */
public class StateHolder {
    public static int galleryPage;

    public static IntPair designScrollState = new IntPair();
    public static IntPair symbolTabState = new IntPair();

    public static IntPair logoScrollState = new IntPair();
    public static IntPair photoScrollState = new IntPair();
    public static IntPair photoKindState = new IntPair();


    public static void reset() {
        designScrollState.reset();
        symbolTabState.reset();
        logoScrollState.reset();
        photoScrollState.reset();
        photoKindState.reset();
        galleryPage = 0;
    }

    /**
     * A mutable pair of ints. The fields are public, so callers may write them directly instead of
     * using set.
     */
    public static class IntPair {
        public int first;
        public int second;

        public void reset() {
            first = 0;
            second = 0;
        }

        public void set(int val1st, int val2nd) {
            this.first = val1st;
            this.second = val2nd;
        }
    }
}
