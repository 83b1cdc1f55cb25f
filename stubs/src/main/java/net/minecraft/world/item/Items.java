// Stand-in for Minecraft's net.minecraft.world.item.Items (the game is not served by a registry): a small set
// of vanilla items (block items are registered with their blocks by Blocks).
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item AIR = register("air", 64);

    static {
        for (String id : new String[] {"diamond", "emerald", "iron_ingot", "gold_ingot", "coal", "redstone",
                "stick", "apple", "bread", "cooked_beef", "carrot", "arrow", "golden_apple"}) {
            register(id, 64);
        }
        for (String id : new String[] {"ender_pearl", "snowball", "egg"}) {
            register(id, 16);
        }
        for (String id : new String[] {"diamond_sword", "diamond_pickaxe", "diamond_axe", "diamond_shovel",
                "iron_sword", "iron_pickaxe", "bow", "shield", "elytra", "diamond_helmet", "diamond_chestplate",
                "diamond_leggings", "diamond_boots"}) {
            register(id, 1);
        }
    }

    private Items() {
    }

    private static Item register(String id, int maxStackSize) {
        return BuiltInRegistries.f_257033_.register(new ResourceLocation(id), new Item(maxStackSize));
    }

    /** Forces the vanilla items into the registry. */
    public static void bootstrap() {
    }
}
