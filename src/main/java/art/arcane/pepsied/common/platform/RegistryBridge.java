/*
 * A registry keyed by kind and ResourceId. A supplier is registered under both, and lookup later
 * returns it wrapped in an Optional.
 */
package art.arcane.pepsied.common.platform;

import art.arcane.pepsied.common.model.ResourceId;

import java.util.Optional;
import java.util.function.Supplier;

public interface RegistryBridge {

    <T> void register(RegistryKind kind, ResourceId id, Supplier<T> supplier);
    <T> Optional<Supplier<T>> lookup(RegistryKind kind, ResourceId id);

    /**
     * The categories of entries the bridge keeps apart under the same ResourceId.
     */
    enum RegistryKind {
        BLOCK,
        ITEM,
        BLOCK_ENTITY_TYPE,
        MENU_TYPE,
        RECIPE_SERIALIZER,
        RECIPE_TYPE
    }
}
