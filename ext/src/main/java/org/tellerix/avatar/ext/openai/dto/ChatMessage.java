/*
 * Role-tagged chat message shared by requests and responses.
 */
package org.tellerix.avatar.ext.openai.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 对话消息，role 为 system、user 或 assistant
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ChatMessage {
    private String role;
    private String content;
}
