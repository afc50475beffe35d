/*
 * Keeps in-memory registrations keyed by kind and resource id in concurrent maps and hands back
 * stored suppliers through lookup. Recipe types and serializers are also kept as plain objects in
 * their own maps and mirrored into the general registry as constant suppliers, so both lookup and
 * the dedicated accessors find them. Registering an existing id replaces the earlier entry.
 */
package art.arcane.pepsied.fabric.platform;

import art.arcane.pepsied.common.model.ResourceId;
import art.arcane.pepsied.common.platform.RegistryBridge;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public final class FabricRegistryBridge implements RegistryBridge {
    private final Map<RegistryKind, Map<ResourceId, Supplier<?>>> registrations = new ConcurrentHashMap<>();
    private final Map<ResourceId, Object> recipeTypeRegistrations = new ConcurrentHashMap<>();
    private final Map<ResourceId, Object> recipeSerializerRegistrations = new ConcurrentHashMap<>();

    @Override
    public <T> void register(RegistryKind kind, ResourceId id, Supplier<T> supplier) {
        // Creates a kind's inner map on first use. ConcurrentHashMap rejects null keys and values,
        // so a null id or supplier throws NullPointerException.
        this.registrations.computeIfAbsent(kind, ignored -> new ConcurrentHashMap<>()).put(id, supplier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Optional<Supplier<T>> lookup(RegistryKind kind, ResourceId id) {
        Map<ResourceId, Supplier<?>> kindEntries = this.registrations.get(kind);
        if (kindEntries == null) {
            return Optional.empty();
        }

        Supplier<?> supplier = kindEntries.get(id);
        if (supplier == null) {
            return Optional.empty();
        }

        // The cast is unchecked, so requesting the wrong T fails only when the supplier's value is
        // used.
        return Optional.of((Supplier<T>) supplier);
    }

    public void registerRecipeType(ResourceId id, Object recipeType) {
        this.recipeTypeRegistrations.put(id, recipeType);
        register(RegistryKind.RECIPE_TYPE, id, () -> recipeType);
    }

    public void registerRecipeSerializer(ResourceId id, Object recipeSerializer) {
        this.recipeSerializerRegistrations.put(id, recipeSerializer);
        register(RegistryKind.RECIPE_SERIALIZER, id, () -> recipeSerializer);
    }

    public Optional<Object> recipeType(ResourceId id) {
        return Optional.ofNullable(this.recipeTypeRegistrations.get(id));
    }

    public Optional<Object> recipeSerializer(ResourceId id) {
        return Optional.ofNullable(this.recipeSerializerRegistrations.get(id));
    }
}
