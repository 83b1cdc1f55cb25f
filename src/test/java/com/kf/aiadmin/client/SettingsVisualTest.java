/*
 * Checks the VISUAL tab: theme and retro palette colours, overlay opacity, the blur and scanline
 * toggles and UI scale, each through the screen's drawn text and the saved client JSON. Tests run
 * in Order-annotation order on one shared game, and the scale test expects the scale still at 1.0
 * when it starts. Its own openSettings reaches the settings from the world or from the console,
 * and its click and drag map widget coordinates into screen space through screenX and screenY, so
 * input still lands on the widget after the UI scale changes.
 */
package com.kf.aiadmin.client;

import static com.kf.aiadmin.GameDriver.clickText;
import static com.kf.aiadmin.GameDriver.clientJson;
import static com.kf.aiadmin.GameDriver.seen;
import static com.kf.aiadmin.GameDriver.text;
import static com.kf.aiadmin.GameDriver.widget;
import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.kf.aiadmin.client.gui.AiAdminScreen;
import com.kf.aiadmin.client.gui.AiAdminSettingsScreen;
import com.kf.aiadmin.client.gui.render.UiPose;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** J12: the VISUAL tab of the settings, reached from the console's settings button. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SettingsVisualTest {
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
    @Order(1)
    void themesAndRetroPaletteRecolourTheScreenAndPersist() throws Exception {
        openSettings();
        // Each pair is a theme tab and the expected RGB of the SETTINGS title under that theme, in
        // uppercase hex.
        String[][] themes = {{"CYBERPUNK", "E9FBFF"}, {"VANILLA", "FFFFFF"}, {"RETRO", "B6FFC2"}, {"DARK", "E8EEF5"}};
        for (String[] theme : themes) {
            clickText(game, theme[0]);
            // The mask drops the alpha byte so only the RGB is compared; each theme must also be
            // saved and announced.
            assertEquals(theme[1], Integer.toHexString(text(game, "SETTINGS").color() & 0xFFFFFF).toUpperCase(), theme[0]);
            assertEquals(theme[0], clientJson(dir).get("theme").getAsString());
            assertTrue(seen(game).contains("Theme applied: " + theme[0]), seen(game));
        }
        // A palette picked under another theme switches to RETRO in that palette.
        clickText(game, "AMBER");
        assertEquals("FFD89A", Integer.toHexString(text(game, "SETTINGS").color() & 0xFFFFFF).toUpperCase());
        assertEquals("RETRO", clientJson(dir).get("theme").getAsString());
        assertEquals("AMBER", clientJson(dir).get("retroPalette").getAsString());
        // Leaves DARK selected for the tests that follow.
        clickText(game, "DARK");
    }

    @Test
    @Order(2)
    void opacityBlurAndScanlinesApplyAndAreSavedOnClose() throws Exception {
        openSettings();
        // The title's alpha is 255 before the opacity is lowered.
        assertEquals(255, text(game, "SETTINGS").color() >>> 24);
        drag("OVERLAY OPACITY", 0f);
        // At the slider's start the alpha is 127, which is 255 * 0.5 = 127.5 rounded down; 0.5 is
        // saved below.
        assertEquals(127, text(game, "SETTINGS").color() >>> 24, "the panel is drawn at 50% opacity");
        // Both toggles start on, so one click each turns them off.
        click(widget(game, "BACKGROUND BLUR"));
        click(widget(game, "CRT SCANLINES"));
        assertTrue(seen(game).contains("CRT overlay disabled."), seen(game));
        assertFalse(AiAdminClientConfig.backgroundBlur());
        assertFalse(AiAdminClientConfig.crtScanlines());
        // The JSON is checked only after ESC returns to the console, where the close saves it.
        game.run("key ESCAPE");
        game.run("wait 300");
        assertTrue(mc.f_91080_ instanceof AiAdminScreen);
        JsonObject saved = clientJson(dir);
        assertEquals(0.5f, saved.get("opacity").getAsFloat(), 1e-4);
        assertFalse(saved.get("backgroundBlur").getAsBoolean());
        assertFalse(saved.get("crtScanlines").getAsBoolean());
    }

    @Test
    @Order(3)
    void uiScaleIsAppliedWhenSettingsCloseAndKept() throws Exception {
        openSettings();
        // Title position at scale 1.0, compared below as unchanged and used as the base of the
        // scaled position.
        GuiGraphics.Text title = text(game, "SETTINGS");
        // At the slider's end the scale saved later is 1.25, but while the settings stay open the
        // config keeps 1.0 and the title does not move.
        drag("UI SCALE", 1f);
        assertTrue(seen(game).contains("UI scale is applied when you return to the console."), seen(game));
        assertEquals(1.0f, AiAdminClientConfig.uiScale(), "not applied while the settings are open");
        assertEquals(title, text(game, "SETTINGS"));

        game.run("key ESCAPE");
        game.run("wait 300");
        assertTrue(mc.f_91080_ instanceof AiAdminScreen);
        // Applied on return to the console: UiPose and the JSON both hold 1.25.
        assertEquals(1.25f, UiPose.scale());
        assertEquals(1.25f, clientJson(dir).get("uiScale").getAsFloat(), 1e-4);

        // Reopened at 125%: the panel is drawn scaled about the centre; then closed untouched.
        openSettings();
        GuiGraphics.Text scaled = text(game, "SETTINGS");
        String reopened = seen(game);
        game.run("key ESCAPE");
        game.run("wait 300");
        // Values are captured before ESC so the screen closes before any check can fail; the title
        // scales about (480, 270), e.g. a title at x 400 moves to 480 + (400 - 480) * 1.25 = 380,
        // within 1.
        assertAll(
                () -> assertEquals(480 + (title.x() - 480) * 1.25, scaled.x(), 1.0),
                () -> assertEquals(270 + (title.y() - 270) * 1.25, scaled.y(), 1.0),
                () -> assertTrue(reopened.contains("UI SCALE") && reopened.contains("125%"),
                        "the UI SCALE row (showing 125%) is visible at 125%:\n" + reopened),
                () -> assertEquals(1.25f, AiAdminClientConfig.uiScale(), "reopening and closing keeps the scale"));
    }

    // --- helpers ----------------------------------------------------------------------------

    private static void openSettings() {
        if (mc.f_91080_ instanceof AiAdminSettingsScreen) {
            return;
        }
        // From the world, with no screen, K opens the console first; from the console the Settings
        // button is clicked at once.
        if (mc.f_91080_ == null) {
            game.run("key K");
            game.run("wait 300");
        }
        click(widget(game, "Settings"));
        game.run("wait 300");
        assertTrue(mc.f_91080_ instanceof AiAdminSettingsScreen, mc.look());
    }

    /** Widgets live in the UI-scaled space; the mouse in screen space. */
    private static double screenX(double x) {
        // Scales x's offset from half of f_96543_ by the UI scale: with f_96543_ at 960 and scale
        // 1.25, x 400 becomes 480 + (400 - 480) * 1.25 = 380.
        return mc.f_91080_.f_96543_ / 2.0 + (x - mc.f_91080_.f_96543_ / 2.0) * UiPose.scale();
    }

    private static double screenY(double y) {
        return mc.f_91080_.f_96544_ / 2.0 + (y - mc.f_91080_.f_96544_ / 2.0) * UiPose.scale();
    }

    private static void click(AbstractWidget w) {
        // Clicks the widget's centre, computed in scaled space and then mapped to screen space.
        game.run("click " + screenX(w.m_252754_() + w.m_5711_() / 2.0) + " " + screenY(w.m_252907_() + w.m_93694_() / 2.0));
    }

    private static void drag(String label, float ratio) {
        AbstractWidget s = widget(game, label);
        // The press is made 14 below the widget's m_252907_, and that height is held for the whole
        // drag.
        double y = screenY(s.m_252907_() + 14);
        // The end x is ratio times m_5711_ past the widget's m_252754_, capped at m_5711_ - 1 so a
        // ratio of 1 still ends inside the widget.
        double to = screenX(s.m_252754_() + Math.min(ratio * s.m_5711_(), s.m_5711_() - 1));
        // Press, move and release make a real drag rather than a click; the wait lets the change
        // be handled.
        mc.mousePress(screenX(s.m_252754_() + 1), y, 0);
        mc.mouseMove(to, y);
        mc.mouseRelease(to, y, 0);
        game.run("wait 100");
    }
}
