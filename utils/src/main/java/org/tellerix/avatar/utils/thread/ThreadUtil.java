/*
 * Builds fixed-size thread pools with a bounded queue, where submitting threads wait instead of
 * failing when the queue is full. Threads get numbered names and log their uncaught exceptions.
 * The auto-close method wraps the same pool in AutoCloseExecutorService.
 */
package org.tellerix.avatar.utils.thread;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThreadUtil {
    private static final Logger log = LoggerFactory.getLogger(ThreadUtil.class);

    /**
     * 线程池
     */
    public static ExecutorService getBlockThreadPoolExecutor(int poolSize, String threadName) {
        // A threadName of "img" yields threads named "img-thread-0", "img-thread-1", and so on.
        ThreadFactory threadFactory =
                new ThreadFactoryBuilder().setNameFormat(threadName + "-thread-%d").setUncaughtExceptionHandler(new DefaultUncaughtExceptionHandler()).build();
        // Core and maximum sizes are equal, so the pool never grows past poolSize. Up to 50 tasks
        // wait besides the running ones, so poolSize 4 holds 54 tasks before submitters block.
        return new ThreadPoolExecutor(poolSize, poolSize, 0L, TimeUnit.MINUTES, new ArrayBlockingQueue<Runnable>(50), threadFactory, new BlockHandler());
    }

    /**
     * 线程池 -- 阻塞
     */
    public static AutoCloseExecutorService getAutoCloseThredPoolExecutor(int poolSize, String threadName) {
        return new AutoCloseExecutorService(getBlockThreadPoolExecutor(poolSize, threadName));
    }

    static class DefaultUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            // Only failures that escape a pool thread arrive here; submit keeps task exceptions
            // inside the returned Future.
            log.error("uncaught exception occurred in {}", t.getName(), e);
        }
    }

    static class BlockHandler implements RejectedExecutionHandler {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            // Once the pool is shut down, a rejected task is dropped with no exception or log.
            if (!executor.isShutdown()) {
                try {
                    // Blocks the submitting thread until the queue has room instead of throwing.
                    // If the wait is interrupted, the interrupt is kept and the task is rejected.
                    executor.getQueue().put(r);
                } catch (InterruptedException e) {
                    log.error("线程中断", e);
                    Thread.currentThread().interrupt();
                    throw new RejectedExecutionException("线程中断", e);
                }
            }
        }
    }
}
