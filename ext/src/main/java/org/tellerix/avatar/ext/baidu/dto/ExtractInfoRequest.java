/*
 * Jackson-mapped extraction request: each content item carries its own list of questions,
 * serialized under snake_case names.
 */
package org.tellerix.avatar.ext.baidu.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 文本信息抽取：一段内容和要从中回答的问题
 */
@Data
public class ExtractInfoRequest {

    /**
     * Serialized as content_list; the nested query_list uses the same convention.
     */
    @JsonProperty("content_list")
    private List<Content> contentList;

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Content {
        private String content;
        @JsonProperty("query_list")
        private List<Query> queryList;
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Query {
        private String query;
    }
}
