/*
 * Two-argument function that LongSparseReducer uses to merge mapped values.
 */
package app.util.function;

@FunctionalInterface
public interface BinaryCombiner<T, U, R> {
    R combine(T t, U u);
}
