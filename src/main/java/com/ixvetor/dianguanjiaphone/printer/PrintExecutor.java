/*
 * Queues print jobs onto one background worker thread, so receipts print one after another in the
 * order they were submitted. Callers reach the worker through a lazily created shared instance.
 */
package com.ixvetor.dianguanjiaphone.printer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 打印任务线程：小票按提交顺序逐个打印
 */
public class PrintExecutor {

    private static PrintExecutor instance;

    /**
     * This executor is private and is never shut down here, so the worker lives as long as the
     * process.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private PrintExecutor() {
    }

    public static synchronized PrintExecutor getInstance() {
        if (instance == null) {
            instance = new PrintExecutor();
        }
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
