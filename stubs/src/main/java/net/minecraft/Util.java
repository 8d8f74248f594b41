// Stand-in for Minecraft's Util (not the real game): the shared background worker pool.
package net.minecraft;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class Util {
    private static final AtomicInteger WORKERS = new AtomicInteger(1);
    private static final ExecutorService BACKGROUND_EXECUTOR = Executors.newFixedThreadPool(
            Math.max(1, Math.min(Runtime.getRuntime().availableProcessors() - 1, 7)), task -> {
                Thread thread = new Thread(task, "Worker-Main-" + WORKERS.getAndIncrement());
                thread.setDaemon(true);
                return thread;
            });

    private Util() {
    }

    /** A monotonic clock in milliseconds (for timing, not the date). */
    public static long getMillis() {
        return getNanos() / 1000000L;
    }

    public static long getNanos() {
        return System.nanoTime();
    }

    /** Worker threads for background jobs (daemon threads: they never keep the JVM alive). */
    public static ExecutorService backgroundExecutor() {
        return BACKGROUND_EXECUTOR;
    }
}
