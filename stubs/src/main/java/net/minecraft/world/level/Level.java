// Stand-in for Minecraft's net.minecraft.world.level.Level (the game is not served by a registry): a
// dimension that answers block states and (plains) biomes.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level {
    /** OVERWORLD */
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.DIMENSION, new ResourceLocation("overworld"));
    /** NETHER */
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.DIMENSION, new ResourceLocation("the_nether"));

    public static final ResourceKey<Biome> PLAINS = ResourceKey.m_135785_(Registries.BIOME, new ResourceLocation("plains"));
    private static final Holder<Biome> PLAINS_HOLDER = Holder.reference(PLAINS, new Biome());

    /**
     * Fixed for every dimension here, the nether included; in the game the nether builds from 0 up
     * to 256.
     */
    public static final int MIN_BUILD_HEIGHT = -64;
    public static final int MAX_BUILD_HEIGHT = 320;

    private final ResourceKey<Level> dimension;

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    /** dimension */
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    /** getBlockState */
    public abstract BlockState m_8055_(BlockPos pos);

    /** getBiome: every column of the stand-in's worlds is plains. */
    public Holder<Biome> m_204166_(BlockPos pos) {
        return PLAINS_HOLDER;
    }

    public static boolean isInsideBuildHeight(int y) {
        return y >= MIN_BUILD_HEIGHT && y < MAX_BUILD_HEIGHT;
    }
}
