/*
 * OpenAI-style chat request built as an ordered message list, starting with a system message and
 * followed by appended user turns.
 */
package org.tellerix.avatar.ext.openai.dto;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class ChatGptRequest {

    private List<ChatMessage> messages = new ArrayList<>();

    private Boolean stream;

    /**
     * 以 system 消息开始的新请求
     */
    public static ChatGptRequest newRequest(String systemContent) {
        ChatGptRequest request = new ChatGptRequest();
        // The system message is first, so later addUserMsg calls follow it in order.
        request.messages.add(new ChatMessage("system", systemContent));
        return request;
    }

    /**
     * Appends at the end; calling twice gives two consecutive user messages, with no reply
     * between.
     */
    public void addUserMsg(String content) {
        messages.add(new ChatMessage("user", content));
    }
}
