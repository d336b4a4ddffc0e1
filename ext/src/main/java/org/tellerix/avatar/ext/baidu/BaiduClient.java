/*
 * Calls Baidu chat and NLP endpoints, authenticated by an access token that is obtained with
 * client credentials. Blocking calls go through a Feign proxy of BaiduService, while streaming
 * chat uses a separate OkHttpClient with server-sent events. Every public call first asks
 * getAccessToken, which reuses the cached token until its stored expiry time passes and otherwise
 * fetches a new one. The constructor fetches a token immediately, so build() makes a network call.
 */
package org.tellerix.avatar.ext.baidu;

import com.alibaba.fastjson.JSON;

import feign.Feign;
import feign.Request;
import feign.form.FormEncoder;
import feign.jackson.JacksonDecoder;
import feign.jackson.JacksonEncoder;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.sse.EventSource;
import okhttp3.sse.EventSourceListener;
import okhttp3.sse.EventSources;

import org.apache.commons.lang3.StringUtils;
import org.tellerix.avatar.ext.baidu.dto.ChatErnieRequest;
import org.tellerix.avatar.ext.baidu.dto.ChatErnieResponse;
import org.tellerix.avatar.ext.baidu.dto.ExtractInfoRequest;
import org.tellerix.avatar.ext.baidu.dto.ExtractInfoResponse;
import org.tellerix.avatar.ext.baidu.dto.GetAccessTokenRequest;
import org.tellerix.avatar.ext.baidu.dto.GetAccessTokenResponse;
import org.tellerix.avatar.ext.baidu.dto.RecognizeEntityRequest;
import org.tellerix.avatar.ext.baidu.dto.RecognizeEntityResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaiduClient {

    private static final Logger log = LoggerFactory.getLogger(BaiduClient.class);
    private String clientId;
    private String clientSecret;
    private String apiHost;
    private BaiduService baiduService;
    /**
     * Cached token shared by all calls; it is set only in getAccessToken.
     */
    private String accessToken;
    private Long expiresIn;
    private OkHttpClient httpClient;

    private BaiduClient(Builder builder) {
        this.clientId = builder.clientId;
        this.clientSecret = builder.clientSecret;
        this.apiHost = builder.apiHost;
        // The Feign options give a 1000 ms connect timeout and a 60000 ms read timeout.
        // FormEncoder form-encodes bodies declared as x-www-form-urlencoded, which here is only
        // the token request, and passes JSON bodies on to Jackson.
        this.baiduService = Feign.builder()
                .options(new Request.Options(1000, 60000))
                .encoder(new FormEncoder(new JacksonEncoder()))
                .decoder(new JacksonDecoder())
                .target(BaiduService.class, apiHost);
        // Runs before httpClient is built. If the token request throws, the exception leaves the
        // constructor and build() returns no client.
        getAccessToken();
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(50, TimeUnit.SECONDS)
                .readTimeout(50, TimeUnit.SECONDS)
                .build();
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        private String clientId;
        private String clientSecret;
        private String apiHost;

        public Builder clientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder clientSecret(String clientSecret) {
            this.clientSecret = clientSecret;
            return this;
        }

        public Builder apiHost(String apiHost) {
            this.apiHost = apiHost;
            return this;
        }

        public BaiduClient build() {
            return new BaiduClient(this);
        }

    }

    public ChatErnieResponse chatCompletion(ChatErnieRequest completion) {
        String accessToken = getAccessToken();
        // Forces a non-streaming reply on the caller's request object, which Feign then sends as
        // JSON.
        completion.setStream(false);
        return baiduService.chatCompletion(accessToken, completion);
    }

    public ExtractInfoResponse extractInfo(ExtractInfoRequest request) {
        String accessToken = getAccessToken();
        return baiduService.extractInfo(accessToken, request);
    }

    public RecognizeEntityResponse recognizeEntity(RecognizeEntityRequest request) {
        String accessToken = getAccessToken();
        return baiduService.recognizeEntity(accessToken, request);
    }

    public void streamChatCompletion(ChatErnieRequest completion, EventSourceListener eventSourceListener){
        String accessToken = getAccessToken();
        completion.setStream(true);
        // Unlike the Feign path, fastjson serializes the body here, and the token is placed
        // directly in the URL query.
        String json = JSON.toJSONString(completion);
        log.info("ChatErnieRequest: {}", json);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(String.format("%s/rpc/2.0/ai_custom/v1/wenxinworkshop/chat/completions?access_token=%s", apiHost, accessToken))
                .post(requestBody)
                .header("Accept-Charset", "utf-8")
                .header("Connection", "Keep-Alive")
                .build();
        // The call starts asynchronously, and the returned EventSource is dropped, so replies, the
        // end of the stream and errors reach only the listener.
        EventSource.Factory factory = EventSources.createFactory(httpClient);
        factory.newEventSource(request, eventSourceListener);
    }

    public String getAccessToken() {
        if (StringUtils.isBlank(accessToken) || Objects.isNull(expiresIn) || expiresIn < System.currentTimeMillis()) {
            // The time is taken before the request, so the stored expiry is early by the length of
            // the request. For example, expiresIn 3600 received for a request started at T gives
            // an expiry of T + 3600000 ms.
            long ms = System.currentTimeMillis();
            GetAccessTokenResponse response = refreshAccessToken();
            log.info("access token refreshed, expires in: {}", response.getExpiresIn());
            accessToken = response.getAccessToken();
            // expiresIn holds the absolute expiry time in milliseconds
            expiresIn = ms + 1000L * response.getExpiresIn();
        }
        return accessToken;
    }

    /**
     * Sends the client id and secret, which Feign form-encodes because of the header declared on
     * BaiduService.getAccessToken.
     */
    private GetAccessTokenResponse refreshAccessToken() {
        GetAccessTokenRequest request = new GetAccessTokenRequest();
        request.setClientId(clientId);
        request.setClientSecret(clientSecret);
        return baiduService.getAccessToken(request);
    }

}
