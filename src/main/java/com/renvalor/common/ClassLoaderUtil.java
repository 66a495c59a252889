/*
 * Returns the class loader that the calling thread has set as its context.
 */
package com.renvalor.common;

public final class ClassLoaderUtil {
    public static ClassLoader contextLoader() {
        return Thread.currentThread().getContextClassLoader();
    }
}
