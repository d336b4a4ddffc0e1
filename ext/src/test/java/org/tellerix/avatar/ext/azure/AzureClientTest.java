/*
 * Tests AzureClient against a local AI stub started once for the class. Each test builds a fresh
 * client from the shared host and covers one path. The paths are a plain chat, a wrong key, an
 * over-long message, a failed stream, field filtering with completion, and a successful stream.
 * The expected token counts here equal character counts.
 */
package org.tellerix.avatar.ext.azure;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Response;
import okhttp3.sse.EventSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.tellerix.avatar.ext.RecordingListener;
import org.tellerix.avatar.ext.baidu.ConsoleEventSourceListener;
import org.tellerix.avatar.ext.common.EmptyPropertyFilter;
import org.tellerix.avatar.ext.openai.dto.ChatGptRequest;
import org.tellerix.avatar.ext.openai.dto.ChatGptResponse;
import org.tellerix.avatar.ext.openai.dto.ChatResponse;
import org.tellerix.avatar.stubs.AiServiceStub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AzureClientTest {

    private static AiServiceStub stub;
    private static String host;

    @BeforeAll
    static void start() throws Exception {
        // Arguments as used across tests: port, API key, Baidu client id and secret, token
        // lifetime in seconds; the host is built from getPort rather than the 0 passed in.
        stub = new AiServiceStub(0, "key-1", "id", "secret", 60);
        host = "http://127.0.0.1:" + stub.getPort();
    }

    @AfterAll
    static void stop() {
        stub.stop();
    }

    @Test
    void chatGivesReplyAndTokenCounts() {
        ChatResponse res = AzureClient.builder().apiHost(host).apiKey("key-1").build().chat("今天天气如何");
        assertEquals(0, res.getCode());
        assertTrue(res.getReply().contains("今天天气如何"));
        // The client prepends its own system prompt: 你是人工智能助手 (8 characters) plus 今天天气如何 (6) gives
        // 14 prompt tokens.
        assertEquals("你是人工智能助手今天天气如何".length(), res.getPromptTokens());
        assertEquals(res.getReply().length(), res.getCompletionTokens());
        assertEquals(res.getPromptTokens() + res.getCompletionTokens(), res.getTotalTokens());
    }

    @Test
    void wrongKeyGivesFailureCode() {
        ChatResponse res = AzureClient.builder().apiHost(host).apiKey("wrong").build().chat("你好");
        assertEquals(-1, res.getCode());
        assertNull(res.getReply());
    }

    @Test
    void messageOverTheContextLengthGivesCodeMinusTwo() {
        // 5000 characters exceed the stub's context limit, which the client reports as code -2
        // with no reply.
        ChatResponse res = AzureClient.builder().apiHost(host).apiKey("key-1").build().chat("长".repeat(5000));
        assertEquals(-2, res.getCode());
        assertNull(res.getReply());
    }

    @Test
    void consoleListenerLogsAWrongKeyStreamWithoutThrowing() throws InterruptedException {
        AtomicInteger status = new AtomicInteger();
        CountDownLatch logged = new CountDownLatch(1);
        // Wraps the console listener to capture the HTTP status after it has logged, proving the
        // failure path runs without throwing.
        ConsoleEventSourceListener listener = new ConsoleEventSourceListener() {
            @Override
            public void onFailure(EventSource eventSource, Throwable t, Response response) {
                super.onFailure(eventSource, t, response);
                // On an HTTP error the response is present, so its code can be read.
                status.set(response.code());
                logged.countDown();
            }
        };
        AzureClient.builder().apiHost(host).apiKey("wrong").build().streamChatCompletion(ChatGptRequest.newRequest("system"), listener);
        assertTrue(logged.await(10, TimeUnit.SECONDS));
        assertEquals(401, status.get());
    }

    @Test
    void chatCompletionSendsOnlySetFieldsAndParsesTheResponse() {
        ChatGptRequest request = ChatGptRequest.newRequest("system");
        // The null stream flag is filtered out; fastjson orders keys alphabetically, hence content
        // before role.
        assertEquals("{\"messages\":[{\"content\":\"system\",\"role\":\"system\"}]}", JSON.toJSONString(request, new EmptyPropertyFilter()));
        request.addUserMsg("first");
        request.addUserMsg("second");
        ChatGptResponse response = AzureClient.builder().apiHost(host).apiKey("key-1").build().chatCompletion(request);
        assertTrue(response.getChoices().get(0).getMessage().getContent().contains("second"));
        // 17 prompt tokens = system (6) + first (5) + second (6): chatCompletion sends the request
        // as built, adding no extra system prompt.
        assertEquals(17L, response.getUsage().getPromptTokens());
    }

    @Test
    void streamHandsEachEventThenCloses() throws InterruptedException {
        RecordingListener listener = new RecordingListener();
        ChatGptRequest request = ChatGptRequest.newRequest("system");
        request.addUserMsg("讲一个很长很长的故事");
        AzureClient.builder().apiHost(host).apiKey("key-1").build().streamChatCompletion(request, listener);
        List<String> events = listener.awaitClosed();
        assertTrue(events.size() > 2);
        // The final event is the [DONE] marker, not JSON, so the reassembly below excludes it.
        assertEquals("[DONE]", events.get(events.size() - 1));
        StringBuilder reply = new StringBuilder();
        // Each data event carries a delta fragment; concatenating them rebuilds the reply, which
        // echoes the question.
        events.subList(0, events.size() - 1).forEach(e -> reply.append(JSON.parseObject(e)
                .getJSONArray("choices").getJSONObject(0).getJSONObject("delta").getString("content")));
        assertTrue(reply.toString().contains("讲一个很长很长的故事"));
    }
}
