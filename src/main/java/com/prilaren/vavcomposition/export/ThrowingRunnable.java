/*
 * Runnable that holds a Throwable and passes it to ExportController.throwUnchecked when run.
 */
package com.prilaren.vavcomposition.export;

public final class ThrowingRunnable implements Runnable {
    public final Throwable cause;

    public ThrowingRunnable(Throwable cause) {
        this.cause = cause;
    }

    @Override
    public final void run() {
        ExportController.throwUnchecked(this.cause);
    }
}
