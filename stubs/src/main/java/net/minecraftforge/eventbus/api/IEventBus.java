// Stand-in for Forge's net.minecraftforge.eventbus.api.IEventBus (Forge is not served by a registry): listeners and posting.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> consumer);

    /** Posts the event to every listener that takes its type; true if it was cancelled (never, here). */
    boolean post(Event event);
}
