// Stand-in for Minecraft's net.minecraft.client.server.IntegratedServer (the game is not served by a
// registry): the single-player server, with a flat overworld (plains, spawn 0 64 0) and a nether of the same
// ground; start() fires the command registration, addPlayer() joins players at spawn, runCommand() runs a chat
// command as a player.
package net.minecraft.client.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import dev.architectury.event.events.common.CommandRegistrationEvent;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class IntegratedServer extends MinecraftServer {
    public static final String LEVEL_NAME = "New World";

    private boolean started;

    public IntegratedServer() {
        ServerLevel overworld = new ServerLevel(this, Level.f_46428_);
        overworld.setDefaultSpawnPos(new BlockPos(0, ServerLevel.GROUND_Y + 1, 0));
        addLevel(overworld);
        addLevel(new ServerLevel(this, Level.f_46429_));
    }

    /** Fires command registration (INTEGRATED selection) into this server's dispatcher; once. */
    public synchronized void start() {
        if (started) return;
        started = true;
        CommandRegistrationEvent.EVENT.invoker().register(getCommandDispatcher(), new CommandBuildContext(),
                Commands.CommandSelection.INTEGRATED);
    }

    /**
     * Joins a player (offline-mode UUID from the name, like the game) at the world spawn with the given operator
     * level. The first player is the single-player host and names the server's MOTD like the game.
     */
    public ServerPlayer addPlayer(String name, int permissionLevel) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerLevel level = overworld();
        ServerPlayer player = new ServerPlayer(this, level, new GameProfile(uuid, name));
        player.setPermissionLevel(permissionLevel);
        BlockPos spawn = level.m_220360_();
        player.m_7678_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, 0.0F, 0.0F);
        // The game sets this MOTD from the host's name when the integrated server starts; here the
        // first player to join sets it.
        if (m_6846_().m_11309_() == 0) {
            setMotd(name + " - " + LEVEL_NAME);
        }
        m_6846_().placeNewPlayer(player);
        return player;
    }

    public CommandDispatcher<CommandSourceStack> getCommandDispatcher() {
        return getCommands().getDispatcher();
    }

    /** Runs a command (without the slash) as {@code player}; errors go to the player's chat. Returns the result. */
    public int runCommand(ServerPlayer player, String commandWithoutSlash) {
        return getCommands().performPrefixedCommand(player.createCommandSourceStack(), commandWithoutSlash);
    }
}
