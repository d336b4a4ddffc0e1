/*
 * Checks two pools from ThreadUtil by counting finished tasks and collecting the names of the
 * threads that ran them. Each task records its thread name, sleeps briefly and then counts itself
 * done.
 */
package org.tellerix.avatar.utils.thread;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ThreadUtilTest {

    private static Runnable sleepy(AtomicInteger done, Set<String> names) {
        return () -> {
            names.add(Thread.currentThread().getName());
            try {
                // The 2 ms sleep keeps tasks busy while more are being submitted, so submissions
                // meet occupied threads.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            done.incrementAndGet();
        };
    }

    @Test
    void blockingPoolRunsMoreTasksThanItsQueueHolds() throws InterruptedException {
        ExecutorService pool = ThreadUtil.getBlockThreadPoolExecutor(2, "block");
        AtomicInteger done = new AtomicInteger();
        Set<String> names = ConcurrentHashMap.newKeySet();
        // 200 tasks are submitted from one thread. The test expects none to be rejected, and all
        // of them to run on exactly the two named threads.
        for (int i = 0; i < 200; i++) {
            pool.execute(sleepy(done, names));
        }
        pool.shutdown();
        assertTrue(pool.awaitTermination(1, TimeUnit.MINUTES));
        assertEquals(200, done.get());
        assertEquals(Set.of("block-thread-0", "block-thread-1"), names);
    }

    @Test
    void autoClosePoolFinishesItsTasksWhenTheBlockEnds() {
        AtomicInteger done = new AtomicInteger();
        Set<String> names = ConcurrentHashMap.newKeySet();
        AutoCloseExecutorService closed;
        try (AutoCloseExecutorService pool = ThreadUtil.getAutoCloseThredPoolExecutor(2, "auto")) {
            // Kept outside the block so the pool can still be checked after close has run.
            closed = pool;
            for (int i = 0; i < 100; i++) {
                pool.submit(sleepy(done, names));
            }
        }
        // There is no awaitTermination here because close has already waited, so all 100 tasks
        // must be done.
        assertEquals(100, done.get());
        assertTrue(closed.isTerminated());
    }
}
