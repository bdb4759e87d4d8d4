package prilaren.com.pack.helper;

/**
 * Process-wide static state shared by every caller; reset() zeroes all five pairs and count
 * together.
 */
public class StateHolder {
    public static int count;

    public static IntPair pointA = new IntPair();
    public static IntPair pointB = new IntPair();

    public static IntPair logoScrollState = new IntPair();
    public static IntPair pointD = new IntPair();
    public static IntPair pointE = new IntPair();


    public static void reset() {
        pointA.reset();
        pointB.reset();
        logoScrollState.reset();
        pointD.reset();
        pointE.reset();
        count = 0;
    }

    /**
     * Mutable pair of ints; reset() sets both to zero.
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
