/*
 * Runnable that carries a value and, when run, passes the current value field to onValue.
 */
package prilaren.com.pack.utils;

public abstract class ValueRunnable<T> implements Runnable {
    public T value;

    public ValueRunnable(T value) {
        this.value = value;
    }

    @Override
    public final void run() {
        onValue(value);
    }

    protected abstract void onValue(T value);
}
