/*
 * Jackson-mapped Baidu chat reply: the generated text and token counts.
 */
package org.tellerix.avatar.ext.baidu.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class ChatErnieResponse {

    private String result;

    private Usage usage;

    @Data
    public static class Usage {
        @JsonProperty("prompt_tokens")
        private Long promptTokens;
        @JsonProperty("completion_tokens")
        private Long completionTokens;
        @JsonProperty("total_tokens")
        private Long totalTokens;
    }
}
