// Stand-in for Architectury's dev.architectury.event.events.common.TickEvent (Architectury is not served by a
// registry): the server tick events, fired by MinecraftServer.tick().
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import net.minecraft.server.MinecraftServer;

public interface TickEvent<T> {
    Event<Server> SERVER_PRE = EventFactory.createLoop(Server.class);
    Event<Server> SERVER_POST = EventFactory.createLoop(Server.class);

    void tick(T instance);

    interface Server extends TickEvent<MinecraftServer> {
    }
}
