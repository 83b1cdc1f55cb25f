/*
 * Checks the client side of a build preview: a build request typed into the console must produce
 * an active ghost with a given type and block count, outline lines drawn in the world, HUD text
 * and a countdown that runs, while nothing is placed in the world yet. Confirming, cancelling and
 * expiry are left to the server test.
 */
package com.kf.aiadmin.client;

import static com.kf.aiadmin.GameDriver.closeScreens;
import static com.kf.aiadmin.GameDriver.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.kf.aiadmin.client.gui.AiAdminScreen;
import com.kf.aiadmin.client.preview.GhostPreview;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** J8, client side: the ghost preview requested from the console, on the HUD and in the world. */
class BuildPreviewClientTest {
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
    }

    @Test
    void previewIsShownOnTheHudAndInTheWorld() {
        // A tower of size 3 is expected to give 49 blocks, the same count the HUD line must show.
        startPreview("build tower 3");
        assertEquals("tower", GhostPreview.type());
        assertEquals(49, GhostPreview.blockCount());
        assertFalse(game.client.lastWorldLines().isEmpty(), "ghost outline drawn in the world");

        String hud = hud();
        assertTrue(hud.contains(") GHOST PREVIEW\n"), hud);
        assertTrue(hud.contains(") Enter  BUILD     Delete  CANCEL\n"), hud);
        assertTrue(hud.contains("TOWER 3  49 BLOCKS"), hud);
        // Read before the wait: it must already be below 1 and fall further over the next 500 ms.
        float left = GhostPreview.remainingRatio();
        game.run("wait 500");
        assertTrue(GhostPreview.remainingRatio() < left && left < 1f, "countdown runs");
        // Only one block, at 0, 64, 0, is checked to be non-stone.
        assertFalse(isStone(0, 64, 0), "nothing placed before the confirm");

        // ENTER, DELETE and the expiry: BuildPreviewServerTest.
    }

    /** Types the build request in the console, waits for the ghost, then closes the console. */
    private static void startPreview(String request) {
        game.run("key K");
        waitUntil(game, () -> game.client.f_91080_ instanceof AiAdminScreen, 20);
        game.run("type " + request);
        game.run("key ENTER");
        waitUntil(game, GhostPreview::active, 20);
        // Escape closes the console so the preview text is read from the HUD frame instead of a
        // screen.
        game.run("key ESCAPE");
        waitUntil(game, () -> game.client.f_91080_ == null, 20);
        // One more tick so lastHudFrame and lastWorldLines hold a frame drawn after the console
        // closed.
        game.tick();
    }

    private static boolean isStone(int x, int y, int z) {
        return game.server.overworld().m_8055_(new BlockPos(x, y, z)).m_60734_() == Blocks.f_50069_;
    }

    private static String hud() {
        return game.client.lastHudFrame().textDump();
    }
}
