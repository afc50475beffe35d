/*
 * Keeps registered suppliers in memory, grouped by registry kind and then by resource id, and
 * hands them back on lookup without calling them.
 */
package art.arcane.pepsied.forge.platform;

import art.arcane.pepsied.common.model.ResourceId;
import art.arcane.pepsied.common.platform.RegistryBridge;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public final class ForgeRegistryBridge implements RegistryBridge {
    private final Map<RegistryKind, Map<ResourceId, Supplier<?>>> registrations = new ConcurrentHashMap<>();

    @Override
    public <T> void register(RegistryKind kind, ResourceId id, Supplier<T> supplier) {
        // The inner map is created on first use of a kind; a repeated id under the same kind
        // replaces the earlier supplier.
        registrations.computeIfAbsent(kind, ignored -> new ConcurrentHashMap<>()).put(id, supplier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Optional<Supplier<T>> lookup(RegistryKind kind, ResourceId id) {
        Map<ResourceId, Supplier<?>> kindEntries = registrations.get(kind);
        if (kindEntries == null) {
            return Optional.empty();
        }
        Supplier<?> candidate = kindEntries.get(id);
        if (candidate == null) {
            return Optional.empty();
        }
        // The cast is unchecked, so a wrong T only shows up when the caller uses the supplied
        // value.
        return Optional.of((Supplier<T>) candidate);
    }
}
