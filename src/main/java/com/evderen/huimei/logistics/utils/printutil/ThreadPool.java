/*
 * Keeps one process-wide single-thread executor behind getInstantiation, and recreates it on
 * demand after stopThreadPool. Tasks added to a pool that has since been stopped are forwarded to
 * whichever pool is current, and one is created if none exists, so a stale reference still gets
 * its tasks run. Only a null task is ignored.
 */
package com.evderen.huimei.logistics.utils.printutil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The shared worker for printer work (connecting, sending labels). Tasks run one after another on
 * a single background thread, so the labels of a batch reach the printer in the order they were
 * queued.
 */
public class ThreadPool {
    private static ThreadPool threadPool;

    private final ExecutorService executor;

    private ThreadPool() {
        executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                // The counter matters only if the executor replaces its thread after a task
                // throws; names then run print-pool-1, print-pool-2 and so on. Daemon threads do
                // not keep the process alive.
                Thread thread = new Thread(r, "print-pool-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /** The current pool, made on first use and again after stopThreadPool. */
    public static synchronized ThreadPool getInstantiation() {
        if (threadPool == null) {
            threadPool = new ThreadPool();
        }
        return threadPool;
    }

    /**
     * Queues the task. A pool that was stopped hands the task to the current pool instead, so a
     * reference kept from before the stop still works.
     */
    public void addTask(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (executor.isShutdown()) {
            ThreadPool current = getInstantiation();
            if (current != this) {
                // The guard keeps a pool from forwarding to itself and recursing.
                current.addTask(runnable);
            }
            return;
        }
        try {
            executor.execute(runnable);
        } catch (RejectedExecutionException e) {
            ThreadPool current = getInstantiation();
            if (current != this) {
                current.addTask(runnable);
            }
        }
    }

    /** Lets the queued tasks finish, takes no new ones, and drops this pool as the current one. */
    public void stopThreadPool() {
        synchronized (ThreadPool.class) {
            executor.shutdown();
            if (threadPool == this) {
                threadPool = null;
            }
        }
    }
}
