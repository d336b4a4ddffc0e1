/*
 * Jackson-mapped entity recognition reply: one entry per mention with category and confidence.
 */
package org.tellerix.avatar.ext.baidu.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;

@Data
public class RecognizeEntityResponse {

    @JsonProperty("entity_analysis")
    private List<Entity> entityAnalysis;

    @Data
    public static class Entity {
        private String mention;
        private Category category;
        private Double confidence;
    }

    @Data
    public static class Category {
        /**
         * Serialized name level_1 maps to level1.
         */
        @JsonProperty("level_1")
        private String level1;
    }
}
