// Stand-in for Minecraft's net.minecraft.core.Registry (the game is not served by a registry): id <-> value
// lookups of one registry.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.Optional;
import java.util.Set;

public interface Registry<T> extends Iterable<T> {
    /** getOptional */
    Optional<T> m_6612_(ResourceLocation id);

    /** getKey: the id of a value, null when it is not registered (the default id for defaulted registries). */
    ResourceLocation m_7981_(T value);

    /** The registry's own key. */
    ResourceKey<? extends Registry<T>> key();

    /** Every registered id. */
    Set<ResourceLocation> keySet();

    /** Registers a value under an id; registering an id twice fails like the game's frozen-id check. */
    <V extends T> V register(ResourceLocation id, V value);
}
