// Stand-in for Minecraft's net.minecraft.world.entity.item.ItemEntity (the game is not served by a registry):
// an item stack lying in the world.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack stack = ItemStack.f_41583_;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        // Unlike the game, the item gets no random starting motion or rotation here.
        this(EntityType.ITEM, level);
        m_7678_(x, y, z, 0.0F, 0.0F);
        this.stack = stack;
    }

    public ItemStack getItem() {
        return stack;
    }
}
