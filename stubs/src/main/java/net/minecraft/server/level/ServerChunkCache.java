// Stand-in for Minecraft's net.minecraft.server.level.ServerChunkCache (the game is not served by a
// registry): counts the chunks a level keeps loaded: the spawn area (the overworld's only, as in the game), each
// player's view distance and every chunk holding changed blocks.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import java.util.HashSet;
import java.util.Set;

public class ServerChunkCache {
    public static final int SPAWN_RADIUS = 11;
    public static final int VIEW_DISTANCE = 10;

    private final ServerLevel level;

    ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** getLoadedChunksCount */
    public int m_8482_() {
        Set<Long> chunks = new HashSet<>();
        BlockPos spawn = level.m_220360_();
        if (level.m_46472_() == Level.f_46428_) {
            addSquare(chunks, spawn.m_123341_() >> 4, spawn.m_123343_() >> 4, SPAWN_RADIUS);
        }
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof ServerPlayer player) {
                BlockPos pos = player.m_20183_();
                addSquare(chunks, pos.m_123341_() >> 4, pos.m_123343_() >> 4, VIEW_DISTANCE);
            }
        }
        for (BlockPos pos : level.changedPositions()) {
            chunks.add(key(pos.m_123341_() >> 4, pos.m_123343_() >> 4));
        }
        return chunks.size();
    }

    private static void addSquare(Set<Long> chunks, int cx, int cz, int radius) {
        for (int x = cx - radius; x <= cx + radius; x++) {
            for (int z = cz - radius; z <= cz + radius; z++) {
                chunks.add(key(x, z));
            }
        }
    }

    private static long key(int cx, int cz) {
        return ((long) cx << 32) | (cz & 0xFFFFFFFFL);
    }
}
