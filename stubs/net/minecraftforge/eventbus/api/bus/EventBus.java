// Stand-in for Forge EventBus's EventBus (net.minecraftforge.eventbus.api.bus.EventBus): not the real class, only what this mod and its host call.
package net.minecraftforge.eventbus.api.bus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class EventBus<T> {
    private final List<Consumer<T>> listeners = new CopyOnWriteArrayList<>();

    @SuppressWarnings("unchecked")
    public static <T> EventBus<T> create(BusGroup group, Class<T> eventType) {
        return (EventBus<T>) group.buses.computeIfAbsent(eventType, type -> new EventBus<>());
    }

    public void addListener(Consumer<T> listener) {
        listeners.add(listener);
    }

    public T post(T event) {
        // Listeners run in the order added, with no Forge priorities.
        listeners.forEach(listener -> listener.accept(event));
        return event;
    }
}
