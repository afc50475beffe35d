/*
 * Runs a recipe-table crafting screen: a grid of table slots plus the player's inventory, where
 * the player picks a recipe and crafts it from table items first and player items second, with
 * intermediate crafts worked out by CraftingResolver. A recipe is chosen by button index or by
 * recipe id from a packet, and the choice is mirrored into data slots and into the block entity. A
 * craft goes through craftRecipe, then deliveryResolutionFor, which picks where output goes by
 * delivery mode. It ends with applyExecutionPlan, which rewrites every planned slot and may push
 * output into a hopper below. Server config flags are copied into data slots each broadcast so the
 * client resolves recipes under the same rules. Inventory snapshots and resolutions are cached and
 * rebuilt whenever the content signature, config or recipe list changes.
 */
package art.arcane.pepsied.common.menu;

import art.arcane.pepsied.common.blockentity.SharedRedstoneTableBlockEntity;
import art.arcane.pepsied.common.config.CraftResultDeliveryMode;
import art.arcane.pepsied.common.config.RedstoneTableConfigManager;
import art.arcane.pepsied.common.config.RedstoneTableServerConfig;
import art.arcane.pepsied.common.crafting.CraftingResolver;
import art.arcane.pepsied.common.inventory.SourcePolicy;
import art.arcane.pepsied.common.model.ResourceId;
import art.arcane.pepsied.common.network.CraftRequestPayload;
import art.arcane.pepsied.common.network.RedstoneTableNetworking;
import art.arcane.pepsied.common.network.SelectRecipePayload;
import art.arcane.pepsied.common.recipe.RedstoneTableIngredient;
import art.arcane.pepsied.common.recipe.RedstoneTableIngredientTagCatalog;
import art.arcane.pepsied.common.recipe.RedstoneTableRecipe;
import art.arcane.pepsied.common.recipe.RedstoneTableRecipeCatalog;
import art.arcane.pepsied.common.recipe.RedstoneTableRecipeInput;
import art.arcane.pepsied.common.recipe.RedstoneTableRemoteRecipeCatalogState;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.HopperBlockEntity;

/**
 * The same class is built on both sides; the server holds the real state, and the client reads
 * selection, counts and config back from the data slots registered in the constructor.
 */
public class SharedRedstoneTableMenu extends AbstractContainerMenu implements RedstoneTableMenuPacketHandler {
    /**
     * Upper bound on how many result items one max-craft request may produce;
     * maxCraftOperationsForShiftClick combines it with the result item's default stack size.
     */
    private static final int SHIFT_CLICK_OUTPUT_CAP = 64;

    /**
     * Block the table must still be for stillValid to pass; checked through the validity supplier
     * handed to sharedMenu.
     */
    private final Block validBlock;
    /**
     * Loads the recipe list for the owner; called when the menu opens on the server and on every
     * recipe cache rebuild.
     */
    private final RecipeCatalogResolver recipeCatalogResolver;
    /**
     * The table's own slots: a SharedRedstoneTableBlockEntity when the block entity is passed in,
     * otherwise the local SimpleContainer from the short constructor.
     */
    private final Container tableContainer;
    private final ContainerLevelAccess access;
    private final Player owner;
    /**
     * Holds the selected recipe id, the max craft count, shift-click slot ranges and the access
     * check that this class delegates to.
     */
    private final RedstoneTableMenu sharedMenu;

    /**
     * Set while an execution plan is written into the slots, so that slot-change
     * and broadcast handlers skip refreshing the selected recipe state meanwhile.
     */
    private boolean applyingExecutionPlan;

    /**
     * Every enabled recipe in catalog order, hidden ones included; used as the resolver's catalog
     * so hidden recipes can still serve as intermediates.
     */
    private List<RedstoneTableRecipe> cachedAllRecipes;
    /**
     * Enabled recipes with hidden ones removed; selectedRecipeIndexData and button indices always
     * index into this list.
     */
    private List<RedstoneTableRecipe> cachedAvailableRecipes;
    /**
     * Config and remote catalog version the recipe lists were built for; a change in either makes
     * ensureRecipeCache rebuild both lists.
     */
    private RedstoneTableServerConfig cachedRecipeConfig;
    /**
     * Starts at MIN_VALUE, the same value the server always computes, so on the server only the
     * config decides whether the lists are rebuilt.
     */
    private int cachedRemoteRecipeCatalogVersion = Integer.MIN_VALUE;
    /**
     * Catalog list, inventory snapshot, config and content signature that the current resolution
     * context was built from; resolutionContext compares all four before reusing the snapshot.
     */
    private List<RedstoneTableRecipe> cachedResolutionRecipeCatalog;
    private CraftingResolver.CraftingInventoryState cachedResolutionInventoryState;
    private RedstoneTableServerConfig cachedResolutionConfig;
    /**
     * MIN_VALUE marks that no signature has been recorded; invalidateResolutionCache resets it to
     * this value.
     */
    private int cachedResolutionContentSignature = Integer.MIN_VALUE;
    /**
     * Memoized resolutions keyed by recipe, requested count, max flag and output target; cleared
     * whenever the inventory snapshot is rebuilt or invalidated, so entries never outlive the
     * snapshot they were computed from.
     */
    private final Map<ResolutionCacheKey, CraftingResolver.CraftingResolution> resolutionCache = new LinkedHashMap<>();
    /**
     * Per-recipe max craft count without the shift-click cap, always resolved against the
     * DEFERRED_RESULT target; cleared together with resolutionCache.
     */
    private final Map<ResourceId, Integer> uncappedMaxCraftCountCache = new LinkedHashMap<>();

    /**
     * Synced to the client through addDataSlot; -1 means no recipe is selected.
     */
    private final net.minecraft.world.inventory.DataSlot selectedRecipeIndexData = net.minecraft.world.inventory.DataSlot.standalone();
    private final net.minecraft.world.inventory.DataSlot maxCraftCountData = net.minecraft.world.inventory.DataSlot.standalone();
    private final net.minecraft.world.inventory.DataSlot uncappedMaxCraftCountData = net.minecraft.world.inventory.DataSlot.standalone();
    private final net.minecraft.world.inventory.DataSlot resultDeliveryModeData = net.minecraft.world.inventory.DataSlot.standalone();
    /**
     * Boolean flags from here down are stored as 1 or 0 because data slots carry only ints;
     * activeServerConfig decodes them on the client.
     */
    private final net.minecraft.world.inventory.DataSlot allowHopperRoutingData = net.minecraft.world.inventory.DataSlot.standalone();
    private final net.minecraft.world.inventory.DataSlot allowQuartzBlockUncraftingData = net.minecraft.world.inventory.DataSlot.standalone();
    private final net.minecraft.world.inventory.DataSlot allowWoolToStringConversionData = net.minecraft.world.inventory.DataSlot.standalone();
    private final net.minecraft.world.inventory.DataSlot allowUnknownLogsToOakPlanksData = net.minecraft.world.inventory.DataSlot.standalone();
    private final net.minecraft.world.inventory.DataSlot allowStoneToCobblestoneConversionData = net.minecraft.world.inventory.DataSlot.standalone();
    private final net.minecraft.world.inventory.DataSlot enableRedstonerProfessionData = net.minecraft.world.inventory.DataSlot.standalone();

    /**
     * Client-side constructor: the table is a fresh SimpleContainer of TABLE_SLOT_COUNT slots and
     * access is ContainerLevelAccess.NULL, so hopper lookups, the craft sound and block-entity
     * persistence all do nothing here.
     */
    public SharedRedstoneTableMenu(
            MenuType<?> menuType,
            Block validBlock,
            RecipeCatalogResolver recipeCatalogResolver,
            int containerId,
            Inventory playerInventory
    ) {
        this(menuType, validBlock, recipeCatalogResolver, containerId, playerInventory, new SimpleContainer(RedstoneTableMenuLayout.TABLE_SLOT_COUNT), ContainerLevelAccess.NULL);
    }

    /**
     * Full constructor, used with the real table container and level access; every argument except
     * menuType is null-checked here.
     */
    public SharedRedstoneTableMenu(
            MenuType<?> menuType,
            Block validBlock,
            RecipeCatalogResolver recipeCatalogResolver,
            int containerId,
            Inventory playerInventory,
            Container tableContainer,
            ContainerLevelAccess access
    ) {
        super(menuType, containerId);
        Objects.requireNonNull(playerInventory, "playerInventory");
        this.validBlock = Objects.requireNonNull(validBlock, "validBlock");
        this.recipeCatalogResolver = Objects.requireNonNull(recipeCatalogResolver, "recipeCatalogResolver");
        this.tableContainer = Objects.requireNonNull(tableContainer, "tableContainer");
        this.access = Objects.requireNonNull(access, "access");
        this.owner = playerInventory.player;
        // The supplier runs the standard AbstractContainerMenu distance-and-block check each time
        // sharedMenu asks whether the menu may still be used.
        this.sharedMenu = new RedstoneTableMenu(() -> this.stillValid(this.access, this.owner, this.validBlock));

        // Throws if the container has fewer than TABLE_SLOT_COUNT slots; the slot loops below
        // assume it has at least that many.
        checkContainerSize(tableContainer, RedstoneTableMenuLayout.TABLE_SLOT_COUNT);
        // Paired with stopOpen in removed, so the container is told about each viewer exactly as
        // long as this menu is open.
        this.tableContainer.startOpen(this.owner);
        // Defaults that hold until the server sends its data-slot values; on the server,
        // syncServerConfigData overwrites the config ones at once.
        this.selectedRecipeIndexData.set(-1);
        this.maxCraftCountData.set(0);
        this.uncappedMaxCraftCountData.set(0);
        this.resultDeliveryModeData.set(CraftResultDeliveryMode.defaultMode().id());
        this.allowHopperRoutingData.set(1);
        this.allowQuartzBlockUncraftingData.set(0);
        this.allowWoolToStringConversionData.set(0);
        this.allowUnknownLogsToOakPlanksData.set(0);
        this.allowStoneToCobblestoneConversionData.set(0);
        this.enableRedstonerProfessionData.set(0);
        // On the server, the real config is written into the data slots and this player gets the
        // full recipe catalog, so the client's recipe list can match the server's.
        if (!this.owner.level().isClientSide()) {
            syncServerConfigData();
            RedstoneTableNetworking.sendRecipeCatalogSnapshot(this.owner, recipeCatalogResolver.load(this.owner));
        }
        // Data-slot indices follow registration order, and both constructors run this same
        // sequence, so client and server agree on which slot carries which value.
        addDataSlot(this.selectedRecipeIndexData);
        addDataSlot(this.maxCraftCountData);
        addDataSlot(this.uncappedMaxCraftCountData);
        addDataSlot(this.resultDeliveryModeData);
        addDataSlot(this.allowHopperRoutingData);
        addDataSlot(this.allowQuartzBlockUncraftingData);
        addDataSlot(this.allowWoolToStringConversionData);
        addDataSlot(this.allowUnknownLogsToOakPlanksData);
        addDataSlot(this.allowStoneToCobblestoneConversionData);
        addDataSlot(this.enableRedstonerProfessionData);

        // Menu slot indices follow this order: table slots from 0, then the 27 main inventory
        // slots, then the 9 hotbar slots.
        addTableSlots(tableContainer);
        addPlayerMainSlots(playerInventory);
        addHotbarSlots(playerInventory);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        if (!this.sharedMenu.hasSlot(slotIndex)) {
            return ItemStack.EMPTY;
        }

        Slot sourceSlot = this.slots.get(slotIndex);
        if (!sourceSlot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack sourceStack = sourceSlot.getItem();
        ItemStack sourceStackCopy = sourceStack.copy();
        boolean moved = this.sharedMenu.moveShiftClickStack(slotIndex, (ignoredSourceSlot, startInclusive, endExclusive) ->
                this.moveItemStackTo(sourceStack, startInclusive, endExclusive, false));
        if (!moved) {
            return ItemStack.EMPTY;
        }

        // An emptied stack is swapped for ItemStack.EMPTY; a partial move only marks the slot
        // changed.
        if (sourceStack.isEmpty()) {
            sourceSlot.set(ItemStack.EMPTY);
        } else {
            sourceSlot.setChanged();
        }

        // The move reported success but the count is unchanged, so this is treated as nothing
        // moved.
        if (sourceStack.getCount() == sourceStackCopy.getCount()) {
            return ItemStack.EMPTY;
        }

        // Fires the slot's take callback with the items that are left, as for a normal pickup.
        sourceSlot.onTake(player, sourceStack);
        return sourceStackCopy;
    }

    @Override
    public boolean stillValid(Player player) {
        return this.sharedMenu.canAccess();
    }

    @Override
    public void slotsChanged(Container container) {
        super.slotsChanged(container);
        invalidateResolutionCache();
        if (!this.owner.level().isClientSide() && !applyingExecutionPlan) {
            refreshSelectedRecipeState();
        }
    }

    @Override
    public void broadcastChanges() {
        if (!this.owner.level().isClientSide()) {
            if (!applyingExecutionPlan) {
                refreshSelectedRecipeState();
            }
            syncServerConfigData();
        }
        super.broadcastChanges();
    }

    @Override
    public boolean clickMenuButton(Player player, int actionId) {
        if (RedstoneTableMenuAction.isRecipeButton(actionId)) {
            int recipeIndex = RedstoneTableMenuAction.recipeIndex(actionId);
            List<RedstoneTableRecipe> recipes = availableRecipes();
            if (recipeIndex < 0 || recipeIndex >= recipes.size()) {
                return false;
            }
            applySelectedRecipe(recipes.get(recipeIndex), recipeIndex);
            broadcastChanges();
            return true;
        }
        if (actionId == RedstoneTableMenuAction.CRAFT_ONCE_BUTTON) {
            return craftSelectedRecipe(false);
        }
        if (actionId == RedstoneTableMenuAction.CRAFT_MAX_BUTTON) {
            return craftSelectedRecipe(true);
        }
        return super.clickMenuButton(player, actionId);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        this.tableContainer.stopOpen(player);
    }

    public void selectRecipe(ResourceId recipeId, int selectedIndex) {
        // Writes both sharedMenu and the data slot; the client reads the index only from the data
        // slot.
        this.sharedMenu.selectRecipe(recipeId, selectedIndex);
        this.selectedRecipeIndexData.set(selectedIndex);
    }

    public void clearSelectedRecipe() {
        this.sharedMenu.clearSelectedRecipe();
        this.selectedRecipeIndexData.set(-1);
    }

    public Optional<ResourceId> selectedRecipeId() {
        return this.sharedMenu.selectedRecipeId();
    }

    /**
     * Index into availableRecipes(), or -1; it can go stale after a catalog refresh until
     * restoreSelectionAfterRecipeCatalogRefresh or refreshSelectedRecipeState runs.
     */
    public int selectedRecipeIndex() {
        return this.selectedRecipeIndexData.get();
    }

    public void setMaxCraftCount(int maxCraftCount) {
        this.sharedMenu.setMaxCraftCount(maxCraftCount);
        this.maxCraftCountData.set(maxCraftCount);
    }

    public int maxCraftCount() {
        return this.maxCraftCountData.get();
    }

    /**
     * Last synced craft count without the shift-click output cap, set from
     * uncappedMaxCraftCount(recipe) whenever the selection is refreshed.
     */
    public int selectedUncappedMaxCraftCount() {
        return this.uncappedMaxCraftCountData.get();
    }

    public void setUncappedMaxCraftCount(int maxCraftCount) {
        this.uncappedMaxCraftCountData.set(maxCraftCount);
    }

    public CraftResultDeliveryMode resultDeliveryMode() {
        return CraftResultDeliveryMode.fromId(this.resultDeliveryModeData.get());
    }

    /**
     * Rebuilds the cached lists first when the config or the client's remote catalog version has
     * changed.
     */
    public List<RedstoneTableRecipe> availableRecipes() {
        ensureRecipeCache();
        return this.cachedAvailableRecipes;
    }

    private List<RedstoneTableRecipe> allRecipes() {
        ensureRecipeCache();
        return this.cachedAllRecipes;
    }

    public Optional<RedstoneTableRecipe> selectedRecipe() {
        // Returns empty rather than throwing when the stored index no longer fits the current
        // list.
        int recipeIndex = selectedRecipeIndex();
        List<RedstoneTableRecipe> recipes = availableRecipes();
        if (recipeIndex < 0 || recipeIndex >= recipes.size()) {
            return Optional.empty();
        }
        return Optional.of(recipes.get(recipeIndex));
    }

    /**
     * Resolves through the active delivery mode with a requested count of 1; when craftMax is true
     * the count is ignored and the capped max from maxCraftOperationsForShiftClick is used
     * instead.
     */
    public CraftingResolver.CraftingResolution resolutionFor(RedstoneTableRecipe recipe, boolean craftMax) {
        return deliveryResolutionFor(recipe, 1, craftMax).resolution();
    }

    public int uncappedMaxCraftCount(RedstoneTableRecipe recipe) {
        // Called first only for its side effect: if the inventory or config changed, it clears
        // uncappedMaxCraftCountCache, so the lookup below cannot return a value from an older
        // inventory.
        resolutionContext();
        Integer cachedMaxCraftCount = this.uncappedMaxCraftCountCache.get(recipe.id());
        if (cachedMaxCraftCount != null) {
            return cachedMaxCraftCount;
        }

        ResolutionContext resolutionContext = resolutionContext();
        // Resolves the full craftable count with no output cap, always for the DEFERRED_RESULT
        // target, whatever the delivery mode.
        int uncappedMaxCraftCount = CraftingResolver.resolveCraftMax(
                resolutionContext.inventoryState(),
                resolutionContext.recipeCatalog(),
                recipe,
                SourcePolicy.TABLE_FIRST_THEN_PLAYER,
                CraftingResolver.OutputTarget.DEFERRED_RESULT
        ).maxCraftCount();
        this.uncappedMaxCraftCountCache.put(recipe.id(), uncappedMaxCraftCount);
        return uncappedMaxCraftCount;
    }

    /**
     * Order-sensitive hash over every slot, including components, the carried stack and the
     * config; it changes whenever any slot changes.
     */
    public int resolutionStateSignature() {
        return currentResolutionContentSignature();
    }

    /**
     * Hash over total counts per item id plus the config; moving items between slots or changing
     * components leaves it unchanged.
     */
    public int craftableFilterStateSignature() {
        return currentCraftableFilterContentSignature();
    }

    @Override
    public boolean handleSelectRecipePayload(SelectRecipePayload payload) {
        Optional<RecipeSelection> recipeSelection = resolveRecipeSelection(payload.recipeId());
        if (recipeSelection.isEmpty()) {
            clearSelectionState();
            broadcastChanges();
            return false;
        }

        applySelectedRecipe(recipeSelection.get().recipe(), recipeSelection.get().index());
        broadcastChanges();
        return true;
    }

    @Override
    public boolean handleCraftRequestPayload(CraftRequestPayload payload) {
        Optional<RecipeSelection> recipeSelection = resolveRecipeSelection(payload.recipeId());
        if (recipeSelection.isEmpty()) {
            clearSelectionState();
            broadcastChanges();
            return false;
        }

        applySelectedRecipe(recipeSelection.get().recipe(), recipeSelection.get().index());
        return craftRecipe(recipeSelection.get().recipe(), payload.craftCount(), payload.craftMax());
    }

    private CraftingResolver.CraftingResolution resolutionFor(RedstoneTableRecipe recipe, int requestedCraftCount, boolean craftMax) {
        return deliveryResolutionFor(recipe, requestedCraftCount, craftMax).resolution();
    }

    /**
     * Uses the shared resolution context, so repeated calls against an unchanged inventory reuse
     * one snapshot.
     */
    private DeliveryResolution deliveryResolutionFor(RedstoneTableRecipe recipe, int requestedCraftCount, boolean craftMax) {
        ResolutionContext resolutionContext = resolutionContext();
        return deliveryResolutionFor(
                recipe,
                requestedCraftCount,
                craftMax,
                resolutionContext.recipeCatalog(),
                resolutionContext.inventoryState()
        );
    }

    private DeliveryResolution deliveryResolutionFor(
            RedstoneTableRecipe recipe,
            int requestedCraftCount,
            boolean craftMax,
            List<RedstoneTableRecipe> recipeCatalog,
            CraftingResolver.CraftingInventoryState inventoryState
    ) {
        // As a side effect on the server, the config that decides the mode is written into the
        // data slots, keeping the client's mirrored config in step with the mode used here.
        RedstoneTableServerConfig serverConfig = activeServerConfig();
        CraftResultDeliveryMode mode = serverConfig.craftResultDeliveryMode();
        if (!this.owner.level().isClientSide()) {
            syncServerConfigData(serverConfig);
        }
        return switch (mode) {
            // Hopper routing is considered only on the server and only when the config allows it;
            // the client never picks the hopper path.
            case CONTEXTUAL -> resolveContextualDelivery(
                    recipe,
                    requestedCraftCount,
                    craftMax,
                    recipeCatalog,
                    inventoryState,
                    !this.owner.level().isClientSide() && serverConfig.allowHopperRouting()
            );
            // Fixed modes map straight to the mode's own output target and never route to a
            // hopper.
            case CURSOR, INVENTORY -> new DeliveryResolution(
                    resolutionForOutputTarget(recipe, requestedCraftCount, craftMax, recipeCatalog, inventoryState, mode.outputTarget()),
                    false
            );
        };
    }

    private DeliveryResolution resolveContextualDelivery(
            RedstoneTableRecipe recipe,
            int requestedCraftCount,
            boolean craftMax,
            List<RedstoneTableRecipe> recipeCatalog,
            CraftingResolver.CraftingInventoryState inventoryState,
            boolean considerHopper
    ) {
        if (considerHopper) {
            DeliveryResolution hopperResolution = resolveBelowHopperDelivery(recipe, requestedCraftCount, craftMax, recipeCatalog, inventoryState);
            if (hopperResolution != null) {
                return hopperResolution;
            }
        }

        DeliveryResolution cursorResolution = new DeliveryResolution(
                resolutionForOutputTarget(recipe, requestedCraftCount, craftMax, recipeCatalog, inventoryState, CraftingResolver.OutputTarget.CURSOR),
                false
        );
        if (hasExecutablePlan(cursorResolution.resolution())) {
            return cursorResolution;
        }

        DeliveryResolution inventoryResolution = new DeliveryResolution(
                resolutionForOutputTarget(recipe, requestedCraftCount, craftMax, recipeCatalog, inventoryState, CraftingResolver.OutputTarget.PLAYER_INVENTORY),
                false
        );
        if (hasExecutablePlan(inventoryResolution.resolution())) {
            return inventoryResolution;
        }

        return inventoryResolution;
    }

    private DeliveryResolution resolveBelowHopperDelivery(
            RedstoneTableRecipe recipe,
            int requestedCraftCount,
            boolean craftMax,
            List<RedstoneTableRecipe> recipeCatalog,
            CraftingResolver.CraftingInventoryState inventoryState
    ) {
        Container hopperBelow = findBelowHopperContainer();
        if (hopperBelow == null) {
            return null;
        }

        Item resultItem = resolveItem(recipe.resultItemId());
        if (resultItem == net.minecraft.world.item.Items.AIR) {
            return null;
        }

        CraftingResolver.CraftingResolution resolution = resolutionForOutputTarget(
                recipe,
                requestedCraftCount,
                craftMax,
                recipeCatalog,
                inventoryState,
                CraftingResolver.OutputTarget.DEFERRED_RESULT
        );
        if (!hasExecutablePlan(resolution)) {
            return null;
        }

        // Total items to deliver, for example 4 per craft × 3 granted crafts = 12; the product is
        // capped at Integer.MAX_VALUE instead of overflowing.
        int totalResultCount = multiplyWithCap(recipe.resultCount(), resolution.grantedCraftCount());
        if (totalResultCount <= 0) {
            return null;
        }

        // The whole output must fit, checked on copies of the hopper's slots; a partial fit means
        // the hopper is not used at all.
        if (!canFullyInsertIntoContainer(hopperBelow, new ItemStack(resultItem, totalResultCount))) {
            return null;
        }

        return new DeliveryResolution(resolution, true);
    }

    private CraftingResolver.CraftingResolution resolutionForOutputTarget(
            RedstoneTableRecipe recipe,
            int requestedCraftCount,
            boolean craftMax,
            List<RedstoneTableRecipe> recipeCatalog,
            CraftingResolver.CraftingInventoryState inventoryState,
            CraftingResolver.OutputTarget outputTarget
    ) {
        return cachedResolutionForOutputTarget(
                recipe,
                requestedCraftCount,
                craftMax,
                recipeCatalog,
                inventoryState,
                outputTarget
        );
    }

    /**
     * Builds a fresh snapshot of aggregated counts on every call; it is not cached like the
     * resolution context.
     */
    public RedstoneTableRecipeInput recipeInput() {
        return snapshotRecipeInput();
    }

    public boolean ingredientCraftableWithIntermediates(RedstoneTableIngredient ingredient) {
        // True when the ingredient can be met from current items, possibly by crafting
        // intermediates from the full catalog.
        ResolutionContext resolutionContext = resolutionContext();
        return CraftingResolver.canSatisfyIngredient(
                resolutionContext.inventoryState(),
                resolutionContext.recipeCatalog(),
                ingredient,
                SourcePolicy.TABLE_FIRST_THEN_PLAYER
        );
    }

    public boolean recipeUsesIntermediateCrafting(RedstoneTableRecipe recipe) {
        // True only when the recipe can be crafted at least once with intermediates but not
        // directly from the items already held.
        if (uncappedMaxCraftCount(recipe) <= 0) {
            return false;
        }
        return !CraftingResolver.resolveSingle(
                snapshotRecipeInput(),
                recipe,
                SourcePolicy.TABLE_FIRST_THEN_PLAYER
        ).craftable();
    }

    public ItemStack resultStack(RedstoneTableRecipe recipe, int craftOperations) {
        // The count is set again because it must scale with the operations; an operation count
        // below 1 counts as 1, so 4 per craft with 3 operations gives 12, and with 0 operations
        // gives 4.
        ItemStack result = new ItemStack(resolveItem(recipe.resultItemId()), recipe.resultCount());
        result.setCount(recipe.resultCount() * Math.max(1, craftOperations));
        return result;
    }

    private void addTableSlots(Container container) {
        // Row-major layout: slot index = row × TABLE_COLUMNS + column, and each step moves
        // SLOT_SIZE pixels.
        for (int slot = 0; slot < RedstoneTableMenuLayout.TABLE_SLOT_COUNT; slot++) {
            int row = slot / RedstoneTableScreenLayout.TABLE_COLUMNS;
            int column = slot % RedstoneTableScreenLayout.TABLE_COLUMNS;
            int x = RedstoneTableScreenLayout.TABLE_X + column * RedstoneTableScreenLayout.SLOT_SIZE;
            int y = RedstoneTableScreenLayout.TABLE_Y + row * RedstoneTableScreenLayout.SLOT_SIZE;
            addSlot(new Slot(container, slot, x, y));
        }
    }

    private void addPlayerMainSlots(Inventory playerInventory) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                int x = RedstoneTableScreenLayout.PLAYER_MAIN_X + column * RedstoneTableScreenLayout.SLOT_SIZE;
                int y = RedstoneTableScreenLayout.PLAYER_MAIN_Y + row * RedstoneTableScreenLayout.SLOT_SIZE;
                // Player inventory slots 9 to 35 are the main grid; for example, row 1, column 2
                // maps to 9 + 9 + 2 = 20.
                int playerSlot = 9 + row * 9 + column;
                addSlot(new Slot(playerInventory, playerSlot, x, y));
            }
        }
    }

    private void addHotbarSlots(Inventory playerInventory) {
        // Hotbar slots are player inventory indices 0 to 8, added after the main grid.
        for (int column = 0; column < 9; column++) {
            int x = RedstoneTableScreenLayout.HOTBAR_X + column * RedstoneTableScreenLayout.SLOT_SIZE;
            int y = RedstoneTableScreenLayout.HOTBAR_Y;
            addSlot(new Slot(playerInventory, column, x, y));
        }
    }

    private boolean craftSelectedRecipe(boolean craftMax) {
        // Button crafts act only on the stored selection; a count of 1 is requested, and craftMax
        // overrides it.
        Optional<RedstoneTableRecipe> selectedRecipe = selectedRecipe();
        if (selectedRecipe.isEmpty()) {
            return false;
        }

        return craftRecipe(selectedRecipe.get(), 1, craftMax);
    }

    private boolean craftRecipe(RedstoneTableRecipe recipe, int requestedCraftCount, boolean craftMax) {
        // Prep-only recipes never craft; the selection is still refreshed and broadcast so the
        // client sees current counts.
        if (recipe.prepOnly()) {
            refreshSelectedRecipeState();
            broadcastChanges();
            return false;
        }

        DeliveryResolution deliveryResolution = deliveryResolutionFor(recipe, requestedCraftCount, craftMax);
        CraftingResolver.CraftingResolution resolution = deliveryResolution.resolution();
        // Fails when no crafts are granted or no plan exists; the refresh and broadcast keep the
        // client's counts correct even on failure.
        if (!hasExecutablePlan(resolution)) {
            refreshSelectedRecipeState();
            broadcastChanges();
            return false;
        }

        // Rewrites table, player and cursor slots to their planned states. This must come before
        // the hopper delivery and the refresh, so that both see the inventory after the craft.
        applyExecutionPlan(resolution.executionPlan());
        if (!this.owner.level().isClientSide() && deliveryResolution.routeToBelowHopper()) {
            // Only the output goes to the hopper; ingredients were already consumed by the plan
            // above.
            deliverCraftedOutputToBelowHopper(recipe, resolution.grantedCraftCount());
        }
        playCraftSound();
        // Recomputes the max counts against the inventory after the craft, then marks both
        // containers changed so they save and sync.
        refreshSelectedRecipeState();
        this.tableContainer.setChanged();
        this.owner.getInventory().setChanged();
        broadcastChanges();
        return true;
    }

    private void playCraftSound() {
        if (this.owner.level().isClientSide()) {
            return;
        }
        // Plays at the table's position with no source player, so the crafter hears it too; with
        // ContainerLevelAccess.NULL nothing runs.
        this.access.execute((level, blockPos) -> level.playSound(
                null,
                blockPos,
                SoundEvents.UI_STONECUTTER_TAKE_RESULT,
                SoundSource.BLOCKS,
                0.8F,
                1.0F
        ));
    }

    private void refreshSelectedRecipeState() {
        // Clears everything when the stored index no longer matches a recipe; otherwise it
        // re-asserts the selection, persists it and recomputes both max counts for the current
        // inventory.
        Optional<RedstoneTableRecipe> selectedRecipe = selectedRecipe();
        if (selectedRecipe.isEmpty()) {
            clearSelectionState();
            return;
        }

        RedstoneTableRecipe recipe = selectedRecipe.get();
        this.sharedMenu.selectRecipe(recipe.id(), this.selectedRecipeIndexData.get());
        persistSelection(recipe.id(), this.selectedRecipeIndexData.get());
        // Uses the capped max-craft resolution under the current delivery mode, so maxCraftCount
        // is the count a single max click would produce.
        CraftingResolver.CraftingResolution resolution = resolutionFor(recipe, true);
        setMaxCraftCount(resolution.maxCraftCount());
        setUncappedMaxCraftCount(uncappedMaxCraftCount(recipe));
        persistMaxCraftCount(resolution.maxCraftCount());
    }

    private void clearSelectionState() {
        // Resets both counts to 0 and clears what the block entity stores as well, using null id
        // and -1 index.
        clearSelectedRecipe();
        setMaxCraftCount(0);
        setUncappedMaxCraftCount(0);
        persistSelection(null, -1);
        persistMaxCraftCount(0);
    }

    private void applySelectedRecipe(RedstoneTableRecipe recipe, int recipeIndex) {
        // Like refreshSelectedRecipeState, but it stores the new index instead of keeping the
        // current one.
        selectRecipe(recipe.id(), recipeIndex);
        persistSelection(recipe.id(), recipeIndex);
        CraftingResolver.CraftingResolution resolution = resolutionFor(recipe, true);
        setMaxCraftCount(resolution.maxCraftCount());
        setUncappedMaxCraftCount(uncappedMaxCraftCount(recipe));
        persistMaxCraftCount(resolution.maxCraftCount());
    }

    private void persistSelection(ResourceId recipeId, int recipeIndex) {
        // Only a block-entity table persists anything; the client's SimpleContainer skips this. A
        // null id is passed through as a null Identifier.
        if (this.tableContainer instanceof SharedRedstoneTableBlockEntity blockEntity) {
            Identifier recipeLocation = recipeId == null ? null : Identifier.parse(recipeId.asString());
            blockEntity.setSelectedRecipe(recipeLocation, recipeIndex);
        }
    }

    private void persistMaxCraftCount(int maxCraftCount) {
        if (this.tableContainer instanceof SharedRedstoneTableBlockEntity blockEntity) {
            blockEntity.setMaxCraftCount(maxCraftCount);
        }
    }

    private Optional<RecipeSelection> resolveRecipeSelection(ResourceId recipeId) {
        // Linear search by id over the visible list; the first match wins and hidden recipes are
        // never found.
        List<RedstoneTableRecipe> recipes = availableRecipes();
        for (int index = 0; index < recipes.size(); index++) {
            RedstoneTableRecipe recipe = recipes.get(index);
            if (recipe.id().equals(recipeId)) {
                return Optional.of(new RecipeSelection(recipe, index));
            }
        }
        return Optional.empty();
    }

    private RedstoneTableRecipeInput snapshotRecipeInput() {
        // Tag membership is gathered only for tags used by visible recipes; the table and player
        // snapshots share one tagItems map, so members seen in either are merged.
        Set<ResourceId> relevantTags = collectRelevantTagIds(availableRecipes());
        Map<ResourceId, LinkedHashSet<ResourceId>> tagItems = new LinkedHashMap<>();
        return new RedstoneTableRecipeInput(
                snapshotTableInventory(relevantTags, tagItems),
                snapshotPlayerInventory(relevantTags, tagItems),
                freezeTagItems(tagItems)
        );
    }

    /**
     * Per-slot state in a fixed order: table slots, player slots from 9 up, then hotbar, then the
     * carried stack. Recipe outputs are added afterwards so items not currently held still get a
     * stack limit and their tag entries.
     */
    private CraftingResolver.CraftingInventoryState snapshotCraftingState(List<RedstoneTableRecipe> recipes) {
        Set<ResourceId> relevantTags = collectRelevantTagIds(recipes);
        Map<ResourceId, LinkedHashSet<ResourceId>> tagMembers = new LinkedHashMap<>();
        Map<ResourceId, Integer> stackLimits = new LinkedHashMap<>();
        List<CraftingResolver.InventorySlotState> tableSlots = snapshotTableSlots(relevantTags, tagMembers, stackLimits);
        List<CraftingResolver.InventorySlotState> playerSlots = snapshotPlayerSlots(relevantTags, tagMembers, stackLimits);
        collectRecipeOutputs(relevantTags, recipes, tagMembers, stackLimits);

        return new CraftingResolver.CraftingInventoryState(
                tableSlots,
                playerSlots,
                snapshotCarriedSlot(relevantTags, tagMembers, stackLimits),
                freezeTagItems(tagMembers),
                Map.copyOf(stackLimits)
        );
    }

    private Map<ResourceId, Integer> snapshotTableInventory(
            Set<ResourceId> relevantTags,
            Map<ResourceId, LinkedHashSet<ResourceId>> tagItems
    ) {
        Map<ResourceId, Integer> counts = new LinkedHashMap<>();
        // Sums counts per item id over every table slot, ignoring components.
        for (int slot = 0; slot < this.tableContainer.getContainerSize(); slot++) {
            mergeItemStack(counts, tagItems, this.tableContainer.getItem(slot), relevantTags);
        }
        return counts;
    }

    private List<CraftingResolver.InventorySlotState> snapshotTableSlots(
            Set<ResourceId> relevantTags,
            Map<ResourceId, LinkedHashSet<ResourceId>> tagMembers,
            Map<ResourceId, Integer> stackLimits
    ) {
        List<CraftingResolver.InventorySlotState> slots = new ArrayList<>(this.tableContainer.getContainerSize());
        for (int slot = 0; slot < this.tableContainer.getContainerSize(); slot++) {
            var stack = this.tableContainer.getItem(slot);
            // The key "table:<slot>" becomes part of the variant key for non-default stacks, so
            // applyExecutionPlan can find the original stack again.
            slots.add(snapshotSlot(stack, this.tableContainer.getMaxStackSize(), "table:" + slot, relevantTags, tagMembers, stackLimits));
        }
        return List.copyOf(slots);
    }

    private Map<ResourceId, Integer> snapshotPlayerInventory(
            Set<ResourceId> relevantTags,
            Map<ResourceId, LinkedHashSet<ResourceId>> tagItems
    ) {
        Map<ResourceId, Integer> counts = new LinkedHashMap<>();
        Inventory inventory = this.owner.getInventory();
        // Main grid first, then hotbar, the same order used by snapshotPlayerSlots,
        // applyPlayerSlots and the template capture.
        for (int slot = 9; slot < playerInventorySize(inventory); slot++) {
            mergeItemStack(counts, tagItems, inventory.getItem(slot), relevantTags);
        }
        for (int slot = 0; slot < 9; slot++) {
            mergeItemStack(counts, tagItems, inventory.getItem(slot), relevantTags);
        }
        return counts;
    }

    private List<CraftingResolver.InventorySlotState> snapshotPlayerSlots(
            Set<ResourceId> relevantTags,
            Map<ResourceId, LinkedHashSet<ResourceId>> tagMembers,
            Map<ResourceId, Integer> stackLimits
    ) {
        List<CraftingResolver.InventorySlotState> slots = new ArrayList<>(this.owner.getInventory().getContainerSize());
        Inventory inventory = this.owner.getInventory();
        for (int slot = 9; slot < playerInventorySize(inventory); slot++) {
            slots.add(snapshotSlot(inventory.getItem(slot), inventory.getMaxStackSize(), "player:" + slot, relevantTags, tagMembers, stackLimits));
        }
        for (int slot = 0; slot < 9; slot++) {
            slots.add(snapshotSlot(inventory.getItem(slot), inventory.getMaxStackSize(), "player:" + slot, relevantTags, tagMembers, stackLimits));
        }
        return List.copyOf(slots);
    }

    private void ensureRecipeCache() {
        // On the server the remote version is always MIN_VALUE; on the client it comes from the
        // last catalog snapshot received, so a new snapshot forces a rebuild.
        RedstoneTableServerConfig activeConfig = activeServerConfig();
        int remoteRecipeCatalogVersion = this.owner.level().isClientSide()
                ? RedstoneTableRemoteRecipeCatalogState.snapshot().version()
                : Integer.MIN_VALUE;
        if (this.cachedAllRecipes != null
                && this.cachedAvailableRecipes != null
                && Objects.equals(this.cachedRecipeConfig, activeConfig)
                && this.cachedRemoteRecipeCatalogVersion == remoteRecipeCatalogVersion) {
            return;
        }

        // The old visible list is kept so the client can map the old selected index to a recipe
        // id.
        List<RedstoneTableRecipe> previousAvailableRecipes = this.cachedAvailableRecipes;
        this.cachedRecipeConfig = activeConfig;
        this.cachedRemoteRecipeCatalogVersion = remoteRecipeCatalogVersion;
        // sortedEnabled applies the active config; hidden recipes stay in the full list and are
        // removed only from the visible one.
        this.cachedAllRecipes = RedstoneTableRecipeCatalog.sortedEnabled(this.recipeCatalogResolver.load(this.owner), activeConfig);
        this.cachedAvailableRecipes = this.cachedAllRecipes.stream()
                .filter(recipe -> !recipe.hidden())
                .toList();
        // Only the client remaps the index here; on the server the next refreshSelectedRecipeState
        // corrects or clears it.
        if (this.owner.level().isClientSide()) {
            restoreSelectionAfterRecipeCatalogRefresh(previousAvailableRecipes);
        }
        // The catalog changed, so cached resolutions against the old list must not be reused.
        invalidateResolutionCache();
    }

    private void restoreSelectionAfterRecipeCatalogRefresh(List<RedstoneTableRecipe> previousAvailableRecipes) {
        // Takes the id from the old list at the old index, falling back to sharedMenu's id, then
        // finds that id's position in the new list. For example, id X at old index 5 that now sits
        // at 3 gives index 3.
        int previousIndex = this.selectedRecipeIndexData.get();
        Optional<ResourceId> selectedRecipeId = previousAvailableRecipes != null && previousIndex >= 0 && previousIndex < previousAvailableRecipes.size()
                ? Optional.of(previousAvailableRecipes.get(previousIndex).id())
                : this.sharedMenu.selectedRecipeId();
        if (selectedRecipeId.isEmpty()) {
            this.selectedRecipeIndexData.set(-1);
            return;
        }

        for (int index = 0; index < this.cachedAvailableRecipes.size(); index++) {
            if (this.cachedAvailableRecipes.get(index).id().equals(selectedRecipeId.get())) {
                this.selectedRecipeIndexData.set(index);
                return;
            }
        }

        // The selected recipe is gone from the new list, so the selection and both counts are
        // reset on the client.
        this.sharedMenu.clearSelectedRecipe();
        this.selectedRecipeIndexData.set(-1);
        this.maxCraftCountData.set(0);
        this.uncappedMaxCraftCountData.set(0);
    }

    private CraftingResolver.InventorySlotState snapshotCarriedSlot(
            Set<ResourceId> relevantTags,
            Map<ResourceId, LinkedHashSet<ResourceId>> tagMembers,
            Map<ResourceId, Integer> stackLimits
    ) {
        var carried = this.getCarried();
        // An empty cursor is given the inventory's max stack size as capacity; otherwise the
        // carried item's own max stack size is used.
        int slotCapacity = carried.isEmpty() ? this.owner.getInventory().getMaxStackSize() : carried.getMaxStackSize();
        return snapshotSlot(carried, slotCapacity, "carried", relevantTags, tagMembers, stackLimits);
    }

    private void applyExecutionPlan(CraftingResolver.CraftingExecutionPlan executionPlan) {
        // The flag stops slotsChanged and broadcastChanges from refreshing mid-write; try/finally
        // makes sure it is cleared even if a write throws.
        this.applyingExecutionPlan = true;
        try {
            // Templates are captured before any slot is overwritten so that stacks with custom
            // components can be rebuilt from their originals.
            Map<String, ItemStack> stackTemplates = captureExecutionStackTemplates();
            applyTableSlots(executionPlan.tableSlots(), stackTemplates);
            applyPlayerSlots(executionPlan.playerSlots(), stackTemplates);
            this.setCarried(toItemStack(executionPlan.carriedSlot(), stackTemplates));
        } finally {
            this.applyingExecutionPlan = false;
        }
        // The cache is cleared explicitly after all writes, so the next resolution snapshots the
        // inventory after the craft no matter which writes reached slotsChanged.
        invalidateResolutionCache();
    }

    private void applyTableSlots(
            List<CraftingResolver.InventorySlotState> plannedSlots,
            Map<String, ItemStack> stackTemplates
    ) {
        // Plan index equals table slot index; only as many slots as the plan lists are written.
        for (int slot = 0; slot < plannedSlots.size(); slot++) {
            this.tableContainer.setItem(slot, toItemStack(plannedSlots.get(slot), stackTemplates));
        }
    }

    private void applyPlayerSlots(
            List<CraftingResolver.InventorySlotState> plannedSlots,
            Map<String, ItemStack> stackTemplates
    ) {
        Inventory inventory = this.owner.getInventory();
        int plannedIndex = 0;
        // Walks the same main-then-hotbar order as snapshotPlayerSlots and stops early if the plan
        // has fewer entries.
        for (int slot = 9; slot < playerInventorySize(inventory) && plannedIndex < plannedSlots.size(); slot++) {
            inventory.setItem(slot, toItemStack(plannedSlots.get(plannedIndex++), stackTemplates));
        }
        for (int slot = 0; slot < 9 && plannedIndex < plannedSlots.size(); slot++) {
            inventory.setItem(slot, toItemStack(plannedSlots.get(plannedIndex++), stackTemplates));
        }
    }

    private void deliverCraftedOutputToBelowHopper(RedstoneTableRecipe recipe, int grantedCraftCount) {
        // Checks the hopper, result item, count and fit again at delivery time; if any check
        // fails, it returns without inserting anything.
        if (grantedCraftCount <= 0) {
            return;
        }

        Container hopperBelow = findBelowHopperContainer();
        if (hopperBelow == null) {
            return;
        }

        Item resultItem = resolveItem(recipe.resultItemId());
        if (resultItem == net.minecraft.world.item.Items.AIR) {
            return;
        }

        int totalResultCount = multiplyWithCap(recipe.resultCount(), grantedCraftCount);
        if (totalResultCount <= 0) {
            return;
        }

        ItemStack craftedResult = new ItemStack(resultItem, totalResultCount);
        if (!canFullyInsertIntoContainer(hopperBelow, craftedResult)) {
            return;
        }

        ItemStack remainder = insertIntoContainer(hopperBelow, craftedResult);
        // setChanged is called only when everything went in, which the fit check above already
        // ensured.
        if (remainder.isEmpty()) {
            hopperBelow.setChanged();
        }
    }

    private Container findBelowHopperContainer() {
        // A one-element array lets the lambda hand back a value; with ContainerLevelAccess.NULL
        // the lambda never runs and null is returned. Only a HopperBlockEntity directly below
        // counts.
        final Container[] container = new Container[1];
        this.access.execute((level, blockPos) -> {
            var blockEntity = level.getBlockEntity(blockPos.below());
            if (blockEntity instanceof HopperBlockEntity hopperBlockEntity) {
                container[0] = hopperBlockEntity;
            }
        });
        return container[0];
    }

    private static ItemStack insertIntoContainer(Container destination, ItemStack stack) {
        // First pass tops up matching stacks whose components are equal, then a second pass fills
        // empty slots, each capped by the smaller of the container and item stack limits. For
        // example, with a slot holding 60 of 64 and 10 to insert, 4 merge and 6 go into the first
        // empty slot. The leftover is returned.
        if (stack.isEmpty()) {
            return ItemStack.EMPTY;
        }

        ItemStack remaining = stack.copy();

        for (int slot = 0; slot < destination.getContainerSize() && !remaining.isEmpty(); slot++) {
            ItemStack destinationStack = destination.getItem(slot);
            if (destinationStack.isEmpty() || !ItemStack.isSameItemSameComponents(destinationStack, remaining) || !destination.canPlaceItem(slot, remaining)) {
                continue;
            }

            int stackLimit = Math.min(destination.getMaxStackSize(), destinationStack.getMaxStackSize());
            int room = stackLimit - destinationStack.getCount();
            if (room <= 0) {
                continue;
            }

            int moved = Math.min(room, remaining.getCount());
            // The stack read from the container is grown in place, then set back so the container
            // registers the write.
            destinationStack.grow(moved);
            remaining.shrink(moved);
            destination.setItem(slot, destinationStack);
        }

        for (int slot = 0; slot < destination.getContainerSize() && !remaining.isEmpty(); slot++) {
            ItemStack destinationStack = destination.getItem(slot);
            if (!destinationStack.isEmpty() || !destination.canPlaceItem(slot, remaining)) {
                continue;
            }

            int stackLimit = Math.min(destination.getMaxStackSize(), remaining.getMaxStackSize());
            int moved = Math.min(stackLimit, remaining.getCount());
            ItemStack inserted = remaining.copy();
            inserted.setCount(moved);
            destination.setItem(slot, inserted);
            remaining.shrink(moved);
        }

        return remaining;
    }

    private static boolean canFullyInsertIntoContainer(Container destination, ItemStack stack) {
        // Runs the same two passes as insertIntoContainer on copied slots, so the real container
        // is untouched. The two must stay in step, or a fit check could pass while the real
        // insertion leaves a remainder.
        if (stack.isEmpty()) {
            return true;
        }

        ItemStack remaining = stack.copy();
        List<ItemStack> simulatedSlots = new ArrayList<>(destination.getContainerSize());
        for (int slot = 0; slot < destination.getContainerSize(); slot++) {
            simulatedSlots.add(destination.getItem(slot).copy());
        }

        for (int slot = 0; slot < simulatedSlots.size() && !remaining.isEmpty(); slot++) {
            ItemStack destinationStack = simulatedSlots.get(slot);
            if (destinationStack.isEmpty() || !ItemStack.isSameItemSameComponents(destinationStack, remaining) || !destination.canPlaceItem(slot, remaining)) {
                continue;
            }

            int stackLimit = Math.min(destination.getMaxStackSize(), destinationStack.getMaxStackSize());
            int room = stackLimit - destinationStack.getCount();
            if (room <= 0) {
                continue;
            }

            int moved = Math.min(room, remaining.getCount());
            destinationStack.grow(moved);
            remaining.shrink(moved);
            simulatedSlots.set(slot, destinationStack);
        }

        for (int slot = 0; slot < simulatedSlots.size() && !remaining.isEmpty(); slot++) {
            ItemStack destinationStack = simulatedSlots.get(slot);
            if (!destinationStack.isEmpty() || !destination.canPlaceItem(slot, remaining)) {
                continue;
            }

            int stackLimit = Math.min(destination.getMaxStackSize(), remaining.getMaxStackSize());
            int moved = Math.min(stackLimit, remaining.getCount());
            ItemStack inserted = remaining.copy();
            inserted.setCount(moved);
            simulatedSlots.set(slot, inserted);
            remaining.shrink(moved);
        }

        return remaining.isEmpty();
    }

    private Set<ResourceId> collectRelevantTagIds(List<RedstoneTableRecipe> recipes) {
        // Only tag-based ingredients contribute; duplicates collapse and first-seen order is kept.
        Set<ResourceId> relevantTags = new LinkedHashSet<>();
        for (RedstoneTableRecipe recipe : recipes) {
            for (RedstoneTableIngredient ingredient : recipe.ingredients()) {
                if (ingredient.isTag()) {
                    relevantTags.add(ingredient.tagId());
                }
            }
        }
        return relevantTags;
    }

    private void collectRecipeOutputs(
            Set<ResourceId> relevantTags,
            List<RedstoneTableRecipe> recipes,
            Map<ResourceId, LinkedHashSet<ResourceId>> tagMembers,
            Map<ResourceId, Integer> stackLimits
    ) {
        for (RedstoneTableRecipe recipe : recipes) {
            Item resultItem = resolveItem(recipe.resultItemId());
            if (resultItem == net.minecraft.world.item.Items.AIR) {
                continue;
            }

            stackLimits.putIfAbsent(recipe.resultItemId(), resultItem.getDefaultMaxStackSize());
            ItemStack resultStack = new ItemStack(resultItem);
            for (ResourceId tagId : relevantTags) {
                if (matchesTag(resultStack, tagId)) {
                    tagMembers.computeIfAbsent(tagId, ignored -> new LinkedHashSet<>()).add(recipe.resultItemId());
                }
            }
        }
    }

    private CraftingResolver.InventorySlotState snapshotSlot(
            ItemStack stack,
            int slotCapacity,
            String slotKey,
            Set<ResourceId> relevantTags,
            Map<ResourceId, LinkedHashSet<ResourceId>> tagMembers,
            Map<ResourceId, Integer> stackLimits
    ) {
        if (stack.isEmpty()) {
            return CraftingResolver.InventorySlotState.empty(slotCapacity);
        }

        Identifier itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (itemId == null) {
            return CraftingResolver.InventorySlotState.empty(slotCapacity);
        }

        ResourceId resourceId = ResourceId.parse(itemId.toString());
        // Also records the stack's max size and tag membership as side effects on the shared maps.
        stackLimits.putIfAbsent(resourceId, stack.getMaxStackSize());
        for (ResourceId tagId : relevantTags) {
            if (matchesTag(stack, tagId)) {
                tagMembers.computeIfAbsent(tagId, ignored -> new LinkedHashSet<>()).add(resourceId);
            }
        }
        return new CraftingResolver.InventorySlotState(
                resourceId,
                stack.getCount(),
                slotCapacity,
                stackVariantKey(resourceId, stack, slotKey)
        );
    }

    private static void mergeItemStack(
            Map<ResourceId, Integer> counts,
            Map<ResourceId, LinkedHashSet<ResourceId>> tagItems,
            ItemStack stack,
            Set<ResourceId> relevantTags
    ) {
        if (stack.isEmpty()) {
            return;
        }

        Identifier itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (itemId == null) {
            return;
        }

        ResourceId resourceId = ResourceId.parse(itemId.toString());
        counts.merge(resourceId, stack.getCount(), Integer::sum);
        for (ResourceId tagId : relevantTags) {
            if (matchesTag(stack, tagId)) {
                tagItems.computeIfAbsent(tagId, ignored -> new LinkedHashSet<>()).add(resourceId);
            }
        }
    }

    private static boolean matchesTag(ItemStack stack, ResourceId tagId) {
        // Checks the item's real tag first, then falls back to the table's own tag catalog by item
        // id, so a tag can match items the game tag does not hold.
        if (stack.is(TagKey.create(Registries.ITEM, Identifier.parse(tagId.asString())))) {
            return true;
        }

        Identifier itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return itemId != null && RedstoneTableIngredientTagCatalog.containsItem(tagId, ResourceId.parse(itemId.toString()));
    }

    private static Map<ResourceId, List<ResourceId>> freezeTagItems(Map<ResourceId, LinkedHashSet<ResourceId>> tagItems) {
        // Member lists keep their insertion order, but Map.copyOf does not keep the order of the
        // outer keys.
        Map<ResourceId, List<ResourceId>> frozen = new LinkedHashMap<>();
        for (Map.Entry<ResourceId, LinkedHashSet<ResourceId>> entry : tagItems.entrySet()) {
            frozen.put(entry.getKey(), List.copyOf(entry.getValue()));
        }
        return Map.copyOf(frozen);
    }

    private Map<String, ItemStack> captureExecutionStackTemplates() {
        // Uses the same slot keys and order as the snapshots, so the variant keys in the plan
        // match the keys stored here.
        Map<String, ItemStack> stackTemplates = new LinkedHashMap<>();
        for (int slot = 0; slot < this.tableContainer.getContainerSize(); slot++) {
            captureStackTemplate(stackTemplates, "table:" + slot, this.tableContainer.getItem(slot));
        }

        Inventory inventory = this.owner.getInventory();
        for (int slot = 9; slot < playerInventorySize(inventory); slot++) {
            captureStackTemplate(stackTemplates, "player:" + slot, inventory.getItem(slot));
        }
        for (int slot = 0; slot < 9; slot++) {
            captureStackTemplate(stackTemplates, "player:" + slot, inventory.getItem(slot));
        }

        captureStackTemplate(stackTemplates, "carried", this.getCarried());
        return stackTemplates;
    }

    private static void captureStackTemplate(Map<String, ItemStack> stackTemplates, String slotKey, ItemStack stack) {
        if (stack.isEmpty()) {
            return;
        }

        Identifier itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (itemId == null) {
            return;
        }

        ResourceId resourceId = ResourceId.parse(itemId.toString());
        // putIfAbsent keeps the first stack seen for a shared default key; custom stacks are keyed
        // per slot, so they never collide.
        stackTemplates.putIfAbsent(stackVariantKey(resourceId, stack, slotKey), stack.copy());
    }

    private static String stackVariantKey(ResourceId resourceId, ItemStack stack, String slotKey) {
        // Stacks equal to a plain new stack of their item share the default key; any other stack
        // gets a per-slot key, such as the item id followed by "#custom#table:3" for a stack in
        // table slot 3.
        if (isDefaultStackVariant(stack)) {
            return CraftingResolver.InventorySlotState.defaultVariantKey(resourceId);
        }
        return resourceId.asString() + "#custom#" + slotKey;
    }

    private static boolean isDefaultStackVariant(ItemStack stack) {
        // Compares item and components against a freshly made default stack of the same item;
        // count is not part of the check.
        return ItemStack.isSameItemSameComponents(stack, new ItemStack(stack.getItem()));
    }

    private static ItemStack toItemStack(CraftingResolver.InventorySlotState slotState, Map<String, ItemStack> stackTemplates) {
        // Rebuilds a planned slot: empty or unresolvable items give EMPTY, and a template is
        // copied with the new count only if it is the same item. Otherwise the stack is a plain
        // new one without components.
        if (slotState.isEmpty()) {
            return ItemStack.EMPTY;
        }

        Item item = resolveItem(slotState.itemId());
        if (item == net.minecraft.world.item.Items.AIR) {
            return ItemStack.EMPTY;
        }

        ItemStack template = stackTemplates.get(slotState.variantKey());
        if (template != null && template.getItem() == item) {
            ItemStack stack = template.copy();
            stack.setCount(slotState.count());
            return stack;
        }

        return new ItemStack(item, slotState.count());
    }

    private static Item resolveItem(ResourceId itemId) {
        // Unknown ids resolve to AIR, which callers treat as nothing to produce.
        Identifier location = Identifier.parse(itemId.asString());
        Item item = BuiltInRegistries.ITEM.getValue(location);
        return item == null ? net.minecraft.world.item.Items.AIR : item;
    }

    private int maxCraftOperationsForShiftClick(
            RedstoneTableRecipe recipe,
            List<RedstoneTableRecipe> recipeCatalog,
            CraftingResolver.CraftingInventoryState inventoryState,
            CraftingResolver.OutputTarget outputTarget
    ) {
        int resultCount = recipe.resultCount();
        if (resultCount <= 0) {
            return 0;
        }

        int maxOutputCount = Math.min(SHIFT_CLICK_OUTPUT_CAP, resolveItem(recipe.resultItemId()).getDefaultMaxStackSize());
        int stackLimitedOperations = maxOutputCount / resultCount;
        if (stackLimitedOperations <= 0) {
            return 0;
        }

        CraftingResolver.CraftingResolution absoluteMax = CraftingResolver.resolveCraftMax(
                inventoryState,
                recipeCatalog,
                recipe,
                SourcePolicy.TABLE_FIRST_THEN_PLAYER,
                outputTarget
        );

        return Math.min(stackLimitedOperations, absoluteMax.maxCraftCount());
    }

    private ResolutionContext resolutionContext() {
        // Reuses the snapshot only if the catalog is the same list object, the content signature
        // matches and the config is equal. Otherwise it takes a new snapshot and clears both
        // resolution caches.
        List<RedstoneTableRecipe> recipeCatalog = allRecipes();
        RedstoneTableServerConfig serverConfig = activeServerConfig();
        int contentSignature = currentResolutionContentSignature();
        if (this.cachedResolutionInventoryState == null
                || this.cachedResolutionRecipeCatalog != recipeCatalog
                || this.cachedResolutionContentSignature != contentSignature
                || !Objects.equals(this.cachedResolutionConfig, serverConfig)) {
            this.cachedResolutionRecipeCatalog = recipeCatalog;
            this.cachedResolutionConfig = serverConfig;
            this.cachedResolutionContentSignature = contentSignature;
            this.cachedResolutionInventoryState = snapshotCraftingState(recipeCatalog);
            this.resolutionCache.clear();
            this.uncappedMaxCraftCountCache.clear();
        }

        return new ResolutionContext(recipeCatalog, this.cachedResolutionInventoryState);
    }

    private void invalidateResolutionCache() {
        // Nulling the snapshot forces resolutionContext to rebuild it on its next call.
        this.cachedResolutionRecipeCatalog = null;
        this.cachedResolutionInventoryState = null;
        this.cachedResolutionConfig = null;
        this.cachedResolutionContentSignature = Integer.MIN_VALUE;
        this.resolutionCache.clear();
        this.uncappedMaxCraftCountCache.clear();
    }

    private int currentResolutionContentSignature() {
        // Order-sensitive hash: every table slot, main inventory, hotbar and cursor in turn, then
        // the active config.
        int hash = 1;

        for (int slot = 0; slot < this.tableContainer.getContainerSize(); slot++) {
            hash = mixStackSignature(hash, this.tableContainer.getItem(slot));
        }

        Inventory inventory = this.owner.getInventory();
        for (int slot = 9; slot < playerInventorySize(inventory); slot++) {
            hash = mixStackSignature(hash, inventory.getItem(slot));
        }
        for (int slot = 0; slot < 9; slot++) {
            hash = mixStackSignature(hash, inventory.getItem(slot));
        }

        hash = mixStackSignature(hash, this.getCarried());
        hash = 31 * hash + activeServerConfig().hashCode();
        return hash;
    }

    private int currentCraftableFilterContentSignature() {
        // Counts are summed per item id, then the ids are sorted by their string form so slot
        // positions do not affect the hash; components are not included.
        Map<Identifier, Integer> aggregateCounts = new LinkedHashMap<>();

        for (int slot = 0; slot < this.tableContainer.getContainerSize(); slot++) {
            mergeStackCount(aggregateCounts, this.tableContainer.getItem(slot));
        }

        Inventory inventory = this.owner.getInventory();
        for (int slot = 9; slot < playerInventorySize(inventory); slot++) {
            mergeStackCount(aggregateCounts, inventory.getItem(slot));
        }
        for (int slot = 0; slot < 9; slot++) {
            mergeStackCount(aggregateCounts, inventory.getItem(slot));
        }

        mergeStackCount(aggregateCounts, this.getCarried());

        int hash = 1;
        List<Identifier> itemIds = new ArrayList<>(aggregateCounts.keySet());
        itemIds.sort((left, right) -> left.toString().compareTo(right.toString()));
        for (Identifier itemId : itemIds) {
            hash = 31 * hash + itemId.hashCode();
            hash = 31 * hash + aggregateCounts.get(itemId);
        }
        hash = 31 * hash + activeServerConfig().hashCode();
        return hash;
    }

    private static int mixStackSignature(int hash, ItemStack stack) {
        // The count is mixed in even for empty stacks, so an empty slot still shifts the hash and
        // moving a stack between positions changes it.
        hash = 31 * hash + stack.getCount();
        if (stack.isEmpty()) {
            return hash;
        }

        Identifier itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        hash = 31 * hash + (itemId == null ? 0 : itemId.hashCode());
        hash = 31 * hash + ItemStack.hashItemAndComponents(stack);
        return hash;
    }

    private static void mergeStackCount(Map<Identifier, Integer> counts, ItemStack stack) {
        if (stack.isEmpty()) {
            return;
        }

        Identifier itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (itemId == null) {
            return;
        }

        counts.merge(itemId, stack.getCount(), Integer::sum);
    }

    private RedstoneTableServerConfig activeServerConfig() {
        // The server reads the live config; the client rebuilds one from the synced data slots.
        if (!this.owner.level().isClientSide()) {
            return RedstoneTableConfigManager.server();
        }
        return new RedstoneTableServerConfig(
                resultDeliveryMode(),
                this.allowHopperRoutingData.get() != 0,
                this.allowQuartzBlockUncraftingData.get() != 0,
                this.allowWoolToStringConversionData.get() != 0,
                this.allowUnknownLogsToOakPlanksData.get() != 0,
                this.allowStoneToCobblestoneConversionData.get() != 0,
                false,
                this.enableRedstonerProfessionData.get() != 0
        );
    }

    private void syncServerConfigData() {
        // Always reads the live server config; used from the constructor and on each server
        // broadcast.
        syncServerConfigData(RedstoneTableConfigManager.server());
    }

    private void syncServerConfigData(RedstoneTableServerConfig serverConfig) {
        // Setting a data slot on the server only records the value; super.broadcastChanges sends
        // the ones that changed.
        this.resultDeliveryModeData.set(serverConfig.craftResultDeliveryMode().id());
        this.allowHopperRoutingData.set(serverConfig.allowHopperRouting() ? 1 : 0);
        this.allowQuartzBlockUncraftingData.set(serverConfig.allowQuartzBlockUncrafting() ? 1 : 0);
        this.allowWoolToStringConversionData.set(serverConfig.allowWoolToStringConversion() ? 1 : 0);
        this.allowUnknownLogsToOakPlanksData.set(serverConfig.allowUnknownLogsToOakPlanks() ? 1 : 0);
        this.allowStoneToCobblestoneConversionData.set(serverConfig.allowStoneToCobblestoneConversion() ? 1 : 0);
        this.enableRedstonerProfessionData.set(serverConfig.enableRedstonerProfession() ? 1 : 0);
    }

    private static boolean hasExecutablePlan(CraftingResolver.CraftingResolution resolution) {
        // A plan counts only if at least one craft is granted and an execution plan exists.
        return resolution.grantedCraftCount() > 0 && resolution.executionPlan() != null;
    }

    private static int multiplyWithCap(int left, int right) {
        // Multiplies in 64-bit and clamps at Integer.MAX_VALUE; for example, 64 × 40,000,000 would
        // overflow an int and gives MAX_VALUE instead.
        long result = (long) left * right;
        if (result > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        return (int) result;
    }

    private CraftingResolver.CraftingResolution cachedResolutionForOutputTarget(
            RedstoneTableRecipe recipe,
            int requestedCraftCount,
            boolean craftMax,
            List<RedstoneTableRecipe> recipeCatalog,
            CraftingResolver.CraftingInventoryState inventoryState,
            CraftingResolver.OutputTarget outputTarget
    ) {
        // requestedCraftCount stays in the key even for craftMax, so the same max request with
        // different counts is stored as separate entries.
        ResolutionCacheKey cacheKey = new ResolutionCacheKey(recipe.id(), requestedCraftCount, craftMax, outputTarget);
        CraftingResolver.CraftingResolution cachedResolution = this.resolutionCache.get(cacheKey);
        if (cachedResolution != null) {
            return cachedResolution;
        }

        CraftingResolver.CraftingResolution resolved;
        if (craftMax) {
            int cappedRequestedCraftCount = maxCraftOperationsForShiftClick(recipe, recipeCatalog, inventoryState, outputTarget);
            resolved = CraftingResolver.resolve(
                    inventoryState,
                    recipeCatalog,
                    recipe,
                    cappedRequestedCraftCount <= 0 ? 1 : cappedRequestedCraftCount,
                    SourcePolicy.TABLE_FIRST_THEN_PLAYER,
                    outputTarget
            );
        } else {
            resolved = CraftingResolver.resolve(
                    inventoryState,
                    recipeCatalog,
                    recipe,
                    requestedCraftCount,
                    SourcePolicy.TABLE_FIRST_THEN_PLAYER,
                    outputTarget
            );
        }

        this.resolutionCache.put(cacheKey, resolved);
        return resolved;
    }

    private static int playerInventorySize(Inventory inventory) {
        // Size of the non-equipment items, so loops from 9 up to this value cover the main grid
        // and stop before armor and offhand.
        return inventory.getNonEquipmentItems().size();
    }

    @FunctionalInterface
    public interface RecipeCatalogResolver {
        List<RedstoneTableRecipe> load(Player player);
    }

    /**
     * A visible recipe together with its index in availableRecipes().
     */
    private record RecipeSelection(RedstoneTableRecipe recipe, int index) {
    }

    /**
     * routeToBelowHopper is true only when resolveBelowHopperDelivery succeeded, and craftRecipe
     * honors it only on the server.
     */
    private record DeliveryResolution(CraftingResolver.CraftingResolution resolution, boolean routeToBelowHopper) {
    }

    /**
     * Catalog and inventory snapshot that every resolution in one pass is computed against.
     */
    private record ResolutionContext(
            List<RedstoneTableRecipe> recipeCatalog,
            CraftingResolver.CraftingInventoryState inventoryState
    ) {
    }

    /**
     * Identifies one cached resolution; the snapshot it belongs to is implied, because the cache
     * is cleared whenever the snapshot changes.
     */
    private record ResolutionCacheKey(
            ResourceId recipeId,
            int requestedCraftCount,
            boolean craftMax,
            CraftingResolver.OutputTarget outputTarget
    ) {
    }
}
