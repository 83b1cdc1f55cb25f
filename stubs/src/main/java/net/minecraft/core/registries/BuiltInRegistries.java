// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries (the game is not served by a
// registry): the item, block, entity type, enchantment and sound event registries, filled with a small set
// of vanilla entries by Blocks, Items, EntityType and Enchantments, and by the mods' DeferredRegisters.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import java.util.List;

public final class BuiltInRegistries {
    /** ITEM */
    public static final Registry<Item> f_257033_ = new MappedRegistry<>(Registries.ITEM, new ResourceLocation("air"));
    /** BLOCK */
    public static final Registry<Block> f_256975_ = new MappedRegistry<>(Registries.BLOCK, new ResourceLocation("air"));
    /** ENTITY_TYPE */
    public static final Registry<EntityType<?>> f_256780_ = new MappedRegistry<>(Registries.ENTITY_TYPE, new ResourceLocation("pig"));
    /** ENCHANTMENT */
    public static final Registry<Enchantment> f_256876_ = new MappedRegistry<>(Registries.ENCHANTMENT, null);
    public static final Registry<SoundEvent> SOUND_EVENT = new MappedRegistry<>(Registries.f_256840_, null);

    private static final List<Registry<?>> ALL = List.of(f_257033_, f_256975_, f_256780_, f_256876_, SOUND_EVENT);

    static {
        // Bootstrap: the vanilla content registers itself into the registries above.
        Blocks.bootstrap();
        Items.bootstrap();
        EntityType.bootstrap();
        Enchantments.bootstrap();
    }

    private BuiltInRegistries() {
    }

    /** The registry named by {@code key}, or null when the stand-in has none. */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> registry(ResourceKey<? extends Registry<T>> key) {
        for (Registry<?> registry : ALL) {
            if (registry.key().equals(key)) return (Registry<T>) registry;
        }
        return null;
    }
}
