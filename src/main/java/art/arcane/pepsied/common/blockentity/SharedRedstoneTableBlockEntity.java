/*
 * Stores a redstone table's item slots, selected recipe, craft limit and custom name, and acts as
 * both the block's container and its menu provider. createMenu builds the menu through the
 * injected MenuFactory. When a recipe is remembered, createMenu replays it into the new menu as a
 * SelectRecipePayload. saveAdditional and loadAdditional carry the items and this metadata through
 * JSON, and RedstoneTablePersistence decides which recipe ids and names are kept. startOpen and
 * stopOpen count viewers on the server and mirror whether any remain into the block state's OPEN
 * property.
 */
package art.arcane.pepsied.common.blockentity;

import art.arcane.pepsied.common.block.SharedRedstoneTableBlock;
import art.arcane.pepsied.common.menu.SharedRedstoneTableMenu;
import art.arcane.pepsied.common.model.ResourceId;
import art.arcane.pepsied.common.network.SelectRecipePayload;
import art.arcane.pepsied.common.persistence.RedstoneTablePersistence;
import art.arcane.pepsied.common.persistence.RedstoneTablePersistenceData;
import art.arcane.pepsied.common.registry.CommonConstructors;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class SharedRedstoneTableBlockEntity extends BlockEntity implements Container, MenuProvider {
    /**
     * Translation key for the title shown whenever no custom name is set.
     */
    private static final String CONTAINER_TITLE_KEY = "container.redstone_table.redstone_table";

    /**
     * Required non-null by the constructor, so createMenu can always build a menu.
     */
    private final MenuFactory menuFactory;
    /**
     * Sized once from the block entity definition's slot count and filled with ItemStack.EMPTY, so
     * slots hold empty stacks rather than null and setItem only replaces entries.
     */
    private final NonNullList<ItemStack> items =
            NonNullList.withSize(CommonConstructors.blockEntityDefinition().inventorySlotCount(), ItemStack.EMPTY);
    /**
     * Null when nothing is selected; setSelectedRecipe keeps the index below at -1 in that case.
     */
    private Identifier selectedRecipe;
    private int selectedRecipeIndex = -1;
    /**
     * Only stored, saved and loaded here; it loads as 0 when the saved data has no value for it.
     */
    private int maxCraftCount;
    private Component customName;
    /**
     * Viewers with the container open on the server; stopOpen clamps it so it never drops below
     * zero.
     */
    private int openCount;

    public SharedRedstoneTableBlockEntity(
            Supplier<? extends BlockEntityType<?>> type,
            MenuFactory menuFactory,
            BlockPos pos,
            BlockState state
    ) {
        // The type is read from the supplier at construction, so the supplier must already resolve
        // when a block entity is made.
        super(type.get(), pos, state);
        this.menuFactory = Objects.requireNonNull(menuFactory, "menuFactory");
    }

    public Optional<Identifier> selectedRecipe() {
        return Optional.ofNullable(this.selectedRecipe);
    }

    public int selectedRecipeIndex() {
        return this.selectedRecipeIndex;
    }

    public void setSelectedRecipe(Identifier recipeId, int recipeIndex) {
        this.selectedRecipe = recipeId;
        // A null id forces the index to -1 whatever is passed, so a cleared selection never keeps
        // a stale index; for example, setSelectedRecipe(null, 3) stores -1.
        this.selectedRecipeIndex = recipeId == null ? -1 : recipeIndex;
        setChanged();
    }

    public void setMaxCraftCount(int maxCraftCount) {
        this.maxCraftCount = maxCraftCount;
        setChanged();
    }

    public void setCustomName(Component customName) {
        this.customName = customName;
        setChanged();
    }

    @Override
    public Component getDisplayName() {
        // A custom name wins over the translated title; a table placed from an item named Lab
        // Bench shows Lab Bench.
        return this.customName != null ? this.customName : Component.translatable(CONTAINER_TITLE_KEY);
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        SharedRedstoneTableMenu menu = this.menuFactory.create(containerId, playerInventory, this, ContainerLevelAccess.create(this.level, this.worldPosition));
        // Replays the remembered selection so a reopened table shows the last recipe; the id
        // passes through its namespace:path string to become a ResourceId, and with nothing
        // selected the menu starts with no selection.
        selectedRecipe().ifPresent(recipeId -> menu.handleSelectRecipePayload(
                new SelectRecipePayload(ResourceId.parse(recipeId.toString()), this.selectedRecipeIndex)));
        return menu;
    }

    @Override
    public int getContainerSize() {
        return this.items.size();
    }

    @Override
    public boolean isEmpty() {
        // True only when every slot is empty.
        return this.items.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) {
        return this.items.get(slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        this.items.set(slot, stack);
        setChanged();
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        // Takes at most amount from the slot and marks the entity changed so the smaller stack is
        // saved.
        ItemStack removed = ContainerHelper.removeItem(this.items, slot, amount);
        setChanged();
        return removed;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        // Takes the whole stack and, unlike removeItem, does not call setChanged.
        return ContainerHelper.takeItem(this.items, slot);
    }

    @Override
    public boolean stillValid(Player player) {
        // Valid only while the level still holds this exact instance at the position, so a
        // replaced block entity fails the check, and while the player can interact with the block
        // with the 4.0 margin.
        return this.level != null && this.level.getBlockEntity(this.worldPosition) == this && player.canInteractWithBlock(this.worldPosition, 4.0);
    }

    @Override
    public void clearContent() {
        // Each slot is replaced rather than the list cleared, because the list has a fixed size.
        this.items.replaceAll(ignored -> ItemStack.EMPTY);
        setChanged();
    }

    @Override
    public void startOpen(Player player) {
        // Counting happens only on the server and not for a removed entity, so only the server
        // changes OPEN.
        if (!this.remove && this.level != null && !this.level.isClientSide()) {
            this.openCount++;
            updateOpenState();
        }
    }

    @Override
    public void stopOpen(Player player) {
        if (!this.remove && this.level != null && !this.level.isClientSide()) {
            // Clamped at zero so an extra stopOpen cannot leave the count negative and make the
            // next startOpen keep the table closed.
            this.openCount = Math.max(0, this.openCount - 1);
            updateOpenState();
        }
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Drops the stored stacks into the world at the table's position, which is how breaking a
        // table returns its contents.
        Containers.dropContents(this.level, pos, this);
    }

    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        // Copies the placing item's custom name onto the block entity; an item without one leaves
        // the name null.
        this.customName = components.get(DataComponents.CUSTOM_NAME);
    }

    @Override
    protected void saveAdditional(JsonObject tag) {
        ContainerHelper.saveAllItems(tag, this.items);
        // The recipe id and its index are written together, and only when the persistence helper
        // keeps the id; otherwise both keys are left out and loading falls back to null and -1.
        RedstoneTablePersistence.serializeSelectedRecipeId(selectedRecipe().map(id -> ResourceId.parse(id.toString())))
                .ifPresent(recipeId -> {
                    tag.addProperty(RedstoneTablePersistence.TAG_SELECTED_RECIPE, recipeId);
                    tag.addProperty(RedstoneTablePersistence.TAG_SELECTED_RECIPE_INDEX, this.selectedRecipeIndex);
                });
        tag.addProperty(RedstoneTablePersistence.TAG_MAX_CRAFT_COUNT, this.maxCraftCount);
        // Only the name's plain text is stored, as a small JSON string, so styling on the name is
        // not kept.
        RedstoneTablePersistence.serializeCustomNameJson(Optional.ofNullable(this.customName).map(SharedRedstoneTableBlockEntity::customNameJson))
                .ifPresent(json -> tag.addProperty(RedstoneTablePersistence.TAG_CUSTOM_NAME, json));
    }

    @Override
    protected void loadAdditional(JsonObject tag) {
        // Every slot is emptied before loading, so a slot the saved data does not mention ends up
        // empty instead of keeping its earlier stack.
        this.items.replaceAll(ignored -> ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, this.items);
        // Missing keys read as no recipe, index -1 and a craft count of 0; loadMetadata then
        // decides what is kept, and an id that is not a valid resource id comes back as no
        // selection with index -1.
        RedstoneTablePersistenceData metadata = RedstoneTablePersistence.loadMetadata(
                GsonHelper.getAsString(tag, RedstoneTablePersistence.TAG_SELECTED_RECIPE, null),
                GsonHelper.getAsInt(tag, RedstoneTablePersistence.TAG_SELECTED_RECIPE_INDEX, -1),
                GsonHelper.getAsInt(tag, RedstoneTablePersistence.TAG_MAX_CRAFT_COUNT, 0)
        );
        this.selectedRecipe = metadata.selectedRecipeId()
                .map(id -> Identifier.fromNamespaceAndPath(id.namespace(), id.path()))
                .orElse(null);
        this.selectedRecipeIndex = metadata.selectedRecipeIndex();
        this.maxCraftCount = metadata.maxCraftCount();
        // Reads back only the text field that customNameJson wrote, so the loaded name is a
        // literal component, not a translatable one.
        this.customName = RedstoneTablePersistence.loadCustomNameJson(GsonHelper.getAsString(tag, RedstoneTablePersistence.TAG_CUSTOM_NAME, null))
                .map(json -> Component.literal(GsonHelper.getAsString(JsonParser.parseString(json).getAsJsonObject(), "text")))
                .orElse(null);
    }

    private void updateOpenState() {
        BlockState state = getBlockState();
        boolean open = this.openCount > 0;
        // The block is set only when the flag actually changes; flag 3 both notifies neighbours
        // and sends the change to clients.
        if (state.getValue(SharedRedstoneTableBlock.OPEN) != open) {
            this.level.setBlock(this.worldPosition, state.setValue(SharedRedstoneTableBlock.OPEN, open), 3);
        }
    }

    private static String customNameJson(Component customName) {
        JsonObject json = new JsonObject();
        // getString flattens the component to its text, so a name Lab Bench is stored as
        // {"text":"Lab Bench"}.
        json.addProperty("text", customName.getString());
        return json.toString();
    }

    @FunctionalInterface
    public interface MenuFactory {
        SharedRedstoneTableMenu create(
                int containerId,
                Inventory playerInventory,
                SharedRedstoneTableBlockEntity blockEntity,
                ContainerLevelAccess access
        );
    }
}
