/*
 * Singleton function that returns its Boolean input unchanged, null included; reduceAnd uses it as
 * the mapping step.
 */
package app.util.function;

import androidx.arch.core.util.Function;

public final class BooleanIdentityFunction implements Function<Boolean, Boolean> {
    public static final BooleanIdentityFunction INSTANCE = new BooleanIdentityFunction();

    private BooleanIdentityFunction() {

    }

    @Override
    public final Boolean apply(Boolean input) {
        return input;
    }
}
