// Stand-in for Minecraft's net.minecraft.commands.CommandSourceStack (the game is not served by a registry):
// who runs a command, with its permission level; feedback and failures go to the player's chat.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import java.util.function.Supplier;

public class CommandSourceStack {
    private final ServerPlayer player;
    private final int permissionLevel;
    private final MinecraftServer server;

    /** A source for {@code player} (null for the server console) with the given operator level. */
    public CommandSourceStack(ServerPlayer player, int permissionLevel, MinecraftServer server) {
        this.player = player;
        this.permissionLevel = permissionLevel;
        this.server = server;
    }

    /** hasPermission */
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    /** sendSuccess: feedback to the source (the console prints it). */
    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        Component text = message.get();
        if (player != null) {
            player.m_213846_(text);
        } else {
            System.out.println("[server] " + text.getString());
        }
    }

    /** sendFailure: an error line to the source. */
    public void m_81352_(Component message) {
        if (player != null) {
            player.m_213846_(message);
        } else {
            System.out.println("[server] " + message.getString());
        }
    }
}
