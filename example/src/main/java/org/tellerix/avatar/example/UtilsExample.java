/*
 * Submits 120 small tasks to a two-thread auto-closing pool and prints the completed count after
 * the try block. Printing after the try block relies on close having waited for every task.
 */
package org.tellerix.avatar.example;

import java.util.concurrent.atomic.AtomicInteger;

import org.tellerix.avatar.utils.thread.AutoCloseExecutorService;
import org.tellerix.avatar.utils.thread.ThreadUtil;

/**
 * utils 示例：阻塞线程池在队列满时让提交方等待，try 块结束时所有任务已完成
 */
public class UtilsExample {

    public static void main(String[] args) {
        // Atomic because two pool threads increment it concurrently; a plain int could lose
        // increments.
        AtomicInteger done = new AtomicInteger();
        try (AutoCloseExecutorService pool = ThreadUtil.getAutoCloseThredPoolExecutor(2, "example")) {
            for (int i = 0; i < 120; i++) {
                // Copy into an effectively final local so the lambda can capture the value i has
                // at submit time.
                int n = i;
                pool.submit(() -> {
                    // Only tasks 0, 40 and 80 print, which shows the thread names without flooding
                    // the output.
                    if (n % 40 == 0) {
                        System.out.println(Thread.currentThread().getName() + " runs task " + n);
                    }
                    done.incrementAndGet();
                });
            }
        }
        System.out.println("tasks done: " + done.get());
    }
}
