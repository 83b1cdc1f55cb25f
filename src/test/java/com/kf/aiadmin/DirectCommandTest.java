/*
 * Runs each direct command (give, gamemode, teleport, setblock, fill, build, spawn, where, pos,
 * biome, modlist, help, kick) through AiAdminNetwork.sendCommandRequest with no AI provider
 * configured. Each test checks the action card added to AiAdminConversation and the resulting
 * server state. act is the common path: it ticks until an action card appears, checks the four
 * status lines and the final pipeline stage and status, and returns the card. Severity 1 marks
 * success and 2 an error in every assertion here. All tests share one Launcher with players Dev
 * and Alex; kick is ordered last because Alex leaves the game.
 */
package com.kf.aiadmin;

import static com.kf.aiadmin.GameDriver.block;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.kf.aiadmin.client.AiAdminConversation;
import com.kf.aiadmin.client.AiAdminConversation.UiStatus;
import com.kf.aiadmin.client.gui.components.ChatMessage;
import com.kf.aiadmin.client.preview.GhostPreview;
import com.kf.aiadmin.network.AiAdminNetwork;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** J4: direct command mode (no AI provider configured), each action through the console's request packet. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DirectCommandTest {
    @TempDir
    static Path dir;
    static Launcher game;
    static ServerPlayer dev;
    static ServerPlayer alex;

    @BeforeAll
    static void start() throws Exception {
        game = new Launcher(dir, 2);
        dev = game.players.get(0);
        alex = game.players.get(1);
    }

    @Test
    void giveWithEnchantments() {
        // The card echoes the request: type, target player, and a summary of "GIVE ITEM - " plus
        // the request text.
        ChatMessage card = act("give Dev diamond_sword 1 sharpness:5");

        assertEquals("give", card.actionType);
        assertEquals("Dev", card.actionTarget);
        assertEquals("GIVE ITEM - Dev diamond_sword 1 sharpness:5", card.actionSummary);
        assertEquals(1, card.severity);
        assertEquals(List.of("Gave 1 x minecraft:diamond_sword to Dev."), card.actionLines);
        // The inventory description lists each stack as count, id and enchantments in braces; on
        // failure the whole description is printed.
        assertTrue(dev.m_150109_().describe().contains("1 minecraft:diamond_sword {minecraft:sharpness 5}"),
                dev.m_150109_().describe());

        // Ids with their namespace, with and without a level.
        assertEquals(1, act("give Dev diamond_pickaxe 1 minecraft:efficiency:3,minecraft:mending").severity);
        // The regex keeps only the text inside the pickaxe's braces. Splitting on ", " into a Set
        // ignores enchantment order, and mending, given without a level, must come out as level 1.
        String pickaxe = dev.m_150109_().describe().replaceAll(".*1 minecraft:diamond_pickaxe \\{([^}]*)}.*", "$1");
        assertEquals(Set.of("minecraft:efficiency 3", "minecraft:mending 1"), Set.of(pickaxe.split(", ")));
    }

    @Test
    void giveReportsTheCountItGave() {
        // 6400 is the largest accepted count (see "Count must be between 1 and 6400" below).
        ChatMessage card = act("give Alex emerald 6400");

        // The expected count is every emerald in Alex's inventory plus every emerald item entity
        // in the overworld, so the card must report the total that actually exists in either
        // place.
        int given = 0;
        for (ItemStack stack : alex.m_150109_().getItems()) {
            if (isEmerald(stack)) given += stack.getCount();
        }
        for (Entity entity : game.server.overworld().m_8583_()) {
            if (entity instanceof ItemEntity item && isEmerald(item.getItem())) given += item.getItem().getCount();
        }
        assertEquals(List.of("Gave " + given + " x minecraft:emerald to Alex."), card.actionLines);
    }

    @Test
    void gamemode() {
        ChatMessage card = act("gamemode Dev creative");

        assertEquals(1, card.severity);
        assertEquals(GameType.CREATIVE, dev.gameType());
    }

    @Test
    void teleportToCoordinatesAndToAPlayer() {
        act("tp Dev 100 70 -20");
        // Coordinates are compared as exact doubles.
        assertEquals(List.of(100.0, 70.0, -20.0), List.of(dev.m_20185_(), dev.m_20186_(), dev.m_20189_()));

        // Teleporting to a player must leave Dev at exactly Alex's position.
        ChatMessage card = act("teleport Dev Alex");
        assertEquals(List.of("Teleported Dev to Alex."), card.actionLines);
        assertEquals(List.of(alex.m_20185_(), alex.m_20186_(), alex.m_20189_()),
                List.of(dev.m_20185_(), dev.m_20186_(), dev.m_20189_()));

        // To a player in another dimension: into that dimension.
        alex.m_8999_(game.server.m_129880_(Level.f_46429_), 8, 70, 8, 0, 0);
        act("teleport Alex Dev");
        assertEquals(Level.f_46428_, alex.m_9236_().m_46472_());
        assertEquals(List.of(dev.m_20185_(), dev.m_20186_(), dev.m_20189_()),
                List.of(alex.m_20185_(), alex.m_20186_(), alex.m_20189_()));
    }

    @Test
    void setblock() {
        ChatMessage card = act("setblock 5 64 5 glass");

        assertEquals(1, card.severity);
        assertEquals("glass", block(game, 5, 64, 5));

        // The world changes on the server's own tick, not inside the packet's delivery.
        AiAdminNetwork.sendCommandRequest("setblock 6 64 6 glass");
        // No tick has run since sending, so the block is still air.
        assertEquals("air", block(game, 6, 64, 6));
        game.tick();
        assertEquals("glass", block(game, 6, 64, 6));
    }

    @Test
    void fillUpTo65536Blocks() {
        // The corners are given high-to-low, but the card lists them low-to-high: x 20..22 (3) × y
        // 64..65 (2) × z 20..21 (2) = 12 blocks.
        ChatMessage card = act("fill 22 65 21 20 64 20 bricks");
        assertEquals(List.of("Filled 12 blocks with bricks from X=20, Y=64, Z=20 to X=22, Y=65, Z=21."),
                card.actionLines);
        assertEquals("bricks", block(game, 20, 64, 20));
        assertEquals("bricks", block(game, 22, 65, 21));

        assertEquals(1, act("fill 200 64 200 263 95 231 stone").severity);   // 64 x 32 x 32 = 65536
        assertEquals("stone", block(game, 263, 95, 231));

        // 300..340 and 64..104 are 41 blocks per axis: 41³ = 68921 > 65536, so the card has
        // severity 2 and nothing is placed.
        ChatMessage tooLarge = act("fill 300 64 300 340 104 340 stone");
        assertEquals(2, tooLarge.severity);
        assertEquals(List.of("Region too large (68921 blocks, max 65536)."), tooLarge.actionLines);
        assertEquals("air", block(game, 300, 64, 300));
    }

    @Test
    void buildStartsAPreviewAndPlacesNothing() {
        ChatMessage card = act("build wall 30 64 30 3");

        assertEquals(1, card.severity);
        // The preview only reports the block count, 3 × 3 = 9 for a size 3 wall; the world stays
        // untouched until confirmed.
        assertEquals("Preview ready: wall (size 3, 9 blocks) at X=30, Y=64, Z=30.", card.actionLines.get(0));
        assertTrue(GhostPreview.active());
        assertEquals(List.of("wall", 3, new BlockPos(30, 64, 30), 9),
                List.of(GhostPreview.type(), GhostPreview.size(), GhostPreview.base(), GhostPreview.blockCount()));
        assertEquals("air", block(game, 30, 64, 30));

        // Without coordinates the base must equal Dev's current block position.
        act("build floor 4");   // at the operator's feet
        assertEquals(List.of("floor", 4, dev.m_20183_()),
                List.of(GhostPreview.type(), GhostPreview.size(), GhostPreview.base()));
    }

    @Test
    void spawnEntitiesByCountAndAtCoordinates() {
        ChatMessage card = act("spawn zombie 3");
        assertEquals(1, card.severity);
        assertEquals(3, entities("zombie").size());

        // The trailing 2 is the count. Each cow's y and z must match exactly, while x may fall
        // anywhere in [10, 11).
        act("summon cow 10 64 20 2");
        List<Entity> cows = entities("cow");
        assertEquals(2, cows.size());
        for (Entity cow : cows) {
            assertEquals(List.of(64.0, 20.0), List.of(cow.m_20186_(), cow.m_20189_()));
            assertTrue(cow.m_20185_() >= 10 && cow.m_20185_() < 11, "x " + cow.m_20185_());
        }
    }

    @Test
    void spawnSendsAPlayerOrTheOperatorToTheWorldSpawn() {
        // Alex is moved away first so that the return to 0.5, 64, 0.5 is visible.
        alex.m_6021_(50, 64, 50);
        ChatMessage card = act("spawn Alex");
        assertEquals(List.of("Teleported Alex to spawn."), card.actionLines);
        assertEquals(List.of(0.5, 64.0, 0.5), List.of(alex.m_20185_(), alex.m_20186_(), alex.m_20189_()));

        act("tp Dev 40 64 40");
        // Without a player name, the operator who sent the request is the one sent to spawn.
        act("spawn");
        assertEquals(List.of(0.5, 64.0, 0.5), List.of(dev.m_20185_(), dev.m_20186_(), dev.m_20189_()));

        // Spawn must also change Alex's level back to f_46428_, not only his coordinates.
        alex.m_8999_(game.server.m_129880_(Level.f_46429_), 50, 64, 50, 0, 0);   // from the nether
        act("spawn Alex");
        assertEquals(Level.f_46428_, alex.m_9236_().m_46472_());
        assertEquals(List.of(0.5, 64.0, 0.5), List.of(alex.m_20185_(), alex.m_20186_(), alex.m_20189_()));
    }

    @Test
    void whereAndBiome() {
        // The reported X=12 and Z=-4 show coordinates are floored: 12.7 gives 12, -3.2 gives -4.
        act("tp Dev 12.7 64 -3.2");

        assertEquals(List.of("Position: X=12, Y=64, Z=-4 (Dimension: minecraft:overworld)"),
                act("where").actionLines.subList(0, 1));
        // pos returns the same card; its second line starts with the biome and then the facing.
        assertTrue(act("pos").actionLines.get(1).startsWith("Biome: minecraft:plains | Facing: "));
        // biome lists the biome line first, then the same position line.
        assertEquals(List.of("You are standing in biome: minecraft:plains",
                "Position: X=12, Y=64, Z=-4 (Dimension: minecraft:overworld)"), act("biome").actionLines);
    }

    @Test
    void modlistAndHelp() {
        List<String> mods = act("modlist").actionLines;
        // The header's count must equal the number of lines that follow it.
        assertEquals("Installed mods (" + (mods.size() - 1) + "):", mods.get(0));
        assertTrue(mods.contains(" - AI Admin Companion (ai_admin) v3.3.0"), mods.toString());

        ChatMessage help = act("help");
        assertEquals(1, help.severity);
        assertEquals("=== AI Admin Companion - Commands ===", help.actionLines.get(0));
    }

    @Test
    void unknownRequestIsAnErrorCard() {
        ChatMessage card = act("dance wildly");

        assertEquals("unknown", card.actionType);
        assertEquals(2, card.severity);
        assertEquals(List.of("Unknown request. Type 'help' for a list of commands the AI understands."), card.actionLines);
    }

    @Test
    void usageAndLookupErrorsAreErrorCardsAndChangeNothing() {
        // A LinkedHashMap keeps the requests in insertion order, so failures come out in a stable
        // order.
        Map<String, String> errors = new LinkedHashMap<>();
        errors.put("give Dev unobtainium", "Unknown item: unobtainium");
        errors.put("give Nobody diamond", "Player 'Nobody' is not online.");
        errors.put("give Dev diamond 0", "Count must be between 1 and 6400.");
        errors.put("give Dev diamond_sword 1 sharpness:x", "Invalid enchantment list. Expected format: sharpness:5,mending:1");
        errors.put("gamemode Dev flying", "Unknown game mode 'flying'. Use survival, creative, adventure or spectator.");
        errors.put("teleport Dev 1 2", "Usage: teleport <player> <x> <y> <z>  OR  teleport <player> <target_player>");
        errors.put("setblock 1 64 1 unobtainium", "Unknown block: unobtainium");
        errors.put("fill 1 2 3", "Usage: fill <x1> <y1> <z1> <x2> <y2> <z2> <block_id>");
        errors.put("build castle", "Unknown structure type 'castle'. Types: wall, floor, cube, tower, house, pyramid");
        errors.put("spawn unicorn", "Unknown entity type 'unicorn'. Try a vanilla id like 'zombie', or a modded/custom id from another mod.");
        errors.put("spawn zombie x y", "Cannot parse arguments. Usage: spawn <entity_id> [count]  OR  spawn <entity_id> <x> <y> <z> [count]");
        errors.put("kick Nobody", "Player 'Nobody' is not online.");
        // Inventory, changed block positions and entity count are snapshotted first; every error
        // request together must leave all three unchanged.
        String inventory = dev.m_150109_().describe();
        var blocks = game.server.overworld().changedPositions();
        int entities = entities(null).size();

        for (Map.Entry<String, String> error : errors.entrySet()) {
            ChatMessage card = act(error.getKey());
            // The request text is the assertion message, so a failure names the request that
            // broke.
            assertEquals(2, card.severity, error.getKey());
            assertEquals(error.getValue(), card.actionLines.get(0), error.getKey());
        }
        assertEquals(inventory, dev.m_150109_().describe());
        assertEquals(blocks, game.server.overworld().changedPositions());
        assertEquals(entities, entities(null).size());
    }

    @Test
    void nonOperatorRequestIsDenied() {
        int from = AiAdminConversation.messages().size();
        // Dev loses operator level here; the finally block restores level 2 even if sending
        // throws, so later tests keep their rights. Two ticks allow the request and the refusal to
        // pass.
        dev.setPermissionLevel(0);
        try {
            AiAdminNetwork.sendCommandRequest("setblock 7 64 7 stone");
            game.tick();
            game.tick();
        } finally {
            dev.setPermissionLevel(2);
        }

        List<ChatMessage> added = AiAdminConversation.messages().subList(from, AiAdminConversation.messages().size());
        // Only one status line arrives before the refusal, and no action card is produced.
        assertEquals(List.of(ChatMessage.Kind.STATUS, ChatMessage.Kind.ERROR), added.stream().map(m -> m.kind).toList());
        assertEquals("ACCESS DENIED - Operator permission required.", added.get(1).text);
        assertEquals(UiStatus.ERROR, AiAdminConversation.status());
        assertEquals("air", block(game, 7, 64, 7));
    }

    @Test
    @Order(Integer.MAX_VALUE)   // Alex leaves the game
    void kickDisconnectsWithTheReason() {
        // Every word after the player name becomes the reason.
        ChatMessage card = act("kick Alex Griefing at spawn");

        assertEquals(List.of("Kicked Alex (reason: Griefing at spawn)."), card.actionLines);
        assertTrue(alex.isKicked());
        assertEquals("Kicked by AI Admin Companion: Griefing at spawn", alex.getKickReason());
        // Alex must no longer appear in the server's player list.
        assertFalse(game.server.m_6846_().m_11314_().contains(alex));
    }

    /**
     * Sends a console request as the client does and returns the action card that comes back, after checking
     * the status pipeline (received, validating, authorized, executing, then the result matching the card).
     */
    private static ChatMessage act(String text) {
        // Allows up to 20 ticks (1 s) for the action card, searching only messages added after
        // from.
        List<ChatMessage> messages = AiAdminConversation.messages();
        int from = messages.size();
        AiAdminNetwork.sendCommandRequest(text);
        ChatMessage card = null;
        for (int tick = 0; tick < 20 && card == null; tick++) {
            game.tick();
            card = messages.subList(from, messages.size()).stream().filter(ChatMessage::isAction).findFirst()
                    .orElse(null);
        }
        assertNotNull(card, "no action card for " + text);
        // Only STATUS messages are collected, in order; the fourth must be "Executing - " plus the
        // card's summary.
        List<String> stages = new ArrayList<>();
        for (ChatMessage m : messages.subList(from, messages.size())) {
            if (m.kind == ChatMessage.Kind.STATUS) stages.add(m.text);
        }
        assertEquals(List.of("Request received by server", "Checking operator permissions",
                "Authorized - Direct command mode", "Executing - " + card.actionSummary), stages, text);
        assertEquals("RESULT", AiAdminConversation.pipelineStage(), text);
        // The conversation status must follow the card: ERROR for severity 2, SUCCESS for anything
        // else.
        assertEquals(card.severity == 2 ? UiStatus.ERROR : UiStatus.SUCCESS, AiAdminConversation.status(), text);
        return card;
    }

    /** The entities of one type (all when null), players included. */
    private static List<Entity> entities(String type) {
        // With null every overworld entity is returned, players included, which is how the error
        // test counts all entities.
        List<Entity> found = new ArrayList<>();
        for (Entity entity : game.server.overworld().m_8583_()) {
            // An entity matches when the id obtained from BuiltInRegistries for its type equals
            // the given string.
            if (type == null || BuiltInRegistries.f_256780_.m_7981_(entity.getType()).m_135815_().equals(type)) {
                found.add(entity);
            }
        }
        return found;
    }

    private static boolean isEmerald(ItemStack stack) {
        // Compares the id obtained from BuiltInRegistries for the stack's item against "emerald".
        return BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).m_135815_().equals("emerald");
    }
}
