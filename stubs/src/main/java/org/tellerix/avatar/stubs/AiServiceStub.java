/*
 * Stand-in for the two remote AI services that the ext module calls, for tests and examples on this machine:
 * - Azure OpenAI chat completions: POST /openai/deployments/{deployment}/chat/completions, checked by
 *   the api-key header; JSON, or server-sent events ending in [DONE] when stream is true. Messages over
 *   a context of 4096 tokens get status 400 and the service's error, which asks to reduce their length.
 * - Baidu: POST /oauth/2.0/token (form: grant_type, client_id, client_secret), the ERNIE chat path
 *   /rpc/2.0/ai_custom/v1/wenxinworkshop/chat/completions (JSON, or events when stream is true),
 *   /rpc/2.0/nlp/v1/txt_monet and /rpc/2.0/nlp/v1/entity_analysis, each checked by access_token.
 * Replies take the services' own shapes: txt_monet gives one entry of items per query, entity_analysis
 * a category of level_1 and a string confidence. Every answer is computed from the request: a chat
 * reply quotes the last user message, token counts are character counts, answers and entities are
 * words of the text given. It is no model.
 */
package org.tellerix.avatar.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AiServiceStub {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final Pattern WORD = Pattern.compile("\\p{IsHan}+|[A-Za-z][A-Za-z0-9]*|\\d+");
    private static final Pattern ACCESS_TOKEN = Pattern.compile("(?:^|&)access_token=([^&]*)");
    private static final Pattern CLAUSE_END = Pattern.compile("[，,。；;！!？?\\s]");
    private static final int CONTEXT_LENGTH = 4096;

    private final HttpServer server;
    private final String apiKey;
    private final String clientId;
    private final String clientSecret;
    private final long tokenSeconds;
    /**
     * access token → expiry in milliseconds
     */
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();

    public AiServiceStub(int port, String apiKey, String clientId, String clientSecret, long tokenSeconds) throws IOException {
        this.apiKey = apiKey;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.tokenSeconds = tokenSeconds;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        // Any HTTP method and any path under this prefix are served. Neither the deployment name
        // nor the api-version query is checked, whereas the real Azure service rejects an unknown
        // deployment.
        server.createContext("/openai/deployments/", this::azureChat);
        server.createContext("/oauth/2.0/token", this::token);
        server.createContext("/rpc/2.0/ai_custom/v1/wenxinworkshop/chat/completions", this::ernieChat);
        server.createContext("/rpc/2.0/nlp/v1/txt_monet", this::extractInfo);
        server.createContext("/rpc/2.0/nlp/v1/entity_analysis", this::recognizeEntity);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * args: port; -Dstub.apiKey, -Dstub.clientId, -Dstub.clientSecret, -Dstub.tokenSeconds
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        AiServiceStub stub = new AiServiceStub(port, System.getProperty("stub.apiKey", "stub-key"),
                System.getProperty("stub.clientId", "stub-client"), System.getProperty("stub.clientSecret", "stub-secret"),
                Long.getLong("stub.tokenSeconds", 2592000L));
        System.out.println("AI service stand-in on http://127.0.0.1:" + stub.getPort());
    }

    private void azureChat(HttpExchange exchange) throws IOException {
        // Only the api-key header is accepted here. The real Azure service also takes an Entra ID
        // bearer token in the Authorization header.
        if (!apiKey.equals(exchange.getRequestHeaders().getFirst("api-key"))) {
            ObjectNode error = MAPPER.createObjectNode();
            error.putObject("error").put("code", "401").put("message", "Access denied due to invalid subscription key.");
            send(exchange, 401, error);
            return;
        }
        JsonNode request = MAPPER.readTree(exchange.getRequestBody());
        String reply = reply(request);
        ObjectNode usage = usage(request, reply);
        int prompt = usage.path("prompt_tokens").asInt();
        if (prompt > CONTEXT_LENGTH) {
            ObjectNode error = MAPPER.createObjectNode();
            error.putObject("error").put("code", "context_length_exceeded").put("message", String.format("This model's maximum "
                    + "context length is %d tokens. However, your messages resulted in %d tokens. Please reduce the length of "
                    + "the messages or completion.", CONTEXT_LENGTH, prompt));
            send(exchange, 400, error);
            return;
        }
        if (request.path("stream").asBoolean()) {
            List<JsonNode> events = new ArrayList<>();
            for (String piece : pieces(reply)) {
                ObjectNode event = MAPPER.createObjectNode();
                // Stream events carry only choices with a content delta. Unlike real chat
                // completion chunks, they have no id, object, role or finish_reason.
                event.putArray("choices").addObject().put("index", 0).putObject("delta").put("content", piece);
                events.add(event);
            }
            stream(exchange, events, true);
            return;
        }
        ObjectNode response = MAPPER.createObjectNode();
        // The real response also carries created and model fields, which this one leaves out.
        response.put("id", "chatcmpl-" + UUID.randomUUID()).put("object", "chat.completion");
        ObjectNode choice = response.putArray("choices").addObject();
        choice.put("index", 0).put("finish_reason", "stop");
        choice.putObject("message").put("role", "assistant").put("content", reply);
        response.set("usage", usage);
        send(exchange, 200, response);
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : (body + "&" + Objects.toString(query, "")).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        ObjectNode response = MAPPER.createObjectNode();
        if (!"client_credentials".equals(form.get("grant_type"))) {
            send(exchange, 400, response.put("error", "unsupported_grant_type").put("error_description", "unsupported grant type"));
        } else if (!clientId.equals(form.get("client_id")) || !clientSecret.equals(form.get("client_secret"))) {
            send(exchange, 401, response.put("error", "invalid_client").put("error_description", "Client authentication failed"));
        } else {
            // The real Baidu token response also includes a refresh_token. This one gives only
            // access_token, expires_in and scope.
            String token = "24." + UUID.randomUUID().toString().replace("-", "") + "." + tokenSeconds;
            tokens.put(token, System.currentTimeMillis() + tokenSeconds * 1000);
            send(exchange, 200, response.put("access_token", token).put("expires_in", tokenSeconds).put("scope", "public"));
        }
    }

    /**
     * Answers a wrong or expired access_token in the service's error shape; true when it is valid.
     */
    private boolean checkToken(HttpExchange exchange) throws IOException {
        String query = Objects.toString(exchange.getRequestURI().getQuery(), "");
        Matcher m = ACCESS_TOKEN.matcher(query);
        Long expiry = m.find() ? tokens.get(m.group(1)) : null;
        if (Objects.nonNull(expiry) && expiry > System.currentTimeMillis()) {
            return true;
        }
        ObjectNode error = MAPPER.createObjectNode();
        boolean expired = Objects.nonNull(expiry);
        error.put("error_code", expired ? 111 : 110)
                .put("error_msg", expired ? "Access token expired" : "Access token invalid or no longer valid");
        send(exchange, 200, error);
        return false;
    }

    private void ernieChat(HttpExchange exchange) throws IOException {
        if (!checkToken(exchange)) return;
        JsonNode request = MAPPER.readTree(exchange.getRequestBody());
        String reply = reply(request);
        String id = "as-" + UUID.randomUUID();
        if (request.path("stream").asBoolean()) {
            List<JsonNode> events = new ArrayList<>();
            String[] pieces = pieces(reply);
            for (int i = 0; i < pieces.length; i++) {
                ObjectNode event = MAPPER.createObjectNode();
                event.put("id", id).put("sentence_id", i).put("result", pieces[i]).put("is_end", i == pieces.length - 1);
                if (i == pieces.length - 1) {
                    event.set("usage", usage(request, reply));
                }
                events.add(event);
            }
            stream(exchange, events, false);
            return;
        }
        ObjectNode response = MAPPER.createObjectNode();
        response.put("id", id).put("result", reply).put("is_end", true);
        response.set("usage", usage(request, reply));
        send(exchange, 200, response);
    }

    /**
     * An answer to a query is the text after the query word in the content, up to the clause's end.
     */
    private void extractInfo(HttpExchange exchange) throws IOException {
        if (!checkToken(exchange)) return;
        JsonNode request = MAPPER.readTree(exchange.getRequestBody());
        ObjectNode response = MAPPER.createObjectNode();
        ArrayNode resultsList = response.putArray("results_list");
        for (JsonNode content : request.path("content_list")) {
            String text = content.path("content").asText();
            ArrayNode results = resultsList.addObject().putArray("results");
            for (JsonNode query : content.path("query_list")) {
                ArrayNode items = results.addObject().putArray("items");
                String word = query.path("query").asText();
                int at = word.isEmpty() ? -1 : text.indexOf(word);
                if (at < 0) continue;
                String rest = text.substring(at + word.length()).replaceFirst("^[\\s:：是为]+", "");
                Matcher end = CLAUSE_END.matcher(rest);
                String answer = end.find() ? rest.substring(0, end.start()) : rest;
                if (!answer.isEmpty()) {
                    items.addObject().put("text", answer).put("prob", 1.0 * answer.length() / (answer.length() + 1));
                }
            }
        }
        send(exchange, 200, response.put("log_id", System.nanoTime()));
    }

    /**
     * Each distinct word of the text (a run of Chinese characters, of letters, or of digits) is an entity.
     */
    private void recognizeEntity(HttpExchange exchange) throws IOException {
        if (!checkToken(exchange)) return;
        String text = MAPPER.readTree(exchange.getRequestBody()).path("text").asText();
        Set<String> words = new LinkedHashSet<>();
        Matcher m = WORD.matcher(text);
        while (m.find()) {
            words.add(m.group());
        }
        ObjectNode response = MAPPER.createObjectNode();
        ArrayNode entities = response.putArray("entity_analysis");
        for (String word : words) {
            String category = Character.isDigit(word.charAt(0)) ? "数字" : word.charAt(0) < 128 ? "英文" : "中文";
            entities.addObject().put("mention", word).put("confidence", String.valueOf(1.0 * word.length() / text.length()))
                    .putObject("category").put("level_1", category);
        }
        send(exchange, 200, response.put("log_id", System.nanoTime()));
    }

    private static String lastUserMessage(JsonNode request) {
        String last = "";
        for (JsonNode message : request.path("messages")) {
            if ("user".equals(message.path("role").asText())) {
                last = message.path("content").asText();
            }
        }
        return last;
    }

    private static String reply(JsonNode request) {
        return "你说：「" + lastUserMessage(request) + "」";
    }

    private static ObjectNode usage(JsonNode request, String reply) {
        int prompt = 0;
        for (JsonNode message : request.path("messages")) {
            prompt += message.path("content").asText().length();
        }
        return MAPPER.createObjectNode().put("prompt_tokens", prompt).put("completion_tokens", reply.length())
                .put("total_tokens", prompt + reply.length());
    }

    /**
     * A reply streamed in pieces of up to four characters.
     */
    private static String[] pieces(String reply) {
        return reply.split("(?<=\\G.{4})");
    }

    private static void stream(HttpExchange exchange, List<JsonNode> events, boolean done) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/event-stream; charset=utf-8");
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream os = exchange.getResponseBody()) {
            for (JsonNode event : events) {
                os.write(("data: " + MAPPER.writeValueAsString(event) + "\n\n").getBytes(StandardCharsets.UTF_8));
                os.flush();
            }
            if (done) {
                os.write("data: [DONE]\n\n".getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static void send(HttpExchange exchange, int status, JsonNode body) throws IOException {
        byte[] bytes = MAPPER.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
