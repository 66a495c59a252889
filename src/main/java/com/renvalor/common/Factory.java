/*
 * Declares a no-argument creator of T values; ApplicationContextBasedFactory implements it.
 */
package com.renvalor.common;

public interface Factory<T> {
    T create();
}
