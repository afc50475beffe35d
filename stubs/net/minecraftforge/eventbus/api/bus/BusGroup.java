// Stand-in for Forge EventBus's BusGroup (net.minecraftforge.eventbus.api.bus.BusGroup): not the real class, only what this mod and its host call.
package net.minecraftforge.eventbus.api.bus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BusGroup {
    public static final BusGroup DEFAULT = new BusGroup();
    final Map<Class<?>, EventBus<?>> buses = new ConcurrentHashMap<>();
}
