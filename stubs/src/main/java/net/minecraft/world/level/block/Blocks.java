// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks (the game is not served by a registry): a
// small set of vanilla blocks, each registered with its block item.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;

public final class Blocks {
    public static final Block AIR = register("air", true, false);
    /** STONE */
    public static final Block f_50069_ = register("stone");
    public static final Block GRASS_BLOCK = register("grass_block");
    public static final Block DIRT = register("dirt");
    /** COBBLESTONE */
    public static final Block f_50652_ = register("cobblestone");
    /** BRICKS */
    public static final Block f_50076_ = register("bricks");
    /** SANDSTONE */
    public static final Block f_50062_ = register("sandstone");
    public static final Block BEDROCK = register("bedrock");

    static {
        // Unlike the game's Blocks, which registers every vanilla block, only this short list
        // exists here.
        for (String id : new String[] {"granite", "diorite", "andesite", "oak_planks", "spruce_planks",
                "birch_planks", "oak_log", "sand", "gravel", "glass", "torch", "glowstone", "obsidian", "white_wool",
                "stone_bricks", "smooth_stone", "quartz_block", "gold_block", "iron_block", "diamond_block",
                "crafting_table", "chest", "furnace", "tnt", "oak_leaves", "ice", "snow_block", "netherrack"}) {
            register(id);
        }
    }

    private Blocks() {
    }

    private static Block register(String id) {
        return register(id, false, true);
    }

    private static Block register(String id, boolean air, boolean withItem) {
        ResourceLocation location = new ResourceLocation(id);
        Block block = BuiltInRegistries.f_256975_.register(location, new Block(air));
        if (withItem) {
            // The game registers block items in Items; this stub does it here, under the block's
            // id.
            BuiltInRegistries.f_257033_.register(location, new BlockItem(block));
        }
        return block;
    }

    /** Forces the vanilla blocks into the registry. */
    public static void bootstrap() {
    }
}
