/*
 * A process-wide executor with a fixed number of threads and a queue ordered by priority, then by
 * arrival. execute wraps each runnable in a Task that carries a unique increasing sequence number.
 * That number breaks ties, so tasks of equal priority stay first-in, first-out.
 */
package com.mimelor.sdk.threadpool;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Shared background pool. Queued tasks run by Priority (HIGH first), in submission order within a
 * priority.
 */
public class ThreadManger {

    /**
     * At least 2 threads even on a single-core device; with 8 cores it gives 8.
     */
    private static final int POOL_SIZE = Math.max(2, Runtime.getRuntime().availableProcessors());

    private static final ThreadManger instance = new ThreadManger();

    private final AtomicLong sequence = new AtomicLong();
    private final ThreadPoolExecutor executor;

    private ThreadManger() {
        // Core and maximum size are equal, so the pool never grows past POOL_SIZE. The unbounded
        // queue absorbs the rest, and only tasks waiting there are ordered; a task that finds an
        // idle thread starts at once.
        executor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 30, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());
        // Idle core threads end after 30 seconds, so an unused pool holds no threads.
        executor.allowCoreThreadTimeOut(true);
    }

    public static ThreadManger getInstance() {
        return instance;
    }

    public void execute(Priority priority, Runnable runnable) {
        // Only Task objects enter the queue, which the PriorityBlockingQueue needs to compare
        // them.
        executor.execute(new Task(priority, sequence.getAndIncrement(), runnable));
    }

    private static class Task implements Runnable, Comparable<Task> {
        final Priority priority;
        final long order;
        final Runnable runnable;

        Task(Priority priority, long order, Runnable runnable) {
            this.priority = priority;
            this.order = order;
            this.runnable = runnable;
        }

        @Override
        public void run() {
            runnable.run();
        }

        @Override
        public int compareTo(Task other) {
            // Uses Priority's own compareTo; the task that compares smaller is taken from the
            // queue first.
            int byPriority = priority.compareTo(other.priority);
            // Example: two tasks at the same priority with orders 5 and 6 run 5 first.
            return byPriority != 0 ? byPriority : Long.compare(order, other.order);
        }
    }
}
