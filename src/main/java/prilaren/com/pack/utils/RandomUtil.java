package prilaren.com.pack.utils;

import java.util.Random;

public class RandomUtil {
    private static final Random random = new Random();

    // [m, n]
    public static int randomInt(int m, int n) {
        // Swapping the bounds accepts them in either order. Example: randomInt(5, 3) returns 3, 4
        // or 5.
        if (n < m) {
            int t = n;
            n = m;
            m = t;
        }
        return m + random.nextInt(n - m + 1);
    }

    public static boolean chance(int percent) {
        int chance = RandomUtil.randomInt(1, 100);
        // The roll is 1 to 100, so chance(50) is true for 50 of the 100 values and chance(100)
        // always.
        return chance <= percent;
    }
}
