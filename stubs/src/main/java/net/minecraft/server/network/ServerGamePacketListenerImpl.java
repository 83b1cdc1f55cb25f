// Stand-in for Minecraft's net.minecraft.server.network.ServerGamePacketListenerImpl (the game is not served
// by a registry): a player's connection; disconnecting it takes the player out of the player list and the level.
package net.minecraft.server.network;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private volatile String disconnectReason;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    /** disconnect: the player leaves with the reason shown on its disconnect screen. */
    public void m_9942_(Component reason) {
        synchronized (this) {
            if (disconnectReason != null) return;
            disconnectReason = reason.getString();
        }
        String name = player.m_36316_().getName();
        System.out.println("[server] " + name + " lost connection: " + disconnectReason);
        server.m_6846_().remove(player);
    }

    public boolean isDisconnected() {
        return disconnectReason != null;
    }

    public String getDisconnectReason() {
        return disconnectReason;
    }
}
