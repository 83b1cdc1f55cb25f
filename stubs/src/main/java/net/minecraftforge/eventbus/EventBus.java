// Stand-in for Forge's net.minecraftforge.eventbus.EventBus (Forge is not served by a registry): calls each
// listener with a posted event. A lambda listener's event type cannot be seen, so a listener whose own
// parameter cast fails (ClassCastException raised at the call, not inside its body) is skipped.
package net.minecraftforge.eventbus;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class EventBus implements IEventBus {
    private final List<Consumer<Event>> listeners = new CopyOnWriteArrayList<>();

    public EventBus() {
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        listeners.add((Consumer<Event>) consumer);
    }

    @Override
    public boolean post(Event event) {
        for (Consumer<Event> listener : listeners) {
            try {
                listener.accept(event);
            } catch (ClassCastException e) {
                if (!thrownAtCall(e)) throw e;
            }
        }
        return false;
    }

    /** True when the cast failed in the listener's generated bridge (hidden frames) right under post(). */
    private static boolean thrownAtCall(ClassCastException e) {
        StackTraceElement[] trace = e.getStackTrace();
        if (trace.length == 0) return true;
        StackTraceElement top = trace[0];
        return top.getClassName().equals(EventBus.class.getName()) || top.getClassName().contains("$$Lambda");
    }
}
