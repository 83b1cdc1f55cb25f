// Stand-in for Minecraft's net.minecraft.server.players.PlayerList (the game is not served by a registry):
// the online players; joins and leaves are announced to everyone like the game does.
package net.minecraft.server.players;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlayerList {
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    public PlayerList(MinecraftServer server) {
    }

    /** placeNewPlayer: the player joins its level and the list. */
    public void placeNewPlayer(ServerPlayer player) {
        player.m_284548_().m_7967_(player);
        players.add(player);
        broadcastSystemMessage(Component.m_237113_(player.m_36316_().getName() + " joined the game"));
    }

    /** remove: the player leaves its level and the list. */
    public void remove(ServerPlayer player) {
        if (!players.remove(player)) return;
        player.m_284548_().removeEntity(player);
        broadcastSystemMessage(Component.m_237113_(player.m_36316_().getName() + " left the game"));
    }

    public void broadcastSystemMessage(Component message) {
        for (ServerPlayer p : players) {
            p.m_213846_(message);
        }
    }

    /** getPlayerByName (case-insensitive, like the game) */
    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer p : players) {
            if (p.m_36316_().getName().equalsIgnoreCase(name)) return p;
        }
        return null;
    }

    /** getPlayer(UUID) */
    public ServerPlayer m_11259_(UUID uuid) {
        for (ServerPlayer p : players) {
            if (p.m_20148_().equals(uuid)) return p;
        }
        return null;
    }

    /** getPlayers */
    public List<ServerPlayer> m_11314_() {
        return List.copyOf(players);
    }

    /** getPlayerCount */
    public int m_11309_() {
        return players.size();
    }
}
