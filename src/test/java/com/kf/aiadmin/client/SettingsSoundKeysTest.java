/*
 * Exercises the SOUND and KEYS tabs of the settings screen and the way back to the console,
 * checking played sounds, key bindings and the saved client JSON. A single game is shared by the
 * class, and the tests have no set order, so each reopens the settings and picks its tab itself.
 * Sounds are captured by playedBy around a click, bindings are looked up by name in
 * KeyMapping.all() through mapping, and persistence is read back with clientJson from the temp
 * directory.
 */
package com.kf.aiadmin.client;

import static com.kf.aiadmin.GameDriver.clickText;
import static com.kf.aiadmin.GameDriver.clickWidget;
import static com.kf.aiadmin.GameDriver.clientJson;
import static com.kf.aiadmin.GameDriver.drag;
import static com.kf.aiadmin.GameDriver.leaveAll;
import static com.kf.aiadmin.GameDriver.openSettings;
import static com.kf.aiadmin.GameDriver.playedBy;
import static com.kf.aiadmin.GameDriver.seen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.kf.aiadmin.client.gui.AiAdminScreen;
import com.kf.aiadmin.client.gui.AiAdminSettingsScreen;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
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
    void soundVolumesAndTestButtons() {
        openSettings(game);
        clickText(game, "SOUND");
        // These slider values set the expected volumes of both test sounds below.
        drag(game, "UI VOLUME", 0.4f);
        drag(game, "AI VOLUME", 0.6f);
        List<SoundManager.Played> played = playedBy(game, () -> clickWidget(game, "TEST UI SOUND"));
        // The UI test sound plays at the UI slider value times 0.7, here 0.4 * 0.7 = 0.28, at
        // pitch 1.25.
        assertTrue(played.contains(new SoundManager.Played("ai_admin:ui_open", 0.4f * 0.7f, 1.25f)), played.toString());
        played = playedBy(game, () -> clickWidget(game, "TEST AI SOUND"));
        // The AI test sound uses the AI slider instead: 0.6 * 0.7 = 0.42, at pitch 1.2.
        assertTrue(played.contains(new SoundManager.Played("ai_admin:action_success", 0.6f * 0.7f, 1.2f)), played.toString());
    }

    @Test
    void capturedKeyIsSavedAndOpensTheConsole() throws Exception {
        openSettings(game);
        clickText(game, "KEYS");
        clickWidget(game, "OPEN CONSOLE");
        // Clicking a binding starts capture, shown by the PRESS A KEY... prompt; the next key
        // press ends it.
        assertTrue(seen(game).contains("PRESS A KEY..."), seen(game));
        game.run("key G");
        assertFalse(seen(game).contains("PRESS A KEY..."), seen(game));
        // The new binding is checked both in memory, on the mapping named key.aiadmin.interact,
        // and in the client JSON under keyOpen.
        assertEquals("key.keyboard.g", mapping("key.aiadmin.interact").getKey().m_84874_());
        assertEquals("key.keyboard.g", clientJson(dir).get("keyOpen").getAsString());

        // Back in the world, the new key opens the console and the old one no longer does.
        leaveAll(game);
        game.run("key G");
        game.run("wait 300");
        assertTrue(mc.f_91080_ instanceof AiAdminScreen, "G opens the console");
        leaveAll(game);
        game.run("key K");
        game.run("wait 300");
        // K opened the console before the capture; a null current screen shows it now opens
        // nothing.
        assertEquals(null, mc.f_91080_, "K is no longer bound");
    }

    @Test
    void escCancelsCaptureAndResetRestoresTheDefaults() throws Exception {
        openSettings(game);
        clickText(game, "KEYS");
        clickWidget(game, "MACRO 1");
        game.run("key ESCAPE");
        // ESC during capture leaves the settings screen open and macro1 on its J default.
        assertTrue(mc.f_91080_ instanceof AiAdminSettingsScreen, "ESC only cancels the capture");
        assertFalse(seen(game).contains("PRESS A KEY..."), seen(game));
        assertEquals("key.keyboard.j", mapping("key.aiadmin.macro1").getKey().m_84874_());

        clickWidget(game, "MACRO 2");
        game.run("key O");
        // A captured key is written to the client JSON at once, before the screen closes.
        assertEquals("key.keyboard.o", clientJson(dir).get("keyMacro2").getAsString());
        clickWidget(game, "RESET ALL BINDINGS");
        assertTrue(seen(game).contains("All bindings restored to their defaults."), seen(game));
        for (KeyMapping m : KeyMapping.all()) {
            if (m.m_90860_().startsWith("key.aiadmin.")) {
                // After reset each key.aiadmin. mapping's key must equal its m_90861_, with the
                // mapping's m_90860_ as the failure message.
                assertEquals(m.m_90861_(), m.getKey(), m.m_90860_());
            }
        }
        JsonObject saved = clientJson(dir);
        for (String id : new String[] {"keyOpen", "keyMacro1", "keyMacro2", "keyMacro3", "keyConfirm", "keyCancel"}) {
            // Reset stores each of the six bindings as an empty string in the JSON.
            assertEquals("", saved.get(id).getAsString(), id);
        }
    }

    @Test
    void escAndBackButtonReturnToTheConsoleAndSaveClientSettings() throws Exception {
        openSettings(game);
        clickText(game, "SOUND");
        drag(game, "UI VOLUME", 0.2f);
        // ESC closes the settings back to the console and saves on the way; the wait covers the
        // change of screen.
        game.run("key ESCAPE");
        game.run("wait 300");
        assertTrue(mc.f_91080_ instanceof AiAdminScreen, mc.look());
        assertEquals(0.2f, clientJson(dir).get("uiVolume").getAsFloat(), 1e-4);

        openSettings(game);
        clickText(game, "SOUND");
        drag(game, "AI VOLUME", 0.8f);
        // The Back button does the same as ESC: the console shows and aiVolume is saved.
        clickWidget(game, "Back");
        game.run("wait 300");
        assertTrue(mc.f_91080_ instanceof AiAdminScreen, mc.look());
        assertEquals(0.8f, clientJson(dir).get("aiVolume").getAsFloat(), 1e-4);
    }

    // --- helpers ----------------------------------------------------------------------------

    private static KeyMapping mapping(String name) {
        // Finds the first mapping whose m_90860_ equals name; throws NoSuchElementException when
        // none matches.
        return KeyMapping.all().stream().filter(m -> m.m_90860_().equals(name)).findFirst().orElseThrow();
    }
}
