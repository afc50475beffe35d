/*
 * Holds the fixed list of registry entries shared by every platform, each pairing a registry kind,
 * an id and a supplier of a value record. declareAll hands every entry's supplier to a
 * RegistryBridge in list order, and the public definition method finds one entry by kind and id
 * and casts a freshly supplied value. The value records check their fields in compact
 * constructors, so a bad value throws when its supplier runs, not when the class loads.
 */
package art.arcane.pepsied.common.registry;

import art.arcane.pepsied.common.model.ResourceId;
import art.arcane.pepsied.common.platform.RegistryBridge;

import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

public final class CommonRegistryCatalog {

    /**
     * These ids must stay declared above DEFINITIONS: they are not compile-time constants, so
     * moving them below would leave them null while the list is built, and the RegistryDefinition
     * constructor would then throw during class initialization.
     */
    public static final ResourceId REDSTONE_TABLE_BLOCK = new ResourceId("redstone_table", "redstone_table");
    public static final ResourceId REDSTONE_TABLE_BLOCK_ITEM = new ResourceId("redstone_table", "redstone_table");
    public static final ResourceId REDSTONE_TABLE_BLOCK_ENTITY = new ResourceId("redstone_table", "redstone_table");
    public static final ResourceId REDSTONE_TABLE_MENU = new ResourceId("redstone_table", "redstone_table");
    public static final ResourceId REDSTONE_TABLE_RECIPE_SERIALIZER = new ResourceId("redstone_table", "redstone_table");
    public static final ResourceId REDSTONE_TABLE_RECIPE_TYPE = new ResourceId("redstone_table", "redstone_table");

    /**
     * List order is registration order in declareAll. Example values: the block gets destroy time
     * 2.0 and explosion resistance 3.0, and the item's stack size of 64 is the highest that
     * ItemDefinition accepts.
     */
    private static final List<RegistryDefinition> DEFINITIONS = List.of(
            definition(
                    RegistryBridge.RegistryKind.BLOCK,
                    REDSTONE_TABLE_BLOCK,
                    () -> new BlockDefinition(2.0F, 3.0F)
            ),
            definition(
                    RegistryBridge.RegistryKind.ITEM,
                    REDSTONE_TABLE_BLOCK_ITEM,
                    () -> new ItemDefinition(64)
            ),
            definition(
                    RegistryBridge.RegistryKind.BLOCK_ENTITY_TYPE,
                    REDSTONE_TABLE_BLOCK_ENTITY,
                    () -> new BlockEntityDefinition(20)
            ),
            definition(
                    RegistryBridge.RegistryKind.MENU_TYPE,
                    REDSTONE_TABLE_MENU,
                    () -> new MenuDefinition(20)
            ),
            definition(
                    RegistryBridge.RegistryKind.RECIPE_SERIALIZER,
                    REDSTONE_TABLE_RECIPE_SERIALIZER,
                    () -> new RecipeSerializerDefinition("v1")
            ),
            definition(
                    RegistryBridge.RegistryKind.RECIPE_TYPE,
                    REDSTONE_TABLE_RECIPE_TYPE,
                    () -> new RecipeTypeDefinition("redstone_table")
            )
    );

    private CommonRegistryCatalog() {
    }

    /**
     * Returns the shared list itself; List.of makes it unmodifiable, so callers cannot add or
     * remove entries.
     */
    public static List<RegistryDefinition> definitions() {
        return DEFINITIONS;
    }

    /**
     * Passes the supplier rather than a built value, so the bridge decides when each record is
     * created.
     */
    public static void declareAll(RegistryBridge bridge) {
        Objects.requireNonNull(bridge, "bridge");
        for (RegistryDefinition definition : DEFINITIONS) {
            bridge.register(definition.kind(), definition.id(), definition.supplier());
        }
    }

    /**
     * Scans the list in order and the first entry matching both kind and id wins, since all six
     * ids share the same namespace and path. The supplier runs on every call. A wrong expectedType
     * throws ClassCastException, and no match throws IllegalArgumentException. Example: (ITEM,
     * REDSTONE_TABLE_BLOCK_ITEM, ItemDefinition.class) skips the BLOCK entry and returns a new
     * ItemDefinition(64).
     */
    public static <T extends RegistryValueDefinition> T definition(
            RegistryBridge.RegistryKind kind,
            ResourceId id,
            Class<T> expectedType
    ) {
        Objects.requireNonNull(kind, "kind");
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(expectedType, "expectedType");

        for (RegistryDefinition definition : DEFINITIONS) {
            if (definition.kind() == kind && definition.id().equals(id)) {
                return expectedType.cast(definition.supplier().get());
            }
        }

        throw new IllegalArgumentException("No common registry definition for kind=" + kind + ", id=" + id);
    }

    /**
     * Used only to build DEFINITIONS; the compiler chooses between this overload and the public
     * lookup by the third argument, Supplier here and Class there.
     */
    private static RegistryDefinition definition(
            RegistryBridge.RegistryKind kind,
            ResourceId id,
            Supplier<RegistryValueDefinition> supplier
    ) {
        return new RegistryDefinition(kind, id, supplier);
    }

    /**
     * Marker type with no members; it bounds what suppliers may produce and what definition may
     * cast to.
     */
    public interface RegistryValueDefinition {
    }

    public record RegistryDefinition(
            RegistryBridge.RegistryKind kind,
            ResourceId id,
            Supplier<RegistryValueDefinition> supplier
    ) {
        /**
         * Rejecting nulls here lets declareAll and definition use all three components without
         * checking them.
         */
        public RegistryDefinition {
            kind = Objects.requireNonNull(kind, "kind");
            id = Objects.requireNonNull(id, "id");
            supplier = Objects.requireNonNull(supplier, "supplier");
        }
    }

    public record BlockDefinition(float destroyTime, float explosionResistance) implements RegistryValueDefinition {
    }

    public record ItemDefinition(int maxStackSize) implements RegistryValueDefinition {

        public ItemDefinition {
            // Accepts 1 through 64 inclusive; both 0 and 65 throw.
            if (maxStackSize <= 0 || maxStackSize > 64) {
                throw new IllegalArgumentException("maxStackSize must be between 1 and 64");
            }
        }
    }

    /**
     * Zero or negative slot counts throw, so any built definition describes at least one slot.
     */
    public record BlockEntityDefinition(int inventorySlotCount) implements RegistryValueDefinition {

        public BlockEntityDefinition {
            if (inventorySlotCount <= 0) {
                throw new IllegalArgumentException("inventorySlotCount must be positive");
            }
        }
    }

    public record MenuDefinition(int totalSlotCount) implements RegistryValueDefinition {

        public MenuDefinition {
            if (totalSlotCount <= 0) {
                throw new IllegalArgumentException("totalSlotCount must be positive");
            }
        }
    }

    public record RecipeSerializerDefinition(String wireFormatVersion) implements RegistryValueDefinition {

        public RecipeSerializerDefinition {
            // A null value throws NullPointerException. Trimming happens before the blank check,
            // so " v1 " is stored as "v1" and whitespace-only input throws.
            wireFormatVersion = Objects.requireNonNull(wireFormatVersion, "wireFormatVersion").trim();
            if (wireFormatVersion.isEmpty()) {
                throw new IllegalArgumentException("wireFormatVersion cannot be blank");
            }
        }
    }

    public record RecipeTypeDefinition(String key) implements RegistryValueDefinition {

        public RecipeTypeDefinition {
            // Same trim-then-check rule as the serializer version: " redstone_table " becomes
            // "redstone_table", and blank input throws.
            key = Objects.requireNonNull(key, "key").trim();
            if (key.isEmpty()) {
                throw new IllegalArgumentException("key cannot be blank");
            }
        }
    }
}
