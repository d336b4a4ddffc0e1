/*
 * Jackson-mapped token reply: the access token and its lifetime.
 */
package org.tellerix.avatar.ext.baidu.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class GetAccessTokenResponse {
    @JsonProperty("access_token")
    private String accessToken;
    /**
     * 有效期，单位秒
     */
    @JsonProperty("expires_in")
    private Long expiresIn;
}
