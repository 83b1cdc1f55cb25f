// Stand-in for Minecraft's net.minecraft.world.item.enchantment.Enchantment (the game is not served by a
// registry): an enchantment (its id lives in the registry).
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.BuiltInRegistries;

public class Enchantment {
    public Enchantment() {
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.f_256876_.m_7981_(this));
    }
}
