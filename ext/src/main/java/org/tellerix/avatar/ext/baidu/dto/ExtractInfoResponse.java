/*
 * Jackson-mapped extraction response nested three levels: result per content, QueryResult per
 * question, then candidate Items.
 */
package org.tellerix.avatar.ext.baidu.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;

/**
 * 每段内容一个结果，其中每个问题一项，答案在该项的 items 中
 */
@Data
public class ExtractInfoResponse {

    @JsonProperty("results_list")
    private List<Result> resultsList;

    @Data
    public static class Result {
        /**
         * Positional: the test reads the first question's answer at index 0, the second at index
         * 1.
         */
        private List<QueryResult> results;
    }

    @Data
    public static class QueryResult {
        private List<Item> items;
    }

    @Data
    public static class Item {
        private String text;
        /**
         * Boxed so an absent prob deserializes as null.
         */
        private Double prob;
    }
}
