/*
 * Declares the Feign contract behind BaiduClient: one form-encoded POST that obtains the OAuth
 * token, and three JSON POSTs for chat, text extraction and entity analysis. Each JSON method
 * fills the access_token query value from its @Param, and the client's encoder sends the
 * unannotated argument as the body. Jackson decodes each response into the declared DTO.
 */
package org.tellerix.avatar.ext.baidu;

import feign.Headers;
import feign.Param;
import feign.RequestLine;

import org.tellerix.avatar.ext.baidu.dto.ChatErnieRequest;
import org.tellerix.avatar.ext.baidu.dto.ChatErnieResponse;
import org.tellerix.avatar.ext.baidu.dto.ExtractInfoRequest;
import org.tellerix.avatar.ext.baidu.dto.ExtractInfoResponse;
import org.tellerix.avatar.ext.baidu.dto.GetAccessTokenRequest;
import org.tellerix.avatar.ext.baidu.dto.GetAccessTokenResponse;
import org.tellerix.avatar.ext.baidu.dto.RecognizeEntityRequest;
import org.tellerix.avatar.ext.baidu.dto.RecognizeEntityResponse;

public interface BaiduService {

    @Headers("Content-Type: application/x-www-form-urlencoded")
    @RequestLine("POST /oauth/2.0/token")
    GetAccessTokenResponse getAccessToken(GetAccessTokenRequest request);

    /**
     * This is the same endpoint that BaiduClient.streamChatCompletion calls directly over OkHttp;
     * here the reply is decoded as one object.
     */
    @Headers("Content-Type: application/json")
    @RequestLine("POST /rpc/2.0/ai_custom/v1/wenxinworkshop/chat/completions?access_token={accessToken}")
    ChatErnieResponse chatCompletion(@Param("accessToken") String accessToken, ChatErnieRequest completion);

    @Headers("Content-Type: application/json")
    @RequestLine("POST /rpc/2.0/nlp/v1/txt_monet?access_token={accessToken}")
    ExtractInfoResponse extractInfo(@Param("accessToken") String accessToken, ExtractInfoRequest request);

    @Headers("Content-Type: application/json")
    @RequestLine("POST /rpc/2.0/nlp/v1/entity_analysis?access_token={accessToken}")
    RecognizeEntityResponse recognizeEntity(@Param("accessToken") String accessToken, RecognizeEntityRequest request);

}
