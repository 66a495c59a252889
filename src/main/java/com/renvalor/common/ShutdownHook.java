/*
 * Collects cleanup tasks and runs them when quit is triggered: by an explicit call, by an
 * interrupt during waitFor, or by the JVM running this thread as a shutdown hook. All state is
 * guarded by one private lock. waitFor registers the hook and blocks until quit. quit runs the
 * tasks in reverse order of adding and wakes every waiter.
 */
package com.renvalor.common;

import ch.qos.cal10n.MessageConveyor;

import com.google.common.collect.Lists;

import java.io.Closeable;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class ShutdownHook extends Thread {

    private static MessageConveyor messageConveyor = new MessageConveyor(
            Locale.getDefault());

    private static LocLoggerFactory factory = new LocLoggerFactory(
            messageConveyor);

    private static LocLogger logger = factory.getLocLogger(ShutdownHook.class);

    @Override
    public void run() {
        quit();
    }

    /**
     * Inserting at the head makes the most recently added task run first. After quit, a new task
     * runs at once on the caller's thread instead of being queued.
     */
    public void add(Runnable runnable) {
        synchronized (lock) {
            if (quit) {
                runnable.run();
                return;
            }
            runnables.add(0, runnable);
        }
    }

    int size() {
        synchronized (lock) {
            return runnables.size();
        }
    }

    public void waitFor() {
        synchronized (lock) {
            // The hook is registered only when waiting begins. It is skipped if quit already ran
            // or if setAddToRuntime(false) was called.
            if (!quit && addToRuntime) {
                Runtime.getRuntime().addShutdownHook(this);
            }
            while (!quit) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    quit();
                }
            }
        }
    }

    public void quit() {
        synchronized (lock) {
            quit = true;
            try {
                // A RuntimeException from one task is logged at debug level and the remaining
                // tasks still run. The list is then cleared, so a later quit runs nothing again.
                for (Runnable runnable : runnables) {
                    try {
                        runnable.run();
                    } catch (RuntimeException e) {
                        logger.debug(e.getMessage(), e);
                    }
                }
                runnables.clear();
            } finally {
                // notifyAll sits in finally so waiters wake even if a task throws an Error.
                lock.notifyAll();
            }
        }
    }

    /**
     * Turns a Closeable into a task that closes it, with any IOException ignored by closeQuietly.
     */
    public static class CloseableWrapper implements Runnable {
        private Closeable closeable;

        public CloseableWrapper(Closeable closeable) {
            this.closeable = closeable;
        }

        @Override
        public void run() {
            IOUtils.closeQuietly(closeable);
        }
    }

    public void add(Closeable closeable) {
        add(new CloseableWrapper(closeable));
    }

    private List<Runnable> runnables = Lists.newLinkedList();
    private Object lock = new Object();
    private boolean quit = false;

    private boolean addToRuntime = true;

    public void setAddToRuntime(boolean addToRuntime) {
        this.addToRuntime = addToRuntime;
    }
}
