// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel (the game is not served by a registry): a
// server dimension with flat generated ground (bedrock, stone, dirt, grass at y 63), the blocks placed on top
// of it, its entities and its shared spawn.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServerLevel extends Level {
    public static final int GROUND_Y = 63;

    private final Map<BlockPos, BlockState> placed = new ConcurrentHashMap<>();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private volatile BlockPos spawn = new BlockPos(0, GROUND_Y + 1, 0);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension);
    }

    /** The generated ground: bedrock at the bottom, stone, three layers of dirt and grass on top. */
    private static BlockState generated(int y) {
        if (y == MIN_BUILD_HEIGHT) return Blocks.BEDROCK.m_49966_();
        if (y > MIN_BUILD_HEIGHT && y < GROUND_Y - 3) return Blocks.f_50069_.m_49966_();
        if (y >= GROUND_Y - 3 && y < GROUND_Y) return Blocks.DIRT.m_49966_();
        if (y == GROUND_Y) return Blocks.GRASS_BLOCK.m_49966_();
        return Blocks.AIR.m_49966_();
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        if (!isInsideBuildHeight(pos.m_123342_())) return Blocks.AIR.m_49966_();
        BlockState state = placed.get(pos);
        return state != null ? state : generated(pos.m_123342_());
    }

    /** setBlock: false outside the build height or when the block is already there. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (!isInsideBuildHeight(pos.m_123342_())) return false;
        BlockPos key = pos.m_7949_();
        BlockState previous = m_8055_(key);
        if (previous == state) return false;
        if (state == generated(key.m_123342_())) {
            placed.remove(key);
        } else {
            placed.put(key, state);
        }
        return true;
    }

    /** Positions whose block differs from the generated ground. */
    public java.util.Set<BlockPos> changedPositions() {
        return java.util.Set.copyOf(placed.keySet());
    }

    /** addFreshEntity */
    public boolean m_7967_(Entity entity) {
        if (entities.contains(entity)) return false;
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    /** getAllEntities (players included) */
    public Iterable<Entity> m_8583_() {
        return List.copyOf(entities);
    }

    /** getChunkSource */
    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    /** getSharedSpawnPos */
    public BlockPos m_220360_() {
        return spawn;
    }

    public void setDefaultSpawnPos(BlockPos pos) {
        this.spawn = pos.m_7949_();
    }

    @Override
    public String toString() {
        return "ServerLevel[" + m_46472_().m_135782_() + "]";
    }
}
