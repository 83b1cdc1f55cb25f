// Stand-in for Architectury's dev.architectury.registry.client.keymappings.KeyMappingRegistry (Architectury is
// not served by a registry): records the mods' key mappings (KeyMapping itself joins the game's key table).
package dev.architectury.registry.client.keymappings;

import net.minecraft.client.KeyMapping;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class KeyMappingRegistry {
    private static final List<KeyMapping> MAPPINGS = new CopyOnWriteArrayList<>();

    private KeyMappingRegistry() {
    }

    public static void register(KeyMapping mapping) {
        MAPPINGS.add(mapping);
    }

    /** Every mapping registered so far. */
    public static List<KeyMapping> registered() {
        return List.copyOf(MAPPINGS);
    }
}
