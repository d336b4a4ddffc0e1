/*
 * Form-encoded token request for the client-credentials grant.
 */
package org.tellerix.avatar.ext.baidu.dto;

import feign.form.FormProperty;

import lombok.Data;

/**
 * 以表单提交
 */
@Data
public class GetAccessTokenRequest {
    /**
     * Preset so callers only fill client id and secret.
     */
    @FormProperty("grant_type")
    private String grantType = "client_credentials";
    @FormProperty("client_id")
    private String clientId;
    @FormProperty("client_secret")
    private String clientSecret;
}
