package com.umeng.analytics;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the analytics work off the caller's thread, one task after another in order.
 */
public class f {
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    /** Queues a task. */
    public static void b(Runnable task) {
        worker.execute(task);
    }

    /** Queues a task that may wait behind all others (the queue is one and ordered). */
    public static void c(Runnable task) {
        worker.execute(task);
    }
}
