// Stand-in for Architectury's dev.architectury.registry.registries.DeferredRegister (Architectury is not served
// by a registry): collects a mod's entries and puts them into the registry when register() is called.
package dev.architectury.registry.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public final class DeferredRegister<T> {
    private final String modId;
    private final Registry<T> registry;
    private final Map<ResourceLocation, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean registered;

    private DeferredRegister(String modId, Registry<T> registry) {
        this.modId = modId;
        this.registry = registry;
    }

    public static <T> DeferredRegister<T> create(String modId, ResourceKey<Registry<T>> key) {
        Registry<T> registry = BuiltInRegistries.registry(key);
        if (registry == null) {
            throw new IllegalArgumentException("No registry " + key.m_135782_() + " in the stand-in");
        }
        return new DeferredRegister<>(modId, registry);
    }

    public <R extends T> RegistrySupplier<R> register(String id, Supplier<? extends R> supplier) {
        return register(new ResourceLocation(modId, id), supplier);
    }

    /**
     * This overload is private here, unlike Architectury's public register(ResourceLocation,
     * Supplier), so callers can name entries only by a path under this mod's namespace.
     */
    private synchronized <R extends T> RegistrySupplier<R> register(ResourceLocation id, Supplier<? extends R> supplier) {
        if (registered) {
            registry.register(id, supplier.get());
        } else {
            entries.put(id, supplier);
        }
        return new RegistrySupplier<>(registry, id);
    }

    /** Registers every collected entry (once). */
    public synchronized void register() {
        if (registered) {
            throw new IllegalStateException("Cannot register a deferred register twice!");
        }
        registered = true;
        for (Map.Entry<ResourceLocation, Supplier<? extends T>> entry : entries.entrySet()) {
            registry.register(entry.getKey(), entry.getValue().get());
        }
    }
}
