/*
 * Strips reflection and proxy wrapper exceptions off a throwable and rethrows the cause
 * underneath. tryThrow rethrows any cause, checked or not. tryThrowRuntime throws only errors and
 * unchecked exceptions and hands a checked exception back to the caller.
 */
package com.renvalor.common;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;

public final class ExceptionUtil {

    /**
     * Loops until the current throwable is neither an InvocationTargetException nor an
     * UndeclaredThrowableException, so a proxy wrapping a reflective call unwraps through both
     * layers. A null input comes back as null.
     */
    public static Throwable unwrapThrowable(Throwable wrapped) {
        Throwable unwrapped = wrapped;
        while (true) {
            if (unwrapped instanceof InvocationTargetException) {
                unwrapped = ((InvocationTargetException) unwrapped)
                        .getTargetException();
            } else if (unwrapped instanceof UndeclaredThrowableException) {
                unwrapped = ((UndeclaredThrowableException) unwrapped)
                        .getUndeclaredThrowable();
            } else {
                return unwrapped;
            }
        }
    }

    /**
     * Every path ends in a throw. The Exception return type lets a caller write throw tryThrow(e),
     * so the compiler sees that branch end.
     */
    public static Exception tryThrow(Throwable e) throws Exception {
        Throwable wrapped = unwrapThrowable(e);
        if (wrapped instanceof Error) {
            throw (Error) wrapped;
        }
        if (wrapped instanceof Exception) {
            throw (Exception) wrapped;
        }
        // Reached only for a direct Throwable subclass that is neither an Error nor an Exception.
        throw new UndeclaredThrowableException(wrapped);
    }

    /**
     * Errors and unchecked causes are thrown here. A checked cause is returned so the caller can
     * choose how to wrap it.
     */
    public static Exception tryThrowRuntime(Throwable e) {
        Throwable wrapped = unwrapThrowable(e);
        if (wrapped instanceof Error) {
            throw (Error) wrapped;
        }
        if (wrapped instanceof RuntimeException) {
            throw (RuntimeException) wrapped;
        }
        if (wrapped instanceof Exception) {
            return (Exception) wrapped;
        }
        throw new UndeclaredThrowableException(e);
    }
}
