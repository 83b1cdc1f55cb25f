// Stand-in for Architectury's dev.architectury.registry.client.keymappings.KeyMappingRegistry (Architectury is
// not served by a registry): nothing to record, since KeyMapping itself joins the game's key table.
package dev.architectury.registry.client.keymappings;

import net.minecraft.client.KeyMapping;

public final class KeyMappingRegistry {
    private KeyMappingRegistry() {
    }

    public static void register(KeyMapping mapping) {
    }
}
