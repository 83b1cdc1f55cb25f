// Stand-in for Architectury's dev.architectury.event.EventFactory (Architectury is not served by a registry):
// creates events whose invoker calls every registered listener in order.
package dev.architectury.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventFactory {
    private EventFactory() {
    }

    /** An event of listener interface {@code type}; the invoker calls each listener in registration order. */
    public static <T> Event<T> createLoop(Class<T> type) {
        return new LoopEvent<>(type);
    }

    private static final class LoopEvent<T> implements Event<T> {
        private final List<T> listeners = new CopyOnWriteArrayList<>();
        private final T invoker;

        LoopEvent(Class<T> type) {
            this.invoker = type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                    (proxy, method, args) -> {
                        if (method.getDeclaringClass() == Object.class) {
                            return switch (method.getName()) {
                                case "equals" -> proxy == args[0];
                                case "hashCode" -> System.identityHashCode(proxy);
                                default -> "EventInvoker[" + type.getName() + "]";
                            };
                        }
                        for (T listener : listeners) {
                            call(method, listener, args);
                        }
                        return null;
                    }));
        }

        private static void call(Method method, Object listener, Object[] args) throws Throwable {
            try {
                method.invoke(listener, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }

        @Override
        public T invoker() {
            return invoker;
        }

        @Override
        public void register(T listener) {
            listeners.add(listener);
        }
    }
}
