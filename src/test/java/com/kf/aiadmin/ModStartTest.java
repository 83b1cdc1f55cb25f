/*
 * Starts one game in a temporary directory that already holds saved AI settings and client
 * settings, then checks what the mod sets up at start: a default macros file, its sound events,
 * its key mappings, the theme, the help command and the console opened by K. The @BeforeAll writes
 * the files before the Launcher is built, so the saved values must already be in effect when the
 * tests look. One test drives TweenEngine callbacks through client ticks, and another asks for the
 * settings and checks that the stored file is read and left byte for byte as written. All three
 * tests share the static game, so its state carries over from one test to the next.
 */
package com.kf.aiadmin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.kf.aiadmin.admin.AiProvider;
import com.kf.aiadmin.client.AiAdminClient;
import com.kf.aiadmin.client.anim.TweenEngine;
import com.kf.aiadmin.client.gui.AiAdminScreen;
import com.kf.aiadmin.client.theme.ThemeManager;
import com.kf.aiadmin.network.AiAdminNetwork;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.minecraft.client.KeyMapping;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** J1: the host constructs the @Mod class; the mod sets up its configs, sounds, network, command and keys. */
class ModStartTest {
    /** An operator's saved AI settings, already on disk when the game starts. */
    private static final String STORED_SETTINGS = """
            {
              "provider": "deepseek",
              "apiKey": "sk-stored",
              "baseUrl": "https://api.deepseek.com/v1",
              "model": "deepseek-reasoner",
              "systemPrompt": "Be brief.",
              "temperature": 0.3,
              "maxTokens": 512
            }""";

    @TempDir
    static Path dir;
    static Launcher game;

    @BeforeAll
    static void start() throws Exception {
        Path config = Files.createDirectories(dir.resolve("config"));
        // Written verbatim so existingAiConfigIsReadNotOverwritten can compare the file back to
        // this same text; any rewrite or reformatting on load would fail that check.
        Files.writeString(config.resolve("ai_admin.json"), STORED_SETTINGS);
        // keyMacro3 holds key.keyboard.i, which the key check expects in place of U, and theme
        // RETRO is what ThemeManager.isRetro() must report.
        Files.writeString(config.resolve("ai_admin_client.json"),
                "{\"theme\": \"RETRO\", \"keyMacro3\": \"key.keyboard.i\"}");
        // Built only after the config files exist, so start-up reads them instead of writing
        // defaults.
        game = new Launcher(dir, 2);
    }

    @Test
    void startRegistersConfigSoundsKeysCommandAndNetwork() throws Exception {
        // No macros file was written before start, so finding a default entry here shows the mod
        // created it.
        String macros = Files.readString(dir.resolve("config/ai_admin_macros.json"));
        assertTrue(macros.contains("Server Status"), macros);

        // Sound ids declared in the bundled sounds.json, each given the ai_admin prefix so they
        // compare directly with registry ids.
        Set<String> declared = new TreeSet<>();
        try (var in = new InputStreamReader(getClass().getResourceAsStream("/assets/ai_admin/sounds.json"),
                StandardCharsets.UTF_8)) {
            JsonParser.parseReader(in).getAsJsonObject().keySet().forEach(k -> declared.add("ai_admin:" + k));
        }
        Set<String> registered = new TreeSet<>();
        // Only ids whose m_135827_ is ai_admin are kept; the count of 10 together with equality to
        // declared requires every declared sound and no extra one.
        for (ResourceLocation id : BuiltInRegistries.SOUND_EVENT.keySet()) {
            if (id.m_135827_().equals("ai_admin")) registered.add(id.toString());
        }
        assertEquals(10, registered.size(), registered.toString());
        assertEquals(declared, registered);

        Map<String, String> keys = new TreeMap<>();
        // Keeps the mappings whose m_90858_ is key.category.aiadmin, keyed by m_90860_ with the
        // bound key's m_84874_; Map.equals then demands exactly these six entries.
        for (KeyMapping mapping : KeyMapping.all()) {
            if (mapping.m_90858_().equals("key.category.aiadmin")) {
                keys.put(mapping.m_90860_(), mapping.getKey().m_84874_());
            }
        }
        assertEquals(Map.of(
                "key.aiadmin.interact", "key.keyboard.k",
                "key.aiadmin.macro1", "key.keyboard.j",
                "key.aiadmin.macro2", "key.keyboard.l",
                "key.aiadmin.macro3", "key.keyboard.i",   // the saved binding, re-applied over U
                "key.aiadmin.confirm_preview", "key.keyboard.enter",
                "key.aiadmin.cancel_preview", "key.keyboard.delete"), keys);
        assertTrue(ThemeManager.isRetro(), "client config theme applied");

        assertEquals(1, game.server.runCommand(game.players.get(0), "aiadmin help"));

        game.run("key K");   // REQUEST_GUI to the server, OPEN_GUI back to the client
        // Checked straight after the key press with no wait or extra ticks, so the request and the
        // reply must both be handled inside game.run.
        assertInstanceOf(AiAdminScreen.class, game.client.f_91080_);
    }

    @Test
    void tweenCallbacksStartAndCancelTweensDuringTheClientTick() {
        // The first tween's completion callback cancels the long second tween and starts a new one
        // while the engine is ticking; other is an array so the lambda can read a handle assigned
        // after it was created.
        List<Float> chained = new ArrayList<>();
        List<Float> cancelled = new ArrayList<>();
        TweenEngine.TweenHandle[] other = new TweenEngine.TweenHandle[1];
        TweenEngine.start(0f, 1f, 1, null, v -> { }, () -> {
            other[0].cancel();
            TweenEngine.to(0f, 1f, 1, null, chained::add);
        });
        // A 60_000 duration keeps this tween from finishing within the 200 ms wait, so a lone
        // recorded 5f shows it stopped after its first value.
        other[0] = TweenEngine.to(5f, 6f, 60_000, null, cancelled::add);
        game.run("wait 200");
        // With a duration of 1 the chained tween reports both its start and end values, 0 and 1,
        // within the wait.
        assertEquals(List.of(0f, 1f), chained);
        assertEquals(List.of(5f), cancelled);
    }

    @Test
    void existingAiConfigIsReadNotOverwritten() throws Exception {
        // One tick after the request lets the reply reach the client before the engine provider
        // and model are read.
        AiAdminNetwork.requestSettings();
        game.tick();

        assertEquals(AiProvider.DEEPSEEK, AiAdminClient.engineProvider());
        assertEquals("deepseek-reasoner", AiAdminClient.engineModel());
        assertEquals(STORED_SETTINGS, Files.readString(dir.resolve("config/ai_admin.json")));
    }
}
