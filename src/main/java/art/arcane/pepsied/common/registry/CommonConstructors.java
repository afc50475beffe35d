/*
 * Supplies platform code with the catalog's block, block item and block entity definitions, either
 * directly or by feeding one into a caller-supplied constructor function. Each call runs a fresh
 * lookup through CommonRegistryCatalog.definition, and the catalog's suppliers build a new record
 * on every get, so two calls never return the same instance.
 */
package art.arcane.pepsied.common.registry;

import art.arcane.pepsied.common.platform.RegistryBridge;

import java.util.Objects;
import java.util.function.Function;

public final class CommonConstructors {

    private CommonConstructors() {
    }

    /**
     * Matches on registry kind and id together and asks for the BlockDefinition class; if the
     * matching entry held another record type, the cast inside definition would throw
     * ClassCastException.
     */
    public static CommonRegistryCatalog.BlockDefinition blockDefinition() {
        return CommonRegistryCatalog.definition(
                RegistryBridge.RegistryKind.BLOCK,
                CommonRegistryCatalog.REDSTONE_TABLE_BLOCK,
                CommonRegistryCatalog.BlockDefinition.class
        );
    }

    public static CommonRegistryCatalog.ItemDefinition blockItemDefinition() {
        return CommonRegistryCatalog.definition(
                RegistryBridge.RegistryKind.ITEM,
                CommonRegistryCatalog.REDSTONE_TABLE_BLOCK_ITEM,
                CommonRegistryCatalog.ItemDefinition.class
        );
    }

    public static CommonRegistryCatalog.BlockEntityDefinition blockEntityDefinition() {
        return CommonRegistryCatalog.definition(
                RegistryBridge.RegistryKind.BLOCK_ENTITY_TYPE,
                CommonRegistryCatalog.REDSTONE_TABLE_BLOCK_ENTITY,
                CommonRegistryCatalog.BlockEntityDefinition.class
        );
    }

    /**
     * A null constructor is rejected before any lookup runs; the function's return value is passed
     * back unchanged, so the caller chooses T.
     */
    public static <T> T block(Function<CommonRegistryCatalog.BlockDefinition, T> constructor) {
        Objects.requireNonNull(constructor, "constructor");
        return constructor.apply(blockDefinition());
    }

    public static <T> T blockItem(Function<CommonRegistryCatalog.ItemDefinition, T> constructor) {
        Objects.requireNonNull(constructor, "constructor");
        return constructor.apply(blockItemDefinition());
    }

    public static <T> T blockEntity(Function<CommonRegistryCatalog.BlockEntityDefinition, T> constructor) {
        Objects.requireNonNull(constructor, "constructor");
        return constructor.apply(blockEntityDefinition());
    }
}
