/*
 * Turns a parsed admin request into server actions and a list of readable result lines, and
 * classifies those lines for display. execute matches the request type to one handler. Each
 * handler checks its argument count, then resolves players, registry ids and numbers in turn, and
 * returns early with usage or error text on the first failure; otherwise it acts on the world or a
 * player and appends a success line. isErrorLine and severityOf derive a severity from those same
 * lines by prefix matching, so handler wording and the prefix list must change together. The build
 * handler places no blocks itself: it registers a preview with BuildPreviewManager and sends it to
 * the operator's client through AiAdminNetwork.
 */
package com.kf.aiadmin.admin;

import com.kf.aiadmin.network.AiAdminNetwork;

import dev.architectury.platform.Mod;
import dev.architectury.platform.Platform;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Server-side executor for parsed admin requests.
 *
 * <p>Every command outputs a list of human-readable lines describing its outcome.
 */
public final class AiAdminExecutor {

    /** Severity bytes derived from a command's output lines. */
    public static final byte SEVERITY_INFO = 0;
    /**
     * Returned by severityOf when there is at least one line and none of them matches isErrorLine.
     */
    public static final byte SEVERITY_SUCCESS = 1;
    /**
     * Returned by severityOf as soon as any single line matches isErrorLine, whatever the other
     * lines say.
     */
    public static final byte SEVERITY_ERROR = 2;

    /**
     * Matches request.type() exactly and case-sensitively, so "Give" falls to the default branch.
     * Each handler builds and returns its own list, which is copied into response. The default
     * line starts with "Unknown request", which isErrorLine reports as an error.
     */
    public static List<String> execute(ServerPlayer operator, AiAdminRequest request) {
        List<String> response = new ArrayList<>();

        switch (request.type()) {
            case "give" -> response.addAll(executeGive(operator, request.args()));
            case "gamemode" -> response.addAll(executeGameMode(operator, request.args()));
            case "teleport" -> response.addAll(executeTeleport(operator, request.args()));
            case "setblock" -> response.addAll(executeSetBlock(operator, request.args()));
            case "fill" -> response.addAll(executeFill(operator, request.args()));
            case "build" -> response.addAll(executeBuild(operator, request.args()));
            // "spawn" and "summon" are shared by two commands: teleporting a player to world
            // spawn, and spawning entities.
            case "spawn", "summon" -> {
                // With no arguments, or exactly one argument that names an online player, this is
                // the teleport-to-spawn form. For example, "spawn" or "spawn Alex" (with Alex
                // online) go to executeSpawn, while "spawn zombie" or "spawn Alex 3" go to
                // executeSpawnEntity. An entity id that happens to match an online player's name
                // is therefore taken as a player.
                if (request.args().isEmpty() || (request.args().size() == 1
                        && resolvePlayer(operator.f_8924_, request.args().get(0)) != null))
                    response.addAll(executeSpawn(operator, request.args()));
                else
                    response.addAll(executeSpawnEntity(operator, request.args()));
            }
            // where, biome, modlist and help ignore request.args() entirely, so extra arguments
            // are dropped silently.
            case "where" -> response.addAll(executeWhere(operator));
            case "kick" -> response.addAll(executeKick(operator, request.args()));
            case "biome" -> response.addAll(executeBiome(operator));
            case "modlist" -> response.addAll(executeModList());
            case "help" -> response.addAll(executeHelp());
            default -> response.add("Unknown request. Type 'help' for a list of commands the AI understands.");
        }

        return response;
    }

    // --- message classification --------------------------------------------
    //
    // Executed commands all "report" their outcome as strings. We turn those
    // strings into a severity by sniffing for the error phrases the
    // executor/AI client emit (usage errors, lookup failures, API failures).

    public static boolean isErrorLine(String line) {
        // A null line counts as not an error, so a null entry cannot push a transcript to ERROR on
        // its own.
        if (line == null) return false;
        // Lower-casing with Locale.ROOT makes the checks case-insensitive and independent of the
        // server's default locale, so "USAGE:" and "Usage:" both match.
        String l = line.toLowerCase(Locale.ROOT);
        // Only prefixes are tested, so the failure text must open the line. For example, "Player
        // 'Steve' is not online." matches "player '", "Unknown game mode 'x'..." matches "unknown
        // ", and "Invalid coordinates: ..." matches "invalid ". A line such as "Note: spawning 80
        // entities may cause lag." matches nothing and counts as success.
        return l.startsWith("usage:")
                || l.startsWith("invalid ")
                || l.startsWith("unknown ")                 // "Unknown item: ...", "Unknown block: ..."
                || l.startsWith("unknown request")          // command-dispatch fallback
                || l.startsWith("player '")                // "Player 'x' is not online."
                || l.startsWith("count must be")
                || l.startsWith("region too large")
                || l.startsWith("cannot parse")
                || l.startsWith("could not spawn")
                || l.startsWith("the overworld is not loaded")
                // AI client error text that may reach the result line
                || l.startsWith("(the ai")
                || l.startsWith("(download failed")
                || l.startsWith("(failed to")
                || l.startsWith("(could not")
                || l.startsWith("(no response")
                || l.startsWith("(shaders are only");
    }

    /**
     * Severity for a command's output transcript: {@code ERROR} if any line
     * looks like a failure, {@code SUCCESS} otherwise, and {@code INFO} when
     * there are no lines at all.
     */
    public static byte severityOf(List<String> lines) {
        // Tracks whether the loop ran at least once, which tells an empty transcript (INFO) apart
        // from a clean one (SUCCESS).
        boolean any = false;
        for (String line : lines) {
            any = true;
            // Stops at the first error line. For ["Usage: give ...", "Example: give ..."], the
            // first line already gives ERROR.
            if (isErrorLine(line)) return SEVERITY_ERROR;
        }
        // For example, [] gives INFO and ["Gave 64 x minecraft:diamond to Steve."] gives SUCCESS.
        return any ? SEVERITY_SUCCESS : SEVERITY_INFO;
    }

    // --- action label ------------------------------------------------------
    //
    // Verb label for a request type, e.g. {@code "give"} -> "GIVE ITEM".
    // Unknown types fall back to "REQUEST".

    public static String actionTitle(String type) {
        // A null type is mapped to the empty string before switching, because switching on a null
        // String throws. The empty string then falls to the default "REQUEST".
        return switch (type == null ? "" : type) {
            case "give" -> "GIVE ITEM";
            case "gamemode" -> "SET GAME MODE";
            case "teleport" -> "TELEPORT PLAYER";
            case "setblock" -> "PLACE BLOCK";
            case "fill" -> "FILL REGION";
            case "build" -> "BUILD STRUCTURE";
            case "spawn" -> "SPAWN ENTITY";
            case "where" -> "LOCATION QUERY";
            case "kick" -> "KICK PLAYER";
            case "biome" -> "BIOME INFO";
            case "modlist" -> "MOD LIST";
            case "help" -> "HELP";
            default -> "REQUEST";
        };
    }

    /**
     * Best-effort target of the action — its first argument for request types
     * that act on a player or entity. Empty when the action has no obvious target.
     */
    public static String actionTarget(AiAdminRequest request) {
        // Unlike actionTitle, this reads request.type() with no null mapping, so the request must
        // carry a non-null type.
        return switch (request.type()) {
            // For these types the first argument is the player acted on. An empty argument list
            // gives an empty target instead of an index error.
            case "give", "gamemode", "teleport", "kick" ->
                    request.args().isEmpty() ? "" : request.args().get(0);
            // For the spawn type the first argument may be a player name or an entity id,
            // depending on the branch execute picks. It is returned either way.
            case "spawn" -> request.args().isEmpty() ? "" : request.args().get(0);
            default -> "";
        };
    }

    /**
     * One-line summary: the action title followed by the arguments, or just the
     * title if there are no arguments to show.
     */
    public static String actionSummary(AiAdminRequest request) {
        // When argsToString returns an empty string, the summary is just the title with no
        // trailing " - ". Otherwise it is the title, " - ", then that string.
        String args = request.argsToString();
        return args.isEmpty() ? actionTitle(request.type()) : actionTitle(request.type()) + " - " + args;
    }

    // --- helpers -----------------------------------------------------------

    private static ServerPlayer resolvePlayer(MinecraftServer server, String name) {
        // Callers treat a null result as "not online" and report it with a "Player '...'" line,
        // which isErrorLine flags.
        return server.m_6846_().m_11255_(name);
    }

    // --- give --------------------------------------------------------------

    private static List<String> executeGive(ServerPlayer operator, List<String> args) {
        List<String> out = new ArrayList<>();
        // The operator's server is used only to look up target players by name; any online player
        // can be the target, not just the operator.
        MinecraftServer server = operator.f_8924_;

        // A player and an item are required; count and enchantments are optional. The usage
        // example is filled in with the operator's own name.
        if (args.size() < 2) {
            out.add("Usage: give <player> <item_id> [count] [enchant:level,...]");
            out.add("Example: give " + operator.m_36316_().getName() + " minecraft:diamond 64 sharpness:5");
            return out;
        }

        ServerPlayer target = resolvePlayer(server, args.get(0));
        if (target == null) {
            out.add("Player '" + args.get(0) + "' is not online.");
            return out;
        }

        String itemId = args.get(1);
        // Bare ids get the minecraft namespace: "diamond" becomes "minecraft:diamond", while
        // "othermod:gem" is left as is. itemId keeps this full form for the success line.
        if (!itemId.contains(":")) itemId = "minecraft:" + itemId;
        ResourceLocation id = ResourceLocation.m_135820_(itemId);
        // A null result from the id parse means the text is not a valid resource id. That case is
        // reported separately from a well-formed id that is missing from the item registry.
        if (id == null) {
            out.add("Invalid item id: " + args.get(1));
            return out;
        }
        var optionalItem = BuiltInRegistries.f_257033_.m_6612_(id);
        if (optionalItem.isEmpty()) {
            out.add("Unknown item: " + args.get(1));
            return out;
        }
        Item item = optionalItem.get();

        // With no third argument the count defaults to 1. A non-numeric count aborts before any
        // range check.
        int count = 1;
        if (args.size() >= 3) {
            try {
                count = Integer.parseInt(args.get(2));
            } catch (NumberFormatException e) {
                out.add("Invalid count: " + args.get(2));
                return out;
            }
        }
        // Accepts 1 to 6400 (one hundred stacks of 64). Zero, negative values and anything above
        // 6400 are rejected together.
        if (count <= 0 || count > 64 * 100) {
            out.add("Count must be between 1 and 6400.");
            return out;
        }

        // The count is then also capped at item.m_41459_() times 64. The success line reports this
        // capped number, not the one typed. For example, 6400 requested, with that method
        // returning 16, gives 1024.
        count = Math.min(count, item.m_41459_() * 64);
        ItemStack stack = new ItemStack(item, count);

        // Optional enchantment blob: "sharpness:5,unbreaking:3"
        if (args.size() >= 4) {
            // Collects every enchantment first and applies them to the stack in one call. A later
            // duplicate, such as "sharpness:2,sharpness:5", overwrites the earlier level.
            Map<Enchantment, Integer> enchantments = new HashMap<>();
            boolean invalidEnchant = false;
            for (String pair : args.get(3).split(",")) {
                pair = pair.trim();
                // Empty pieces from ",," or a trailing comma are skipped instead of counting as
                // invalid.
                if (pair.isEmpty()) continue;
                // Splits only at a colon followed by a whole number at the end of the piece, so a
                // namespaced id stays whole. "minecraft:sharpness:5" gives ["minecraft:sharpness",
                // "5"]; "sharpness:5" gives ["sharpness", "5"]; "minecraft:sharpness" and
                // "mending" do not split and get level 1.
                String[] kv = pair.split(":(?=[+-]?\\d+$)");
                if (kv.length < 1 || kv.length > 2) { invalidEnchant = true; break; }
                String enchantId = kv[0];
                if (!enchantId.contains(":")) enchantId = "minecraft:" + enchantId;
                ResourceLocation enchantLoc = ResourceLocation.m_135820_(enchantId);
                // Any bad piece, whether an invalid id, an unregistered enchantment or an
                // unparsable level, aborts the whole give with a single error line. No item is
                // handed over in that case.
                if (enchantLoc == null) { invalidEnchant = true; break; }
                var optionalEnchant = BuiltInRegistries.f_256876_.m_6612_(enchantLoc);
                if (optionalEnchant.isEmpty()) { invalidEnchant = true; break; }
                int level = 1;
                if (kv.length == 2) {
                    try { level = Integer.parseInt(kv[1]); } catch (NumberFormatException e) { invalidEnchant = true; break; }
                }
                // Levels are clamped to 1 through 255, so "sharpness:0" becomes 1 and
                // "sharpness:999" becomes 255.
                level = Math.max(1, Math.min(level, 255));
                enchantments.put(optionalEnchant.get(), level);
            }
            if (invalidEnchant) {
                out.add("Invalid enchantment list. Expected format: sharpness:5,mending:1");
                return out;
            }
            // The enchantment call is skipped when every piece was empty, so "," alone leaves the
            // stack plain.
            if (!enchantments.isEmpty())
                EnchantmentHelper.m_44865_(enchantments, stack);
        }

        // If the inventory call returns false and the stack's m_41619_ check is also false, the
        // leftover stack goes to target.m_36176_ instead. The success line is written in every
        // case.
        boolean added = target.m_150109_().m_36054_(stack);
        if (!added && !stack.m_41619_()) {
            target.m_36176_(stack, false);
        }
        out.add("Gave " + count + " x " + itemId + " to " + target.m_36316_().getName() + ".");
        return out;
    }

    // --- gamemode ----------------------------------------------------------

    private static List<String> executeGameMode(ServerPlayer operator, List<String> args) {
        List<String> out = new ArrayList<>();
        MinecraftServer server = operator.f_8924_;

        // Both the player and the mode name are required. The mode is parsed only after the player
        // is confirmed online, so an offline player is reported first.
        if (args.size() < 2) {
            out.add("Usage: gamemode <player> <survival|creative|adventure|spectator>");
            return out;
        }

        ServerPlayer target = resolvePlayer(server, args.get(0));
        if (target == null) {
            out.add("Player '" + args.get(0) + "' is not online.");
            return out;
        }

        GameType type = parseGameType(args.get(1));
        if (type == null) {
            out.add("Unknown game mode '" + args.get(1) + "'. Use survival, creative, adventure or spectator.");
            return out;
        }

        // The mode is applied to the target, not the operator. The confirmation uses the mode's
        // own name from m_46405_, not the text typed.
        target.f_8941_.m_143473_(type);
        out.add(target.m_36316_().getName() + "'s game mode set to " + type.m_46405_() + ".");
        return out;
    }

    // --- teleport ----------------------------------------------------------

    private static List<String> executeTeleport(ServerPlayer operator, List<String> args) {
        List<String> out = new ArrayList<>();
        MinecraftServer server = operator.f_8924_;

        // The argument count picks the form: two arguments move a player to another player, four
        // move them to coordinates. Three, or five or more, fall through to the usage line at the
        // end.
        if (args.size() < 2) {
            out.add("Usage: teleport <player> <x> <y> <z>  OR  teleport <player> <target_player>");
            return out;
        }

        ServerPlayer target = resolvePlayer(server, args.get(0));
        if (target == null) {
            out.add("Player '" + args.get(0) + "' is not online.");
            return out;
        }

        if (args.size() == 2) {
            // teleport <player> <destination_player>
            ServerPlayer destination = resolvePlayer(server, args.get(1));
            if (destination == null) {
                out.add("Player '" + args.get(1) + "' is not online.");
                return out;
            }
            // Uses the destination's level with m_8999_, so this form can move a player between
            // dimensions. The last two arguments are the target's own m_146908_ and m_146909_
            // values.
            target.m_8999_(destination.m_284548_(), destination.m_20185_(), destination.m_20186_(), destination.m_20189_(),
                    target.m_146908_(), target.m_146909_());
            out.add("Teleported " + target.m_36316_().getName() + " to " + destination.m_36316_().getName() + ".");
            return out;
        }

        // Coordinates are doubles, so "10.5" is accepted. Only the position changes, through
        // m_6021_, with no level argument.
        if (args.size() == 4) {
            try {
                double x = Double.parseDouble(args.get(1));
                double y = Double.parseDouble(args.get(2));
                double z = Double.parseDouble(args.get(3));
                target.m_6021_(x, y, z);
                // The (int) cast truncates toward zero, so 10.7 shows as 10 and -0.5 shows as 0.
                // The actual position keeps the fractions.
                out.add("Teleported " + target.m_36316_().getName() + " to X=" + (int) x + ", Y=" + (int) y + ", Z=" + (int) z + ".");
            } catch (NumberFormatException e) {
                out.add("Invalid coordinates: " + args.get(1) + " " + args.get(2) + " " + args.get(3));
            }
            return out;
        }

        // Reached for three arguments or five or more. This reuses the usage text, so the line
        // still counts as an error.
        out.add("Usage: teleport <player> <x> <y> <z>  OR  teleport <player> <target_player>");
        return out;
    }

    // --- kick ---------------------------------------------------------------

    private static List<String> executeKick(ServerPlayer operator, List<String> args) {
        List<String> out = new ArrayList<>();
        MinecraftServer server = operator.f_8924_;

        if (args.isEmpty()) {
            out.add("Usage: kick <player> [reason]");
            return out;
        }

        ServerPlayer target = resolvePlayer(server, args.get(0));
        if (target == null) {
            out.add("Player '" + args.get(0) + "' is not online.");
            return out;
        }

        // Every argument after the name joins with single spaces into the reason: "kick Steve
        // spamming chat" gives "spamming chat". The same reason goes into the disconnect message
        // and the result line.
        String reason = args.size() > 1
                ? String.join(" ", args.subList(1, args.size()))
                : "Kicked by AI Admin Companion";

        // Disconnect the player with the reason.
        target.f_8906_.m_9942_(
                Component.m_237113_("Kicked by AI Admin Companion: " + reason));

        out.add("Kicked " + target.m_36316_().getName() + " (reason: " + reason + ").");
        return out;
    }

    // --- setblock ----------------------------------------------------------

    private static List<String> executeSetBlock(ServerPlayer operator, List<String> args) {
        List<String> out = new ArrayList<>();

        // Any arguments after the fourth are ignored.
        if (args.size() < 4) {
            out.add("Usage: setblock <x> <y> <z> <block_id>");
            return out;
        }

        int x, y, z;
        // Only whole numbers are accepted here, unlike teleport; "10.5" is reported as invalid
        // coordinates.
        try {
            x = Integer.parseInt(args.get(0));
            y = Integer.parseInt(args.get(1));
            z = Integer.parseInt(args.get(2));
        } catch (NumberFormatException e) {
            out.add("Invalid coordinates: " + args.get(0) + " " + args.get(1) + " " + args.get(2));
            return out;
        }

        String blockId = args.get(3);
        Block block = parseBlock(blockId);
        if (block == null) {
            out.add("Unknown block: " + blockId);
            return out;
        }

        // Places the block's m_49966_ state in the level the operator is in, not a level named in
        // the arguments.
        operator.m_284548_().m_7731_(new BlockPos(x, y, z), block.m_49966_(), 3);

        out.add("Placed " + blockId + " at X=" + x + ", Y=" + y + ", Z=" + z + ".");
        return out;
    }

    // --- fill --------------------------------------------------------------

    private static List<String> executeFill(ServerPlayer operator, List<String> args) {
        List<String> out = new ArrayList<>();

        // Needs six integers for two opposite corners, then a block id. Extra arguments are
        // ignored.
        if (args.size() < 7) {
            out.add("Usage: fill <x1> <y1> <z1> <x2> <y2> <z2> <block_id>");
            return out;
        }

        int[] coords = new int[6];
        try {
            for (int i = 0; i < 6; i++) {
                coords[i] = Integer.parseInt(args.get(i));
            }
        } catch (NumberFormatException e) {
            out.add("Invalid coordinates. Expected 6 integers.");
            return out;
        }

        String blockId = args.get(6);
        Block block = parseBlock(blockId);
        if (block == null) {
            out.add("Unknown block: " + blockId);
            return out;
        }

        // Sorting each axis lets the corners come in either order: (5,0,5) to (0,3,0) covers the
        // same box as (0,0,0) to (5,3,5).
        int minX = Math.min(coords[0], coords[3]);
        int maxX = Math.max(coords[0], coords[3]);
        int minY = Math.min(coords[1], coords[4]);
        int maxY = Math.max(coords[1], coords[4]);
        int minZ = Math.min(coords[2], coords[5]);
        int maxZ = Math.max(coords[2], coords[5]);

        // Each axis is inclusive, hence the +1, and the product is taken as a long. For example,
        // 0,0,0 to 9,9,9 gives 10*10*10 = 1000 blocks, and a 64x64x16 box is exactly 65536, the
        // largest allowed.
        long volume = (long) (maxX - minX + 1) * (maxY - minY + 1) * (maxZ - minZ + 1);
        // The size check runs before any block is placed, so an oversized request changes nothing.
        if (volume > 65536) {
            out.add("Region too large (" + volume + " blocks, max 65536).");
            return out;
        }

        // Fill blocks individually.
        BlockState state = block.m_49966_();
        ServerLevel level = operator.m_284548_();
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    level.m_7731_(new BlockPos(x, y, z), state, 3);
                }
            }
        }

        // The summary reports the sorted bounds, not the corners as typed.
        out.add("Filled " + volume + " blocks with " + blockId
                + " from X=" + minX + ", Y=" + minY + ", Z=" + minZ
                + " to X=" + maxX + ", Y=" + maxY + ", Z=" + maxZ + ".");
        return out;
    }

    // --- build --------------------------------------------------------------

    /**
     * {@code build <type> [size]} or {@code build <type> <x> <y> <z> [size]}.
     *
     * <p>Generates a structure blueprint for one of the built-in shapes (wall,
     * floor, cube, tower, house, pyramid) and starts a build preview for it.
     */
    private static List<String> executeBuild(ServerPlayer operator, List<String> args) {
        List<String> out = new ArrayList<>();
        if (args.isEmpty()) {
            out.add("Usage: build <type> [size]   OR   build <type> <x> <y> <z> [size]");
            out.add("Types: wall, floor, cube, tower, house, pyramid");
            return out;
        }

        // The type is lower-cased, so "Tower" and "TOWER" both select the tower shape. Size
        // defaults to 5 and the base to the operator's own m_20183_ position.
        String type = args.get(0).toLowerCase(Locale.ROOT);
        int size = 5;
        BlockPos base = operator.m_20183_();

        // Four or more arguments mean explicit coordinates, with an optional size at index 4. Two
        // or three mean only a size at index 1, so "build wall 7 9" uses size 7 and drops the 9.
        if (args.size() >= 4) {
            // build <type> <x> <y> <z> [size]
            try {
                int x = Integer.parseInt(args.get(1));
                int y = Integer.parseInt(args.get(2));
                int z = Integer.parseInt(args.get(3));
                base = new BlockPos(x, y, z);
            } catch (NumberFormatException e) {
                out.add("Invalid coordinates for build. Expected: build <type> <x> <y> <z> [size]");
                return out;
            }
            if (args.size() >= 5) {
                try { size = Integer.parseInt(args.get(4)); }
                catch (NumberFormatException e) { out.add("Invalid size."); return out; }
            }
        } else if (args.size() >= 2) {
            // build <type> [size]
            try { size = Integer.parseInt(args.get(1)); }
            catch (NumberFormatException e) { out.add("Invalid size."); return out; }
        }

        // The type is checked after the numbers, so "build castle x" reports bad numbers before
        // the unknown type.
        if (!StructureBlueprint.isValidType(type)) {
            out.add("Unknown structure type '" + type + "'. Types: wall, floor, cube, tower, house, pyramid");
            return out;
        }

        StructureBlueprint.Blueprint blueprint = StructureBlueprint.generate(type, base, size);
        // A blueprint with no blocks is reported with the same unknown-type message, so no empty
        // preview is ever created or sent.
        if (blueprint.blocks().isEmpty()) {
            out.add("Unknown structure type '" + type + "'. Types: wall, floor, cube, tower, house, pyramid");
            return out;
        }

        // Start the build preview.
        int previewId = BuildPreviewManager.create(operator,
                blueprint.type(), blueprint.size(), blueprint.base(), blueprint.count());

        // Send the preview to the client so it can show the ghost hologram
        // until the player confirms or cancels.
        AiAdminNetwork.sendBuildPreview(operator,
                previewId, blueprint.type(), blueprint.size(), blueprint.base(), blueprint.count());

        // Reports the values carried in the blueprint, which may differ from the size typed, along
        // with the base position.
        out.add("Preview ready: " + blueprint.type() + " (size " + blueprint.size()
                + ", " + blueprint.count() + " blocks) at X=" + base.m_123341_()
                + ", Y=" + base.m_123342_() + ", Z=" + base.m_123343_() + ".");
        out.add("Ghost hologram shown in world - press ENTER to build or DEL to cancel (expires in 30s).");
        return out;
    }

    /**
     * Returns null both for text that does not parse as a resource id and for a valid id with no
     * registered block. Callers report both as "Unknown block".
     */
    private static Block parseBlock(String id) {
        String full = id;
        // Same namespace defaulting as items and entities: "stone" resolves as "minecraft:stone".
        if (!full.contains(":")) full = "minecraft:" + full;
        ResourceLocation loc = ResourceLocation.m_135820_(full);
        if (loc == null) return null;
        var optionalBlock = BuiltInRegistries.f_256975_.m_6612_(loc);
        return optionalBlock.orElse(null);
    }

    // --- spawn (entity) -----------------------------------------------------

    /**
     * {@code spawn <entity_id> [count]} or {@code spawn <entity_id> <x> <y> <z> [count]}.
     *
     * <p>Resolves {@code <entity_id>} against the entity type registry, so any
     * registered entity type (vanilla or modded) can be spawned. Entities are
     * created from the type and added to the operator's level.
     */
    private static List<String> executeSpawnEntity(ServerPlayer operator, List<String> args) {
        List<String> out = new ArrayList<>();

        if (args.isEmpty()) {
            out.add("Usage: spawn <entity_id> [count]  OR  spawn <entity_id> <x> <y> <z> [count]");
            out.add("Example: spawn minecraft:zombie 3  OR  spawn creeper 100 64 200 2");
            return out;
        }

        // Resolve the entity type. Accept bare ids ("zombie" -> minecraft:zombie)
        // so vanilla names work without the namespace; modded ids pass through.
        String entityId = args.get(0);
        if (!entityId.contains(":")) entityId = "minecraft:" + entityId;
        ResourceLocation loc = ResourceLocation.m_135820_(entityId);
        if (loc == null) {
            out.add("Invalid entity id: " + args.get(0));
            return out;
        }
        var optionalType = BuiltInRegistries.f_256780_.m_6612_(loc);
        if (optionalType.isEmpty()) {
            out.add("Unknown entity type '" + args.get(0)
                    + "'. Try a vanilla id like 'zombie', or a modded/custom id from another mod.");
            return out;
        }
        EntityType<?> type = optionalType.get();

        // Parse optional count and/or position.
        int count = 1;
        // By default the entity appears at the operator's height, with x and z shifted by twice
        // the m_122429_ and m_122431_ values of operator.m_6350_().
        double x = operator.m_20185_() + operator.m_6350_().m_122429_() * 2;
        double y = operator.m_20186_();
        double z = operator.m_20189_() + operator.m_6350_().m_122431_() * 2;

        if (args.size() >= 2) {
            // A lone integer after the id is a count ("spawn zombie 3"). Four or more arguments
            // mean coordinates with an optional count at index 4. Anything else, such as "spawn
            // zombie near", is rejected.
            if (isInteger(args.get(1)) && args.size() < 4) {
                count = Integer.parseInt(args.get(1));
            } else if (args.size() >= 4) {
                try {
                    x = Double.parseDouble(args.get(1));
                    y = Double.parseDouble(args.get(2));
                    z = Double.parseDouble(args.get(3));
                } catch (NumberFormatException e) {
                    out.add("Invalid coordinates: " + args.get(1) + " " + args.get(2) + " " + args.get(3));
                    return out;
                }
                // A non-integer fifth argument is ignored silently and the count stays 1.
                if (args.size() >= 5 && isInteger(args.get(4))) count = Integer.parseInt(args.get(4));
            } else {
                out.add("Cannot parse arguments. Usage: spawn <entity_id> [count]  OR  spawn <entity_id> <x> <y> <z> [count]");
                return out;
            }
        }

        // The count is clamped to 1 through 100: "spawn zombie 0" spawns one and "spawn zombie
        // 500" spawns 100. Above 50 a note line is added; it does not start with an error prefix,
        // so it does not change the severity.
        count = Math.max(1, Math.min(count, 100));
        if (count > 50) {
            out.add("Note: spawning " + count + " entities may cause lag.");
        }

        ServerLevel level = operator.m_284548_();
        int spawned = 0;
        for (int i = 0; i < count; i++) {
            // An entity may fail to be created, giving null. It is skipped and not counted, so
            // spawned can be below count.
            Entity entity = type.m_20615_(level);
            if (entity != null) {
                // Small per-entity offset so a stack of >1 doesn't perfectly overlap.
                entity.m_7678_(x + i * 0.5, y, z, operator.m_146908_(), 0.0F);
                level.m_7967_(entity);
                spawned++;
            }
        }

        // Only reached when no entity was created, which turns the whole run into an error line.
        if (spawned == 0) {
            out.add("Could not spawn entity: " + entityId);
            return out;
        }
        // The line shows the base position truncated to whole numbers, not the shifted x of later
        // entities.
        out.add("Spawned " + spawned + " x " + entityId + " at X=" + (int) x + ", Y=" + (int) y + ", Z=" + (int) z + ".");
        return out;
    }

    /**
     * Parses and discards the number; only success or failure is used. "3" and "-2" pass, while
     * "3.5" and "" fail.
     */
    private static boolean isInteger(String value) {
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // --- where (position + biome + dimension) -------------------------------

    /**
     * {@code where}: reports the executor player's coordinates and dimension,
     * the biome they are standing in (registry id, e.g. {@code minecraft:plains}),
     * and their facing direction.
     */
    private static List<String> executeWhere(ServerPlayer operator) {
        List<String> out = new ArrayList<>();

        // The dimension is the id of the level the player is currently in, so Nether or End ids
        // show up as they are.
        String dim = String.valueOf(operator.m_9236_().m_46472_().m_135782_());
        // Math.floor before the cast gives block coordinates: -0.5 shows as -1 here, while
        // teleport's plain cast shows 0.
        out.add("Position: X=" + (int) Math.floor(operator.m_20185_())
                + ", Y=" + (int) Math.floor(operator.m_20186_())
                + ", Z=" + (int) Math.floor(operator.m_20189_())
                + " (Dimension: " + dim + ")");

        // Biome at the player's feet — holder -> registry id.
        var biomeHolder = operator.m_9236_().m_204166_(operator.m_20183_());
        // The biome is looked up at the player's m_20183_ position. If the holder carries no
        // registry key, the name falls back to "unknown".
        String biomeName = biomeHolder.m_203543_()
                .map(key -> key.m_135782_().toString())
                .orElse("unknown");
        out.add("Biome: " + biomeName + " | Facing: " + operator.m_6350_().m_122433_());
        return out;
    }

    // --- spawn --------------------------------------------------------------

    /**
     * {@code spawn [player]}: teleports the target (default: the executor) to
     * the Overworld's shared spawn point.
     */
    private static List<String> executeSpawn(ServerPlayer operator, List<String> args) {
        List<String> out = new ArrayList<>();
        MinecraftServer server = operator.f_8924_;

        // With no argument the operator is the target. Otherwise the named player must be online,
        // which execute has already confirmed when it chose this branch.
        ServerPlayer target = args.isEmpty() ? operator : resolvePlayer(server, args.get(0));
        if (target == null) {
            out.add("Player '" + args.get(0) + "' is not online.");
            return out;
        }

        // World spawn in the Overworld.
        ServerLevel overworld = server.m_129880_(Level.f_46428_);
        if (overworld == null) {
            out.add("The Overworld is not loaded.");
            return out;
        }

        BlockPos spawn = overworld.m_220360_();
        // Adding 0.5 to x and z puts the player at the centre of the spawn block instead of its
        // corner. The target keeps their own m_146908_ and m_146909_ values.
        target.m_8999_(overworld, spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5,
                target.m_146908_(), target.m_146909_());
        out.add("Teleported " + target.m_36316_().getName() + " to spawn.");
        return out;
    }

    // --- biome (current biome, standalone) ------------------------------------

    /**
     * {@code biome}: reports the executor player's current biome as a registry
     * id plus their coordinates and dimension.
     */
    private static List<String> executeBiome(ServerPlayer operator) {
        List<String> out = new ArrayList<>();
        // Same biome lookup as where, with the biome line first and the position second.
        var biomeHolder = operator.m_9236_().m_204166_(operator.m_20183_());
        String biomeName = biomeHolder.m_203543_()
                .map(key -> key.m_135782_().toString())
                .orElse("unknown");
        out.add("You are standing in biome: " + biomeName);
        out.add("Position: X=" + (int) Math.floor(operator.m_20185_())
                + ", Y=" + (int) Math.floor(operator.m_20186_())
                + ", Z=" + (int) Math.floor(operator.m_20189_())
                + " (Dimension: " + operator.m_9236_().m_46472_().m_135782_() + ")");
        return out;
    }

    // --- modlist -------------------------------------------------------------

    /**
     * {@code modlist}: enumerates installed mods via
     * {@link dev.architectury.platform.Platform#getMods()}, sorted by mod id,
     * one {@code " - name (id) v<version>"} line per mod after a count header.
     */
    private static List<String> executeModList() {
        List<String> out = new ArrayList<>();
        // The mods are copied into a new ArrayList, so sorting never touches the collection
        // Platform.getMods() returns.
        List<Mod> mods = new ArrayList<>(Platform.getMods());
        // Sorting by mod id gives a stable order from one call to the next. The header count is
        // the number of entries returned.
        mods.sort(Comparator.comparing(Mod::getModId));
        out.add("Installed mods (" + mods.size() + "):");
        for (Mod mod : mods) {
            out.add(" - " + mod.getName() + " (" + mod.getModId() + ") v" + mod.getVersion());
        }
        return out;
    }

    // --- help ---------------------------------------------------------------

    private static List<String> executeHelp() {
        // The lines mirror the cases in execute and the usage strings in each handler, so a new
        // command or a changed syntax must be updated here too. The two spawn lines match the two
        // branches execute picks between.
        List<String> out = new ArrayList<>();
        out.add("=== AI Admin Companion - Commands ===");
        out.add("give <player> <item_id> [count] [enchant:level,...]");
        out.add("gamemode <player> <survival|creative|adventure|spectator>");
        out.add("teleport <player> <x> <y> <z>  OR  teleport <player> <target_player>");
        out.add("setblock <x> <y> <z> <block_id>");
        out.add("fill <x1> <y1> <z1> <x2> <y2> <z2> <block_id>");
        out.add("build <wall|floor|cube|tower|house|pyramid> [size]  OR  build <type> <x> <y> <z> [size]");
        out.add("spawn <entity_id> [count]  OR  spawn <entity_id> <x> <y> <z> [count]");
        out.add("where");
        out.add("spawn [player]");
        out.add("kick <player> [reason]");
        out.add("biome");
        out.add("modlist");
        out.add("help");
        out.add("You must be an operator (level 2) to use these.");
        return out;
    }

    // --- misc ---------------------------------------------------------------

    private static GameType parseGameType(String raw) {
        // Case-insensitive full names only: "Creative" maps to CREATIVE, while "c" or "1" map to
        // null, which the caller reports as an unknown game mode.
        return switch (raw.toLowerCase(Locale.ROOT)) {
            case "survival" -> GameType.SURVIVAL;
            case "creative" -> GameType.CREATIVE;
            case "adventure" -> GameType.ADVENTURE;
            case "spectator" -> GameType.SPECTATOR;
            default -> null;
        };
    }

    /**
     * Private and empty, because the class is used only through its static methods.
     */
    private AiAdminExecutor() {
    }
}
