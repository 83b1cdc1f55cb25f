package com.kf.aiadmin.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.kf.aiadmin.client.gui.AiAdminSettingsScreen;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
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
    static final String REPLY = "{\"choices\":[{\"message\":{\"role\":\"assistant\",\"content\":\"On it.\\n!where\"}}]}";

    @TempDir
    static Path dir;
    static Launcher game;
    static Minecraft mc;

    @BeforeAll
    static void start() throws Exception {
        HttpServer ai = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ai.createContext("/", ex -> {
            try (ex) {
                ex.getRequestBody().readAllBytes();
                Thread.sleep(2000);
                byte[] body = REPLY.getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        ai.setExecutor(null);
        ai.start();
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/ai_admin_client.json"), "{\"uiVolume\": 0.5, \"aiVolume\": 0.8}");
        Files.writeString(dir.resolve("config/ai_admin.json"), "{\"provider\": \"custom\", \"apiKey\": \"\", \"baseUrl\": "
                + "\"http://127.0.0.1:" + ai.getAddress().getPort() + "/v1\", \"model\": \"m\", \"systemPrompt\": \"\"}");
        game = new Launcher(dir, 2);
        mc = game.client;
    }

    @Test
    void uiActionsPlayTheModsSoundsAtTheUiVolume() {
        leaveAll();
        assertTrue(playedBy(() -> game.run("key K")).contains(sound("ai_admin:ui_open", 0.5f * 0.7f, 1.25f)));
        assertTrue(playedBy(() -> click(widget("Settings"))).contains(sound("ai_admin:ui_click", 0.5f * 0.8f, 1f)));
        assertTrue(playedBy(() -> game.run("key ESCAPE")).contains(sound("ai_admin:ui_close", 0.5f * 0.6f, 0.85f)));
    }

    @Test
    void hoverSoundIsThrottled() throws Exception {
        openSettings();
        GuiGraphics.Text label = text("THEME");
        mc.mouseMove(label.x(), label.y());
        game.run("wait 200");
        // A fast sweep over the four theme tabs, one frame on each.
        List<SoundManager.Played> sweep = playedBy(() -> {
            for (String tab : new String[] {"DARK", "CYBERPUNK", "VANILLA", "RETRO"}) {
                mc.mouseMove(text(tab).x() + 2, text(tab).y() + 3);
                mc.render();
            }
        });
        assertEquals(List.of(sound("ai_admin:ui_hover", 0.5f * 0.35f, 1.7f)), sweep);
        Thread.sleep(100);
        assertEquals(1, playedBy(() -> {
            mc.mouseMove(text("AMBER").x() + 2, text("AMBER").y() + 3);
            mc.render();
        }).size(), "a hover after the throttle window plays again");
    }

    @Test
    void retroThemePlaysNoteBlockTunes() {
        openSettings();
        clickText("RETRO");
        try {
            List<SoundManager.Played> played = playedBy(() -> {
                clickText("SOUND");
                leaveAll();
            });
            assertTrue(played.contains(sound("minecraft:block.note_block.bit", 0.5f * 0.55f, 1.35f)), played.toString());
            List<SoundManager.Played> open = playedBy(() -> game.run("key K"));
            assertEquals(List.of(1.0f, 1.26f, 1.5f), open.stream().map(SoundManager.Played::pitch).toList());
            assertTrue(open.stream().allMatch(p -> p.id().equals("minecraft:block.note_block.bit")
                    && Math.abs(p.volume() - 0.5f * 0.35f) < 1e-4), open.toString());
            assertTrue(played.stream().noneMatch(p -> p.id().startsWith("ai_admin:")), played.toString());
        } finally {
            openSettings();
            clickText("VISUAL");
            clickText("DARK");
        }
    }

    @Test
    void thinkingHumPlaysWhileTheAiIsAwaitedAndStopsAfter() {
        leaveAll();
        game.run("key K");
        game.run("wait 300");
        int from = mc.m_91106_().played.size();
        game.run("type where am I");
        game.run("key ENTER");
        assertTrue(until(4000, () -> hum() != null && Math.abs(hum().m_7769_() - 0.8f * 0.3f) < 1e-4),
                "the hum fades in to 30% of the AI volume while the AI is awaited");
        assertTrue(until(6000, () -> hum() == null), "the hum stops after the reply");
        List<SoundManager.Played> played = mc.m_91106_().played.subList(from, mc.m_91106_().played.size());
        assertTrue(played.contains(sound("ai_admin:ai_response", 0.8f * 0.5f, 1.35f)), played.toString());
        assertTrue(played.contains(sound("ai_admin:action_success", 0.8f * 0.7f, 1.2f)), played.toString());
    }

    @Test
    void soundsOffPlaysNothing() {
        openSettings();
        clickText("SOUND");
        click(widget("SOUND EFFECTS"));
        try {
            List<SoundManager.Played> played = playedBy(() -> {
                leaveAll();
                game.run("key K");
                game.run("wait 300");
                game.run("type where");
                game.run("key ENTER");
                game.run("wait 500");
                assertTrue(AiAdminConversation.isAwaitingAi());
                assertEquals(null, hum(), "no hum while the AI is awaited");
                assertTrue(until(5000, () -> !AiAdminConversation.isAwaitingAi()));
                openSettings();
            });
            assertEquals(List.of(), played);
        } finally {
            openSettings();
            clickText("SOUND");
            click(widget("SOUND EFFECTS"));
        }
    }

    // --- helpers ----------------------------------------------------------------------------

    private static SoundManager.Played sound(String id, float volume, float pitch) {
        return new SoundManager.Played(id, volume, pitch);
    }

    private static TickableSoundInstance hum() {
        return mc.m_91106_().playing().stream()
                .filter(s -> s.m_7904_().toString().equals("ai_admin:ai_thinking")).findFirst().orElse(null);
    }

    private static boolean until(long ms, BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            if (condition.getAsBoolean()) {
                return true;
            }
            game.tick();
        }
        return condition.getAsBoolean();
    }

    private static List<SoundManager.Played> playedBy(Runnable action) {
        int from = mc.m_91106_().played.size();
        action.run();
        game.run("wait 300");
        List<SoundManager.Played> all = mc.m_91106_().played;
        return List.copyOf(all.subList(from, all.size()));
    }

    private static void openSettings() {
        if (mc.f_91080_ instanceof AiAdminSettingsScreen) {
            return;
        }
        if (mc.f_91080_ == null) {
            game.run("key K");
            game.run("wait 300");
        }
        click(widget("Settings"));
        game.run("wait 300");
        assertTrue(mc.f_91080_ instanceof AiAdminSettingsScreen, mc.look());
    }

    private static void leaveAll() {
        for (int i = 0; i < 3 && mc.f_91080_ != null; i++) {
            game.run("key ESCAPE");
            game.run("wait 300");
        }
    }

    private static AbstractWidget widget(String label) {
        for (GuiEventListener child : mc.f_91080_.m_6702_()) {
            if (child instanceof AbstractWidget w && w.f_93624_ && w.m_6035_().getString().equals(label)) {
                return w;
            }
        }
        throw new AssertionError("no widget " + label + "\n" + mc.look());
    }

    private static void click(AbstractWidget w) {
        game.run("click " + (w.m_252754_() + w.m_5711_() / 2) + " " + (w.m_252907_() + w.m_93694_() / 2));
    }

    private static GuiGraphics.Text text(String s) {
        return mc.lastScreenFrame().texts.stream().filter(t -> t.text().equals(s)).findFirst()
                .orElseThrow(() -> new AssertionError("no text " + s + "\n" + mc.look()));
    }

    private static void clickText(String s) {
        GuiGraphics.Text t = text(s);
        game.run("click " + (t.x() + 2) + " " + (t.y() + 3));
    }
}
