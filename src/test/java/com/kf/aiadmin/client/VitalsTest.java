/*
 * Opens the console and watches VitalsModel fill from the server's vitals answers, checking the
 * polling rate, the values on screen and the server's throttle. One game is shared, and after each
 * test all screens are closed and the window is reset to 1920 by 1080, so the small-window test
 * leaves no trace. Answers are counted through VitalsModel.historyCount, and screen content is
 * read from the text dump of the last frame.
 */
package com.kf.aiadmin.client;

import static com.kf.aiadmin.GameDriver.clickWidget;
import static com.kf.aiadmin.GameDriver.closeScreens;
import static com.kf.aiadmin.GameDriver.openConsole;
import static com.kf.aiadmin.GameDriver.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.kf.aiadmin.client.vitals.VitalsModel;
import com.kf.aiadmin.network.AiAdminNetwork;

import java.nio.file.Path;
import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** J7: live vitals while the console is open, in the strip or the small window's dropdown; the server throttle. */
class VitalsTest {
    @TempDir
    static Path dir;
    static Launcher game;

    @BeforeAll
    static void start() throws Exception {
        game = new Launcher(dir, 2);
    }

    @AfterEach
    void close() {
        closeScreens(game);
        game.client.resize(1920, 1080, 2);
    }

    @Test
    void openConsolePollsEvery700msAndShowsVitalsInTheStrip() {
        openConsole(game);
        waitUntil(game, VitalsModel::hasData, 20);
        int before = VitalsModel.historyCount();
        game.run("wait 2100");
        int answers = VitalsModel.historyCount() - before;
        // One poll per 700 ms gives about three answers in 2.1 s; 2 to 4 allows for timing at the
        // edges.
        assertTrue(answers >= 2 && answers <= 4, "answers in 2.1 s: " + answers);

        assertEquals(2, VitalsModel.players());
        assertTrue(VitalsModel.mspt() < 25f, "an idle tick's work, not the 50 ms between ticks: " + VitalsModel.mspt());

        String frame = game.client.lastScreenFrame().textDump();
        // Each text sits in the dump after a ')' and ends with a newline, so these checks match
        // whole labels and values.
        assertTrue(frame.contains(") TPS\n") && frame.contains(") ENT\n") && frame.contains(") CHK\n"), frame);
        assertTrue(frame.contains(") " + String.format(Locale.ROOT, "%.1f", VitalsModel.tps()) + "\n"), frame);
        assertTrue(frame.contains(") " + VitalsModel.entities() + "\n"), frame);
        assertTrue(frame.contains(") " + VitalsModel.chunks() + "\n"), frame);

        // Closed: no more polling.
        game.run("key ESCAPE");
        waitUntil(game, () -> game.client.f_91080_ == null, 20);
        int closed = VitalsModel.historyCount();
        game.run("wait 1500");
        // With the console closed the count stays the same over 1.5 s, which would otherwise cover
        // two polls.
        assertEquals(closed, VitalsModel.historyCount());
    }

    @Test
    void smallWindowShowsVitalsInTheDropdown() {
        game.client.resize(800, 480, 2);
        openConsole(game);
        waitUntil(game, VitalsModel::hasData, 20);
        // In the 800 by 480 window there is no strip; the values appear only once the Vitals
        // dropdown is clicked.
        assertFalse(game.client.lastScreenFrame().textDump().contains(") TPS\n"), "no strip in a small window");

        clickWidget(game, "Vitals");
        String frame = game.client.lastScreenFrame().textDump();
        assertTrue(frame.contains(") LIVE SERVER VITALS\n"), frame);
        assertTrue(frame.contains(") TPS\n") && frame.contains(") " + VitalsModel.entities() + "\n"), frame);
    }

    @Test
    void serverAnswersAtMostEvery250msPerPlayer() {
        // Lets earlier answers arrive so the count starts settled.
        game.run("wait 300");
        int before = VitalsModel.historyCount();
        // The count must still be able to grow by two, which the history ring allows only below
        // its limit.
        assertTrue(before <= 37, "history ring not yet full");
        // Two requests in the same tick get one answer, as the server answers each player at most
        // every 250 ms.
        AiAdminNetwork.requestVitals();
        AiAdminNetwork.requestVitals();
        game.tick();
        assertEquals(before + 1, VitalsModel.historyCount());
        // After 300 ms, past the 250 ms window, a new request is answered again.
        game.run("wait 300");
        AiAdminNetwork.requestVitals();
        game.tick();
        assertEquals(before + 2, VitalsModel.historyCount());
    }
}
