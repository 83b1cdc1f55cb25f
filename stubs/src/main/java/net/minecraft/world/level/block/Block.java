// Stand-in for Minecraft's net.minecraft.world.level.block.Block (the game is not served by a registry): a
// block type with its (single) default state.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final BlockState defaultState;
    private final boolean air;

    public Block(boolean air) {
        this.air = air;
        this.defaultState = new BlockState(this);
    }

    /** defaultBlockState */
    public final BlockState m_49966_() {
        return defaultState;
    }

    public boolean isAir() {
        return air;
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.f_256975_.m_7981_(this) + "}";
    }
}
