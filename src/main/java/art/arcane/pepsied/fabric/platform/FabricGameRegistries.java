/*
 * Registers the Redstone Table block, its item, block entity type, menu type, recipe serializer
 * and recipe type, plus an optional villager POI and profession. Each object goes into the vanilla
 * built-in registries and is also recorded with the shared registry bridge. It also supplies the
 * recipe list to every menu it builds. On a server level that list is bundled recipe JSON combined
 * with datapack recipes. On a client it is the server-sent snapshot when one is loaded, and the
 * bundled JSON otherwise. The block entity type is built by reflection, with a dynamic proxy
 * standing in for the vanilla factory interface.
 */
package art.arcane.pepsied.fabric.platform;

import art.arcane.pepsied.common.block.RedstoneTableBlock;
import art.arcane.pepsied.common.block.SharedRedstoneTableBlock;
import art.arcane.pepsied.common.blockentity.SharedRedstoneTableBlockEntity;
import art.arcane.pepsied.common.menu.SharedRedstoneTableMenu;
import art.arcane.pepsied.common.model.ResourceId;
import art.arcane.pepsied.common.platform.PlatformServices;
import art.arcane.pepsied.common.platform.RegistryBridge;
import art.arcane.pepsied.common.recipe.RedstoneTableRecipe;
import art.arcane.pepsied.common.recipe.RedstoneTableRecipeCatalog;
import art.arcane.pepsied.common.recipe.RedstoneTableRemoteRecipeCatalogState;
import art.arcane.pepsied.common.recipe.SharedRedstoneTableRecipeSupport;
import art.arcane.pepsied.common.registry.CommonConstructors;
import art.arcane.pepsied.common.registry.CommonRegistryCatalog;
import art.arcane.pepsied.common.villager.RedstonerProfessionData;
import art.arcane.pepsied.fabric.recipe.FabricRedstoneTableRecipe;
import art.arcane.pepsied.fabric.recipe.FabricRedstoneTableRecipeSerializer;
import art.arcane.pepsied.fabric.recipe.FabricRedstoneTableRecipeType;
import art.arcane.pepsied.fabric.villager.FabricRedstonerProfessionRegistration;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.slf4j.Logger;

public final class FabricGameRegistries {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * These public holders are null until register runs; factory lambdas below read them at call
     * time, not at creation, so later assignments are visible to them.
     */
    public static Block REDSTONE_TABLE_BLOCK;
    public static Item REDSTONE_TABLE_BLOCK_ITEM;
    public static BlockEntityType<SharedRedstoneTableBlockEntity> REDSTONE_TABLE_BLOCK_ENTITY;
    public static MenuType<SharedRedstoneTableMenu> REDSTONE_TABLE_MENU;
    public static RecipeSerializer<FabricRedstoneTableRecipe> REDSTONE_TABLE_RECIPE_SERIALIZER;
    public static RecipeType<FabricRedstoneTableRecipe> REDSTONE_TABLE_RECIPE_TYPE;
    /**
     * REDSTONER_POI and REDSTONER_PROFESSION are set only when
     * RedstonerProfessionData.shouldRegisterAtStartup() is true and are null otherwise.
     */
    public static PoiType REDSTONER_POI;
    public static VillagerProfession REDSTONER_PROFESSION;

    private FabricGameRegistries() {
    }

    /**
     * The order is required: the item and block entity type read REDSTONE_TABLE_BLOCK eagerly, so
     * the block must be registered first. References to REDSTONE_TABLE_MENU and
     * REDSTONE_TABLE_BLOCK_ENTITY sit inside lambdas and resolve only when a block entity or menu
     * is created.
     */
    public static void register(FabricRegistryBridge registryBridge) {
        // The definition passed in by CommonConstructors.block supplies destroy time and explosion
        // resistance. noOcclusion stops the block from culling neighbouring faces.
        REDSTONE_TABLE_BLOCK = Registry.register(
                BuiltInRegistries.BLOCK,
                id(CommonRegistryCatalog.REDSTONE_TABLE_BLOCK),
                CommonConstructors.block(definition -> new SharedRedstoneTableBlock(
                        BlockBehaviour.Properties.of()
                                .setId(ResourceKey.create(Registries.BLOCK, id(CommonRegistryCatalog.REDSTONE_TABLE_BLOCK)))
                                .strength(definition.destroyTime(), definition.explosionResistance())
                                .noOcclusion(),
                        RedstoneTableBlock.defaults(),
                        (blockPos, blockState) -> new SharedRedstoneTableBlockEntity(
                                () -> REDSTONE_TABLE_BLOCK_ENTITY,
                                (containerId, playerInventory, blockEntity, access) -> new SharedRedstoneTableMenu(
                                        REDSTONE_TABLE_MENU,
                                        REDSTONE_TABLE_BLOCK,
                                        FabricGameRegistries::loadRecipeModels,
                                        containerId,
                                        playerInventory,
                                        blockEntity,
                                        access
                                ),
                                blockPos,
                                blockState
                        )
                ))
        );
        // Recording a supplier rather than the value lets the bridge return the field's current
        // contents when asked.
        registryBridge.register(RegistryBridge.RegistryKind.BLOCK, CommonRegistryCatalog.REDSTONE_TABLE_BLOCK, () -> REDSTONE_TABLE_BLOCK);

        // stacksTo takes its limit from the shared item definition rather than a fixed number.
        REDSTONE_TABLE_BLOCK_ITEM = Registry.register(
                BuiltInRegistries.ITEM,
                id(CommonRegistryCatalog.REDSTONE_TABLE_BLOCK_ITEM),
                CommonConstructors.blockItem(definition -> new BlockItem(
                        REDSTONE_TABLE_BLOCK,
                        new Item.Properties()
                                .setId(ResourceKey.create(Registries.ITEM, id(CommonRegistryCatalog.REDSTONE_TABLE_BLOCK_ITEM)))
                                .stacksTo(definition.maxStackSize())
                ))
        );
        registryBridge.register(RegistryBridge.RegistryKind.ITEM, CommonRegistryCatalog.REDSTONE_TABLE_BLOCK_ITEM, () -> REDSTONE_TABLE_BLOCK_ITEM);

        // This block entity factory builds the same block entity and menu as the one handed to the
        // block above. Either path creates menus that load recipes through
        // loadRecipeModels(Player).
        REDSTONE_TABLE_BLOCK_ENTITY = Registry.register(
                BuiltInRegistries.BLOCK_ENTITY_TYPE,
                id(CommonRegistryCatalog.REDSTONE_TABLE_BLOCK_ENTITY),
                CommonConstructors.blockEntity(definition -> createBlockEntityType(
                        (blockPos, blockState) -> new SharedRedstoneTableBlockEntity(
                                () -> REDSTONE_TABLE_BLOCK_ENTITY,
                                (containerId, playerInventory, blockEntity, access) -> new SharedRedstoneTableMenu(
                                        REDSTONE_TABLE_MENU,
                                        REDSTONE_TABLE_BLOCK,
                                        FabricGameRegistries::loadRecipeModels,
                                        containerId,
                                        playerInventory,
                                        blockEntity,
                                        access
                                ),
                                blockPos,
                                blockState
                        ),
                        REDSTONE_TABLE_BLOCK
                ))
        );
        registryBridge.register(RegistryBridge.RegistryKind.BLOCK_ENTITY_TYPE, CommonRegistryCatalog.REDSTONE_TABLE_BLOCK_ENTITY, () -> REDSTONE_TABLE_BLOCK_ENTITY);

        // The cast is needed because the platform helper returns a general menu type. This factory
        // uses the two-argument SharedRedstoneTableMenu constructor, which has no block entity or
        // access.
        REDSTONE_TABLE_MENU = Registry.register(
                BuiltInRegistries.MENU,
                id(CommonRegistryCatalog.REDSTONE_TABLE_MENU),
                (MenuType<SharedRedstoneTableMenu>) PlatformServices.platform().createMenuType(
                        CommonRegistryCatalog.REDSTONE_TABLE_MENU.path(),
                        (FabricMenuBridge.MenuFactory<SharedRedstoneTableMenu>) (containerId, playerInventory) ->
                                new SharedRedstoneTableMenu(REDSTONE_TABLE_MENU, REDSTONE_TABLE_BLOCK, FabricGameRegistries::loadRecipeModels, containerId, playerInventory)
                )
        );
        registryBridge.register(RegistryBridge.RegistryKind.MENU_TYPE, CommonRegistryCatalog.REDSTONE_TABLE_MENU, () -> REDSTONE_TABLE_MENU);

        REDSTONE_TABLE_RECIPE_SERIALIZER = Registry.register(
                BuiltInRegistries.RECIPE_SERIALIZER,
                id(CommonRegistryCatalog.REDSTONE_TABLE_RECIPE_SERIALIZER),
                FabricRedstoneTableRecipeSerializer.create()
        );
        // The serializer and recipe type go through dedicated bridge methods and are passed
        // directly rather than as suppliers.
        registryBridge.registerRecipeSerializer(CommonRegistryCatalog.REDSTONE_TABLE_RECIPE_SERIALIZER, REDSTONE_TABLE_RECIPE_SERIALIZER);

        REDSTONE_TABLE_RECIPE_TYPE = Registry.register(
                BuiltInRegistries.RECIPE_TYPE,
                id(CommonRegistryCatalog.REDSTONE_TABLE_RECIPE_TYPE),
                new FabricRedstoneTableRecipeType(CommonRegistryCatalog.REDSTONE_TABLE_RECIPE_TYPE)
        );
        registryBridge.registerRecipeType(CommonRegistryCatalog.REDSTONE_TABLE_RECIPE_TYPE, REDSTONE_TABLE_RECIPE_TYPE);

        // Adds the table item to the vanilla redstone blocks creative tab whenever that tab's
        // contents are built.
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.REDSTONE_BLOCKS).register(entries -> entries.accept(REDSTONE_TABLE_BLOCK_ITEM));

        // Clearing both fields in the else branch makes the null check in RedstoneTableFabricMod
        // the single signal that the profession is absent.
        if (RedstonerProfessionData.shouldRegisterAtStartup()) {
            REDSTONER_POI = FabricRedstonerProfessionRegistration.registerPoi(REDSTONE_TABLE_BLOCK);
            REDSTONER_PROFESSION = FabricRedstonerProfessionRegistration.registerProfession();
        } else {
            REDSTONER_POI = null;
            REDSTONER_PROFESSION = null;
        }
    }

    /**
     * Converts the shared ResourceId into a Minecraft Identifier with the same namespace and path.
     */
    private static Identifier id(ResourceId id) {
        return Identifier.fromNamespaceAndPath(id.namespace(), id.path());
    }

    /**
     * Only a ServerLevel exposes the server recipe manager. Any other level, such as a client
     * world, uses the synced or bundled list.
     */
    private static List<RedstoneTableRecipe> loadRecipeModels(Player player) {
        if (player.level() instanceof ServerLevel serverLevel) {
            return loadRecipeModels(serverLevel.recipeAccess());
        }
        return loadClientRecipeModels();
    }

    /**
     * Keeps only holders whose value is a FabricRedstoneTableRecipe and converts each to a shared
     * model stamped with its holder id. These are then passed to overlayById together with the
     * bundled models, bundled list first.
     */
    private static List<RedstoneTableRecipe> loadRecipeModels(RecipeManager recipeManager) {
        List<RedstoneTableRecipe> datapackRecipes = recipeManager.getRecipes().stream()
                .filter(holder -> holder.value() instanceof FabricRedstoneTableRecipe)
                .map(holder -> ((FabricRedstoneTableRecipe) holder.value()).modelWithId(holder.id()))
                .toList();
        return RedstoneTableRecipeCatalog.overlayById(loadBundledRecipeModels(), datapackRecipes);
    }

    /**
     * Prefers the remote catalog snapshot once it reports loaded. The client mod clears that state
     * on disconnect, so between servers this returns the bundled models.
     */
    public static List<RedstoneTableRecipe> loadClientRecipeModels() {
        RedstoneTableRemoteRecipeCatalogState.Snapshot snapshot = RedstoneTableRemoteRecipeCatalogState.snapshot();
        if (snapshot.loaded()) {
            return snapshot.recipes();
        }

        return loadBundledRecipeModels();
    }

    /**
     * Reads recipe JSON bundled inside the mod's own jar under data/redstone_table/recipes. It
     * does not use the recipe manager, so it also works on clients with no server data.
     */
    private static List<RedstoneTableRecipe> loadBundledRecipeModels() {
        Path recipeRoot = FabricLoader.getInstance().getModContainer("redstone_table")
                .flatMap(container -> container.findPath("data/redstone_table/recipes"))
                .orElse(null);
        // If the mod container or the folder is missing, the result is an empty list rather than
        // an error.
        if (recipeRoot == null || !Files.exists(recipeRoot)) {
            return List.of();
        }

        List<Path> recipeFiles;
        // The walk is recursive and the stream is closed by try-with-resources. Backslashes are
        // normalised before sorting so the file order is the same on every operating system.
        try (Stream<Path> stream = Files.walk(recipeRoot)) {
            recipeFiles = stream
                    .filter(Files::isRegularFile)
                    .filter(path -> path.getFileName().toString().endsWith(".json"))
                    .sorted(Comparator.comparing(path -> path.toString().replace('\\', '/')))
                    .toList();
        } catch (IOException exception) {
            // An enumeration failure drops every bundled recipe at once, while a failure on a
            // single file further down skips only that file.
            LOGGER.warn("Failed to enumerate bundled Redstone Table recipes from {}", recipeRoot, exception);
            return List.of();
        }

        List<RedstoneTableRecipe> recipes = new ArrayList<>(recipeFiles.size());
        for (Path recipeFile : recipeFiles) {
            // Builds the recipe id from the path under the root. For example,
            // root/logic/and_gate.json gives relativePath "logic/and_gate.json" and recipePath
            // "logic/and_gate", so the id is redstone_table:logic/and_gate.
            String relativePath = recipeRoot.relativize(recipeFile).toString().replace('\\', '/');
            String recipePath = relativePath.substring(0, relativePath.length() - ".json".length());
            Identifier recipeId = Identifier.fromNamespaceAndPath("redstone_table", recipePath);
            try (BufferedReader reader = Files.newBufferedReader(recipeFile)) {
                // getAsJsonObject throws when the file's top level is not an object; the catch
                // below logs that and moves to the next file.
                JsonObject jsonObject = JsonParser.parseReader(reader).getAsJsonObject();
                // Files of any other recipe type are skipped silently, without a warning.
                if (!isRedstoneTableRecipeJson(jsonObject)) {
                    continue;
                }
                recipes.add(SharedRedstoneTableRecipeSupport.parseModel(recipeId, jsonObject, LOGGER));
            } catch (Exception exception) {
                LOGGER.warn("Failed to load bundled Redstone Table recipe model from {}", recipeFile, exception);
            }
        }
        // The returned list is unmodifiable.
        return List.copyOf(recipes);
    }

    /**
     * Matches when the type string equals the recipe type's full namespaced id. If "type" is not a
     * primitive, getAsString throws, and the caller catches and logs that.
     */
    private static boolean isRedstoneTableRecipeJson(JsonObject jsonObject) {
        return jsonObject.has("type")
                && CommonRegistryCatalog.REDSTONE_TABLE_RECIPE_TYPE.asString().equals(jsonObject.get("type").getAsString());
    }

    // Builds the type through its non-public constructor, backing the nested factory interface with a proxy.
    @SuppressWarnings("unchecked")
    private static <T extends BlockEntity> BlockEntityType<T> createBlockEntityType(
            BiFunction<BlockPos, BlockState, ? extends T> supplier,
            Block... validBlocks
    ) {
        try {
            Class<?> supplierInterface = findNestedFactoryInterface(BlockEntityType.class);
            // The proxy is defined in BlockEntityType's class loader so that it can implement the
            // nested interface found there.
            Object supplierProxy = Proxy.newProxyInstance(
                    BlockEntityType.class.getClassLoader(),
                    new Class<?>[]{supplierInterface},
                    (proxy, method, args) -> {
                        // Object methods such as toString, hashCode and equals are answered
                        // locally. Every other call is treated as the factory method and forwarded
                        // with its first two arguments cast to a position and a state.
                        if (method.getDeclaringClass() == Object.class) {
                            return handleProxyObjectMethod(proxy, method.getName(), args);
                        }
                        return supplier.apply((BlockPos) args[0], (BlockState) args[1]);
                    }
            );

            // The constructor is looked up by the factory interface and a Set of valid blocks. If
            // it is missing or inaccessible, the error is wrapped in an IllegalStateException,
            // which fails registration.
            Constructor<BlockEntityType> constructor = BlockEntityType.class.getDeclaredConstructor(supplierInterface, Set.class);
            constructor.setAccessible(true);
            // Set.of rejects duplicate or null blocks, so each valid block must appear once and be
            // non-null.
            return (BlockEntityType<T>) constructor.newInstance(supplierProxy, Set.of(validBlocks));
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to construct BlockEntityType reflectively", exception);
        }
    }

    // Returns the first interface declared inside the given class.
    private static Class<?> findNestedFactoryInterface(Class<?> owner) {
        for (Class<?> nestedClass : owner.getDeclaredClasses()) {
            if (nestedClass.isInterface()) {
                return nestedClass;
            }
        }
        // If the class declares no nested interface, there is no factory type to proxy, so
        // construction cannot proceed.
        throw new IllegalStateException("Failed to locate nested factory interface for " + owner.getName());
    }

    /**
     * Keeps the proxy usable in hashed collections: equality is by identity and matches
     * identityHashCode. Any other Object method throws.
     */
    private static Object handleProxyObjectMethod(Object proxy, String methodName, Object[] args) {
        return switch (methodName) {
            case "toString" -> "RedstoneTableBlockEntitySupplierProxy";
            case "hashCode" -> System.identityHashCode(proxy);
            case "equals" -> proxy == args[0];
            default -> throw new UnsupportedOperationException("Unexpected proxy Object method: " + methodName);
        };
    }
}
