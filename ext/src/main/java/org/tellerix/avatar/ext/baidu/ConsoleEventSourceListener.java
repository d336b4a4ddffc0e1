/*
 * Logs each stage of a server-sent event stream: the opening response, the data of every event,
 * the close, and failures.
 */
package org.tellerix.avatar.ext.baidu;

import java.util.Objects;

import okhttp3.Response;
import okhttp3.sse.EventSource;
import okhttp3.sse.EventSourceListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConsoleEventSourceListener extends EventSourceListener {

    private static final Logger log = LoggerFactory.getLogger(ConsoleEventSourceListener.class);

    @Override
    public void onOpen(EventSource eventSource, Response response) {
        log.info("open: {}", response);
    }

    @Override
    public void onEvent(EventSource eventSource, String id, String type, String data) {
        log.info("event data: {}", data);
    }

    @Override
    public void onClosed(EventSource eventSource) {
        // Closing the stream normally ends the whole JVM with status 0, while onFailure only logs
        // and leaves the process running.
        log.info("close.");
        System.exit(0);
    }

    @Override
    public void onFailure(EventSource eventSource, Throwable t, Response response) {
        // okhttp-sse passes a null throwable for a non-2xx response
        log.error(Objects.isNull(t) ? "stream failed" : t.getMessage(), t);
        log.error("fail response: {}", response);
    }

}
