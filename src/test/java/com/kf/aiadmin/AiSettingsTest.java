package com.kf.aiadmin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.kf.aiadmin.admin.AiAdminConfig;
import com.kf.aiadmin.admin.AiSettings;
import com.kf.aiadmin.client.AiAdminClient;
import com.kf.aiadmin.network.AiAdminNetwork;
import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import standin.AiProviderStandIn;
import standin.Launcher;

/**
 * J6: what SAVE SETTINGS keeps (sanitised) and TEST CONNECTION answers, seen on the open settings screen.
 * The screen side (fields, masked key, blank key keeps the stored one, KEY CONFIGURED) is in SettingsAiTest.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AiSettingsTest {
    @TempDir
    static Path dir;
    static Launcher game;
    static Minecraft mc;
    static HttpServer provider;

    @BeforeAll
    static void start() throws Exception {
        provider = AiProviderStandIn.start(0, "test-key");
        game = new Launcher(dir, 2);
        mc = game.client;
        AiAdminClient.openSettings();
        // Gives the settings screen time to open before its frame is searched for the AI tab.
        game.run("wait 300");
        GuiGraphics.Text tab = mc.lastScreenFrame().texts.stream().filter(t -> t.text().equals("AI")).findFirst()
                .orElseThrow(() -> new AssertionError(mc.look()));
        // The click lands a little inside the tab label's text position, at +2 and +3.
        game.run("click " + (tab.x() + 2) + " " + (tab.y() + 3));
    }

    @AfterAll
    static void stop() {
        provider.stop(0);
    }

    @Test
    @Order(1)
    void testConnectionWithNothingConfiguredAnswersAHint() {
        // Order 1 has to run first because it expects untouched defaults, which the later saves
        // overwrite.
        assertEquals(AiSettings.defaults(), AiAdminConfig.get());
        test("No API key configured yet - open AI Settings");

        // Custom has no default endpoint, so a blank one leaves it unconfigured.
        save("custom", "my-model", "", "", 0.7f, 1024, "");
        test("Enter the Custom (OpenAI-compatible) endpoint");
    }

    @Test
    @Order(2)
    void saveSanitisesWhatItKeeps() {
        String prompt = "p".repeat(1500);
        // Blank model becomes the provider's default. An endpoint without a scheme becomes the
        // default endpoint. Temperature 5 is clamped to 2 and 100000 tokens to 8192. The
        // 1500-character prompt is kept whole.
        save("anthropic", "  ", "localhost:8089/v1", prompt, 5f, 100_000, "sk-1");
        assertEquals(new AiSettings("anthropic", "sk-1", "https://api.anthropic.com", "claude-3-5-sonnet-20241022",
                prompt, 2f, 8192), AiAdminConfig.get());
        // The snapshot back is what was kept: the screen shows the provider's default endpoint.
        assertTrue(mc.look().contains("https://api.anthropic.com"), mc.look());

        save("no-such-provider", "m".repeat(200), "https://", "", Float.NaN, 1, "");
        assertEquals(new AiSettings("gemini", "sk-1", "https://generativelanguage.googleapis.com", "m".repeat(128),
                "", 0.7f, 64), AiAdminConfig.get());
    }

    @Test
    @Order(3)
    void testConnectionToAConfiguredProviderAnswersOk() {
        save("openai", "", "http://127.0.0.1:" + provider.getAddress().getPort() + "/v1", "", 0.7f, 1024,
                "test-key");
        assertEquals("OK", test("OK"));
    }

    @Test
    @Order(4)
    void testConnectionToOpenCodeChecksTheServerIsReachable() throws Exception {
        int closed;
        // The socket is closed when the block ends, leaving a port on which nothing listens.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        save("opencode", "", "http://127.0.0.1:" + closed, "", 0.7f, 1024, "");
        test("(OpenCode error: ");

        String url = System.getenv("OPENCODE_URL");
        assumeTrue(url != null && !url.isBlank(), "OPENCODE_URL is not set: start the stand-in on port 8089 and "
                + "`opencode serve` in stubs/opencode as in the README (AI providers), or run .ci/run");
        save("opencode", "", url, "", 0.7f, 1024, "");
        test("OK - OpenCode server reachable at http");
    }

    // --- helpers ----------------------------------------------------------------------------

    /** SAVE SETTINGS as the settings screen sends it; a blank key keeps the stored one. */
    private static void save(String providerId, String model, String endpoint, String prompt, float temperature,
                             int maxTokens, String key) {
        AiAdminNetwork.saveSettings(providerId, model, endpoint, prompt, key, temperature, maxTokens);
        game.run("wait 100");
    }

    /** TEST CONNECTION: waits (bounded) for the screen's status line to show the result; returns that line. */
    private static String test(String prefix) {
        AiAdminNetwork.testAi();
        // 400 ticks, i.e. 20 s of game time, before giving up with a dump of the screen.
        for (int tick = 0; tick < 400; tick++) {
            game.tick();
            if (status().startsWith(prefix)) {
                return status();
            }
        }
        throw new AssertionError("test result not shown:\n" + mc.lastScreenFrame().textDump());
    }

    /** The footer's status line (left of "ESC BACK"), cut to fit with "...". */
    private static String status() {
        var texts = mc.lastScreenFrame().texts;
        // The status line is the other text on the same row as "ESC BACK", and it is empty when
        // there is none.
        int y = texts.stream().filter(t -> t.text().startsWith("ESC BACK")).findFirst().orElseThrow().y();
        return texts.stream().filter(t -> t.y() == y && !t.text().startsWith("ESC BACK")).findFirst()
                .map(GuiGraphics.Text::text).orElse("");
    }
}
