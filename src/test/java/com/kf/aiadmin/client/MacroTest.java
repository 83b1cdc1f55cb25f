/*
 * Writes a macros file with two macros before the game starts, then checks how they reach the
 * player: as clickable chips in the console and as J, L and U hotkeys. The macro with autoSend
 * true is sent as a request at once and must come back as a successful gamemode action, while the
 * other only loads its prompt into the input with nothing sent. U has no macro behind it and must
 * only show an action-bar message. The console is opened and closed once in start so the macros
 * are on the client before any test runs.
 */
package com.kf.aiadmin.client;

import static com.kf.aiadmin.GameDriver.clickText;
import static com.kf.aiadmin.GameDriver.closeScreens;
import static com.kf.aiadmin.GameDriver.lastMessage;
import static com.kf.aiadmin.GameDriver.openConsole;
import static com.kf.aiadmin.GameDriver.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.kf.aiadmin.client.gui.AiAdminScreen;
import com.kf.aiadmin.client.gui.components.ChatMessage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.player.LocalPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** J9: the server's macros as console chips and J/L/U hotkeys; auto-send runs, the others load the prompt. */
class MacroTest {
    /**
     * Prompt of the auto-send macro; assertSent checks that it turned players.get(1) to creative.
     */
    static final String SENT = "gamemode Alex creative";
    /**
     * Prompt of the load-only macro, expected in the input and never run.
     */
    static final String LOADED = "give Dev minecraft:diamond 3";

    @TempDir
    static Path dir;
    static Launcher game;

    @BeforeAll
    static void start() throws Exception {
        // Two macros: 1 auto-send, 2 load-only; macro 3 (U) is undefined.
        Files.createDirectories(dir.resolve("config"));
        // The first entry is expected on J as macro 1 and the second on L as macro 2, so their
        // order in the array matters.
        Files.writeString(dir.resolve("config/ai_admin_macros.json"), "["
                + "{\"name\":\"Creative\",\"prompt\":\"" + SENT + "\",\"autoSend\":true},"
                + "{\"name\":\"Gift\",\"prompt\":\"" + LOADED + "\",\"autoSend\":false}]");
        game = new Launcher(dir, 2);
        // The server pushes its macros when the console opens.
        openConsole(game);
        closeScreens(game);
    }

    @AfterEach
    void close() {
        closeScreens(game);
    }

    @Test
    void clickOnAutoSendChipSendsIt() {
        openConsole(game);
        int before = messages().size();
        clickText(game, "Creative");
        // Waits for the action card that ends the request, not just the user line that comes
        // first.
        waitUntil(game, () -> messages().size() > before && lastMessage().kind == ChatMessage.Kind.ACTION, 20);
        assertSent(before);
        assertEquals("", input());
    }

    @Test
    void clickOnOtherChipLoadsItIntoTheInput() {
        openConsole(game);
        int before = messages().size();
        clickText(game, "Gift");
        // A fixed wait rather than waitUntil, since loading a prompt adds no message to wait for.
        game.run("wait 200");
        assertEquals(LOADED, input());
        assertEquals(before, messages().size(), "nothing sent");
    }

    @Test
    void autoSendHotkeySendsWithNoScreenOpen() {
        int before = messages().size();
        // J runs macro 1 from the world, without opening the console.
        game.run("key J");
        waitUntil(game, () -> messages().size() > before && lastMessage().kind == ChatMessage.Kind.ACTION, 20);
        assertSent(before);
        assertNull(game.client.f_91080_);
    }

    @Test
    void loadOnlyHotkeyOpensTheConsoleWithThePromptUnsent() {
        int before = messages().size();
        game.run("key L");
        game.run("wait 300");
        assertTrue(game.client.f_91080_ instanceof AiAdminScreen, "console opened");
        assertEquals(LOADED, input());
        assertEquals(before, messages().size(), "nothing sent");
        // No diamond in the first player's inventory confirms the loaded give prompt was not run.
        assertTrue(game.players.get(0).m_150109_().describe().indexOf("diamond") < 0);
    }

    @Test
    void undefinedMacroHotkeySaysSoOnTheActionBar() {
        int before = messages().size();
        game.run("key U");
        // The newest entry must carry this text with the flag true, which is how the action-bar
        // message is expected.
        List<LocalPlayer.Message> shown = game.client.f_91074_.messages;
        assertEquals(new LocalPlayer.Message("Macro 3 is not defined on this server.", true), shown.get(shown.size() - 1));
        assertEquals(before, messages().size());
        assertNull(game.client.f_91080_);
    }

    /** The prompt went out as a request: the user line, the server pipeline and a successful action card. */
    private static void assertSent(int before) {
        // Messages added since before; the first of them must be the user's own prompt.
        List<ChatMessage> added = messages().subList(before, messages().size());
        assertEquals(ChatMessage.Kind.USER, added.get(0).kind);
        assertEquals(SENT, added.get(0).text);
        assertTrue(added.stream().anyMatch(m -> "Request received by server".equals(m.text)));
        assertEquals("gamemode", lastMessage().actionType);
        assertEquals(1, lastMessage().severity);
        // The mode change is checked on players.get(1)'s game type.
        assertEquals("creative", game.players.get(1).gameType().m_46405_());
    }

    private static String input() {
        // Reads the text of the first EditBox among the open screen's children.
        for (GuiEventListener child : game.client.f_91080_.m_6702_()) {
            if (child instanceof EditBox box) return box.m_94155_();
        }
        throw new AssertionError("no input");
    }

    private static List<ChatMessage> messages() {
        return AiAdminConversation.messages();
    }
}
