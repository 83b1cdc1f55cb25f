package com.kf.aiadmin.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kf.aiadmin.client.gui.AiAdminScreen;
import com.kf.aiadmin.client.gui.AiAdminSettingsScreen;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.sounds.SoundManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** J14 (SOUND tab), J15 (KEYS tab) and J16 (back to the console, settings saved). */
class SettingsSoundKeysTest {
    @TempDir
    static Path dir;
    static Launcher game;
    static Minecraft mc;

    @BeforeAll
    static void start() throws Exception {
        game = new Launcher(dir, 2);
        mc = game.client;
    }

    @Test
    void soundSwitchVolumesAndTestButtons() {
        openTab("SOUND");
        drag("UI VOLUME", 0.4f);
        drag("AI VOLUME", 0.6f);
        List<SoundManager.Played> played = playedBy(() -> click(widget("TEST UI SOUND")));
        assertTrue(played.contains(new SoundManager.Played("ai_admin:ui_open", 0.4f * 0.7f, 1.25f)), played.toString());
        played = playedBy(() -> click(widget("TEST AI SOUND")));
        assertTrue(played.contains(new SoundManager.Played("ai_admin:action_success", 0.6f * 0.7f, 1.2f)), played.toString());

        click(widget("SOUND EFFECTS"));
        assertFalse(AiAdminClientConfig.soundsEnabled());
        assertEquals(List.of(), playedBy(() -> {
            click(widget("TEST UI SOUND"));
            click(widget("TEST AI SOUND"));
        }));
        click(widget("SOUND EFFECTS"));
        assertTrue(AiAdminClientConfig.soundsEnabled());
    }

    @Test
    void capturedKeyIsSavedAndOpensTheConsole() throws Exception {
        openTab("KEYS");
        click(widget("OPEN CONSOLE"));
        assertTrue(seen().contains("PRESS A KEY..."), seen());
        game.run("key G");
        assertFalse(seen().contains("PRESS A KEY..."), seen());
        assertEquals("key.keyboard.g", mapping("key.aiadmin.interact").getKey().m_84874_());
        assertEquals("key.keyboard.g", json().get("keyOpen").getAsString());

        // Back in the world, the new key opens the console and the old one no longer does.
        leaveAll();
        game.run("key G");
        game.run("wait 300");
        assertTrue(mc.f_91080_ instanceof AiAdminScreen, "G opens the console");
        leaveAll();
        game.run("key K");
        game.run("wait 300");
        assertEquals(null, mc.f_91080_, "K is no longer bound");
    }

    @Test
    void escCancelsCaptureAndResetRestoresTheDefaults() throws Exception {
        openTab("KEYS");
        click(widget("MACRO 1"));
        game.run("key ESCAPE");
        assertTrue(mc.f_91080_ instanceof AiAdminSettingsScreen, "ESC only cancels the capture");
        assertFalse(seen().contains("PRESS A KEY..."), seen());
        assertEquals("key.keyboard.j", mapping("key.aiadmin.macro1").getKey().m_84874_());

        click(widget("MACRO 2"));
        game.run("key O");
        assertEquals("key.keyboard.o", json().get("keyMacro2").getAsString());
        click(widget("RESET ALL BINDINGS"));
        assertTrue(seen().contains("All bindings restored to their defaults."), seen());
        for (KeyMapping m : KeyMapping.all()) {
            if (m.m_90860_().startsWith("key.aiadmin.")) {
                assertEquals(m.m_90861_(), m.getKey(), m.m_90860_());
            }
        }
        JsonObject saved = json();
        for (String id : new String[] {"keyOpen", "keyMacro1", "keyMacro2", "keyMacro3", "keyConfirm", "keyCancel"}) {
            assertEquals("", saved.get(id).getAsString(), id);
        }
    }

    @Test
    void escAndBackButtonReturnToTheConsoleAndSaveClientSettings() throws Exception {
        openTab("SOUND");
        drag("UI VOLUME", 0.2f);
        game.run("key ESCAPE");
        game.run("wait 300");
        assertTrue(mc.f_91080_ instanceof AiAdminScreen, mc.look());
        assertEquals(0.2f, json().get("uiVolume").getAsFloat(), 1e-4);

        openTab("SOUND");
        drag("AI VOLUME", 0.8f);
        click(widget("Back"));
        game.run("wait 300");
        assertTrue(mc.f_91080_ instanceof AiAdminScreen, mc.look());
        assertEquals(0.8f, json().get("aiVolume").getAsFloat(), 1e-4);
    }

    // --- helpers ----------------------------------------------------------------------------

    private static void openTab(String tab) {
        if (!(mc.f_91080_ instanceof AiAdminSettingsScreen)) {
            if (mc.f_91080_ == null) {
                game.run("/aiadmin interact");
                game.run("wait 300");
            }
            click(widget("Settings"));
            game.run("wait 300");
            assertTrue(mc.f_91080_ instanceof AiAdminSettingsScreen, mc.look());
        }
        GuiGraphics.Text t = mc.lastScreenFrame().texts.stream().filter(x -> x.text().equals(tab)).findFirst()
                .orElseThrow(() -> new AssertionError(mc.look()));
        game.run("click " + (t.x() + 2) + " " + (t.y() + 3));
    }

    /** ESC out of every screen, back to the world. */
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

    private static void drag(String label, float ratio) {
        AbstractWidget s = widget(label);
        double y = s.m_252907_() + 14;
        double to = s.m_252754_() + ratio * s.m_5711_();
        mc.mousePress(s.m_252754_() + 1, y, 0);
        mc.mouseMove(to, y);
        mc.mouseRelease(to, y, 0);
        game.run("wait 100");
    }

    private static List<SoundManager.Played> playedBy(Runnable action) {
        int from = mc.m_91106_().played.size();
        action.run();
        game.run("wait 200");
        List<SoundManager.Played> all = mc.m_91106_().played;
        return List.copyOf(all.subList(from, all.size()));
    }

    private static KeyMapping mapping(String name) {
        return KeyMapping.all().stream().filter(m -> m.m_90860_().equals(name)).findFirst().orElseThrow();
    }

    private static String seen() {
        return mc.lastScreenFrame().textDump();
    }

    private static JsonObject json() throws Exception {
        return JsonParser.parseString(Files.readString(dir.resolve("config/ai_admin_client.json"))).getAsJsonObject();
    }
}
