/*
 * Calls an Azure OpenAI chat-completions deployment over HTTP, either as one blocking request or
 * as a server-sent event stream. The Builder supplies host and key, and the private constructor
 * pairs them with one OkHttpClient that every request shares, with connect, write and read
 * timeouts of 10, 50 and 50 seconds. chat(String) wraps a question in a request seeded with a
 * fixed system prompt and passes it to chat(ChatGptRequest), which calls chatCompletion and turns
 * the outcome into a ChatResponse status code. streamChatCompletion posts the same kind of request
 * with streaming on and leaves all results to the caller's listener.
 */
package org.tellerix.avatar.ext.azure;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.sse.EventSource;
import okhttp3.sse.EventSourceListener;
import okhttp3.sse.EventSources;

import org.apache.commons.lang3.StringUtils;
import org.tellerix.avatar.ext.common.EmptyPropertyFilter;
import org.tellerix.avatar.ext.openai.dto.ChatGptRequest;
import org.tellerix.avatar.ext.openai.dto.ChatGptResponse;
import org.tellerix.avatar.ext.openai.dto.ChatResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AzureClient {

    private static final Logger log = LoggerFactory.getLogger(AzureClient.class);

    /**
     * Base URL that a slash-led deployment path and API version query are appended to, so it
     * should not end with a slash.
     */
    private String apiHost;

    /**
     * Sent unchanged as the api-key header on every request.
     */
    private String apiKey;

    private OkHttpClient httpClient;

    private AzureClient(Builder builder) {
        this.apiHost = builder.apiHost;
        this.apiKey = builder.apiKey;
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

        private String apiHost;
        private String apiKey;

        public AzureClient.Builder apiHost(String apiHost) {
            this.apiHost = apiHost;
            return this;
        }

        public AzureClient.Builder apiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public AzureClient build() {
            return new AzureClient(this);
        }

    }

    public ChatResponse chat(String query) {
        // Starts from a request seeded with a fixed system prompt, then adds the query as the user
        // message.
        ChatGptRequest completion = ChatGptRequest.newRequest("你是人工智能助手");
        completion.addUserMsg(query);
        return chat(completion);
    }

    /**
     * Reports the outcome through code: -1 by default and on any failure, 0 only when the first
     * choice has non-blank content, and -2 for the context-length error. For example, a 200 reply
     * whose first choice is blank keeps code -1, even though the reply and token counts are filled
     * in.
     */
    public ChatResponse chat(ChatGptRequest completion) {
        ChatResponse res = new ChatResponse();
        res.setCode(-1);
        try {
            ChatGptResponse response = chatCompletion(completion);
            // chatCompletion throws on a non-200 status, with the error body as message, and returns
            // null on an I/O error, so response.getChoices() throws here; the catch below turns both
            // into code -1, or -2 for the context-length error.
            if (Objects.isNull(response.getChoices()) || response.getChoices().size() == 0) {
                return res;
            }
            // Only the first choice is read. Usage must be present, or the resulting
            // NullPointerException lands in the catch and code stays -1.
            res.setReply(response.getChoices().get(0).getMessage().getContent());
            res.setPromptTokens(response.getUsage().getPromptTokens().intValue());
            res.setCompletionTokens(response.getUsage().getCompletionTokens().intValue());
            res.setTotalTokens(response.getUsage().getTotalTokens().intValue());
            if (StringUtils.isNotBlank(res.getReply())) {
                res.setCode(0);
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            // defaultString covers exceptions with a null message, such as the
            // NullPointerException from a null response.
            if (StringUtils.defaultString(e.getMessage()).contains("Please reduce the length of the messages or completion")) {
                res.setCode(-2);
            }
        }
        return res;
    }

    public ChatGptResponse chatCompletion(ChatGptRequest completion){
        // Changes the caller's request object so that the service returns one complete JSON body
        // instead of a stream.
        completion.setStream(false);
        String json = JSON.toJSONString(completion, new EmptyPropertyFilter());
        log.info("ChatGptRequest: {}", json);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Request request = new Request.Builder()
                .url(String.format("%s/openai/deployments/zhixan/chat/completions?api-version=2023-05-15", apiHost))
                .post(requestBody)
                .header("api-key", apiKey)
                .header("Accept-Charset", "utf-8")
                .header("Connection", "Keep-Alive")
                .build();
        Call call = httpClient.newCall(request);
        // try-with-resources closes the response, and so releases the connection, on every path,
        // including the thrown IllegalStateException. An IOException is only logged, and the
        // method then falls through to return null.
        try (Response response = call.execute()) {
            // Any status other than exactly 200 is treated as failure; the error body, which holds
            // the service's message, becomes the exception's message.
            if (response.code() != 200 || Objects.isNull(response.body())) {
                log.error("fail response: {}", response);
                throw new IllegalStateException(Objects.isNull(response.body()) ? response.toString() : response.body().string());
            }
            String res = response.body().string();
            log.info("ChatGptResponse: {}", res);
            return JSON.parseObject(res, ChatGptResponse.class);
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    public void streamChatCompletion(ChatGptRequest completion, EventSourceListener eventSourceListener){
        // Sets stream on the caller's object; if the same request is later passed to
        // chatCompletion, it is switched back to false there.
        completion.setStream(true);
        String json = JSON.toJSONString(completion, new EmptyPropertyFilter());
        log.info("ChatGptRequest: {}", json);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Request request = new Request.Builder()
                .url(String.format("%s/openai/deployments/zhixan/chat/completions?api-version=2023-05-15", apiHost))
                .post(requestBody)
                .header("api-key", apiKey)
                .header("Accept-Charset", "utf-8")
                .header("Connection", "Keep-Alive")
                .build();
        // newEventSource starts the call asynchronously and returns at once. Opening, events,
        // closing and failure all reach only the listener, and the returned EventSource is
        // discarded, so nothing here waits for the stream or cancels it.
        EventSource.Factory factory = EventSources.createFactory(httpClient);
        factory.newEventSource(request, eventSourceListener);
    }

}
