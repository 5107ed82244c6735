// Stand-in for the one-method interface that Fresco 0.12 calls and that Android 15 no longer ships.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
