// Stand-in for Architectury's dev.architectury.platform.forge.EventBuses (Architectury is not served by a
// registry): each mod's Forge mod event bus, registered once.
package dev.architectury.platform.forge;

import net.minecraftforge.eventbus.api.IEventBus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class EventBuses {
    private static final Map<String, IEventBus> BUSES = new ConcurrentHashMap<>();

    private EventBuses() {
    }

    public static void registerModEventBus(String modId, IEventBus bus) {
        if (BUSES.putIfAbsent(modId, bus) != null) {
            throw new IllegalStateException("Can't register event bus for mod '" + modId + "' because it was previously registered!");
        }
    }
}
