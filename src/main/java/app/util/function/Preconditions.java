/*
 * State checks that evaluate a condition supplier and throw a RuntimeException when it yields
 * false.
 */
package app.util.function;

import androidx.core.util.Supplier;

public class Preconditions {
    public static void checkState(Supplier<Boolean> testState) {
        checkStateWithMessage(null, testState);
    }

    public static void checkStateWithMessage(Supplier<String> errorMsg, Supplier<Boolean> testState) {
        if (!testState.get()) {
            // The message supplier runs only on failure; without one the message is empty.
            throw new RuntimeException(errorMsg == null ? "" : errorMsg.get());
        }
    }
}
