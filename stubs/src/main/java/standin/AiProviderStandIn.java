// Stand-in for the cloud AI providers (Gemini, OpenAI-compatible, Anthropic), which cannot be
// reached from here; the real OpenCode server is pointed at it as an OpenAI-compatible provider.
// It is not a model: the reply is computed from the last user message. "Reply with exactly: X"
// answers X; a request starting with '!' is answered with a short line of prose and that '!'
// line; anything else with one line that repeats the request. A wrong or missing key gets 401
// with an error body in that provider's shape. Listens on 127.0.0.1 only.
//
// Run: java -cp stubs/target/classes:gson-2.10.1.jar standin.AiProviderStandIn [--port 8089] [--key test-key]
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves three provider request shapes from one HTTP handler. The path picks the shape, the key is
 * checked where that provider carries it, and the reply comes from fixed text rules rather than a
 * model. That reply is then wrapped in that provider's response or error JSON.
 */
public final class AiProviderStandIn {
    private static final Gson GSON = new Gson();
    private static final Pattern EXACTLY = Pattern.compile("Reply with exactly:[ \\t]*([^\\r\\n]*)");
    private static final Pattern GEMINI = Pattern.compile(".*/v1beta/models/([^/:]+):generateContent");
    /** What the mod's AiAdminNetwork.buildPrompt puts before the operator's request. */
    private static final String ASKS = "(server operator) asks: ";
    private static final AtomicLong IDS = new AtomicLong();

    private AiProviderStandIn() {}

    public static void main(String[] args) throws IOException {
        int port = 8089;
        String key = "test-key";
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(args[i + 1]);
                case "--key" -> key = args[i + 1];
                default -> throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        start(port, key);
        System.out.println("AI provider stand-in listening on http://127.0.0.1:" + port);
    }

    /** Starts the stand-in on 127.0.0.1:{@code port}; stop it with {@code server.stop(0)}. */
    public static HttpServer start(int port, String key) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, key);
            } catch (Exception e) {
                if (exchange.getResponseCode() == -1) {
                    fail(exchange, "openai", 400, "Malformed request: " + e);
                }
            } finally {
                System.out.println("stand-in: " + exchange.getRequestMethod() + " "
                        + exchange.getRequestURI().getPath() + " -> " + exchange.getResponseCode());
                exchange.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "AiProviderStandIn");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    private static void handle(HttpExchange ex, String key) throws IOException {
        String path = ex.getRequestURI().getPath();
        Matcher gemini = GEMINI.matcher(path);
        String shape = path.endsWith("/chat/completions") ? "openai"
                : gemini.matches() ? "gemini" : path.endsWith("/v1/messages") ? "anthropic" : null;
        if (shape == null || !"POST".equals(ex.getRequestMethod())) {
            // Unknown paths and non-POST requests get an OpenAI-shaped error whatever provider the
            // path imitates, and so does a malformed request caught in start; only errors raised
            // after the shape is known use that provider's shape.
            fail(ex, "openai", 404, "No such endpoint: " + ex.getRequestMethod() + " " + path);
            return;
        }
        String given = switch (shape) {
            case "openai" -> stripPrefix(ex.getRequestHeaders().getFirst("Authorization"), "Bearer ");
            case "anthropic" -> ex.getRequestHeaders().getFirst("x-api-key");
            default -> queryParam(ex.getRequestURI().getRawQuery(), "key");
        };
        if (!key.equals(given)) {
            fail(ex, shape, 401, given == null || given.isEmpty()
                    ? "No API key was provided." : "Invalid API key provided.");
            return;
        }
        JsonObject body;
        try {
            body = GSON.fromJson(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
                    JsonObject.class);
        } catch (RuntimeException e) {
            body = null;
        }
        if (body == null) {
            fail(ex, shape, 400, "The request body is not a JSON object.");
            return;
        }
        String model = gemini.matches() ? gemini.group(1)
                : body.has("model") && body.get("model").isJsonPrimitive() ? body.get("model").getAsString() : "";
        String id = "standin-" + IDS.incrementAndGet();
        long now = System.currentTimeMillis() / 1000;
        switch (shape) {
            case "gemini" -> {
                String reply = replyTo(lastUser(body.getAsJsonArray("contents"), "parts"), true);
                JsonObject content = obj("role", "model");
                content.add("parts", arr(obj("text", reply)));
                JsonObject candidate = obj("finishReason", "STOP");
                candidate.add("content", content);
                candidate.addProperty("index", 0);
                JsonObject root = new JsonObject();
                root.add("candidates", arr(candidate));
                root.addProperty("modelVersion", model);
                send(ex, 200, root);
            }
            // The real Messages API rejects a request that lacks the anthropic-version header or
            // the max_tokens field, and it streams events when asked. Here neither is required and
            // a stream flag is ignored, so Anthropic always gets one JSON message.
            case "anthropic" -> {
                String reply = replyTo(lastUser(body.getAsJsonArray("messages"), "content"), false);
                JsonObject root = obj("id", "msg_" + id);
                root.addProperty("type", "message");
                root.addProperty("role", "assistant");
                root.addProperty("model", model);
                JsonObject block = obj("type", "text");
                block.addProperty("text", reply);
                root.add("content", arr(block));
                root.addProperty("stop_reason", "end_turn");
                root.add("usage", usage("input_tokens", "output_tokens", reply));
                send(ex, 200, root);
            }
            default -> {
                String reply = replyTo(lastUser(body.getAsJsonArray("messages"), "content"), false);
                boolean stream = body.has("stream") && body.get("stream").getAsBoolean();
                if (!stream) {
                    JsonObject message = obj("role", "assistant");
                    message.addProperty("content", reply);
                    JsonObject choice = obj("finish_reason", "stop");
                    choice.addProperty("index", 0);
                    choice.add("message", message);
                    send(ex, 200, completion(id, "chat.completion", now, model, choice, reply));
                    return;
                }
                // Server-sent events, as the AI SDK that OpenCode uses asks for.
                ex.getResponseHeaders().set("Content-Type", "text/event-stream");
                ex.getResponseHeaders().set("Cache-Control", "no-cache");
                ex.sendResponseHeaders(200, 0);
                OutputStream out = ex.getResponseBody();
                JsonObject delta = obj("role", "assistant");
                delta.addProperty("content", reply);
                JsonObject first = new JsonObject();
                first.addProperty("index", 0);
                first.add("delta", delta);
                first.add("finish_reason", null);
                JsonObject last = obj("finish_reason", "stop");
                last.addProperty("index", 0);
                last.add("delta", new JsonObject());
                for (JsonObject choice : new JsonObject[]{first, last}) {
                    JsonObject chunk = completion(id, "chat.completion.chunk", now, model, choice, reply);
                    if (choice == first) {
                        chunk.remove("usage");
                    }
                    out.write(("data: " + chunk + "\n\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
                out.write("data: [DONE]\n\n".getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** The reply rules; {@code gemini} because that shape puts the system prompt before the message. */
    static String replyTo(String message, boolean gemini) {
        Matcher exactly = EXACTLY.matcher(message);
        if (exactly.find()) {
            return exactly.group(1).trim();
        }
        String request = message;
        int asks = message.indexOf(ASKS);
        if (asks >= 0) {
            request = message.substring(asks + ASKS.length());
            int context = request.indexOf("\n---");
            request = context >= 0 ? request.substring(0, context) : request;
        } else if (gemini && message.contains("\n\n")) {
            request = message.substring(message.lastIndexOf("\n\n") + 2);
        }
        request = request.trim();
        if (request.startsWith("!")) {
            return "Sure, I will run that for you.\n" + request.split("\\r?\\n", 2)[0].trim();
        }
        return "You asked: " + request.replaceAll("\\s*\\R\\s*", " ");
    }

    /** Text of the last user entry of {@code list} (OpenAI/Anthropic messages, Gemini contents). */
    private static String lastUser(JsonArray list, String contentField) {
        String found = "";
        for (JsonElement e : list == null ? new JsonArray() : list) {
            JsonObject m = e.getAsJsonObject();
            String role = m.has("role") ? m.get("role").getAsString() : "user";
            if ("user".equals(role) && m.has(contentField)) {
                found = text(m.get(contentField));
            }
        }
        return found;
    }

    /** A plain string, or the text parts of an array of parts/blocks, joined by newlines. */
    private static String text(JsonElement content) {
        if (content.isJsonPrimitive()) {
            return content.getAsString();
        }
        StringBuilder sb = new StringBuilder();
        for (JsonElement part : content.isJsonArray() ? content.getAsJsonArray() : new JsonArray()) {
            if (part.isJsonObject() && part.getAsJsonObject().has("text")) {
                sb.append(sb.length() > 0 ? "\n" : "").append(part.getAsJsonObject().get("text").getAsString());
            }
        }
        return sb.toString();
    }

    /** Answers {@code status} with an error body in that provider's shape. */
    private static void fail(HttpExchange ex, String shape, int status, String message) throws IOException {
        JsonObject inner = obj("message", message);
        JsonObject root = new JsonObject();
        switch (shape) {
            case "anthropic" -> {
                inner.addProperty("type", status == 401 ? "authentication_error" : "invalid_request_error");
                root.addProperty("type", "error");
            }
            case "gemini" -> {
                inner.addProperty("code", status);
                inner.addProperty("status", status == 401 ? "UNAUTHENTICATED" : "INVALID_ARGUMENT");
            }
            default -> {
                inner.addProperty("type", status == 404 ? "not_found" : "invalid_request_error");
                if (status == 401) {
                    inner.addProperty("code", "invalid_api_key");
                }
            }
        }
        root.add("error", inner);
        send(ex, status, root);
    }

    private static JsonObject completion(String id, String object, long created, String model,
                                         JsonObject choice, String reply) {
        JsonObject root = obj("id", "chatcmpl-" + id);
        root.addProperty("object", object);
        root.addProperty("created", created);
        root.addProperty("model", model);
        root.add("choices", arr(choice));
        JsonObject usage = usage("prompt_tokens", "completion_tokens", reply);
        usage.addProperty("total_tokens", 1 + reply.length() / 4);
        root.add("usage", usage);
        return root;
    }

    /**
     * Tokens are not counted: input is always 1 and output is the reply length divided by 4, so a
     * 42-character reply gives 10, whereas real providers report actual token counts.
     */
    private static JsonObject usage(String in, String out, String reply) {
        JsonObject usage = new JsonObject();
        usage.addProperty(in, 1);
        usage.addProperty(out, reply.length() / 4);
        return usage;
    }

    private static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static JsonObject obj(String name, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(name, value);
        return o;
    }

    private static JsonArray arr(JsonElement element) {
        JsonArray a = new JsonArray();
        a.add(element);
        return a;
    }

    private static String stripPrefix(String value, String prefix) {
        return value != null && value.startsWith(prefix) ? value.substring(prefix.length()).trim() : null;
    }

    private static String queryParam(String rawQuery, String name) {
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
