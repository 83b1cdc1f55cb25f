// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity (the game is not served by a registry):
// a living entity; it holds nothing in its main hand unless a subclass says otherwise.
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    /** getMainHandItem */
    public ItemStack m_21205_() {
        return ItemStack.f_41583_;
    }
}
