// Stand-in for Fresco's CloseableReference: a reference to a decoded image that can be closed.
package com.facebook.common.references;

public class CloseableReference<T> {
    private T mValue;

    private CloseableReference(T value) {
        mValue = value;
    }

    public static <T> CloseableReference<T> of(T value) {
        return new CloseableReference<>(value);
    }

    /**
     * A closed reference gives null here. Fresco throws instead.
     */
    public synchronized T get() {
        return mValue;
    }

    public synchronized void close() {
        mValue = null;
    }

    public static void closeSafely(CloseableReference<?> ref) {
        if (ref != null) {
            ref.close();
        }
    }
}
