package com.wellato.mobilefabric.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread factory naming each thread by a prefix and a running number, e.g. "POOL-1", "POOL-2".
 */
public final class NamedThreadFactory implements ThreadFactory {

    /**
     * Starts at 1, so the first thread gets namePrefix + "1". getAndIncrement never hands the same
     * number to two threads, even when several call at once.
     */
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    private final String namePrefix;
    private final boolean daemon;

    public NamedThreadFactory(final String namePrefix, final boolean daemon) {
        // Used as given with no separator added, so the "POOL-1" form needs the prefix "POOL-".
        this.namePrefix = namePrefix;
        this.daemon = daemon;
    }

    @Override
    public Thread newThread(final Runnable runnable) {
        final Thread thread = new Thread(runnable, namePrefix + threadNumber.getAndIncrement());
        // Daemon threads do not keep the JVM running once other threads end.
        thread.setDaemon(daemon);
        return thread;
    }
}
