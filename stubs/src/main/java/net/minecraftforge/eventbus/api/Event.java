// Stand-in for Forge's net.minecraftforge.eventbus.api.Event (Forge is not served by a registry): the base of events posted on a bus.
package net.minecraftforge.eventbus.api;

public class Event {
    public Event() {
    }
}
