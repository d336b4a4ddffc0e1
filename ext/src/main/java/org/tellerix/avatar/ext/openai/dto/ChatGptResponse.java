/*
 * fastjson-mapped chat completion reply, using JSONField names rather than the Jackson annotations
 * of the Baidu DTOs. The reply text sits in choices[n].message and the token counts in usage.
 */
package org.tellerix.avatar.ext.openai.dto;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

import lombok.Data;

@Data
public class ChatGptResponse {

    private List<Choice> choices;

    private Usage usage;

    @Data
    public static class Choice {
        private ChatMessage message;
    }

    @Data
    public static class Usage {
        /**
         * prompt_tokens in JSON maps here via fastjson.
         */
        @JSONField(name = "prompt_tokens")
        private Long promptTokens;
        @JSONField(name = "completion_tokens")
        private Long completionTokens;
        @JSONField(name = "total_tokens")
        private Long totalTokens;
    }
}
