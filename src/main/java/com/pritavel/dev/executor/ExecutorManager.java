/*
 * Lazily builds one shared manager together with a fixed pool of ten threads, under a class lock,
 * on the first getInstance call. execute only forwards tasks to that pool.
 */
package com.pritavel.dev.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorManager {
    private static volatile ExecutorManager manager;
    private static ExecutorService executor;
    private static final int nThreads = 10;

    private ExecutorManager() { }

    public static ExecutorManager getInstance(){
        if (manager == null) {
            synchronized(ExecutorManager.class) {
                if (manager == null) {
                    // The pool is assigned before the volatile manager write, so any thread that
                    // reads a non-null manager also sees the pool.
                    executor = Executors.newFixedThreadPool(nThreads, new DefaultThreadFactory("ecode-"));
                    manager = new ExecutorManager();
                }
            }
        }

        return manager;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
