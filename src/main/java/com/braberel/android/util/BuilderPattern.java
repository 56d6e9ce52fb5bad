/*
 * Generic contract for a builder whose build method returns a T.
 */
package com.braberel.android.util;

public interface BuilderPattern<T> {
    T build();
}
