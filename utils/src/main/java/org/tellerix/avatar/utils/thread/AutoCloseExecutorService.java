/*
 * Wraps an ExecutorService so it can be closed by try-with-resources. Each executor method
 * forwards to the wrapped pool, and close shuts that pool down and blocks until all tasks already
 * submitted have finished.
 */
package org.tellerix.avatar.utils.thread;

import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 可自动关闭的线程池：用于 try-with-resources，关闭时停止接收新任务并等待已提交的任务执行完毕
 */
public class AutoCloseExecutorService extends AbstractExecutorService implements AutoCloseable {

    /**
     * submit and invokeAll come from AbstractExecutorService, which wraps each task in a
     * FutureTask and passes it to execute, so those tasks also reach this pool.
     */
    private final ExecutorService executorService;

    public AutoCloseExecutorService(ExecutorService executorService) {
        this.executorService = executorService;
    }

    @Override
    public void execute(Runnable command) {
        executorService.execute(command);
    }

    @Override
    public void shutdown() {
        executorService.shutdown();
    }

    @Override
    public List<Runnable> shutdownNow() {
        return executorService.shutdownNow();
    }

    @Override
    public boolean isShutdown() {
        return executorService.isShutdown();
    }

    @Override
    public boolean isTerminated() {
        return executorService.isTerminated();
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        return executorService.awaitTermination(timeout, unit);
    }

    /**
     * 关闭线程池并等待全部任务结束；等待被中断时立即停止剩余任务
     */
    @Override
    public void close() {
        shutdown();
        try {
            // Waits in one-minute rounds with no overall limit, so close blocks for as long as any
            // task keeps running.
            while (!awaitTermination(1, TimeUnit.MINUTES)) {
                // 继续等待未完成的任务
            }
        } catch (InterruptedException e) {
            shutdownNow();
            // Restores the interrupt flag that the thrown InterruptedException cleared, so the
            // caller can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
