/*
 * Drives the AI Admin console through key, type, click and scroll commands on one shared game,
 * then checks the conversation messages, the input box and the drawn text. A local HTTP server on
 * a free port serves a small resource pack zip and a slow endpoint held by a latch, so the pack
 * download and busy-guard cases have something to fetch. Every test starts with the console open
 * and ends by closing all screens and restoring the window size, because the game and the
 * conversation persist between tests. The helpers note the message count before a request, then
 * wait for a successful action card whose type is the request's first word among the messages
 * added after that mark.
 */
package com.kf.aiadmin.client;

import static com.kf.aiadmin.GameDriver.clickWidget;
import static com.kf.aiadmin.GameDriver.closeScreens;
import static com.kf.aiadmin.GameDriver.lastMessage;
import static com.kf.aiadmin.GameDriver.openConsole;
import static com.kf.aiadmin.GameDriver.seen;
import static com.kf.aiadmin.GameDriver.waitUntil;
import static com.kf.aiadmin.GameDriver.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.kf.aiadmin.GameDriver;
import com.kf.aiadmin.client.controller.AiAdminController;
import com.kf.aiadmin.client.gui.components.ChatMessage;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** J10 the console (send, busy guard, history, autocomplete, quick actions, clear, close, scroll), J11 client tools. */
class ConsoleTest {
    /**
     * The exact refusal text a second request must produce while the first one is still running.
     */
    static final String IN_FLIGHT = "A request is already in flight - the server will report its result here.";

    @TempDir
    static Path dir;
    static Launcher game;
    static HttpServer web;
    /**
     * Holds the slow.zip handler until counted down; stop counts it down again so a handler that
     * is still waiting can return.
     */
    static final CountDownLatch slowRelease = new CountDownLatch(1);

    @BeforeAll
    static void start() throws Exception {
        game = new Launcher(dir, 2);
        // An in-memory zip holding only a pack.mcmeta, which /pack.zip serves as the resource pack
        // to download.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("pack.mcmeta"));
            out.write("{\"pack\":{\"pack_format\":15,\"description\":\"test\"}}".getBytes(StandardCharsets.UTF_8));
        }
        // Port 0 takes any free port; the URLs in the tests read it back through getAddress.
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets /pack.zip answer while a /slow.zip handler is still blocked on the
        // latch.
        web.setExecutor(Executors.newCachedThreadPool());
        web.createContext("/pack.zip", ex -> {
            ex.sendResponseHeaders(200, zip.size());
            try (OutputStream body = ex.getResponseBody()) {
                body.write(zip.toByteArray());
            }
        });
        // Waits up to 10 seconds for slowRelease, then answers 404 with no body, which the console
        // must report as a failed download.
        web.createContext("/slow.zip", ex -> {
            try {
                slowRelease.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        web.start();
    }

    @AfterAll
    static void stop() {
        // Releases any handler still blocked on the latch before stopping the server at once.
        slowRelease.countDown();
        web.stop(0);
    }

    @BeforeEach
    void open() {
        openConsole(game);
    }

    @AfterEach
    void close() {
        closeScreens(game);
        // Restores the window size after smallWindowQuickActionsDropdownSends shrinks it, so later
        // tests see the quick-action grid again.
        game.client.resize(1920, 1080, 2);
    }

    @Test
    void enterAndSendButtonSendAndAnActionCardComesBack() {
        // send waits for the where action card, whose first action line must then be drawn on
        // screen.
        send("where");
        assertEquals("", input());
        assertTrue(seen(game).contains(lastMessage().actionLines.get(0)), seen(game));

        game.run("type biome");
        // Mark taken just before SEND, so only messages added by the button press are searched for
        // the biome card.
        int from = mark();
        clickWidget(game, "SEND");
        waitForAction(from, "biome");
        assertEquals("", input());
    }

    @Test
    void secondRequestWhileOneIsInFlightIsRefused() {
        // slow.zip blocks on the latch, so this request stays in flight while the next one is
        // tried.
        game.run("type pack add http://127.0.0.1:" + web.getAddress().getPort() + "/slow.zip");
        game.run("key ENTER");
        assertTrue(AiAdminController.isBusy());
        assertTrue(seen(game).contains("STATE: EXECUTING"), seen(game));
        game.run("type where");
        game.run("key ENTER");
        // The refusal is added as a message while where stays in the input, so a later ENTER can
        // send it unchanged.
        assertEquals(IN_FLIGHT, lastMessage().text);
        assertEquals("where", input(), "the refused request stays in the input");

        // Releasing the slow download lets it end in the 404 failure message and clears the busy
        // flag.
        slowRelease.countDown();
        waitUntil(game, () -> !AiAdminController.isBusy(), 100);
        assertTrue(lastMessage().text.contains("Download failed: HTTP 404"), lastMessage().text);
        int from = mark();
        // ENTER on the still-filled input now sends where, which must come back as a successful
        // card.
        game.run("key ENTER");
        waitForAction(from, "where");
    }

    @Test
    void upAndDownWalkTheInputHistoryFromTheNewestAfterEachSend() {
        send("teleport Dev 0 64 0");
        send("teleport Dev 1 64 1");
        game.run("key DOWN");
        assertEquals("", input(), "DOWN before browsing recalls nothing");
        game.run("key UP");
        assertEquals("teleport Dev 1 64 1", input());
        game.run("key UP");
        assertEquals("teleport Dev 0 64 0", input());
        game.run("key DOWN");
        assertEquals("teleport Dev 1 64 1", input());
        // Recalls teleport Dev 0 64 0 and sends it again; the next UP must then return that same
        // request, as browsing restarts from the newest entry after each send.
        game.run("key UP");
        int from = mark();
        game.run("key ENTER");
        waitForAction(from, "teleport");
        game.run("key UP");
        assertEquals("teleport Dev 0 64 0", input(), "the newest request comes back first");
    }

    @Test
    void autocompleteSuggestsCommandsThenPlayers() {
        game.run("type giv");
        assertTrue(suggestions().contains("give"), seen(game));
        clickSuggestion("give");
        assertEquals("give ", input());
        // After a one second wait the popup must list the player names Alex and Dev, in that
        // order.
        game.run("wait 1000");
        assertEquals(List.of("Alex", "Dev"), suggestions());
        game.run("key DOWN");   // the choice outlives the periodic refresh
        game.run("wait 1000");
        // TAB takes the row picked with DOWN, Dev, and adds a trailing space.
        game.run("key TAB");
        assertEquals("give Dev ", input());
    }

    @Test
    void quickActionTilesSendOrFillTheInput() {
        int from = mark();
        // LOCATION sends where at once, while GIVE ITEM only fills the input with its prompt.
        clickWidget(game, "LOCATION");
        waitForAction(from, "where");
        clickWidget(game, "GIVE ITEM");
        assertEquals("give Dev minecraft:diamond 64", input());
    }

    @Test
    void smallWindowQuickActionsDropdownSends() {
        // In an 800 by 480 window the quick-action grid is hidden and an Actions toggle takes its
        // place.
        game.client.resize(800, 480, 2);
        game.run("wait 300");
        assertFalse(labels().contains("LOCATION"), "no grid in a small window");
        clickWidget(game, "Actions");
        assertTrue(seen(game).contains(") QUICK ACTIONS\n"), seen(game));
        clickWidget(game, "Actions");
        assertFalse(seen(game).contains(") QUICK ACTIONS\n"), "the toggle closes it: " + seen(game));
        clickWidget(game, "Actions");
        // The LOCATION drawn last is taken, which is the copy on top in the open dropdown.
        GuiGraphics.Text tile = lastText("LOCATION");
        int from = mark();
        GameDriver.click(game, tile);
        waitForAction(from, "where");
    }

    @Test
    void clearLeavesOnlyTheWelcome() {
        send("where");
        clickWidget(game, "Clear");
        List<ChatMessage> messages = AiAdminConversation.messages();
        assertEquals(2, messages.size());
        assertEquals(ChatMessage.Kind.SYSTEM, messages.get(0).kind);
        assertFalse(seen(game).contains(") YOU\n"), seen(game));
    }

    @Test
    void escapeAndCloseButtonCloseTheConsole() {
        game.run("key ESCAPE");
        waitUntil(game, () -> game.client.f_91080_ == null, 20);
        open();
        clickWidget(game, "Close");
        waitUntil(game, () -> game.client.f_91080_ == null, 20);
    }

    @Test
    void wheelScrollsTheConversation() {
        clickWidget(game, "Clear");
        // Clicks the input box before typing, after Clear has reset the conversation.
        clickWidget(game, "Type a request...");
        send("help");
        send("help");
        // Two help answers are expected to push the welcome line out of view while the view stays
        // pinned to the newest message.
        String welcome = "AI Administrator console v3.3";
        assertFalse(seen(game).contains(welcome), "pinned to the newest message");
        AbstractWidget input = widget(game, "Type a request...");
        // Scrolls at 20 px right of the input's left edge and y 200, then waits 500 ms for the
        // welcome line to come back into view.
        game.run("scroll " + (input.m_252754_() + 20) + " 200 40");
        game.run("wait 500");
        assertTrue(seen(game).contains(welcome), seen(game));
    }

    @Test
    void packListAnswersAndEndsThePipeline() {
        // pack list is answered with text rather than an action card, so send does not wait for a
        // card here.
        send("pack list", false);
        waitUntil(game, () -> lastMessage().text.startsWith("Resource packs (selected "), 20);
        assertTrue(lastMessage().text.contains("\n - Default (vanilla)\n - Mod Resources (mod_resources)"),
                lastMessage().text);
        assertNotEquals(AiAdminConversation.UiStatus.EXECUTING, AiAdminConversation.status());
        send("where"); // not refused as "already in flight"
    }

    @Test
    void packAddDownloadsIntoResourcepacksSelectsItOnTheClientThreadAndClearRemovesIt() throws Exception {
        // Typed and pressed straight on the client instead of through game.run, so no tick runs
        // while the download happens.
        game.client.type("pack add http://127.0.0.1:" + web.getAddress().getPort() + "/pack.zip");
        game.client.keyPress(257, 0);   // ENTER, and no tick: the download ends on its own thread
        // Polls the resourcepacks folder up to 100 times at 50 ms, then waits 300 ms more, all
        // without a tick.
        for (int i = 0; i < 100 && packFiles().isEmpty(); i++) Thread.sleep(50);
        Thread.sleep(300);
        // Until a tick runs, the selected packs must still be only vanilla and mod_resources.
        assertEquals(List.of("vanilla", "mod_resources"), List.copyOf(game.client.m_91099_().m_10523_()),
                "the repository changes only on the client's tick");
        // waitUntil ticks the game, letting the client select the downloaded pack and post the
        // success message.
        waitUntil(game, () -> lastMessage().text.startsWith("Downloaded and enabled resource pack"), 100);
        List<String> files = packFiles();
        assertEquals(1, files.size(), files.toString());
        // The selected id is file/ followed by the single downloaded file's name.
        assertTrue(game.client.m_91099_().m_10523_().contains("file/" + files.get(0)));
        assertFalse(AiAdminController.isBusy());

        send("pack clear", false);
        assertEquals("Removed all AI Admin resource packs.", lastMessage().text);
        assertEquals(List.of("vanilla", "mod_resources"), List.copyOf(game.client.m_91099_().m_10523_()));
    }

    /**
     * Names in resourcepacks that start with aiadmin_pack_, or an empty list while the folder does
     * not exist yet.
     */
    private static List<String> packFiles() throws Exception {
        if (!Files.isDirectory(dir.resolve("resourcepacks"))) return List.of();
        try (Stream<Path> list = Files.list(dir.resolve("resourcepacks"))) {
            return list.map(p -> p.getFileName().toString()).filter(n -> n.startsWith("aiadmin_pack_")).toList();
        }
    }

    @Test
    void shaderSetsAndTurnsOffTheIrisPack() {
        // shader commands change the pack in the Iris configurator and reply with a text message,
        // not an action card.
        send("shader ComplementaryReimagined", false);
        assertEquals("ComplementaryReimagined", IrisApi.getInstance().getConfigurator().shaderPack());
        assertEquals("Shader pack set to 'ComplementaryReimagined'. Applying (may take a moment)...", lastMessage().text);
        send("shader off", false);
        assertEquals("off", IrisApi.getInstance().getConfigurator().shaderPack());
        assertEquals("Shaders turned off.", lastMessage().text);
    }

    /** Types a request and presses ENTER; a server request must come back as a successful action card. */
    private static void send(String request) {
        send(request, true);
    }

    /**
     * With serverAction false it does not wait for an action card but still requires at least one
     * new message.
     */
    private static void send(String request, boolean serverAction) {
        int from = mark();
        game.run("type " + request);
        game.run("key ENTER");
        // The card type is matched against the request's first word, so teleport Dev 0 64 0 waits
        // for a teleport card.
        if (serverAction) waitForAction(from, request.split(" ")[0]);
        assertTrue(mark() > from, "nothing added for " + request);
    }

    private static int mark() {
        return AiAdminConversation.messages().size();
    }

    /**
     * Waits up to 20 ticks for a message after from that is an ACTION of this type with severity
     * 1, which these tests take as a successful card.
     */
    private static void waitForAction(int from, String type) {
        waitUntil(game, () -> {
            List<ChatMessage> all = AiAdminConversation.messages();
            return all.size() > from && all.subList(from, all.size()).stream().anyMatch(m ->
                    m.kind == ChatMessage.Kind.ACTION && type.equals(m.actionType) && m.severity == 1);
        }, 20);
    }

    /** The text drawn last (on top) with this value. */
    private static GuiGraphics.Text lastText(String value) {
        // reduce keeps the last match, so a copy drawn later, such as an open dropdown, wins over
        // earlier ones.
        return game.client.lastScreenFrame().texts.stream().filter(t -> t.text().equals(value))
                .reduce((a, b) -> b).orElseThrow(() -> new AssertionError("no " + value + " in\n" + seen(game)));
    }

    /** The autocomplete popup's rows: texts drawn 6 px right of the input's left edge, above it. */
    private static List<String> suggestions() {
        AbstractWidget input = widget(game, "Type a request...");
        // Rows are looked for only in the 100 px band directly above the input.
        return game.client.lastScreenFrame().texts.stream()
                .filter(t -> t.x() == input.m_252754_() + 6 && t.y() < input.m_252907_() && t.y() > input.m_252907_() - 100)
                .map(GuiGraphics.Text::text).toList();
    }

    private static void clickSuggestion(String value) {
        AbstractWidget input = widget(game, "Type a request...");
        // Matches the row by value and by the same 6 px column offset that suggestions() uses.
        GuiGraphics.Text row = game.client.lastScreenFrame().texts.stream()
                .filter(t -> t.text().equals(value) && t.x() == input.m_252754_() + 6).findFirst().orElseThrow();
        GameDriver.click(game, row);
    }

    private static String input() {
        return ((EditBox) widget(game, "Type a request...")).m_94155_();
    }

    private static List<String> labels() {
        // Labels of every widget on the open screen, visible or not, unlike GameDriver.widget
        // which only finds visible ones.
        return game.client.f_91080_.m_6702_().stream().filter(c -> c instanceof AbstractWidget)
                .map(c -> ((AbstractWidget) c).m_6035_().getString()).toList();
    }
}
