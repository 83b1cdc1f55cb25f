// Stand-in for Minecraft's net.minecraft.world.item.enchantment.Enchantments (the game is not served by a
// registry): a small set of vanilla enchantments.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Enchantments {
    static {
        register("protection");
        register("fire_protection");
        register("feather_falling");
        register("respiration");
        register("sharpness");
        register("smite");
        register("knockback");
        register("fire_aspect");
        register("looting");
        register("efficiency");
        register("silk_touch");
        register("unbreaking");
        register("fortune");
        register("power");
        register("infinity");
        register("mending");
    }

    private Enchantments() {
    }

    private static Enchantment register(String id) {
        return BuiltInRegistries.f_256876_.register(new ResourceLocation(id), new Enchantment());
    }

    /** Forces the vanilla enchantments into the registry. */
    public static void bootstrap() {
    }
}
