// Stand-in for Minecraft's net.minecraft.world.entity.player.Player (the game is not served by a registry):
// a player with a profile and an inventory, who can drop items into the world.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory;

    protected Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = profile;
        this.inventory = new Inventory(this);
        setUUID(profile.getId());
    }

    /** getGameProfile */
    public GameProfile m_36316_() {
        return gameProfile;
    }

    /** getInventory */
    public Inventory m_150109_() {
        return inventory;
    }

    @Override
    public ItemStack m_21205_() {
        return m_150109_().getSelected();
    }

    /** displayClientMessage(message, actionBar); a plain player shows it nowhere. */
    public void m_5661_(Component message, boolean actionBar) {
    }

    /** drop(stack, includeThrowerName): throws the stack into the world as an item entity, or null if empty. */
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        if (stack.m_41619_()) return null;
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20186_() + 1.32, m_20189_(), stack);
        if (m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_7967_(item);
        }
        return item;
    }
}
