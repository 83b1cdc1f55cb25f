/*
 * Checks which sounds the mod plays and at what volume and pitch, on a game that starts with UI
 * volume 0.5, AI volume 0.8 and a custom provider pointing at a local HTTP server. The server
 * answers every request after two seconds with one fixed reply, which keeps the AI awaited long
 * enough to observe. Sounds are captured either by playedBy around an action or by slicing the
 * sound manager's played list from a marked size. hum finds the thinking sound among those
 * playing, and until ticks the game while polling a condition.
 */
package com.kf.aiadmin.client;

import static com.kf.aiadmin.GameDriver.clickText;
import static com.kf.aiadmin.GameDriver.clickWidget;
import static com.kf.aiadmin.GameDriver.leaveAll;
import static com.kf.aiadmin.GameDriver.openSettings;
import static com.kf.aiadmin.GameDriver.playedBy;
import static com.kf.aiadmin.GameDriver.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.client.sounds.SoundManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/**
 * J17: the mod's sounds on UI actions, under RETRO, the thinking hum, hover throttling, and the client config's
 * volumes (UI 50%, AI 80%, set in ai_admin_client.json before the start) and on/off switch. The AI is a local
 * OpenAI-compatible endpoint that answers after 2 s, configured in ai_admin.json as the CUSTOM provider.
 */
class SoundsTest {
    /**
     * A single assistant choice in the OpenAI chat-completion shape, sent for every request.
     */
    static final String REPLY = "{\"choices\":[{\"message\":{\"role\":\"assistant\",\"content\":\"On it.\\n!where\"}}]}";

    @TempDir
    static Path dir;
    static Launcher game;
    static Minecraft mc;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system pick a free port, read back below when the provider's baseUrl is
        // written.
        HttpServer ai = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ai.createContext("/", ex -> {
            // The try closes the exchange once the reply is written; the request body is read
            // first.
            try (ex) {
                ex.getRequestBody().readAllBytes();
                // The delay keeps the request in flight so the hum and the awaiting state can be
                // seen.
                Thread.sleep(2000);
                byte[] body = REPLY.getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the try still closes the exchange, with no reply
                // sent.
                Thread.currentThread().interrupt();
            }
        });
        // A null executor selects the server's default executor.
        ai.setExecutor(null);
        ai.start();
        Files.createDirectories(dir.resolve("config"));
        // Both config files are written before the game starts; their volumes supply the 0.5 and
        // 0.8 factors in the expected sounds.
        Files.writeString(dir.resolve("config/ai_admin_client.json"), "{\"uiVolume\": 0.5, \"aiVolume\": 0.8}");
        Files.writeString(dir.resolve("config/ai_admin.json"), "{\"provider\": \"custom\", \"apiKey\": \"\", \"baseUrl\": "
                + "\"http://127.0.0.1:" + ai.getAddress().getPort() + "/v1\", \"model\": \"m\", \"systemPrompt\": \"\"}");
        game = new Launcher(dir, 2);
        mc = game.client;
    }

    @Test
    void hoverSoundIsThrottled() throws Exception {
        openSettings(game);
        // The mouse rests on the THEME label and waits so that the sweep below starts from a quiet
        // state.
        GuiGraphics.Text label = text(game, "THEME");
        mc.mouseMove(label.x(), label.y());
        game.run("wait 200");
        // A fast sweep over the four theme tabs, one frame on each.
        List<SoundManager.Played> sweep = playedBy(game, () -> {
            for (String tab : new String[] {"DARK", "CYBERPUNK", "VANILLA", "RETRO"}) {
                mc.mouseMove(text(game, tab).x() + 2, text(game, tab).y() + 3);
                mc.render();
            }
        });
        // Four tabs hovered one frame apart give exactly one hover sound, at 0.5 * 0.35 = 0.175
        // and pitch 1.7.
        assertEquals(List.of(sound("ai_admin:ui_hover", 0.5f * 0.35f, 1.7f)), sweep);
        // After 100 ms a new hover on AMBER plays again.
        Thread.sleep(100);
        assertEquals(1, playedBy(game, () -> {
            mc.mouseMove(text(game, "AMBER").x() + 2, text(game, "AMBER").y() + 3);
            mc.render();
        }).size(), "a hover after the throttle window plays again");
    }

    @Test
    void retroThemePlaysNoteBlockTunes() {
        openSettings(game);
        // RETRO is chosen before capturing; the finally block goes back to DARK so later tests
        // hear the normal sounds.
        clickText(game, "RETRO");
        try {
            List<SoundManager.Played> played = playedBy(game, () -> {
                clickText(game, "SOUND");
                leaveAll(game);
            });
            // Under RETRO a tab click plays the note-block bit at 0.5 * 0.55 = 0.275, pitch 1.35.
            assertTrue(played.contains(sound("minecraft:block.note_block.bit", 0.5f * 0.55f, 1.35f)), played.toString());
            List<SoundManager.Played> open = playedBy(game, () -> game.run("key K"));
            // Opening the console with K plays three bit notes rising through pitches 1.0, 1.26
            // and 1.5, each at 0.5 * 0.35 = 0.175.
            assertEquals(List.of(1.0f, 1.26f, 1.5f), open.stream().map(SoundManager.Played::pitch).toList());
            assertTrue(open.stream().allMatch(p -> p.id().equals("minecraft:block.note_block.bit")
                    && Math.abs(p.volume() - 0.5f * 0.35f) < 1e-4), open.toString());
            // The tab click and the leave play no ai_admin sound under RETRO.
            assertTrue(played.stream().noneMatch(p -> p.id().startsWith("ai_admin:")), played.toString());
        } finally {
            openSettings(game);
            clickText(game, "VISUAL");
            clickText(game, "DARK");
        }
    }

    @Test
    void thinkingHumPlaysWhileTheAiIsAwaitedAndStopsAfter() {
        leaveAll(game);
        game.run("key K");
        game.run("wait 300");
        // Marks the current end of the played list so only this request's sounds are checked.
        int from = mc.m_91106_().played.size();
        game.run("type where am I");
        game.run("key ENTER");
        // The hum's m_7769_ must reach 0.8 * 0.3 = 0.24 within 4 s while until ticks the game.
        assertTrue(until(4000, () -> hum() != null && Math.abs(hum().m_7769_() - 0.8f * 0.3f) < 1e-4),
                "the hum fades in to 30% of the AI volume while the AI is awaited");
        // The reply comes after the server's two-second delay; 6 s leaves room for it.
        assertTrue(until(6000, () -> hum() == null), "the hum stops after the reply");
        List<SoundManager.Played> played = mc.m_91106_().played.subList(from, mc.m_91106_().played.size());
        // Reply sounds use the AI volume: ai_response at 0.8 * 0.5 = 0.4, action_success at 0.8 *
        // 0.7 = 0.56.
        assertTrue(played.contains(sound("ai_admin:ai_response", 0.8f * 0.5f, 1.35f)), played.toString());
        assertTrue(played.contains(sound("ai_admin:action_success", 0.8f * 0.7f, 1.2f)), played.toString());
    }

    @Test
    void soundsOffPlaysNothing() {
        openSettings(game);
        clickText(game, "SOUND");
        // Switches sound effects off; the finally block clicks the same switch to turn them back
        // on.
        clickWidget(game, "SOUND EFFECTS");
        try {
            List<SoundManager.Played> played = playedBy(game, () -> {
                leaveAll(game);
                game.run("key K");
                game.run("wait 300");
                game.run("type where");
                game.run("key ENTER");
                game.run("wait 500");
                // Half a second in, the server's two-second delay still holds the request, so the
                // AI is being awaited.
                assertTrue(AiAdminConversation.isAwaitingAi());
                assertEquals(null, hum(), "no hum while the AI is awaited");
                assertTrue(until(5000, () -> !AiAdminConversation.isAwaitingAi()));
                openSettings(game);
            });
            // Nothing in the whole sequence, from leaving through the reply to reopening settings,
            // made a sound.
            assertEquals(List.of(), played);
        } finally {
            openSettings(game);
            clickText(game, "SOUND");
            clickWidget(game, "SOUND EFFECTS");
        }
    }

    // --- helpers ----------------------------------------------------------------------------

    private static SoundManager.Played sound(String id, float volume, float pitch) {
        return new SoundManager.Played(id, volume, pitch);
    }

    private static TickableSoundInstance hum() {
        // Matches playing sounds by m_7904_ against ai_admin:ai_thinking; null when the hum is not
        // playing.
        return mc.m_91106_().playing().stream()
                .filter(s -> s.m_7904_().toString().equals("ai_admin:ai_thinking")).findFirst().orElse(null);
    }

    /**
     * Ticks the game between checks until the condition holds or ms pass, then checks once more so
     * a condition met on the last tick still counts.
     */
    private static boolean until(long ms, BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            if (condition.getAsBoolean()) {
                return true;
            }
            game.tick();
        }
        return condition.getAsBoolean();
    }
}
