/*
 * Tests retryIfException, which wraps a target in a proxy for the given interface. The proxy calls
 * the target again after a failure while the retry count lasts, and while the optional predicate
 * accepts the exception. Failing throws its queued exceptions in order, then answers, and counts
 * every call.
 */
package com.renvalor.common.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.google.common.base.Predicate;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

public class InvokeMethodUtilTest {

    /**
     * Accepts only IOExceptions for retry, so any other failure is thrown straight through.
     */
    private static final Predicate<Throwable> RETRY_IO = new Predicate<Throwable>() {
        @Override
        public boolean apply(Throwable input) {
            return input instanceof IOException;
        }
    };

    @Test
    public void callsAgainUntilTheTargetAnswers() throws Exception {
        Failing target = new Failing(new IOException("1"), new IOException("2"));
        @SuppressWarnings("unchecked")
        Callable<String> proxy = InvokeMethodUtil.retryIfException(target, Callable.class, 3, 0);
        assertEquals("answer", proxy.call());
        assertEquals(3, target.calls);
    }

    @Test
    public void throwsAtOnceWhatThePredicateRefuses() throws Exception {
        IllegalStateException refused = new IllegalStateException();
        Failing target = new Failing(refused);
        @SuppressWarnings("unchecked")
        Callable<String> proxy = InvokeMethodUtil.retryIfException(target, Callable.class, 3, 0, RETRY_IO);
        try {
            proxy.call();
            fail();
        } catch (IllegalStateException e) {
            assertSame(refused, e);
        }
        assertEquals(1, target.calls);
    }

    @Test
    public void throwsTheFirstFailureAfterCountCalls() throws Exception {
        IOException first = new IOException("1");
        Failing target = new Failing(first, new IOException("2"), new IOException("3"));
        @SuppressWarnings("unchecked")
        Callable<String> proxy = InvokeMethodUtil.retryIfException(target, Callable.class, 2, 0, RETRY_IO);
        try {
            proxy.call();
            fail();
        } catch (IOException e) {
            assertSame(first, e);
        }
        assertEquals(2, target.calls);
    }

    /**
     * Throws each queued exception once, in order, then returns "answer". The calls field counts
     * every call.
     */
    private static class Failing implements Callable<String> {
        private final List<Exception> failures;
        private int calls;

        Failing(Exception... failures) {
            this.failures = Lists.newArrayList(failures);
        }

        @Override
        public String call() throws Exception {
            calls++;
            if (!failures.isEmpty()) {
                throw failures.remove(0);
            }
            return "answer";
        }
    }
}
