/*
 * Calls each client method once against one host: an Azure chat, then Baidu chat, extraction,
 * entity recognition and finally a streamed chat. Credentials and host come from system properties
 * with stub defaults, so it runs against the local stub server unchanged. The streamed call must
 * stay last.
 */
package org.tellerix.avatar.example;

import java.util.Arrays;
import java.util.Collections;

import org.tellerix.avatar.ext.azure.AzureClient;
import org.tellerix.avatar.ext.baidu.BaiduClient;
import org.tellerix.avatar.ext.baidu.ConsoleEventSourceListener;
import org.tellerix.avatar.ext.baidu.dto.ChatErnieRequest;
import org.tellerix.avatar.ext.baidu.dto.ExtractInfoRequest;
import org.tellerix.avatar.ext.baidu.dto.RecognizeEntityRequest;

/**
 * ext 示例：Azure OpenAI 与百度客户端，连接本机的替身服务（stubs/，地址取自 -Dai.host）
 */
public class ExtExample {

    public static void main(String[] args) {
        // Both clients share this host; each path on it is served by the same stub.
        String host = System.getProperty("ai.host", "http://127.0.0.1:8089");

        // azure.chat takes plain text and returns a ChatResponse whose code tells success from
        // failure.
        AzureClient azure = AzureClient.builder().apiHost(host).apiKey(System.getProperty("ai.apiKey", "stub-key")).build();
        System.out.println(azure.chat("用一句话介绍杭州"));

        BaiduClient baidu = BaiduClient.builder().apiHost(host)
                .clientId(System.getProperty("ai.clientId", "stub-client"))
                .clientSecret(System.getProperty("ai.clientSecret", "stub-secret"))
                .build();
        // This request object is reused for the streamed call at the end.
        ChatErnieRequest chat = new ChatErnieRequest();
        // messages starts as an empty list, so adding works without a setter.
        chat.getMessages().add(new ChatErnieRequest.Message("user", "推荐一本书"));
        System.out.println(baidu.chatCompletion(chat));

        ExtractInfoRequest extract = new ExtractInfoRequest();
        // One content with two queries gives one result holding two query answers, in query order.
        extract.setContentList(Collections.singletonList(new ExtractInfoRequest.Content("发布会地点：上海，时间：下周三下午",
                Arrays.asList(new ExtractInfoRequest.Query("地点"), new ExtractInfoRequest.Query("时间")))));
        System.out.println(baidu.extractInfo(extract));

        RecognizeEntityRequest recognize = new RecognizeEntityRequest();
        recognize.setText("Java 诞生于 1995 年");
        System.out.println(baidu.recognizeEntity(recognize));

        // 流结束时 ConsoleEventSourceListener 会结束 JVM，所以放在最后
        baidu.streamChatCompletion(chat, new ConsoleEventSourceListener());
    }
}
