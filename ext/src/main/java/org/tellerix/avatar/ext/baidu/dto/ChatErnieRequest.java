/*
 * Request body for Baidu chat: an ordered message list plus an optional stream flag.
 */
package org.tellerix.avatar.ext.baidu.dto;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
public class ChatErnieRequest {

    /**
     * Pre-initialized so callers append via getMessages().add.
     */
    private List<Message> messages = new ArrayList<>();

    /**
     * Boxed so it stays null when unset.
     */
    private Boolean stream;

    /**
     * 对话消息，role 为 user 或 assistant
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Message {
        private String role;
        private String content;
    }
}
