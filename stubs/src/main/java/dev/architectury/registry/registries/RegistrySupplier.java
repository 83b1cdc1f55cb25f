// Stand-in for Architectury's dev.architectury.registry.registries.RegistrySupplier (Architectury is not served
// by a registry): the value registered under an id, read from its registry.
package dev.architectury.registry.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

import java.util.function.Supplier;

public final class RegistrySupplier<T> implements Supplier<T> {
    private final Registry<? super T> registry;
    private final ResourceLocation id;

    RegistrySupplier(Registry<? super T> registry, ResourceLocation id) {
        this.registry = registry;
        this.id = id;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get() {
        return (T) registry.m_6612_(id).orElseThrow(() -> new NullPointerException("Registry Object not present: " + id));
    }
}
