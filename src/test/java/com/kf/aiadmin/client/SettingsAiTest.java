/*
 * Drives the AI tab of the settings screen with simulated clicks, drags and typing, then checks
 * what the screen shows, what sounds played and what the server config holds. One game is launched
 * in a temporary directory, and the AI tab is opened once before all tests. The tests run in
 * Order-annotation order and share that screen, so each later test first steps the provider to the
 * label it needs. providerLabel and box find widgets by position and visible order rather than by
 * name, and replace overwrites a box through select-all and typing.
 */
package com.kf.aiadmin.client;

import static com.kf.aiadmin.GameDriver.click;
import static com.kf.aiadmin.GameDriver.clickText;
import static com.kf.aiadmin.GameDriver.clickWidget;
import static com.kf.aiadmin.GameDriver.drag;
import static com.kf.aiadmin.GameDriver.openSettings;
import static com.kf.aiadmin.GameDriver.seen;
import static com.kf.aiadmin.GameDriver.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.kf.aiadmin.admin.AiAdminConfig;
import com.kf.aiadmin.admin.AiSettings;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** J13: the AI tab of the settings: provider, model, key, endpoint, prompt, generation values, save, test. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SettingsAiTest {
    /**
     * JUnit creates this directory once for the class; the game keeps its config under it, and the
     * save test reads config/ai_admin.json back from here.
     */
    @TempDir
    static Path dir;
    static Launcher game;
    static Minecraft mc;

    @BeforeAll
    static void start() throws Exception {
        game = new Launcher(dir, 2);
        mc = game.client;
        // The tab is opened only here, so every test relies on no earlier test having left the AI
        // tab.
        openSettings(game);
        clickText(game, "AI");
    }

    @Test
    @Order(1)
    void testConnectionWithoutKeyOrEndpointIsCaughtBeforeSending() {
        // Snapshot taken before any click, compared at the end to show that neither failed test
        // saved anything.
        AiSettings before = AiAdminConfig.get();
        assertEquals("GOOGLE GEMINI", providerLabel());
        // CYCLE steps the model to its next preset (the second test shows gpt-4o-mini becoming
        // gpt-4o), yet the test below still fails on the missing key.
        clickWidget(game, "CYCLE");
        clickWidget(game, "TEST CONNECTION");
        // Waits so that the message and the sound exist before they are read.
        game.run("wait 500");
        assertTrue(seen(game).contains("Enter an API key, then save or test again."), seen(game));
        // The failure is also audible: the sound manager's list of played sounds must contain the
        // action-failure sound.
        assertTrue(mc.m_91106_().played.stream().anyMatch(p -> p.id().equals("ai_admin:action_failure")));

        // From GOOGLE GEMINI one step back reaches the custom provider, whose endpoint box starts
        // empty, so the endpoint check now fails instead of the key check.
        clickWidget(game, "<");
        assertEquals("CUSTOM (OPENAI-COMPATIBLE)", providerLabel());
        assertEquals("", box(ENDPOINT).m_94155_());
        clickWidget(game, "TEST CONNECTION");
        game.run("wait 500");
        assertTrue(seen(game).contains("Enter the Custom (OpenAI-compatible) endpoint"), seen(game));

        // Nothing reached the server: no implicit save, no test reply.
        assertEquals(before, AiAdminConfig.get());
        // Neither the server's missing-key reply nor a TESTING status may appear, so both checks
        // stopped the request before it was sent.
        assertFalse(seen(game).contains("No API key configured") || seen(game).contains("TESTING"), seen(game));
    }

    @Test
    @Order(2)
    void providerModelAndMaskedKeyOnScreen() {
        // The first test left the custom provider selected, so this steps forward until Gemini
        // shows; the loop never ends if that label never appears.
        while (!providerLabel().equals("GOOGLE GEMINI")) {
            clickWidget(game, ">");
        }
        // One step forward from Gemini is OpenAI, whose model and endpoint boxes take that
        // provider's defaults.
        clickWidget(game, ">");
        assertEquals("OPENAI (GPT)", providerLabel());
        assertEquals("gpt-4o-mini", box(MODEL).m_94155_());
        assertEquals("https://api.openai.com/v1", box(ENDPOINT).m_94155_());
        assertTrue(seen(game).contains("OPENAI PLATFORM API KEY"), seen(game));
        clickWidget(game, "<");
        assertEquals("GOOGLE GEMINI", providerLabel());
        // Clicking the provider label itself also steps forward, from GOOGLE GEMINI to OPENAI
        // (GPT).
        clickWidget(game, "GOOGLE GEMINI");
        assertEquals("OPENAI (GPT)", providerLabel());
        clickWidget(game, "CYCLE");
        assertEquals("gpt-4o", box(MODEL).m_94155_());

        click(game, box(KEY));
        game.run("type sk-test-123");
        // The key box masks what is typed: the screen shows asterisks and never the raw key.
        assertTrue(seen(game).contains("***********") && !seen(game).contains("sk-test-123"), seen(game));
        // The Key widget toggles the mask; the second click below hides the key again.
        clickWidget(game, "Key");
        game.run("wait 100");
        assertTrue(seen(game).contains("sk-test-123"), "the toggle shows the key:\n" + seen(game));
        clickWidget(game, "Key");
        assertFalse(seen(game).contains("sk-test-123"), seen(game));
    }

    @Test
    @Order(3)
    void saveSendsTheFieldsAndTheKeyStaysOnTheServer() throws Exception {
        // Reselects OpenAI, whichever provider the previous test ended on.
        while (!providerLabel().equals("OPENAI (GPT)")) {
            clickWidget(game, ">");
        }
        replace(box(MODEL), "gpt-4o");
        replace(box(KEY), "sk-test-123");
        replace(box(ENDPOINT), "https://proxy.example.com/v1");
        replace(box(PROMPT), "Be brief.");
        // Sliders are dragged to a fraction of their width; 0.75 of the temperature slider is
        // expected to save as 1.5.
        drag(game, "TEMPERATURE", 0.75f);
        // The ratio is 2048's offset above 64 over a span of 8128, so the slider lands where 64 +
        // 1984 = 2048 is saved.
        drag(game, "MAX TOKENS", (2048 - 64) / 8128f);
        clickWidget(game, "SAVE SETTINGS");
        game.run("wait 200");

        // Reads the server-side config directly: the save must carry every field, the plain key
        // included.
        AiSettings saved = AiAdminConfig.get();
        assertEquals("openai", saved.provider());
        assertEquals("gpt-4o", saved.model());
        assertEquals("sk-test-123", saved.apiKey());
        assertEquals("https://proxy.example.com/v1", saved.baseUrl());
        assertEquals("Be brief.", saved.systemPrompt());
        assertEquals(1.5f, saved.temperature(), 1e-3);
        assertEquals(2048, saved.maxTokens());
        // The save also reaches the config file on disk.
        assertTrue(Files.readString(dir.resolve("config/ai_admin.json")).contains("proxy.example.com"));
        // The snapshot back only says a key is stored; the client never holds it again.
        assertTrue(seen(game).contains("KEY CONFIGURED") && seen(game).contains("Settings saved on the server."),
                seen(game));
        assertEquals("", box(KEY).m_94155_());
        assertFalse(mc.look().contains("sk-test-123"));

        // Saving again with the key box blank keeps the stored key.
        clickWidget(game, "CYCLE");
        clickWidget(game, "SAVE SETTINGS");
        game.run("wait 200");
        // CYCLE moved the model from gpt-4o to gpt-4.1-mini, which shows the second save went
        // through while the blank key box left apiKey unchanged.
        assertEquals("gpt-4.1-mini", AiAdminConfig.get().model());
        assertEquals("sk-test-123", AiAdminConfig.get().apiKey());
    }

    // --- helpers ----------------------------------------------------------------------------

    private static String providerLabel() {
        // Returns the label of the first child that has f_93624_ set, shares the > arrow's
        // m_252907_ and has m_5711_ above 100; with no match it fails with mc.look() as the
        // message.
        AbstractWidget next = widget(game, ">");
        for (GuiEventListener child : mc.f_91080_.m_6702_()) {
            if (child instanceof AbstractWidget w && w.f_93624_ && w.m_252907_() == next.m_252907_()
                    && w.m_5711_() > 100) {
                return w.m_6035_().getString();
            }
        }
        throw new AssertionError(mc.look());
    }

    /**
     * Indexes into the visible edit boxes in child order; they hold only while the tab shows
     * exactly these four boxes in this order.
     */
    private static final int MODEL = 0, KEY = 1, ENDPOINT = 2, PROMPT = 3;

    /** The AI tab's text boxes, top to bottom: model, API key, endpoint, system prompt. */
    private static EditBox box(int index) {
        widget(game, ">");
        // Keeps only EditBox children with f_93624_ set, in child order, and takes the one at
        // index; an index past the list throws IndexOutOfBoundsException.
        return mc.f_91080_.m_6702_().stream().filter(c -> c instanceof EditBox b && b.f_93624_)
                .map(c -> (EditBox) c).toList().get(index);
    }

    /** Click the box, select all (Ctrl+A) and type over it. */
    private static void replace(EditBox box, String value) {
        click(game, box);
        mc.keyPress(65, 2);
        game.run("type " + value);
        // Checks that the box holds exactly the value, so leftover text fails here and not in a
        // later assertion.
        assertEquals(value, box.m_94155_());
    }
}
