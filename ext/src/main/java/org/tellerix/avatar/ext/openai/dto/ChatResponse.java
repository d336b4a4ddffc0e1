/*
 * Flattened chat result handed to callers.
 */
package org.tellerix.avatar.ext.openai.dto;

import lombok.Data;

/**
 * 对话结果：code 0 成功，-1 失败，-2 消息过长
 */
@Data
public class ChatResponse {
    private Integer code;
    private String reply;
    /**
     * Integer here while ChatGptResponse.Usage uses Long.
     */
    private Integer promptTokens;
    private Integer completionTokens;
    private Integer totalTokens;
}
