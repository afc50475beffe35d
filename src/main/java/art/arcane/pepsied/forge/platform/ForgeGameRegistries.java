/*
 * Registers the redstone table's block, item, block entity type, menu type, recipe serializer and
 * recipe type with Forge deferred registers under the "redstone_table" namespace, and optionally a
 * redstoner point of interest and villager profession. It also supplies the factories those
 * registrations call. Every menu gets a recipe-loading function: on a server level it reads the
 * table's recipes from the recipe manager and overlays them by id on recipes parsed from the mod
 * file's bundled JSON; on a client it uses the remote catalog snapshot once loaded, otherwise the
 * bundled set. register must run before the registry events fire, and registerRedstonerPoiStates
 * needs the POI holder bound, so it comes after. Block entity types are built reflectively through
 * a dynamic proxy.
 */
package art.arcane.pepsied.forge.platform;

import art.arcane.pepsied.common.block.RedstoneTableBlock;
import art.arcane.pepsied.common.block.SharedRedstoneTableBlock;
import art.arcane.pepsied.common.blockentity.SharedRedstoneTableBlockEntity;
import art.arcane.pepsied.common.menu.SharedRedstoneTableMenu;
import art.arcane.pepsied.common.model.ResourceId;
import art.arcane.pepsied.common.recipe.RedstoneTableRecipe;
import art.arcane.pepsied.common.recipe.RedstoneTableRecipeCatalog;
import art.arcane.pepsied.common.recipe.RedstoneTableRemoteRecipeCatalogState;
import art.arcane.pepsied.common.recipe.SharedRedstoneTableRecipeSupport;
import art.arcane.pepsied.common.registry.CommonConstructors;
import art.arcane.pepsied.common.registry.CommonRegistryCatalog;
import art.arcane.pepsied.common.villager.RedstonerProfessionData;
import art.arcane.pepsied.forge.recipe.RedstoneTableForgeRecipe;

import com.google.common.collect.ImmutableSet;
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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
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
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.GameData;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;

public final class ForgeGameRegistries {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * All deferred registers share the "redstone_table" namespace, and their entries reach the
     * game registries only after register attaches them to the mod bus group.
     */
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "redstone_table");
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "redstone_table");
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "redstone_table");
    private static final DeferredRegister<MenuType<?>> MENU_TYPES = DeferredRegister.create(ForgeRegistries.MENU_TYPES, "redstone_table");
    private static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, "redstone_table");
    private static final DeferredRegister<RecipeType<?>> RECIPE_TYPES = DeferredRegister.create(ForgeRegistries.RECIPE_TYPES, "redstone_table");
    private static final DeferredRegister<PoiType> POI_TYPES = DeferredRegister.create(ForgeRegistries.POI_TYPES, "redstone_table");
    private static final DeferredRegister<VillagerProfession> VILLAGER_PROFESSIONS =
            DeferredRegister.create(ForgeRegistries.VILLAGER_PROFESSIONS, "redstone_table");

    /**
     * Suppliers run lazily at registration time, so later suppliers that call
     * REDSTONE_TABLE_BLOCK.get() work only once the block entry itself has been registered.
     */
    public static final RegistryObject<Block> REDSTONE_TABLE_BLOCK = BLOCKS.register(CommonRegistryCatalog.REDSTONE_TABLE_BLOCK.path(), ForgeGameRegistries::createBlock);
    public static final RegistryObject<Item> REDSTONE_TABLE_BLOCK_ITEM = ITEMS.register(CommonRegistryCatalog.REDSTONE_TABLE_BLOCK_ITEM.path(), ForgeGameRegistries::createBlockItem);
    /**
     * The definition passed in by CommonConstructors is not used; the type's only valid block is
     * the table block, fetched when this supplier runs.
     */
    public static final RegistryObject<BlockEntityType<SharedRedstoneTableBlockEntity>> REDSTONE_TABLE_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register(
                    CommonRegistryCatalog.REDSTONE_TABLE_BLOCK_ENTITY.path(),
                    () -> CommonConstructors.blockEntity(definition ->
                            createBlockEntityType(ForgeGameRegistries::createSharedBlockEntity, REDSTONE_TABLE_BLOCK.get())));
    /**
     * IForgeMenuType.create lets the client build the menu from the extra data sent with the open
     * request, which createMenuFromNetwork decodes.
     */
    public static final RegistryObject<MenuType<SharedRedstoneTableMenu>> REDSTONE_TABLE_MENU =
            MENU_TYPES.register(
                    CommonRegistryCatalog.REDSTONE_TABLE_MENU.path(),
                    () -> IForgeMenuType.create(ForgeGameRegistries::createMenuFromNetwork));
    public static final RegistryObject<RecipeSerializer<RedstoneTableForgeRecipe>> REDSTONE_TABLE_RECIPE_SERIALIZER =
            RECIPE_SERIALIZERS.register(CommonRegistryCatalog.REDSTONE_TABLE_RECIPE_SERIALIZER.path(), () -> RedstoneTableForgeRecipe.Serializer.INSTANCE);
    /**
     * Anonymous RecipeType whose only customisation is a toString returning the catalog id string.
     */
    public static final RegistryObject<RecipeType<RedstoneTableForgeRecipe>> REDSTONE_TABLE_RECIPE_TYPE =
            RECIPE_TYPES.register(CommonRegistryCatalog.REDSTONE_TABLE_RECIPE_TYPE.path(), () -> new RecipeType<>() {
                @Override
                public String toString() {
                    return CommonRegistryCatalog.REDSTONE_TABLE_RECIPE_TYPE.asString();
                }
            });
    /**
     * The POI and profession entries are always declared, but register attaches them to the bus
     * only when shouldRegisterAtStartup is true.
     */
    public static final RegistryObject<PoiType> REDSTONER_POI =
            POI_TYPES.register(RedstonerProfessionData.ID.path(), ForgeGameRegistries::createRedstonerPoi);
    public static final RegistryObject<VillagerProfession> REDSTONER_PROFESSION =
            VILLAGER_PROFESSIONS.register(RedstonerProfessionData.ID.path(), ForgeGameRegistries::createRedstonerProfession);

    private ForgeGameRegistries() {
    }

    /**
     * The creative-tab listener is added on every call. When the startup flag is false, the POI
     * and profession registers are never attached, so REDSTONER_POI and REDSTONER_PROFESSION have
     * nothing to resolve to.
     */
    public static void register(BusGroup modBusGroup) {
        BLOCKS.register(modBusGroup);
        ITEMS.register(modBusGroup);
        BLOCK_ENTITY_TYPES.register(modBusGroup);
        MENU_TYPES.register(modBusGroup);
        RECIPE_SERIALIZERS.register(modBusGroup);
        RECIPE_TYPES.register(modBusGroup);
        BuildCreativeModeTabContentsEvent.BUS.addListener(ForgeGameRegistries::onBuildCreativeModeTabContents);

        if (RedstonerProfessionData.shouldRegisterAtStartup()) {
            POI_TYPES.register(modBusGroup);
            VILLAGER_PROFESSIONS.register(modBusGroup);
        }
    }

    /**
     * Puts every possible state of the table block into Forge's state-to-POI map, so placed tables
     * count as the redstoner POI. Returns early under the same flag that gates register, and
     * throws if the POI holder is not yet bound.
     */
    public static void registerRedstonerPoiStates() {
        if (!RedstonerProfessionData.shouldRegisterAtStartup()) {
            return;
        }

        Holder<PoiType> redstonerPoiHolder = REDSTONER_POI.getHolder().orElseThrow(() -> new IllegalStateException("Redstoner POI holder is not available"));
        for (BlockState state : REDSTONE_TABLE_BLOCK.get().getStateDefinition().getPossibleStates()) {
            GameData.PoiTypeCallbacks.getStateToPoi().put(state, redstonerPoiHolder);
        }
    }

    public static boolean hasRedstonerRegistration() {
        return RedstonerProfessionData.shouldRegisterAtStartup();
    }

    /**
     * Destroy time and explosion resistance come from the shared definition, and noOcclusion stops
     * the block from culling neighbouring faces. New block entities come from
     * createSharedBlockEntity.
     */
    private static Block createBlock() {
        return CommonConstructors.block(definition -> new SharedRedstoneTableBlock(
                BlockBehaviour.Properties.of()
                        .setId(ResourceKey.create(Registries.BLOCK, identifier(CommonRegistryCatalog.REDSTONE_TABLE_BLOCK)))
                        .strength(definition.destroyTime(), definition.explosionResistance())
                        .noOcclusion(),
                RedstoneTableBlock.defaults(),
                ForgeGameRegistries::createSharedBlockEntity
        ));
    }

    /**
     * The block entity type is passed as a method reference, so the registry entry is read only
     * when the block entity calls it, not while the block is being built.
     */
    private static SharedRedstoneTableBlockEntity createSharedBlockEntity(BlockPos pos, BlockState state) {
        return new SharedRedstoneTableBlockEntity(REDSTONE_TABLE_BLOCK_ENTITY::get, ForgeGameRegistries::createMenu, pos, state);
    }

    /**
     * Server-side menu factory: the block entity and level access come straight from the caller,
     * and the menu loads recipes through loadRecipeModels.
     */
    private static SharedRedstoneTableMenu createMenu(
            int containerId,
            Inventory inventory,
            SharedRedstoneTableBlockEntity blockEntity,
            ContainerLevelAccess access
    ) {
        return new SharedRedstoneTableMenu(
                REDSTONE_TABLE_MENU.get(),
                REDSTONE_TABLE_BLOCK.get(),
                ForgeGameRegistries::loadRecipeModels,
                containerId,
                inventory,
                blockEntity,
                access
        );
    }

    /**
     * Reads the position written by the opener (ForgeMenuBridge sends the block entity's position
     * or BlockPos.ZERO). If a table block entity exists there in the client level, the menu binds
     * to it with a level access at that position. Otherwise it falls back to the constructor with
     * no block entity.
     */
    private static SharedRedstoneTableMenu createMenuFromNetwork(int containerId, Inventory inventory, FriendlyByteBuf extraData) {
        BlockPos pos = extraData.readBlockPos();
        if (inventory.player.level().getBlockEntity(pos) instanceof SharedRedstoneTableBlockEntity blockEntity) {
            return new SharedRedstoneTableMenu(
                    REDSTONE_TABLE_MENU.get(),
                    REDSTONE_TABLE_BLOCK.get(),
                    ForgeGameRegistries::loadRecipeModels,
                    containerId,
                    inventory,
                    blockEntity,
                    ContainerLevelAccess.create(inventory.player.level(), pos)
            );
        }

        return new SharedRedstoneTableMenu(
                REDSTONE_TABLE_MENU.get(),
                REDSTONE_TABLE_BLOCK.get(),
                ForgeGameRegistries::loadRecipeModels,
                containerId,
                inventory
        );
    }

    /**
     * Players in a ServerLevel read the live recipe manager; in any other level the client catalog
     * is used.
     */
    private static List<RedstoneTableRecipe> loadRecipeModels(Player player) {
        if (player.level() instanceof ServerLevel serverLevel) {
            return loadRecipeModels(serverLevel.recipeAccess());
        }

        return loadClientRecipeModels();
    }

    /**
     * Keeps only values that are RedstoneTableForgeRecipe and turns each into a model carrying its
     * recipe id. overlayById then merges these by id with the bundled list.
     */
    private static List<RedstoneTableRecipe> loadRecipeModels(RecipeManager recipeManager) {
        List<RedstoneTableRecipe> recipes = recipeManager.getRecipes().stream()
                .filter(recipe -> recipe.value() instanceof RedstoneTableForgeRecipe)
                .map(recipe -> ((RedstoneTableForgeRecipe) recipe.value()).modelWithId(recipe.id()))
                .toList();
        return RedstoneTableRecipeCatalog.overlayById(loadBundledRecipeModels(), recipes);
    }

    /**
     * Returns the snapshot's recipes once it reports loaded; before that, the bundled recipes from
     * the mod file are returned.
     */
    public static List<RedstoneTableRecipe> loadClientRecipeModels() {
        RedstoneTableRemoteRecipeCatalogState.Snapshot snapshot = RedstoneTableRemoteRecipeCatalogState.snapshot();
        if (snapshot.loaded()) {
            return snapshot.recipes();
        }

        return loadBundledRecipeModels();
    }

    /**
     * Reads recipe JSON shipped inside the mod file under data/redstone_table/recipes. Returns an
     * empty list when the mod file is not found, the folder is missing, or the walk fails.
     */
    private static List<RedstoneTableRecipe> loadBundledRecipeModels() {
        IModFileInfo modFileInfo = ModList.get().getModFileById("redstone_table");
        if (modFileInfo == null) {
            return List.of();
        }

        Path recipeRoot = modFileInfo.getFile().findResource("data", "redstone_table", "recipes");
        if (!Files.exists(recipeRoot)) {
            return List.of();
        }

        List<Path> recipeFiles;
        try (Stream<Path> stream = Files.walk(recipeRoot)) {
            // Sorting on the path with backslashes turned into slashes gives the same order
            // whichever separator the file system uses, so the result list is deterministic.
            recipeFiles = stream
                    .filter(Files::isRegularFile)
                    .filter(path -> path.getFileName().toString().endsWith(".json"))
                    .sorted(Comparator.comparing(path -> path.toString().replace('\\', '/')))
                    .toList();
        } catch (IOException exception) {
            LOGGER.warn("Failed to enumerate bundled Redstone Table recipes from {}", recipeRoot, exception);
            return List.of();
        }

        List<RedstoneTableRecipe> recipes = new ArrayList<>(recipeFiles.size());
        for (Path recipeFile : recipeFiles) {
            // Example: recipes/tools/lever.json relativises to "tools/lever.json", loses its
            // five-character ".json" suffix, and becomes the id redstone_table:tools/lever.
            String relativePath = recipeRoot.relativize(recipeFile).toString().replace('\\', '/');
            String recipePath = relativePath.substring(0, relativePath.length() - ".json".length());
            Identifier recipeId = Identifier.fromNamespaceAndPath("redstone_table", recipePath);
            try (BufferedReader reader = Files.newBufferedReader(recipeFile)) {
                JsonObject jsonObject = JsonParser.parseReader(reader).getAsJsonObject();
                // Files of other recipe types are skipped without logging.
                if (!isRedstoneTableRecipeJson(jsonObject)) {
                    continue;
                }
                recipes.add(SharedRedstoneTableRecipeSupport.parseModel(recipeId, jsonObject, LOGGER));
            } catch (Exception exception) {
                LOGGER.warn("Failed to load bundled Redstone Table recipe model from {}", recipeFile, exception);
            }
        }

        // The caller gets an unmodifiable list.
        return List.copyOf(recipes);
    }

    /**
     * A JSON object with no "type" member yields false rather than throwing.
     */
    private static boolean isRedstoneTableRecipeJson(JsonObject jsonObject) {
        return jsonObject.has("type")
                && CommonRegistryCatalog.REDSTONE_TABLE_RECIPE_TYPE.asString().equals(jsonObject.get("type").getAsString());
    }

    /**
     * The block item places the table block; its id comes from the catalog and its stack size from
     * the shared definition.
     */
    private static Item createBlockItem() {
        return CommonConstructors.blockItem(definition -> new BlockItem(
                REDSTONE_TABLE_BLOCK.get(),
                new Item.Properties()
                        .setId(ResourceKey.create(Registries.ITEM, identifier(CommonRegistryCatalog.REDSTONE_TABLE_BLOCK_ITEM)))
                        .stacksTo(definition.maxStackSize())
        ));
    }

    /**
     * The POI covers every state of the table block, so every variant of a placed table qualifies;
     * ticket count and search distance come from RedstonerProfessionData.
     */
    private static PoiType createRedstonerPoi() {
        Set<BlockState> states = Set.copyOf(REDSTONE_TABLE_BLOCK.get().getStateDefinition().getPossibleStates());
        return new PoiType(states, RedstonerProfessionData.POI_TICKET_COUNT, RedstonerProfessionData.POI_SEARCH_DISTANCE);
    }

    /**
     * Both job-site predicates match the redstoner POI key, but the acquirable one also requires
     * isEnabled, so when disabled the held-site test still passes while new sites cannot be
     * acquired. The two empty sets give no requested items and no secondary POI blocks.
     */
    private static VillagerProfession createRedstonerProfession() {
        return new VillagerProfession(
                Component.translatable(RedstonerProfessionData.translationKey()),
                holder -> holder.is(redstonerPoiKey()),
                holder -> RedstonerProfessionData.isEnabled() && holder.is(redstonerPoiKey()),
                ImmutableSet.of(),
                ImmutableSet.of(),
                SoundEvents.VILLAGER_WORK_TOOLSMITH
        );
    }

    /**
     * Builds the POI registry key from the profession id on each call, matching the name
     * REDSTONER_POI is registered under.
     */
    private static ResourceKey<PoiType> redstonerPoiKey() {
        return ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, identifier(RedstonerProfessionData.ID));
    }

    private static Identifier identifier(ResourceId id) {
        return Identifier.fromNamespaceAndPath(id.namespace(), id.path());
    }

    /**
     * Adds the block item only to the vanilla Redstone Blocks tab.
     */
    private static void onBuildCreativeModeTabContents(BuildCreativeModeTabContentsEvent event) {
        if (CreativeModeTabs.REDSTONE_BLOCKS.equals(event.getTabKey())) {
            event.accept(REDSTONE_TABLE_BLOCK_ITEM.get());
        }
    }

    // BlockEntityType's constructor and its nested factory interface are not accessible, so both are reached reflectively.
    private static <T extends BlockEntity> BlockEntityType<T> createBlockEntityType(BlockEntityFactory<T> factory, Block... validBlocks) {
        try {
            // The interface is chosen by shape, not by name, and the proxy forwards every
            // non-Object call as create(args[0], args[1]). It therefore relies on that interface
            // having one method whose first two parameters are the position and the state.
            Class<?> factoryType = findNestedFactoryInterface(BlockEntityType.class);
            Object factoryProxy = Proxy.newProxyInstance(
                    BlockEntityType.class.getClassLoader(),
                    new Class<?>[]{factoryType},
                    (proxy, method, args) -> {
                        if (method.getDeclaringClass() == Object.class) {
                            return handleProxyObjectMethod(proxy, method.getName(), args);
                        }
                        return factory.create((BlockPos) args[0], (BlockState) args[1]);
                    }
            );
            // The raw constructor taking (factory interface, Set) is looked up and made
            // accessible. Valid blocks pass through a LinkedHashSet to drop duplicates before
            // being copied into an immutable Set.
            Constructor<BlockEntityType> constructor = BlockEntityType.class.getDeclaredConstructor(factoryType, Set.class);
            constructor.setAccessible(true);
            return constructor.newInstance(factoryProxy, Set.copyOf(new LinkedHashSet<>(List.of(validBlocks))));
        } catch (ReflectiveOperationException exception) {
            // Any reflective failure becomes an unchecked exception, so registering the type fails
            // outright instead of producing a partial object.
            throw new IllegalStateException("Failed to construct BlockEntityType reflectively", exception);
        }
    }

    /**
     * Returns the first interface in getDeclaredClasses order and throws when the owner declares
     * none.
     */
    private static Class<?> findNestedFactoryInterface(Class<?> owner) {
        for (Class<?> nestedType : owner.getDeclaredClasses()) {
            if (nestedType.isInterface()) {
                return nestedType;
            }
        }

        throw new IllegalStateException("Failed to locate nested factory interface for " + owner.getName());
    }

    /**
     * Gives the proxy identity semantics for Object methods: hashCode is the identity hash and
     * equals compares references, so the proxy behaves in hash-based collections. Any other Object
     * method is rejected.
     */
    private static Object handleProxyObjectMethod(Object proxy, String methodName, Object[] args) {
        return switch (methodName) {
            case "toString" -> "ForgeBlockEntityFactoryProxy";
            case "hashCode" -> System.identityHashCode(proxy);
            case "equals" -> proxy == args[0];
            default -> throw new UnsupportedOperationException("Unexpected proxy Object method: " + methodName);
        };
    }

    /**
     * Mirrors the nested factory's (pos, state) signature so callers can pass plain method
     * references such as createSharedBlockEntity.
     */
    @FunctionalInterface
    private interface BlockEntityFactory<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }
}
