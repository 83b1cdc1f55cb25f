// Stand-in for Architectury's dev.architectury.event.Event (Architectury is not served by a registry): a list
// of listeners and an invoker that calls them all.
package dev.architectury.event;

public interface Event<T> {
    T invoker();

    void register(T listener);
}
