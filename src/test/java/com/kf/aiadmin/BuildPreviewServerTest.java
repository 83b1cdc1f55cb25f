/*
 * Checks the server side of staged builds. preview sends a build request and waits until the
 * client's GhostPreview shows a new id. Each test then confirms with ENTER, cancels with DELETE,
 * or waits out the 30 second expiry. Block state is checked directly, or as the overworld's
 * changedPositions set compared before and after. Waiting is counted in game ticks, 20 per second,
 * and bounded by waitUntil; a confirm sent by id after cancel or expiry must be refused with the
 * ACCESS DENIED text.
 */
package com.kf.aiadmin;

import static com.kf.aiadmin.GameDriver.block;
import static com.kf.aiadmin.GameDriver.lastMessage;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.kf.aiadmin.client.AiAdminConversation;
import com.kf.aiadmin.client.AiAdminConversation.UiStatus;
import com.kf.aiadmin.client.gui.components.ChatMessage;
import com.kf.aiadmin.client.preview.GhostPreview;
import com.kf.aiadmin.network.AiAdminNetwork;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** J8, server side: a build request stages a preview; ENTER places it, DELETE drops it, 30 s expire it. */
class BuildPreviewServerTest {
    @TempDir
    static Path dir;
    static Launcher game;

    @BeforeAll
    static void start() throws Exception {
        game = new Launcher(dir, 2);
    }

    @Test
    void enterConfirmsAndTheServerPlacesTheBlocks() {
        preview("build wall 10 64 10 3");

        game.client.keyPress(257, 0);   // ENTER
        game.tick();   // the client sends the confirm; the server builds on its own next tick
        // Air right after the confirm tick shows the blocks are not placed while the confirm
        // packet is handled.
        assertEquals("air", block(game, 10, 64, 10));

        assertTrue(waitUntil(() -> !GhostPreview.active()), "preview still shown");
        // A size 3 wall at 10,64,10 covers dx and dy from 0 to 2 at z=10, which is 9 stone blocks.
        // The air checks at x=13 and y=67 confirm it is exactly three wide and three tall.
        for (int dx = 0; dx < 3; dx++) {
            for (int dy = 0; dy < 3; dy++) {
                assertEquals("stone", block(game, 10 + dx, 64 + dy, 10));
            }
        }
        assertEquals("air", block(game, 13, 64, 10));
        assertEquals("air", block(game, 10, 67, 10));
        ChatMessage card = lastAction();
        assertEquals(1, card.severity);
        assertEquals(List.of("Built a wall (size 3) at X=10, Y=64, Z=10 - placed 9 blocks."), card.actionLines);
        assertEquals(UiStatus.SUCCESS, AiAdminConversation.status());
        assertEquals("Preview confirmed - structure built.", lastActionBar());
    }

    @Test
    void deleteCancelsAndNothingIsPlaced() {
        int id = preview("build cube 40 64 40 2");
        // Comparing this snapshot afterwards shows the cancelled preview changed no block
        // anywhere.
        Set<BlockPos> before = game.server.overworld().changedPositions();

        game.run("key DELETE");

        assertFalse(GhostPreview.active());
        assertEquals("Preview cancelled.", lastActionBar());
        AiAdminNetwork.confirmBuild(id);   // the server dropped it: a late confirm is refused
        game.tick();
        assertEquals("ACCESS DENIED - Unknown or expired build preview.", lastMessage().text);
        assertEquals(before, game.server.overworld().changedPositions());
    }

    @Test
    void previewExpiresAfterThirtySeconds() {
        // BuildPreviewManager and GhostPreview both read System.currentTimeMillis(): wait it out, once.
        int id = preview("build tower 60 64 60 2");
        Set<BlockPos> before = game.server.overworld().changedPositions();

        // 580 ticks / 20 = 29 s, so the preview must still be active here. waitUntil then allows
        // at most 40 more ticks, so expiry has to fall between 29 and 31 seconds.
        for (int tick = 0; tick < 580; tick++) game.tick();   // 29 s
        assertTrue(GhostPreview.active(), "expired early");
        assertTrue(waitUntil(() -> !GhostPreview.active()), "preview never expired on the client");
        assertEquals("Ghost preview expired.", lastActionBar());

        // ENTER on the client is a no-op once the preview is gone; confirmBuild with the old id
        // then checks the server refuses it too.
        game.run("key ENTER");   // nothing to confirm any more
        AiAdminNetwork.confirmBuild(id);
        game.tick();
        assertEquals("ACCESS DENIED - Unknown or expired build preview.", lastMessage().text);
        assertEquals(before, game.server.overworld().changedPositions());
    }

    /** Requests a build as the console does; returns the id of the preview the client then shows. */
    private static int preview(String request) {
        // Waiting for a different id keeps a preview left over from an earlier test from
        // satisfying the wait.
        int previous = GhostPreview.id();
        AiAdminNetwork.sendCommandRequest(request);
        assertTrue(waitUntil(() -> GhostPreview.active() && GhostPreview.id() != previous), "no preview");
        return GhostPreview.id();
    }

    /** Ticks until the condition holds, at most 2 s of game time. */
    private static boolean waitUntil(BooleanSupplier condition) {
        // The condition is checked before each tick and once more at the end, so it returns true
        // if it held within 40 ticks (2 s).
        for (int tick = 0; tick < 40 && !condition.getAsBoolean(); tick++) game.tick();
        return condition.getAsBoolean();
    }

    private static ChatMessage lastAction() {
        List<ChatMessage> messages = AiAdminConversation.messages();
        // reduce((a, b) -> b) keeps the last action card; orElseThrow fails the test when there is
        // none.
        return messages.stream().filter(ChatMessage::isAction).reduce((a, b) -> b).orElseThrow();
    }

    private static String lastActionBar() {
        // Only action-bar messages count; the last one is returned.
        List<LocalPlayer.Message> messages = game.client.f_91074_.messages;
        return messages.stream().filter(LocalPlayer.Message::actionBar).reduce((a, b) -> b).orElseThrow().text();
    }
}
