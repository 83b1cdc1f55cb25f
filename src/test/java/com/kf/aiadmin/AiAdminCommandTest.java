/*
 * Tests the /aiadmin command on a game launched once for the class with two players, so each test
 * clears the player's message list before acting. Player 0 runs /aiadmin help and must receive
 * exactly the two help lines. Player 1 is refused for both help and interact, and must see the
 * permission text.
 */
package com.kf.aiadmin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** J2: /aiadmin help for an operator; the permission text for a non-operator. */
class AiAdminCommandTest {
    @TempDir
    static Path dir;
    static Launcher game;

    @BeforeAll
    static void start() throws Exception {
        game = new Launcher(dir, 2);
    }

    @Test
    void helpPrintsTheTwoHelpLines() {
        ServerPlayer dev = game.players.get(0);
        dev.messages.clear();

        game.run("/aiadmin help");

        assertEquals(List.of("Commands: give, gamemode, teleport, kick, biome, modlist, help",
                "Type /aiadmin interact for the AI dialogue GUI."), dev.messages);
    }

    @Test
    void nonOperatorIsToldTheTranslatedPermissionText() throws Exception {
        String denied;
        // The expected text is read from the en_us language file under its key, so the test
        // compares against whatever that translation currently says.
        try (var in = new InputStreamReader(getClass().getResourceAsStream("/assets/ai_admin/lang/en_us.json"),
                StandardCharsets.UTF_8)) {
            denied = JsonParser.parseReader(in).getAsJsonObject().get("aiadmin.permission.denied").getAsString();
        }
        ServerPlayer alex = game.players.get(1);
        alex.messages.clear();

        // Both subcommands are expected to return 0 for this player; the denied text is compared
        // only after one more game tick, and once per command.
        assertEquals(0, game.server.runCommand(alex, "aiadmin help"));
        assertEquals(0, game.server.runCommand(alex, "aiadmin interact"));
        game.tick();

        assertEquals(List.of(denied, denied), alex.messages);
    }
}
