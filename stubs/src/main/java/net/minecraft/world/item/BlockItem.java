// Stand-in for Minecraft's net.minecraft.world.item.BlockItem (the game is not served by a registry): the
// item form of a block.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    /**
     * Always stacks to 64 here; the game takes this from the item properties.
     */
    public BlockItem(Block block) {
        super(64);
        this.block = block;
    }

    /** getBlock */
    public Block m_40614_() {
        return block;
    }
}
