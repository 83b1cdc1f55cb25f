// Stand-in for Minecraft's net.minecraft.world.item.enchantment.EnchantmentHelper (the game is not served by
// a registry): writes enchantments onto a stack.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.item.ItemStack;

import java.util.Map;

public final class EnchantmentHelper {
    private EnchantmentHelper() {
    }

    /** setEnchantments: replaces the stack's enchantments (levels of 0 or less are left out). */
    public static void m_44865_(Map<Enchantment, Integer> enchantments, ItemStack stack) {
        Map<Enchantment, Integer> kept = new java.util.LinkedHashMap<>();
        for (Map.Entry<Enchantment, Integer> e : enchantments.entrySet()) {
            if (e.getKey() != null && e.getValue() != null && e.getValue() > 0) kept.put(e.getKey(), e.getValue());
        }
        // Unlike the game, which writes every non-null enchantment, this drops levels of 0 or
        // less.
        stack.setEnchantments(kept);
    }
}
