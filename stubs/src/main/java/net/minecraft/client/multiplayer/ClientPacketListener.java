// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener (the game is not served by a
// registry): the client's connection to the integrated server; its online player list is the server's.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {
    private final IntegratedServer server;

    public ClientPacketListener(IntegratedServer server) {
        this.server = server;
    }

    /** getOnlinePlayers */
    public Collection<PlayerInfo> m_105142_() {
        List<PlayerInfo> players = new ArrayList<>();
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            players.add(new PlayerInfo(player.m_36316_()));
        }
        return players;
    }
}
