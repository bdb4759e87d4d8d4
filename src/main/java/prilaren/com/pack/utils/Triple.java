package prilaren.com.pack.utils;

import java.util.Objects;

/**
 * The triple
 *
 * @param <F> the type of the first object
 * @param <S> the type of the second object
 * @param <T> the type of the third object
 */
public class Triple<F, S, T> {
    public final F first;
    public final S second;
    public final T third;

    public Triple(F first, S second, T third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public static <A, B, C> Triple<A, B, C> of(A a, B b, C c) {
        return new Triple<>(a, b, c);
    }

    @Override
    public boolean equals(Object o) {
        // Uses instanceof, so a subclass instance with equal parts compares equal.
        if (!(o instanceof Triple)) {
            return false;
        }
        Triple<?, ?, ?> t = (Triple<?, ?, ?>) o;
        // Parts are compared with Objects.equals, so null parts match only null.
        return Objects.equals(t.first, this.first) && Objects.equals(t.second, this.second) && Objects.equals(t.third, this.third);
    }

    @Override
    public int hashCode() {
        // XOR ignores order. For example, ("a", "a", x) hashes the same as (null, null, x),
        // because equal hashes cancel out.
        return (this.first == null ? 0 : this.first.hashCode()) ^
                (this.second == null ? 0 : this.second.hashCode()) ^
                (this.third == null ? 0 : this.third.hashCode());
    }

    @Override
    public String toString() {
        return "Pair{" + first + " " + second + " " + third + "}";
    }
}
