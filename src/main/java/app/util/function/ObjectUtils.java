/*
 * Small object helpers: null-tolerant equality, filling an empty list from a supplier, and hashing
 * several values together.
 */
package app.util.function;

import androidx.core.util.Supplier;

import java.util.Arrays;
import java.util.List;

public class ObjectUtils {
    public static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    public static <E> void fillList(List<E> list, int count, Supplier<E> creator) {
        // The list must be non-null and empty and count non-negative; count 0 leaves it empty.
        if (list == null || !list.isEmpty() || count < 0 || creator == null) {
            throw new IllegalArgumentException("list->" + list + " count->" + count + " factory->" + creator);
        }
        for (int i = 0; i < count; i++) {
            list.add(creator.get());
        }
    }

    public static int hashAll(Object... objs) {
        return Arrays.hashCode(objs);
    }
}
