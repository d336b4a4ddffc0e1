/*
 * Tests BaiduClient against the local AI stub, with one shared client for most cases and its own
 * short-lived stub for expiry. Building a client already fetches a token, so a bad secret fails at
 * build time. The rest checks token reuse and refresh, chat, extraction, entity recognition and
 * streaming output shapes.
 */
package org.tellerix.avatar.ext.baidu;

import com.alibaba.fastjson.JSON;

import feign.FeignException;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.tellerix.avatar.ext.RecordingListener;
import org.tellerix.avatar.ext.baidu.dto.ChatErnieRequest;
import org.tellerix.avatar.ext.baidu.dto.ChatErnieResponse;
import org.tellerix.avatar.ext.baidu.dto.ExtractInfoRequest;
import org.tellerix.avatar.ext.baidu.dto.ExtractInfoResponse;
import org.tellerix.avatar.ext.baidu.dto.RecognizeEntityRequest;
import org.tellerix.avatar.ext.baidu.dto.RecognizeEntityResponse;
import org.tellerix.avatar.stubs.AiServiceStub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BaiduClientTest {

    private static AiServiceStub stub;
    private static BaiduClient client;

    @BeforeAll
    static void start() throws Exception {
        // Client id client-1, secret secret-1, tokens valid 60 seconds.
        stub = new AiServiceStub(0, "key", "client-1", "secret-1", 60);
        client = client(stub, "secret-1");
    }

    @AfterAll
    static void stop() {
        stub.stop();
    }

    /**
     * The secret parameter lets one test build a client with the wrong secret.
     */
    private static BaiduClient client(AiServiceStub stub, String secret) {
        return BaiduClient.builder().apiHost("http://127.0.0.1:" + stub.getPort()).clientId("client-1").clientSecret(secret).build();
    }

    private static ChatErnieRequest ask(String content) {
        ChatErnieRequest request = new ChatErnieRequest();
        request.getMessages().add(new ChatErnieRequest.Message("user", content));
        return request;
    }

    @Test
    void tokenIsReusedUntilItExpires() throws Exception {
        // 令牌 1 秒后过期
        AiServiceStub shortLived = new AiServiceStub(0, "key", "client-1", "secret-1", 1);
        try {
            BaiduClient fresh = client(shortLived, "secret-1");
            // A second call within the lifetime returns the same token.
            String token = fresh.getAccessToken();
            assertEquals(token, fresh.getAccessToken());
            // 1100 ms passes the 1-second lifetime, so the next call must fetch a new token.
            Thread.sleep(1100);
            assertNotEquals(token, fresh.getAccessToken());
            // Chat still succeeds with the refreshed token.
            assertTrue(fresh.chatCompletion(ask("还在吗")).getResult().contains("还在吗"));
        } finally {
            shortLived.stop();
        }
    }

    @Test
    void wrongSecretFailsBuild() {
        // Build throws, which shows the token is requested while building.
        assertThrows(FeignException.class, () -> client(stub, "wrong"));
    }

    @Test
    void chatExtractAndRecognize() {
        ChatErnieResponse chat = client.chatCompletion(ask("介绍一下你自己"));
        assertTrue(chat.getResult().contains("介绍一下你自己"));
        // 7 = the character count of 介绍一下你自己; no extra system prompt is counted on this client.
        assertEquals(7L, chat.getUsage().getPromptTokens());

        ExtractInfoRequest extract = new ExtractInfoRequest();
        extract.setContentList(List.of(new ExtractInfoRequest.Content("会议地点：北京，时间：明天上午。",
                List.of(new ExtractInfoRequest.Query("地点"), new ExtractInfoRequest.Query("时间"), new ExtractInfoRequest.Query("人数")))));
        // 每个问题一项，答案在 items 中
        List<ExtractInfoResponse.QueryResult> answers = client.extractInfo(extract).getResultsList().get(0).getResults();
        assertEquals("北京", answers.get(0).getItems().get(0).getText());
        // Compared as an exact double, so the stub's value must come out equal to 2.0 / 3.
        assertEquals(2.0 / 3, answers.get(0).getItems().get(0).getProb());
        assertEquals("明天上午", answers.get(1).getItems().get(0).getText());
        // 人数 does not appear in the text, so its entry exists but has no items.
        assertEquals(Collections.emptyList(), answers.get(2).getItems());

        RecognizeEntityRequest recognize = new RecognizeEntityRequest();
        recognize.setText("ERNIE 于 2023 年发布");
        List<RecognizeEntityResponse.Entity> entities = client.recognizeEntity(recognize).getEntityAnalysis();
        // Mentions keep input order.
        assertEquals(List.of("ERNIE", "于", "2023", "年发布"),
                entities.stream().map(RecognizeEntityResponse.Entity::getMention).collect(Collectors.toList()));
        // level_1 与字符串形式的 confidence
        assertEquals("英文", entities.get(0).getCategory().getLevel1());
        assertEquals(5.0 / 16, entities.get(0).getConfidence());
    }

    @Test
    void streamHandsEachEventThenCloses() throws InterruptedException {
        StringBuilder reply = new StringBuilder();
        RecordingListener listener = new RecordingListener();
        client.streamChatCompletion(ask("写一首关于春天的诗"), listener);
        List<String> events = listener.awaitClosed();
        // Unlike Azure, every event, including the last, is JSON with a result fragment.
        events.forEach(e -> reply.append(JSON.parseObject(e).getString("result")));
        assertTrue(reply.toString().contains("写一首关于春天的诗"));
        // The stream's end is marked in-band by is_end on the last event.
        assertTrue(JSON.parseObject(events.get(events.size() - 1)).getBooleanValue("is_end"));
    }
}
