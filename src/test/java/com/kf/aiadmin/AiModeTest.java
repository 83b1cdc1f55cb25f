/*
 * Drives AI mode end to end against a local HTTP server started by AiProviderStandIn, which
 * accepts the key "test-key" and answers in each provider's reply shape. use saves provider
 * settings through AiAdminNetwork.saveSettings, as the settings screen does. ask sends a console
 * request and ticks the shared game until an AI-kind message appears in AiAdminConversation's
 * list. All tests share one Launcher and one conversation list, so each check reads only the
 * messages added after the list size recorded before sending. The echoed "You asked: ..." reply
 * shows the request text reached the provider.
 */
package com.kf.aiadmin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.google.gson.JsonParser;
import com.kf.aiadmin.client.AiAdminConversation;
import com.kf.aiadmin.client.gui.components.ChatMessage;
import com.kf.aiadmin.client.gui.components.ChatMessage.Kind;
import com.kf.aiadmin.client.preview.GhostPreview;
import com.kf.aiadmin.network.AiAdminNetwork;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.AiProviderStandIn;
import standin.Launcher;

/** J5: AI mode, a request through each provider shape, the reply's '!' lines run as actions, errors as text. */
class AiModeTest {
    @TempDir
    static Path dir;
    static Launcher game;
    static HttpServer provider;
    static String standIn;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system pick a free port, and standIn is built from the port actually
        // bound.
        provider = AiProviderStandIn.start(0, "test-key");
        standIn = "http://127.0.0.1:" + provider.getAddress().getPort();
        game = new Launcher(dir, 2);
    }

    @AfterAll
    static void stop() {
        provider.stop(0);
    }

    @Test
    void gemini() {
        use("gemini", standIn, "test-key");
        assertEquals("You asked: who is online", ask("who is online", 20));
    }

    @Test
    void openAiCompatible() {
        // OpenAI-compatible providers get an endpoint ending in /v1, while gemini and anthropic
        // get the bare base URL.
        use("deepseek", standIn + "/v1", "test-key");
        assertEquals("You asked: how many players are online", ask("how many players are online", 20));
    }

    @Test
    void anthropic() {
        use("anthropic", standIn, "test-key");
        assertEquals("You asked: what biome am I in", ask("what biome am I in", 20));
    }

    @Test
    void openCode() {
        // Runs only when OPENCODE_URL is set; it passes an empty key and allows 120 seconds
        // instead of 20.
        String url = System.getenv("OPENCODE_URL");
        assumeTrue(url != null && !url.isBlank(), "OPENCODE_URL is not set: start the stand-in on port 8089 and "
                + "`opencode serve` in stubs/opencode as in the README (AI providers), or run .ci/run");
        use("opencode", url, "");
        assertEquals("You asked: list the online players", ask("list the online players", 120));
    }

    @Test
    void bangLinesThatParseRunAsActionsTheOthersAreChat() {
        use("openai", standIn + "/v1", "test-key");
        List<ChatMessage> messages = AiAdminConversation.messages();
        // Recording the size before asking limits the card search below to messages produced by
        // this request.
        int from = messages.size();

        assertEquals("Sure, I will run that for you.", ask("!build tower 3", 20));
        // On failure, texts(from) lists the kind and text of every new message, showing what
        // arrived instead of an action card.
        ChatMessage card = messages.subList(from, messages.size()).stream().filter(ChatMessage::isAction)
                .findFirst().orElseThrow(() -> new AssertionError(texts(from)));
        assertEquals("build", card.actionType);
        assertEquals(1, card.severity);
        // Severity 1 is what these tests expect of a successful action; error cards carry 2.
        assertTrue(card.actionLines.get(0).startsWith("Preview ready: tower (size 3,"), card.actionLines.toString());
        assertTrue(GhostPreview.active());
        assertEquals(List.of("tower", 3), List.of(GhostPreview.type(), GhostPreview.size()));
        // After a parsed '!' line runs, the conversation's pipeline ends on the same RESULT stage
        // that direct commands reach.
        assertEquals("RESULT", AiAdminConversation.pipelineStage());
        assertEquals("Pipeline complete", AiAdminConversation.pipelineDetail());

        // A '!' line that is no known action is not run: it comes back as chat.
        int next = messages.size();
        // The unparsed line stays in the AI message text after a newline, and no new message may
        // be an action card.
        assertEquals("Sure, I will run that for you.\n!dance wildly", ask("!dance wildly", 20));
        assertFalse(messages.subList(next, messages.size()).stream().anyMatch(ChatMessage::isAction), texts(next));
    }

    @Test
    void providerErrorsComeBackAsText() {
        // Gemini, OpenAI-compatible and Anthropic share one error path: the status and the provider's body.
        use("anthropic", standIn, "wrong-key");
        // The expected text wraps the provider label, the HTTP status and the provider's raw body
        // in parentheses; the wrong key draws a 401.
        assertEquals("(Anthropic (Claude) error: HTTP 401: {\"type\":\"error\",\"error\":{\"message\":"
                + "\"Invalid API key provided.\",\"type\":\"authentication_error\"}})", ask("hello", 20));

        // OpenCode has its own: here a server that is no OpenCode server refuses the session.
        use("opencode", standIn, "");
        // The OpenCode path fails at session creation: the local server answers 404 to POST
        // /session, and that status and body are reported.
        assertEquals("(OpenCode (local server) error: session create failed (HTTP 404): {\"error\":{\"message\":"
                + "\"No such endpoint: POST /session\",\"type\":\"not_found\"}})", ask("hello", 20));
    }

    @Test
    void theRequestCarriesTheOperatorsContext() throws Exception {
        StringBuilder seen = new StringBuilder();
        // Loopback on port 0. The handler appends every request body to seen and answers with a
        // minimal choices reply, which the custom provider must turn into the text "noted".
        HttpServer recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        recorder.createContext("/", ex -> {
            seen.append(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] reply = "{\"choices\":[{\"message\":{\"role\":\"assistant\",\"content\":\"noted\"}}]}"
                    .getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        recorder.start();
        try {
            ServerPlayer dev = game.players.get(0);
            // These coordinates are the ones the request's "Operator location" line must report
            // below.
            dev.m_6021_(12, 70, -5);
            use("custom", "http://127.0.0.1:" + recorder.getAddress().getPort() + "/v1", "test-key");
            assertEquals("noted", ask("where am I", 20));
        } finally {
            recorder.stop(0);
        }
        // The second entry of the recorded messages array holds the operator's request together
        // with the server context.
        String user = JsonParser.parseString(seen.toString()).getAsJsonObject().getAsJsonArray("messages")
                .get(1).getAsJsonObject().get("content").getAsString();
        // Expected layout: "<name> (server operator) asks: <request>", then "---", then location
        // with dimension, then the online count and both player names.
        assertTrue(user.startsWith("Dev (server operator) asks: where am I\n---\nOperator location: X=12, Y=70, Z=-5"
                + " | Dimension: minecraft:overworld\nPlayers online (2): Dev, Alex\n"), user);
    }

    // --- helpers ----------------------------------------------------------------------------

    /** Saves the provider as the settings screen does (SAVE SETTINGS). */
    private static void use(String providerId, String endpoint, String key) {
        // Model and prompt are left empty, with temperature 0.7 and 1024 max tokens; the tick lets
        // the save reach the server before the next request.
        AiAdminNetwork.saveSettings(providerId, "", endpoint, "", key, 0.7f, 1024);
        game.tick();
    }

    /** Sends a console request and waits (bounded) for the AI's chat reply. */
    private static String ask(String request, int seconds) {
        // The wait is counted in ticks at 20 per second, so ask(..., 20) allows 400 ticks. Only
        // the first AI-kind message after from is taken. One extra tick after it gives messages
        // that follow the reply, such as the action card checked in the '!' test, a chance to be
        // added.
        List<ChatMessage> messages = AiAdminConversation.messages();
        int from = messages.size();
        AiAdminNetwork.sendCommandRequest(request);
        ChatMessage reply = null;
        for (int tick = 0; tick < seconds * 20 && reply == null; tick++) {
            game.tick();
            reply = messages.subList(from, messages.size()).stream().filter(m -> m.kind == Kind.AI)
                    .findFirst().orElse(null);
        }
        assertNotNull(reply, "no AI reply to " + request + ": " + texts(from));
        game.tick();
        return reply.text;
    }

    private static String texts(int from) {
        List<ChatMessage> messages = AiAdminConversation.messages();
        // Used only in failure messages: each new message as its kind followed by its text.
        return messages.subList(from, messages.size()).stream().map(m -> m.kind + " " + m.text).toList().toString();
    }
}
