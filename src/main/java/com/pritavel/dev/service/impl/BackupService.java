/*
 * Submits a task to a new cached thread pool; the task sleeps five seconds and then returns
 * test()'s value of 1. The Future for that result is handed back to the caller.
 */
package com.pritavel.dev.service.impl;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public class BackupService {
    private Future backup() {
        ExecutorService threadPool = Executors.newCachedThreadPool();

        Future future = threadPool.submit(new Callable() {
            @Override
            public Integer call() throws Exception {
                // 等待5秒后再执行
                Thread.sleep(5000);
                // Calling get on the returned Future blocks at least five seconds before it yields
                // 1.
                return test();
            }
        });

        ThreadFactory threadFactory = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return null;
            }
        };
        return future;
    }

    public Integer test() {
        return 1;
    }
}
