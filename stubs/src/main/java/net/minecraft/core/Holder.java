// Stand-in for Minecraft's net.minecraft.core.Holder (the game is not served by a registry): a registered
// value together with its registry key.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

import java.util.Optional;

public interface Holder<T> {
    /** unwrapKey */
    Optional<ResourceKey<T>> m_203543_();

    /** A holder for a value registered under {@code key}. */
    static <T> Holder<T> reference(ResourceKey<T> key, T value) {
        return new Holder<>() {
            @Override
            public Optional<ResourceKey<T>> m_203543_() {
                return Optional.of(key);
            }

            @Override
            public String toString() {
                return "Reference{" + key + "=" + value + "}";
            }
        };
    }
}
