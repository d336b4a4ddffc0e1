/*
 * Test listener that records each SSE event's data and lets the test block until the stream
 * closes. Events and the latch are written on the callback thread and read by the test thread.
 */
package org.tellerix.avatar.ext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.sse.EventSource;
import okhttp3.sse.EventSourceListener;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Keeps each event's data and waits for the stream to close.
 */
public class RecordingListener extends EventSourceListener {

    /**
     * Copy-on-write since callbacks add from another thread while the test reads.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Count of one: a single onClosed releases the waiter.
     */
    private final CountDownLatch closed = new CountDownLatch(1);

    @Override
    public void onEvent(EventSource eventSource, String id, String type, String data) {
        events.add(data);
    }

    @Override
    public void onClosed(EventSource eventSource) {
        closed.countDown();
    }

    public List<String> awaitClosed() throws InterruptedException {
        // Fails the test if the stream is not closed within 10 seconds; returns the live list,
        // complete once closed.
        assertTrue(closed.await(10, TimeUnit.SECONDS));
        return events;
    }
}
