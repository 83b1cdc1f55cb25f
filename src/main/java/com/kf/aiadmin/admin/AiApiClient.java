/*
 * Sends one user message with a system prompt to the configured chat provider and returns the
 * reply text, turning every failure into a short message instead of throwing. chat and test queue
 * work on the shared daemon pool. There doChat picks a branch by provider id, builds that
 * provider's JSON payload, posts it through the shared HTTP/1.1 client and reads the text out of
 * the provider's response shape. The OpenCode branch first creates a session and then posts the
 * prompt to it, trying alternate v2 routes when the first ones fail, and gathers reply text from
 * nested parts.
 */
package com.kf.aiadmin.admin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Provider-agnostic chat client. Requests run on a daemon thread pool, off
 * the server thread, and never touch world state.
 *
 * <p>Built on {@code java.net.http}. All requests share {@link #HTTP}.
 *
 * <p>Gemini, Anthropic and OpenCode have their own branches in
 * {@link #doChat}; every other provider uses the OpenAI-compatible path.
 */
public final class AiApiClient {
    private static final Gson GSON = new Gson();
    // HTTP/1.1: a local `opencode serve` never answers the h2c upgrade that the HTTP/2 default sends.
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .version(HttpClient.Version.HTTP_1_1)
            .connectTimeout(Duration.ofSeconds(15))
            .build();
    /**
     * The cached pool starts a thread for each concurrent request and reuses idle ones; daemon
     * threads keep a hung request from holding the JVM open at shutdown.
     */
    private static final ExecutorService EXEC = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "AiAdmin-HTTP");
        t.setDaemon(true);
        return t;
    });

    private AiApiClient() {}

    /** True when {@code settings} has enough to attempt a call. */
    public static boolean isConfigured(AiSettings settings) {
        if (settings == null) {
            return false;
        }
        // Providers that need no key only need a nonblank base URL; keyed providers are judged by
        // hasApiKey alone, so their base URL is not checked here.
        if (!settings.providerEnum().requiresApiKey()) {
            return settings.baseUrl() != null && !settings.baseUrl().isBlank();
        }
        return settings.hasApiKey();
    }

    /**
     * Sends {@code userMessage} and returns the assistant's reply. Safe to call
     * on the server thread (non-blocking).
     */
    public static CompletableFuture<String> chat(String userMessage, AiSettings settings) {
        // The provider id is read on the calling thread, and the blocking HTTP work then runs on
        // EXEC, so the future completes off the caller's thread.
        String provider = settings.providerEnum().id();
        return CompletableFuture.supplyAsync(() -> doChat(provider, settings, userMessage), EXEC);
    }

    /** Checks the provider. For {@link AiProvider#OPENCODE}
     * this hits {@code GET /app}; for every other provider it
     * makes a minimal {@code "Reply with exactly: OK"} chat. */
    public static CompletableFuture<String> test(AiSettings settings) {
        // Testing OpenCode uses plain GET probes, so no session is created and no model is called.
        if (settings != null && settings.providerEnum() == AiProvider.OPENCODE) {
            return CompletableFuture.supplyAsync(() -> testOpenCode(settings), EXEC);
        }
        return chat("Reply with exactly: OK", settings);
    }

    /** Blocking dispatch to the right provider. Returns a short error string
     * (rather than throwing) so the caller always gets a single reply. */
    private static String doChat(String provider, AiSettings settings, String userMessage) {
        try {
            // Dispatch is by id string; any id not listed takes the chat-completions path.
            String reply = switch (provider) {
                case "gemini" -> chatGemini(settings, userMessage);
                case "anthropic" -> chatAnthropic(settings, userMessage);
                case "opencode" -> chatOpenCode(settings, userMessage);
                // every other provider speaks the OpenAI chat-completions shape
                default -> chatOpenAiCompatible(settings, userMessage);
            };
            // A blank reply becomes a note such as "(Name returned an empty reply.)", so callers
            // never get an empty string; nonblank replies are trimmed.
            return (reply == null || reply.isBlank())
                    ? "(" + settings.providerEnum().displayName() + " returned an empty reply.)"
                    : reply.trim();
        } catch (Exception e) {
            // This catches HTTP errors thrown by send and JSON shape errors such as a missing
            // choices array; an exception with no message falls back to toString, which names its
            // class.
            return "(" + settings.providerEnum().displayName() + " error: "
                    + (e.getMessage() == null ? e.toString() : e.getMessage()) + ")";
        }
    }

    private static String chatOpenAiCompatible(AiSettings settings, String userMessage) throws Exception {
        String url = trimTrailingSlash(settings.baseUrl()) + "/chat/completions";

        JsonObject payload = new JsonObject();
        payload.addProperty("model", settings.model());
        payload.addProperty("max_tokens", settings.maxTokensOrDefault());
        payload.addProperty("temperature", settings.temperatureOrDefault());
        JsonArray messages = new JsonArray();
        // The system prompt goes first as its own message, followed by the user text.
        messages.add(message("system", systemPrompt(settings)));
        messages.add(message("user", userMessage));
        payload.add("messages", messages);

        // post adds a Bearer header only for a nonblank key, so keyless local servers get no
        // Authorization header.
        JsonObject root = GSON.fromJson(post(url, settings.apiKey(), payload), JsonObject.class);
        JsonArray choices = root.getAsJsonArray("choices");
        // Only the first choice's message content is read; a missing field throws and doChat
        // reports it.
        return choices.get(0).getAsJsonObject().getAsJsonObject("message").get("content").getAsString();
    }

    private static String chatGemini(AiSettings settings, String userMessage) throws Exception {
        String base = trimTrailingSlash(settings.baseUrl());
        // The key travels in the query string, URL-encoded so characters such as '+' or '&'
        // survive; post later gets null, so no Bearer header is added.
        String url = base + "/v1beta/models/" + settings.model() + ":generateContent?key="
                + urlEncode(settings.apiKey());

        JsonObject payload = new JsonObject();
        JsonArray contents = new JsonArray();
        JsonObject content = new JsonObject();
        content.addProperty("role", "user");
        JsonArray parts = new JsonArray();
        JsonObject part = new JsonObject();
        // No separate system field is used here, so the system prompt is joined to the user text
        // with a blank line and sent as a single user part.
        part.addProperty("text", systemPrompt(settings) + "\n\n" + userMessage);
        parts.add(part);
        content.add("parts", parts);
        contents.add(content);
        payload.add("contents", contents);
        JsonObject generationConfig = new JsonObject();
        generationConfig.addProperty("temperature", settings.temperatureOrDefault());
        generationConfig.addProperty("maxOutputTokens", settings.maxTokensOrDefault());
        payload.add("generationConfig", generationConfig);

        JsonObject root = GSON.fromJson(post(url, null, payload), JsonObject.class);
        // Reads the text of the first part of the first candidate; any missing level throws.
        return root.getAsJsonArray("candidates").get(0).getAsJsonObject()
                .getAsJsonObject("content").getAsJsonArray("parts").get(0).getAsJsonObject()
                .get("text").getAsString();
    }

    private static String chatAnthropic(AiSettings settings, String userMessage) throws Exception {
        String url = trimTrailingSlash(settings.baseUrl()) + "/v1/messages";

        JsonObject payload = new JsonObject();
        payload.addProperty("model", settings.model());
        payload.addProperty("max_tokens", settings.maxTokensOrDefault());
        payload.addProperty("temperature", settings.temperatureOrDefault());
        // Anthropic takes the system prompt as a top-level field, not a message.
        payload.addProperty("system", systemPrompt(settings));
        JsonArray messages = new JsonArray();
        JsonObject user = new JsonObject();
        user.addProperty("role", "user");
        user.addProperty("content", userMessage);
        messages.add(user);
        payload.add("messages", messages);

        // Auth is the x-api-key header rather than a Bearer token; postWithHeaders takes headers
        // as alternating name and value arguments.
        String body = postWithHeaders(url, payload,
                "x-api-key", settings.apiKey(),
                "anthropic-version", "2023-06-01");
        JsonObject root = GSON.fromJson(body, JsonObject.class);
        // content is an array of blocks; the first is normally a text block.
        return root.getAsJsonArray("content").get(0).getAsJsonObject().get("text").getAsString();
    }

    private static String chatOpenCode(AiSettings settings, String userMessage) throws Exception {
        String base = trimTrailingSlash(settings.baseUrl());
        // trimTrailingSlash returns an empty string for a null or blank URL, and that case is
        // rejected here before any request is made.
        if (base.isEmpty()) {
            throw new IllegalArgumentException("OpenCode server URL is empty");
        }
        // The API key field doubles as the server password; a blank value means sendJson adds no
        // Authorization header.
        String password = settings.apiKey() == null ? "" : settings.apiKey().trim();
        String system = systemPrompt(settings);
        // Every chat call creates a fresh session, so no conversation history carries over between
        // calls.
        OpenCodeSession session = createOpenCodeSession(base, password);
        JsonObject payload = openCodePayload(settings, system, userMessage);

        // The 240-second timeout, against 60 seconds on the other branches, allows a long wait
        // while the prompt call produces the full reply.
        HttpResult sent = sendJson("POST", base + session.messagePath(), payload.toString(), password, 240);
        // A 404 or 405 on the session's message path triggers one retry on the v2 prompt route for
        // the same session id, and that result replaces the first.
        if (sent.status() == 404 || sent.status() == 405) {
            String v2 = base + "/api/v2/session/" + session.id() + "/prompt";
            sent = sendJson("POST", v2, payload.toString(), password, 240);
        }
        if (!sent.ok()) {
            throw new RuntimeException("HTTP " + sent.status() + ": " + snippet(sent.body()));
        }
        JsonObject root = GSON.fromJson(sent.body(), JsonObject.class);
        // Echoes of the prompt are dropped during extraction, so a blank result here means the
        // server returned no new text.
        String reply = extractOpenCodeReply(root, userMessage, system);
        if (reply.isBlank()) {
            throw new RuntimeException("the OpenCode server returned no text: " + snippet(sent.body()));
        }
        return reply;
    }

    private static String testOpenCode(AiSettings settings) {
        String base = trimTrailingSlash(settings.baseUrl());
        if (base.isEmpty()) {
            return "(OpenCode: enter the server URL, for example http://127.0.0.1:4096.)";
        }
        String password = settings.apiKey() == null ? "" : settings.apiKey().trim();
        try {
            // A 2xx from /app means success; a 404 leads to a second probe of /doc, and any other
            // status is reported with a shortened body.
            HttpResult app = sendJson("GET", base + "/app", null, password, 12);
            if (app.ok()) {
                return "OK - OpenCode server reachable at " + base + ".";
            }
            if (app.status() == 404) {
                HttpResult doc = sendJson("GET", base + "/doc", null, password, 12);
                // Any reply from /doc, even a 404, shows a server is answering at base, so it also
                // counts as reachable.
                if (doc.ok() || doc.status() == 404) {
                    return "OK - OpenCode server reachable at " + base + ".";
                }
                return "(OpenCode HTTP " + doc.status() + ": " + snippet(doc.body()) + ")";
            }
            return "(OpenCode HTTP " + app.status() + ": " + snippet(app.body()) + ")";
        } catch (Exception e) {
            // Connection failures and timeouts land here as a message rather than an exception.
            return "(OpenCode error: " + messageOf(e) + ")";
        }
    }

    /**
     * Pairs a session id with the path, relative to the base URL, where that session's prompts are
     * posted; the path form depends on which create route succeeded.
     */
    private record OpenCodeSession(String id, String messagePath) {}

    private static OpenCodeSession createOpenCodeSession(String base, String password) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("title", "AI Admin Companion");
        // POST /session is tried first; a non-2xx status or a 2xx body with no findable id falls
        // through to the v2 create route.
        HttpResult primary = sendJson("POST", base + "/session", body.toString(), password, 30);
        String id = primary.ok() ? extractSessionId(primary.body()) : null;
        if (id != null && !id.isBlank()) {
            return new OpenCodeSession(id, "/session/" + id + "/message");
        }

        HttpResult v2 = sendJson("POST", base + "/api/v2/session/create", body.toString(), password, 30);
        id = v2.ok() ? extractSessionId(v2.body()) : null;
        if (id != null && !id.isBlank()) {
            return new OpenCodeSession(id, "/api/v2/session/" + id + "/prompt");
        }

        // The error reported is the first route's response when it was non-2xx, otherwise the
        // second's; for example, 200 without an id followed by 500 reports the 500.
        HttpResult error = primary.ok() ? v2 : primary;
        throw new RuntimeException("session create failed (HTTP " + error.status()
                + "): " + snippet(error.body()));
    }

    private static JsonObject openCodePayload(AiSettings settings, String system, String userMessage) {
        JsonObject payload = new JsonObject();
        JsonArray parts = new JsonArray();
        JsonObject text = new JsonObject();
        text.addProperty("type", "text");
        text.addProperty("text", userMessage);
        parts.add(text);
        payload.add("parts", parts);
        if (system != null && !system.isBlank()) {
            payload.addProperty("system", system);
        }
        String model = settings.model() == null ? "" : settings.model().trim();
        // A model such as "prov/model-x" splits at the first slash into providerID "prov" and
        // modelID "model-x", and "a/b/c" gives "a" and "b/c"; an empty value, "auto", a value with
        // no slash or an empty side leaves the model field out.
        if (!model.isEmpty() && !"auto".equalsIgnoreCase(model) && model.contains("/")) {
            String[] split = model.split("/", 2);
            if (!split[0].isBlank() && !split[1].isBlank()) {
                JsonObject modelObject = new JsonObject();
                modelObject.addProperty("providerID", split[0]);
                modelObject.addProperty("modelID", split[1]);
                payload.add("model", modelObject);
            }
        }
        return payload;
    }

    /**
     * An unparsable body yields null instead of throwing, which lets createOpenCodeSession move on
     * to the next route.
     */
    private static String extractSessionId(String body) {
        try {
            JsonObject root = GSON.fromJson(body, JsonObject.class);
            return findStringField(root, "id", 0);
        } catch (Exception ignored) {
            return null;
        }
    }

    private static String findStringField(JsonElement element, String field, int depth) {
        // Returns the field when it is a primitive on this object; otherwise searches the wrapper
        // keys data, session, result and info in that order, depth-first. Arrays are not searched,
        // and nothing deeper than depth 5 is visited. For example, {"data":{"id":"s1"}} gives
        // "s1".
        if (element == null || element.isJsonNull() || depth > 5) {
            return null;
        }
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            if (object.has(field) && object.get(field).isJsonPrimitive()) {
                // getAsString also turns a numeric or boolean id into text.
                return object.get(field).getAsString();
            }
            for (String key : new String[]{"data", "session", "result", "info"}) {
                if (object.has(key)) {
                    String found = findStringField(object.get(key), field, depth + 1);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    private static String extractOpenCodeReply(JsonObject root, String userMessage, String system) {
        ArrayList<String> texts = new ArrayList<>();
        if (root != null) {
            collectOpenCodeParts(root, texts, 0);
        }
        // The LinkedHashSet drops repeated text blocks while keeping them in first-seen order.
        LinkedHashSet<String> unique = new LinkedHashSet<>();
        String user = userMessage == null ? "" : userMessage.trim();
        String sys = system == null ? "" : system.trim();
        for (String text : texts) {
            if (text == null) {
                continue;
            }
            String trimmed = text.trim();
            // Parts equal to the sent user message or the system prompt are echoes, not reply
            // text.
            if (trimmed.isEmpty() || trimmed.equals(user) || (!sys.isEmpty() && trimmed.equals(sys))) {
                continue;
            }
            unique.add(trimmed);
        }
        // Used only when no part text survives: scalar reply, text and content fields, found
        // directly or under wrapper keys, are added in that order, and the set removes duplicates.
        if (unique.isEmpty() && root != null) {
            for (String key : new String[]{"reply", "text", "content"}) {
                String scalar = findStringField(root, key, 0);
                if (scalar != null && !scalar.isBlank()) {
                    unique.add(scalar.trim());
                }
            }
        }
        // Distinct blocks are joined with newlines; an empty set gives an empty string.
        return String.join("\n", unique);
    }

    private static void collectOpenCodeParts(JsonElement element, List<String> out, int depth) {
        if (element == null || element.isJsonNull() || depth > 6) {
            return;
        }
        // Arrays are walked element by element, one level deeper each, so the depth cap of 6 also
        // bounds nested arrays.
        if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) {
                collectOpenCodeParts(child, out, depth + 1);
            }
            return;
        }
        if (!element.isJsonObject()) {
            return;
        }
        JsonObject object = element.getAsJsonObject();
        if (object.has("parts") && object.get("parts").isJsonArray()) {
            for (JsonElement partElement : object.getAsJsonArray("parts")) {
                if (!partElement.isJsonObject()) {
                    continue;
                }
                JsonObject part = partElement.getAsJsonObject();
                // A part with no type is treated as text.
                String type = part.has("type") && part.get("type").isJsonPrimitive()
                        ? part.get("type").getAsString()
                        : "text";
                if (!"text".equals(type)) {
                    continue;
                }
                // Parts flagged synthetic are skipped even though they are text.
                if (part.has("synthetic") && part.get("synthetic").isJsonPrimitive()
                        && part.get("synthetic").getAsBoolean()) {
                    continue;
                }
                if (part.has("text") && part.get("text").isJsonPrimitive()) {
                    out.add(part.get("text").getAsString());
                }
            }
        }
        // Wrapper keys are searched after this object's own parts, so outer text comes before
        // nested text in the output.
        for (String key : new String[]{"data", "result", "info", "message", "response"}) {
            if (object.has(key)) {
                collectOpenCodeParts(object.get(key), out, depth + 1);
            }
        }
    }

    /**
     * Holds the status and body of a response without throwing on non-2xx, so callers can check
     * ok() to choose a fallback route.
     */
    private record HttpResult(int status, String body) {
        boolean ok() {
            return status >= 200 && status < 300;
        }
    }

    private static HttpResult sendJson(String method, String url, String body,
                                       String password, int timeoutSeconds) throws Exception {
        HttpRequest.Builder builder = HttpRequest.newBuilder()
                .uri(URI.create(url))
                .timeout(Duration.ofSeconds(timeoutSeconds))
                .header("Content-Type", "application/json")
                .header("Accept", "application/json")
                .header("User-Agent", "AIAdminCompanion/3.3 (Minecraft 1.20.1)");
        // Basic auth is added only when a password is set.
        if (password != null && !password.isBlank()) {
            builder.header("Authorization", basicAuth(password));
        }
        // Only "GET" is special-cased; any other method string is sent as a POST, with a null body
        // sent as an empty string.
        if ("GET".equals(method)) {
            builder.GET();
        } else {
            builder.POST(HttpRequest.BodyPublishers.ofString(body == null ? "" : body, StandardCharsets.UTF_8));
        }
        HttpResponse<String> response = HTTP.send(builder.build(),
                HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        return new HttpResult(response.statusCode(), response.body());
    }

    private static String basicAuth(String secret) {
        String username = "opencode";
        String password = secret;
        // A colon after the first character splits user from password, so "bob:pw" sends user bob
        // with password pw, while "pw" or ":pw" sends user opencode with the whole secret as the
        // password.
        int separator = secret.indexOf(':');
        if (separator > 0) {
            username = secret.substring(0, separator);
            password = secret.substring(separator + 1);
        }
        String token = Base64.getEncoder().encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
        return "Basic " + token;
    }

    private static String snippet(String body) {
        if (body == null || body.isBlank()) {
            return "(no body)";
        }
        // Line breaks become spaces to keep the snippet on one line; anything past 300 characters
        // is cut and ends with "...".
        String compact = body.replace('\n', ' ').replace('\r', ' ').trim();
        return compact.length() > 300 ? compact.substring(0, 300) + "..." : compact;
    }

    private static String messageOf(Throwable throwable) {
        return throwable.getMessage() == null ? throwable.toString() : throwable.getMessage();
    }

    private static JsonObject message(String role, String text) {
        JsonObject msg = new JsonObject();
        msg.addProperty("role", role);
        msg.addProperty("content", text);
        return msg;
    }

    private static String systemPrompt(AiSettings settings) {
        String custom = settings.systemPrompt();
        // A null or blank custom prompt falls back to the prompt in the default settings.
        return (custom == null || custom.isBlank()) ? AiSettings.defaults().systemPrompt() : custom;
    }

    /** Bearer-token POST returning the raw response body, or throwing a
     * RuntimeException whose message includes the HTTP status. */
    private static String post(String url, String apiKey, JsonObject payload) throws Exception {
        HttpRequest.Builder builder = baseRequest(url, payload);
        if (apiKey != null && !apiKey.isBlank()) {
            builder.header("Authorization", "Bearer " + apiKey);
        }
        return send(builder.build());
    }

    /** POST with caller-supplied headers (e.g. Anthropic's x-api-key pair). */
    private static String postWithHeaders(String url, JsonObject payload, String... headers) throws Exception {
        HttpRequest.Builder builder = baseRequest(url, payload);
        // Headers are read two at a time; a trailing name without a value is ignored.
        for (int i = 0; i + 1 < headers.length; i += 2) {
            builder.header(headers[i], headers[i + 1]);
        }
        return send(builder.build());
    }

    private static HttpRequest.Builder baseRequest(String url, JsonObject payload) {
        // post and postWithHeaders share this builder, which sets a 60-second timeout and JSON
        // headers and sends the payload's JSON text as the POST body.
        return HttpRequest.newBuilder()
                .uri(URI.create(url))
                .timeout(Duration.ofSeconds(60))
                .header("Content-Type", "application/json")
                .header("Accept", "application/json")
                .header("User-Agent", "AIAdminCompanion/3.3 (Minecraft 1.20.1)")
                .POST(HttpRequest.BodyPublishers.ofString(payload.toString(), StandardCharsets.UTF_8));
    }

    private static String send(HttpRequest request) throws Exception {
        HttpResponse<String> response = HTTP.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        // A non-2xx status becomes an exception carrying the status and body, and doChat turns it
        // into the reply text.
        if (response.statusCode() < 200 || response.statusCode() >= 300) {
            String body = response.body();
            if (body == null || body.isBlank()) {
                body = "(no body)";
            }
            // Keep the error message bounded.
            if (body.length() > 400) {
                body = body.substring(0, 400) + "...";
            }
            throw new RuntimeException("HTTP " + response.statusCode() + ": " + body);
        }
        return response.body();
    }

    private static String trimTrailingSlash(String url) {
        if (url == null || url.isBlank()) {
            return "";
        }
        String trimmed = url.trim();
        while (trimmed.endsWith("/")) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        return trimmed;
    }

    private static String urlEncode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
