// Stand-in for Minecraft's net.minecraft.world.entity.EntityType (the game is not served by a registry): an
// entity type that creates its entities; a small set of vanilla types is registered.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import java.util.function.BiFunction;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = register("player", null);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new);

    static {
        for (String mob : new String[] {"zombie", "skeleton", "creeper", "spider", "enderman", "witch", "slime",
                "cow", "pig", "sheep", "chicken", "horse", "wolf", "cat", "villager", "iron_golem"}) {
            register(mob, LivingEntity::new);
        }
    }

    private final BiFunction<EntityType<T>, Level, T> factory;

    private EntityType(BiFunction<EntityType<T>, Level, T> factory) {
        this.factory = factory;
    }

    private static <T extends Entity> EntityType<T> register(String id, BiFunction<EntityType<T>, Level, T> factory) {
        return BuiltInRegistries.f_256780_.register(new ResourceLocation(id), new EntityType<>(factory));
    }

    /** Forces the vanilla types into the registry. */
    public static void bootstrap() {
    }

    /** create: a new entity of this type in {@code level}, or null for types that cannot be summoned (players). */
    public T m_20615_(Level level) {
        return factory == null ? null : factory.apply(this, level);
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.f_256780_.m_7981_(this));
    }
}
