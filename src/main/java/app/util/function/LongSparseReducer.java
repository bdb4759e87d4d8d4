/*
 * Folds the values of a LongSparseArray in index order after mapping each one; reduceAnd combines
 * Boolean values with logical and.
 */
package app.util.function;

import android.util.LongSparseArray;

import androidx.arch.core.util.Function;

public final class LongSparseReducer {
    public static Boolean reduceAnd(LongSparseArray<Boolean> v) {
        return reduce(v, BooleanIdentityFunction.INSTANCE, (r, i) -> r && i);
    }

    /**
     * Starts from the mapped first value and merges left to right, so true, false, true reduces to
     * false.
     */
    public static <I, O> O reduce(LongSparseArray<I> v, Function<I, O> edit, BinaryCombiner<O, O, O> merge) {
        final int cnt = v.size();
        O result = edit.apply(v.valueAt(0));
        for (int i = 1; i < cnt; i++) {
            result = merge.combine(result, edit.apply(v.valueAt(i)));
        }
        return result;
    }
}
