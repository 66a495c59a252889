/*
 * Wraps an interface implementation in a Guava dynamic proxy that re-invokes each method on the
 * target when it throws. A call is attempted up to a given count, with a fixed pause in seconds
 * between attempts. The handler keeps the target, the count, the interval and a predicate that
 * decides which thrown causes are retried. A cause the predicate rejects is rethrown at once. When
 * attempts run out, the first failure, not the last, is thrown.
 */
package com.renvalor.common.proxy;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.reflect.Reflection;
import com.renvalor.common.ExceptionUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

public final class InvokeMethodUtil {
    /**
     * Retries on every cause. Unlike the overload below, a count of 1 still builds a proxy, which
     * then makes a single attempt.
     */
    public static <T> T retryIfException(T target, Class<T> clz, int count, int intervalBySeconds) {
        Predicate<Throwable> truePredicate = Predicates.alwaysTrue();
        return Reflection.newProxy(clz, new RetryIfExceptionHandler(target, count, intervalBySeconds, truePredicate));
    }

    public static <T> T retryIfException(T target, Class<T> clz, int count, int intervalBySeconds,
            Predicate<Throwable> predicate) {
        // With one allowed call there is nothing to retry, so the bare target is returned and no
        // proxy is made. For any other count, clz must be an interface, as Reflection.newProxy
        // requires.
        if (count == 1) {
            return target;
        }
        return Reflection.newProxy(clz, new RetryIfExceptionHandler(target, count, intervalBySeconds, predicate));
    }

    private static class RetryIfExceptionHandler implements InvocationHandler {
        private Object target;
        private int count;
        private long interval;
        private Predicate<Throwable> predicate;

        RetryIfExceptionHandler(Object target, int count, int intervalBySeconds, Predicate<Throwable> predicate) {
            this.target = target;
            this.count = count;
            this.interval = TimeUnit.SECONDS.toMillis(intervalBySeconds);
            this.predicate = predicate;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Throwable exception = null;
            // i 为已经失败的调用次数
            for (int i = 1; true; i++) {
                try {
                    return method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    Throwable cause = ExceptionUtil.unwrapThrowable(e);
                    if (!predicate.apply(cause)) {
                        throw cause;
                    }
                    if (exception == null) {
                        exception = cause;
                    }
                    // Example with count 3: calls 1 and 2 fail and each sleeps the interval, then
                    // call 3 fails and the first cause is thrown. A count of 0 or less stops after
                    // the first failure.
                    if (i >= count) {
                        throw exception;
                    }
                    Thread.sleep(interval);
                }
            }
        }
    }
}
