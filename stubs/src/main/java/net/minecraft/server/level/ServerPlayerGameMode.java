// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayerGameMode (the game is not served by a
// registry): a player's game mode.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    private volatile GameType gameMode = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
    }

    /** changeGameModeForPlayer: false when the player already has that mode. */
    public boolean m_143473_(GameType type) {
        if (type == gameMode) return false;
        gameMode = type;
        return true;
    }

    public GameType getGameModeForPlayer() {
        return gameMode;
    }
}
