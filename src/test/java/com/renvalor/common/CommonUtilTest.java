/*
 * Tests several shared helpers: properties loading with a charset and placeholder resolution,
 * UTF-8 byte and URL round trips, unwrapping of reflective exception wrappers, and the ordering
 * and once-only rules of ShutdownHook. The shutdown test uses a second thread to show that waitFor
 * blocks until quit is called.
 */
package com.renvalor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.google.common.collect.Lists;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

public class CommonUtilTest {

    @Test(timeout = 5000)
    public void propertiesAreLoadedInTheCharsetAndPlaceHoldersResolved() throws Exception {
        Properties fromResource = PropertiesUtil.loadFromResource("placeholder.properties", UTF8.CHARSET);
        File file = new File(getClass().getResource("/placeholder.properties").toURI());
        // Loading the same file from the classpath and from a File must give equal Properties.
        assertEquals(fromResource, PropertiesUtil.load(file, UTF8.CHARSET));
        assertEquals("名字", fromResource.getProperty("name"));

        // The test expects the source to keep the raw ${name} afterwards, so resolution produces a
        // separate Properties and leaves the one passed in unresolved.
        Properties resolved = PropertiesUtil.processPlaceHolder(PropertiesUtil.put(fromResource, "other", "${name}"));
        assertEquals("你好，名字", resolved.getProperty("greeting"));
        // A value can refer to a key whose own value holds a placeholder, and both levels are
        // resolved.
        assertEquals("你好，名字！名字", resolved.getProperty("nested"));
        assertEquals("名字", resolved.getProperty("other"));
        assertEquals("${name}", fromResource.getProperty("other"));
        // A placeholder with no matching key resolves to the empty string rather than staying as
        // written.
        assertEquals("你好，", PropertiesUtil.processPlaceHolder(PropertiesUtil.put(fromResource, "other", "你好，${nobody}"))
                .getProperty("other"));
    }

    @Test(expected = IOException.class)
    public void missingResourceIsRefused() throws IOException {
        PropertiesUtil.loadFromResource("no-such.properties", UTF8.CHARSET);
    }

    @Test
    public void utf8BytesAndUrlsRoundTrip() {
        String text = "地图 a+b/c?d=é";
        assertEquals(text, UTF8.fromBytes(UTF8.getBytes(text)));
        // Each of the two CJK characters takes three bytes in UTF-8 and each ASCII character takes
        // one: 2×3 + 4 = 10.
        assertEquals(10, UTF8.getBytes("地图 a+b").length);
        String encoded = UTF8.encodeUrl(text);
        // A space becomes '+', reserved characters are percent-escaped, and é becomes its two
        // UTF-8 bytes, %C3%A9.
        assertEquals("%E5%9C%B0%E5%9B%BE+a%2Bb%2Fc%3Fd%3D%C3%A9", encoded);
        assertEquals(text, UTF8.decodeUrl(encoded));
    }

    @Test
    public void wrappedExceptionsAreUnwrappedAndRethrown() throws Exception {
        IOException checked = new IOException("io");
        // Two layers of wrapping, so unwrapping has to go through both layers to reach the
        // IOException.
        Throwable wrapped = new UndeclaredThrowableException(new InvocationTargetException(checked));
        assertSame(checked, ExceptionUtil.unwrapThrowable(wrapped));
        // A checked cause is returned rather than thrown. Only a runtime cause is thrown, as the
        // next block shows.
        assertSame(checked, ExceptionUtil.tryThrowRuntime(wrapped));

        IllegalStateException runtime = new IllegalStateException();
        try {
            ExceptionUtil.tryThrowRuntime(new InvocationTargetException(runtime));
            fail();
        } catch (IllegalStateException e) {
            assertSame(runtime, e);
        }
        try {
            // tryThrow rethrows even a checked cause, so the caller sees the original IOException.
            ExceptionUtil.tryThrow(wrapped);
            fail();
        } catch (IOException e) {
            assertSame(checked, e);
        }
    }

    @Test
    public void shutdownHookRunsNewestFirstOnceAndAtOnceAfterQuit() throws Exception {
        // Synchronized because the tasks and the asserting thread share the list, whichever thread
        // runs the tasks.
        final List<String> ran = Collections.synchronizedList(Lists.<String>newArrayList());
        final ShutdownHook hook = new ShutdownHook();
        // Keeps the hook off the JVM's shutdown sequence, so only quit triggers it in this test.
        hook.setAddToRuntime(false);
        hook.add(record(ran, "first"));
        hook.add(new Closeable() {
            @Override
            public void close() {
                ran.add("closeable");
            }
        });
        // This task throws. The expected list has no entry for it, and the task added before it
        // still runs, so one failing task does not stop the others.
        hook.add(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("logged and skipped");
            }
        });
        hook.add(record(ran, "last"));

        Thread waiter = new Thread(new Runnable() {
            @Override
            public void run() {
                hook.waitFor();
            }
        });
        waiter.start();
        // Gives the waiter time to block in waitFor. The assertions then show that nothing ran
        // before quit.
        Thread.sleep(100);
        assertEquals(true, waiter.isAlive());
        assertEquals(Collections.emptyList(), ran);

        hook.quit();
        waiter.join(5000);
        assertEquals(false, waiter.isAlive());
        // Tasks run in the reverse of the order they were added, and the Closeable is closed in
        // its turn.
        assertEquals(Lists.newArrayList("last", "closeable", "first"), ran);

        // A second quit runs nothing again: the list stays the same until the next add.
        hook.quit();
        // After quit, an added task runs at once instead of waiting for a later shutdown.
        hook.add(record(ran, "after"));
        assertEquals(Lists.newArrayList("last", "closeable", "first", "after"), ran);
    }

    private static Runnable record(final List<String> ran, final String name) {
        return new Runnable() {
            @Override
            public void run() {
                ran.add(name);
            }
        };
    }
}
