/*
 * Draws and drives the client screen of a shared redstone table: a storage grid, a searchable and
 * scrollable recipe list, an "only craftable" toggle and a result preview. Clicks on recipe
 * entries and on the result panel go to the server menu as numeric button actions. The shown list
 * comes from the menu's available recipes through a cache keyed by source list identity,
 * normalized query, the craftable flag and the menu's craftable state signature. With the filter
 * on and a blank query, the list is filled by an incremental scan of at most one eight-recipe
 * batch per rendered frame, and the scroll position is saved as an anchor before a filter toggle
 * and restored once the new list exists. The integer scroll offset picks the first shown row,
 * while the drawn thumb eases toward it.
 */
package art.arcane.pepsied.common.client.screen;

import art.arcane.pepsied.common.compat.RedstoneTableViewerHooks;
import art.arcane.pepsied.common.config.RedstoneTableClientConfig;
import art.arcane.pepsied.common.config.RedstoneTableConfigManager;
import art.arcane.pepsied.common.config.RedstoneTableConfigSpec;
import art.arcane.pepsied.common.menu.RedstoneTableMenuAction;
import art.arcane.pepsied.common.menu.RedstoneTableScreenLayout;
import art.arcane.pepsied.common.menu.SharedRedstoneTableMenu;
import art.arcane.pepsied.common.model.ResourceId;
import art.arcane.pepsied.common.recipe.RedstoneTableIngredient;
import art.arcane.pepsied.common.recipe.RedstoneTableIngredientTagCatalog;
import art.arcane.pepsied.common.recipe.RedstoneTableRecipe;
import art.arcane.pepsied.common.recipe.RedstoneTableRecipeInput;
import art.arcane.pepsied.common.ui.RedstoneTableUiPalette;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Container screen over SharedRedstoneTableMenu; it reads recipes, selection and craft counts from
 * the menu and never changes the menu directly, only through handleInventoryButtonClick.
 */
public class SharedRedstoneTableScreen extends AbstractContainerScreen<SharedRedstoneTableMenu> {
    private static final Component CRAFTABLE_ONLY_LABEL = Component.literal("Only craftable");
    private static final Component SEARCH_HINT = Component.literal("Search recipes");
    /**
     * Thumb size in pixels; the track is fixed at 100 pixels, so the thumb can travel 100 - 12 =
     * 88 pixels.
     */
    private static final int SCROLLBAR_WIDTH = 4;
    private static final int SCROLLBAR_HEIGHT = 12;
    /**
     * Click area for the track, twice the thumb width, placed 2 pixels left of the thumb so it
     * reaches 2 pixels past either side.
     */
    private static final int SCROLLBAR_HITBOX_WIDTH = 8;
    /**
     * Recipes tested per call of advanceCraftableBlankScan; with one call allowed per frame, 40
     * recipes take 5 frames.
     */
    private static final int CRAFTABLE_SCAN_BATCH_SIZE = 8;
    /**
     * Client ticks a craftable scan must run before the "Scanning" message shows, so scans that
     * end within that time never display it.
     */
    private static final int CRAFTABLE_SCAN_MESSAGE_DELAY_TICKS = 4;
    private static final int VANILLA_SEARCH_TEXT_COLOR = 0xFFEFE7D8;
    private static final int VANILLA_SEARCH_MUTED_TEXT_COLOR = 0xFFD6CCBC;
    /**
     * Memoized normalized search text per item id, shared by every screen instance and filled
     * lazily; tag text below also draws from it.
     */
    private static final Map<Identifier, String> ITEM_SEARCH_TEXT_CACHE = new LinkedHashMap<>();
    /**
     * Memoized normalized search text per tag id, built from the tag's member items.
     */
    private static final Map<Identifier, String> TAG_SEARCH_TEXT_CACHE = new LinkedHashMap<>();

    /**
     * Index into the visible list of the first drawn row; kept within 0..maxRecipeScrollOffset by
     * clampRecipeScrollOffset except while a scroll anchor waits on an empty scan.
     */
    private int recipeScrollOffset;
    private boolean craftableOnly;
    private boolean draggingScrollbar;
    /**
     * Distance from the thumb top to the grab point, so dragging moves the thumb without jumping
     * it under the cursor.
     */
    private double scrollbarGrabOffset;
    /**
     * Set when the chat key opens the search box, so the character event for that same key press
     * is swallowed instead of typed.
     */
    private boolean suppressNextSearchCharacter;
    /**
     * Last text the responder acted on; lets the responder ignore calls that do not change the
     * text, such as setValue during init.
     */
    private String lastAppliedSearchText = "";
    private EditBox searchBox;
    /**
     * Search entries for every available recipe, rebuilt only when menu.availableRecipes() returns
     * a different list instance.
     */
    private List<SearchableRecipeListEntry> cachedSearchableRecipes = List.of();
    private List<RedstoneTableRecipe> cachedSearchableRecipesSource = List.of();
    /**
     * Current visible list plus the keys it was built for; visibleRecipes reuses it only while
     * source identity, state id, craftable flag and query all still match.
     */
    private List<RecipeListEntry> cachedVisibleRecipes = List.of();
    private List<RedstoneTableRecipe> cachedVisibleRecipesSource = List.of();
    /**
     * Integer.MIN_VALUE marks both "no valid cache" and "filter off", since visibleRecipes uses
     * the same value as the state id when craftableOnly is false.
     */
    private int cachedVisibleRecipesCraftableStateId = Integer.MIN_VALUE;
    private boolean cachedVisibleRecipesCraftableOnly;
    private String cachedVisibleRecipesSearch = "";
    /**
     * State of the incremental craftable scan: the next recipe position, whether it has finished,
     * whether one is running, and the partial results.
     */
    private int pendingCraftableScanIndex;
    private boolean pendingCraftableScanComplete;
    /**
     * Reset to true at the start of every render pass and cleared when a batch runs, which limits
     * the scan to one batch per frame.
     */
    private boolean allowCraftableScanAdvance = true;
    private boolean pendingCraftableScanActive;
    /**
     * True when the list was at its bottom as a scan began, so the finished scan scrolls to the
     * new bottom.
     */
    private boolean pendingCraftablePreserveBottom;
    private List<RecipeListEntry> pendingCraftableVisibleRecipes = List.of();
    /**
     * The recipe list instance and state signature the running scan is working on; a change to
     * either restarts the scan.
     */
    private List<RedstoneTableRecipe> pendingCraftableRecipesSource = List.of();
    private int pendingCraftableStateId = Integer.MIN_VALUE;
    /**
     * Ticks spent on the current unfinished scan, counted in containerTick and read by
     * shouldShowCraftableScanMessage.
     */
    private int pendingCraftableScanTicks;
    /**
     * Drawn thumb position as a fraction from 0 to 1 of the travel height; eases toward
     * targetScrollbarProgress each frame.
     */
    private double renderedScrollbarProgress;
    private boolean scrollbarProgressInitialized;
    /**
     * Scroll anchor saved before the filter is toggled: whether it is pending, whether the list
     * was at the bottom, the recipe index of the top row (-1 if none) and the raw offset as a
     * fallback.
     */
    private boolean pendingRecipeScrollAnchorActive;
    private boolean pendingRecipeScrollAnchorFromBottom;
    private int pendingRecipeScrollAnchorRecipeIndex = -1;
    private int pendingRecipeScrollAnchorFallbackOffset;

    /**
     * Passes the layout's background size to the base screen and puts the player inventory label
     * at the main inventory column, 110 pixels down.
     */
    public SharedRedstoneTableScreen(SharedRedstoneTableMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, RedstoneTableScreenLayout.BACKGROUND_WIDTH, RedstoneTableScreenLayout.BACKGROUND_HEIGHT);
        this.inventoryLabelX = RedstoneTableScreenLayout.PLAYER_MAIN_X;
        this.inventoryLabelY = 110;
    }

    /**
     * Screen area recipe viewer integrations use for their transfer control, taken from the shared
     * hook constant.
     */
    public static RedstoneTableViewerHooks.ScreenArea recipeTransferArea() {
        return RedstoneTableViewerHooks.RECIPE_TRANSFER_AREA;
    }

    @Override
    protected void init() {
        super.init();
        RedstoneTableClientConfig clientConfig = RedstoneTableConfigManager.client();
        craftableOnly = clientConfig.onlyCraftableFilter();
        // When init runs again on a screen that already has a search box, its current text is
        // kept; only a fresh screen loads the saved search from config.
        String persistedSearch = searchBox != null ? searchBox.getValue() : clientConfig.persistedRecipeSearch();
        searchBox = new EditBox(font, leftPos + RedstoneTableScreenLayout.RECIPE_SEARCH_X, topPos + RedstoneTableScreenLayout.RECIPE_SEARCH_Y, RedstoneTableScreenLayout.RECIPE_SEARCH_WIDTH, RedstoneTableScreenLayout.RECIPE_SEARCH_HEIGHT, SEARCH_HINT);
        searchBox.setHint(SEARCH_HINT);
        searchBox.setMaxLength(64);
        searchBox.setValue(persistedSearch);
        lastAppliedSearchText = persistedSearch;
        // Any real change of search text returns to the top, drops the cached list and any scan,
        // and snaps the thumb instead of animating it.
        searchBox.setResponder(value -> {
            if (Objects.equals(lastAppliedSearchText, value)) {
                return;
            }
            lastAppliedSearchText = value;
            recipeScrollOffset = 0;
            invalidateVisibleRecipes();
            clampRecipeScrollOffset();
            snapScrollbarProgressToTarget();
        });
        addRenderableWidget(searchBox);
        // Auto focus selects all existing text, so typing replaces the saved search.
        if (clientConfig.autoFocusSearchBox()) {
            focusSearchBox(true);
        }
        // Drops any list cached for the old query or config values before the first frame rebuilds
        // it.
        invalidateVisibleRecipes();
        clampRecipeScrollOffset();
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        if (pendingCraftableScanActive && !pendingCraftableScanComplete) {
            pendingCraftableScanTicks++;
        } else {
            pendingCraftableScanTicks = 0;
        }
    }

    @Override
    public void removed() {
        persistSearchText();
        super.removed();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        // A click inside the search box focuses it and also cancels any pending character
        // suppression.
        if (searchBox != null && searchBox.mouseClicked(event, doubleClick)) {
            suppressNextSearchCharacter = false;
            focusSearchBox(true);
            return true;
        }
        // Any click outside the search box removes its focus before the click is handled further.
        if (searchBox != null) {
            searchBox.setFocused(false);
            suppressNextSearchCharacter = false;
            setFocused(null);
        }

        if (event.button() == 0) {
            if (isHoveringScrollbarTrack(mouseX, mouseY)) {
                draggingScrollbar = true;
                // Grabbing the thumb keeps the cursor's offset within it; clicking the bare track
                // centers the thumb on the cursor, 12 / 2.0 = 6 pixels below its top.
                scrollbarGrabOffset = isHoveringScrollbarThumb(mouseX, mouseY) ? mouseY - scrollbarY() : SCROLLBAR_HEIGHT / 2.0;
                updateRecipeScrollFromMouse(mouseY);
                return true;
            }

            // The anchor is captured before the flag flips so it records the row shown under the
            // old filter; visibleRecipes then starts building the new list at once.
            if (isHoveringCraftableCheckbox(mouseX, mouseY)) {
                captureRecipeScrollAnchor();
                craftableOnly = !craftableOnly;
                RedstoneTableConfigManager.setValue(RedstoneTableConfigSpec.CLIENT, RedstoneTableConfigSpec.ONLY_CRAFTABLE_FILTER, craftableOnly);
                invalidateVisibleRecipes();
                visibleRecipes();
                clampRecipeScrollOffset();
                snapScrollbarProgressToTarget();
                return true;
            }

            // Selecting a recipe sends its index in the menu's available list, not its position in
            // the filtered list.
            RecipeListEntry clickedRecipe = hoveredRecipeEntry(mouseX, mouseY);
            if (clickedRecipe != null) {
                playSelectSound();
                sendMenuButtonClick(RedstoneTableMenuAction.recipeButton(clickedRecipe.recipeIndex()));
                return true;
            }

            // The result panel crafts only when the selected recipe is also in the visible list;
            // shift crafts the maximum, otherwise one.
            Optional<RedstoneTableRecipe> selectedRecipe = menu.selectedRecipe();
            if (isHoveringResult(mouseX, mouseY) && selectedRecipe.isPresent() && isSelectedRecipeVisible()) {
                sendMenuButtonClick(event.hasShiftDown() ? RedstoneTableMenuAction.CRAFT_MAX_BUTTON : RedstoneTableMenuAction.CRAFT_ONCE_BUTTON);
                return true;
            }
        }

        return super.mouseClicked(event, doubleClick);
    }

    /**
     * Plays the recipe select sound locally only when a client player exists.
     */
    private void playSelectSound() {
        if (minecraft != null && minecraft.player != null) {
            minecraft.player.playSound(SoundEvents.UI_STONECUTTER_SELECT_RECIPE, 1.0f, 1.0f);
            return;
        }

    }

    /**
     * Sends the action id for this menu's container id to the server through the game mode, and
     * does nothing without one.
     */
    private void sendMenuButtonClick(int actionId) {
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, actionId);
            return;
        }

    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (maxRecipeScrollOffset() <= 0) {
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }
        recipeScrollOffset -= (int) Math.signum(scrollY);
        // A manual scroll cancels the bottom pin, so a scan that finishes later keeps this
        // position.
        pendingCraftablePreserveBottom = false;
        clampRecipeScrollOffset();
        snapScrollbarProgressToTarget();
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (draggingScrollbar && event.button() == 0) {
            updateRecipeScrollFromMouse(event.y());
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (event.button() == 0 && draggingScrollbar) {
            draggingScrollbar = false;
            return true;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (searchBox != null && minecraft != null && minecraft.options.keyChat.matches(event) && !searchBox.isFocused()) {
            suppressNextSearchCharacter = true;
            focusSearchBox(true);
            return true;
        }
        if (searchBox != null && searchBox.isFocused()) {
            // Key code 256 removes focus from the search box without closing the screen.
            if (event.key() == 256) {
                searchBox.setFocused(false);
                suppressNextSearchCharacter = false;
                setFocused(null);
                return true;
            }
            // While the search box is focused, every key is reported as handled, whether the box
            // used it or not, so no key reaches the container's own key handling.
            if (searchBox.keyPressed(event)) {
                return true;
            }
            return true;
        }

        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (searchBox != null && searchBox.isFocused()) {
            if (suppressNextSearchCharacter) {
                suppressNextSearchCharacter = false;
                return true;
            }
            if (searchBox.charTyped(event)) {
                return true;
            }
            return true;
        }
        return super.charTyped(event);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        allowCraftableScanAdvance = true;
        super.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
        super.extractTooltip(guiGraphics, mouseX, mouseY);
        renderRecipeTooltip(guiGraphics, mouseX, mouseY);
    }

    /**
     * Clamps the offset and advances the craftable scan before the list is read, so a scan that
     * finishes this frame is drawn at once; then eases the thumb and draws the panels with the
     * current palette.
     */
    public void extractBackground(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        clampRecipeScrollOffset();
        advanceCraftableBlankScan();
        updateRenderedScrollbarProgress();
        RedstoneTableUiPalette palette = palette();
        if (searchBox != null) {
            // The vanilla style uses fixed light search text colors; other palettes supply their
            // own text and muted colors.
            searchBox.setTextColor(palette.vanillaSlots() ? VANILLA_SEARCH_TEXT_COLOR : palette.text());
            searchBox.setTextColorUneditable(palette.vanillaSlots() ? VANILLA_SEARCH_MUTED_TEXT_COLOR : palette.mutedText());
        }
        drawPanel(guiGraphics, leftPos, topPos, imageWidth, imageHeight, palette.background(), palette.panelBorder());

        drawPanel(guiGraphics, leftPos + RedstoneTableScreenLayout.LEFT_PANEL_X, topPos + RedstoneTableScreenLayout.LEFT_PANEL_Y, RedstoneTableScreenLayout.LEFT_PANEL_WIDTH, RedstoneTableScreenLayout.LEFT_PANEL_HEIGHT, palette.panel(), palette.panelBorder());
        drawPanel(guiGraphics, leftPos + RedstoneTableScreenLayout.RECIPE_PANEL_X, topPos + RedstoneTableScreenLayout.RECIPE_PANEL_Y, RedstoneTableScreenLayout.RECIPE_PANEL_WIDTH, RedstoneTableScreenLayout.RECIPE_PANEL_HEIGHT, palette.panel(), palette.panelBorder());
        drawPanel(guiGraphics, leftPos + RedstoneTableScreenLayout.RESULT_PANEL_X, topPos + RedstoneTableScreenLayout.RESULT_PANEL_Y, RedstoneTableScreenLayout.RESULT_PANEL_WIDTH, RedstoneTableScreenLayout.RESULT_PANEL_HEIGHT, palette.panel(), palette.panelBorder());

        drawSlotBackgrounds(guiGraphics);
        drawCraftableCheckbox(guiGraphics);
        drawRecipeList(guiGraphics, mouseX, mouseY);
        drawResultPreview(guiGraphics);
    }

    /**
     * Positions are relative to the screen origin; the storage label is centered over the table
     * area by halving the width left after the text.
     */
    protected void extractLabels(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY) {
        RedstoneTableUiPalette palette = palette();
        Component storageLabel = Component.literal("Storage");
        int storageLabelX = RedstoneTableScreenLayout.TABLE_X + (RedstoneTableScreenLayout.TABLE_WIDTH - font.width(storageLabel)) / 2;
        guiGraphics.text(font, title, 8, 6, palette.text(), false);
        guiGraphics.text(font, storageLabel, storageLabelX, 24, palette.text(), false);
        guiGraphics.text(font, Component.literal("Recipes"), 204, 24, palette.text(), false);
        guiGraphics.text(font, Component.literal("Result"), 204, 174, palette.text(), false);
        guiGraphics.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, palette.mutedText(), false);
    }

    /**
     * Slot frames are drawn behind every menu slot and behind the result slot, which is not a menu
     * slot.
     */
    private void drawSlotBackgrounds(GuiGraphicsExtractor guiGraphics) {
        for (Slot slot : menu.slots) {
            drawSlot(guiGraphics, leftPos + slot.x, topPos + slot.y);
        }
        drawSlot(guiGraphics, leftPos + RedstoneTableScreenLayout.RESULT_SLOT_X, topPos + RedstoneTableScreenLayout.RESULT_SLOT_Y);
    }

    /**
     * Draws up to RECIPE_VISIBLE_COUNT rows starting at the scroll offset, which extractBackground
     * has just clamped; when the list is empty it shows a status message instead, or nothing while
     * a scan has just started.
     */
    private void drawRecipeList(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY) {
        RedstoneTableUiPalette palette = palette();
        List<RecipeListEntry> recipes = visibleRecipes();
        int visibleCount = Math.min(RedstoneTableScreenLayout.RECIPE_VISIBLE_COUNT, recipes.size());
        if (visibleCount == 0) {
            Component emptyMessage = emptyRecipeListMessage();
            if (emptyMessage != null) {
                guiGraphics.text(font, emptyMessage, leftPos + RedstoneTableScreenLayout.RECIPE_ENTRY_X + 4, topPos + RedstoneTableScreenLayout.RECIPE_ENTRY_Y + 8, palette.mutedText(), false);
            }
        }
        for (int visibleIndex = 0; visibleIndex < visibleCount; visibleIndex++) {
            RecipeListEntry entry = recipes.get(recipeScrollOffset + visibleIndex);
            RedstoneTableRecipe recipe = entry.recipe();
            int entryX = leftPos + RedstoneTableScreenLayout.RECIPE_ENTRY_X;
            int entryY = topPos + RedstoneTableScreenLayout.RECIPE_ENTRY_Y + visibleIndex * RedstoneTableScreenLayout.RECIPE_ENTRY_HEIGHT;
            boolean hovered = isWithin(mouseX, mouseY, entryX, entryY, RedstoneTableScreenLayout.RECIPE_ENTRY_WIDTH, RedstoneTableScreenLayout.RECIPE_ENTRY_HEIGHT);
            // Selection compares indexes into the menu's available recipes, so a selected recipe
            // stays highlighted at whatever position the filtered list puts it.
            boolean selected = menu.selectedRecipeIndex() == entry.recipeIndex();
            int fillColor = selected
                ? palette.entrySelected()
                : hovered ? palette.entryHover() : palette.entry();
            int borderColor = selected ? palette.entrySelectedBorder() : palette.panelBorder();
            drawPanel(guiGraphics, entryX, entryY, RedstoneTableScreenLayout.RECIPE_ENTRY_WIDTH, RedstoneTableScreenLayout.RECIPE_ENTRY_HEIGHT, fillColor, borderColor);

            // A one-craft result stack supplies both the row icon and the row name.
            ItemStack resultStack = menu.resultStack(recipe, 1);
            guiGraphics.item(resultStack, entryX + 2, entryY + 2);
            guiGraphics.itemDecorations(font, resultStack, entryX + 2, entryY + 2);

            String recipeName = resultStack.getHoverName().getString();
            // Names wider than 110 pixels are cut so they stay inside the row.
            String truncatedName = font.plainSubstrByWidth(recipeName, 110);
            guiGraphics.text(font, truncatedName, entryX + 24, entryY + 6, palette.text(), false);
        }

        drawScrollbar(guiGraphics, recipes.size());
    }

    /**
     * A bordered box filled in the mark color when the filter is on; the label beside it is drawn
     * at 75% size and muted when the filter is off.
     */
    private void drawCraftableCheckbox(GuiGraphicsExtractor guiGraphics) {
        RedstoneTableUiPalette palette = palette();
        int boxX = leftPos + RedstoneTableScreenLayout.RECIPE_FILTER_X;
        int boxY = topPos + RedstoneTableScreenLayout.RECIPE_FILTER_Y;
        int boxSize = RedstoneTableScreenLayout.RECIPE_FILTER_SIZE;
        guiGraphics.fill(boxX, boxY, boxX + boxSize, boxY + boxSize, palette.panelBorder());
        guiGraphics.fill(boxX + 1, boxY + 1, boxX + boxSize - 1, boxY + boxSize - 1, palette.checkboxFill());
        if (craftableOnly) {
            guiGraphics.fill(boxX + 2, boxY + 2, boxX + boxSize - 2, boxY + boxSize - 2, palette.checkboxMark());
        }

        drawScaledString(guiGraphics, CRAFTABLE_ONLY_LABEL, leftPos + RedstoneTableScreenLayout.RECIPE_FILTER_LABEL_X, topPos + RedstoneTableScreenLayout.RECIPE_FILTER_LABEL_Y, craftableOnly ? palette.text() : palette.mutedText(), 0.75f);
    }

    /**
     * Shows one of three states: nothing selected, the selection hidden by search or filter, or
     * the result item with the total count craftable now.
     */
    private void drawResultPreview(GuiGraphicsExtractor guiGraphics) {
        RedstoneTableUiPalette palette = palette();
        Optional<RedstoneTableRecipe> selectedRecipe = menu.selectedRecipe();
        if (selectedRecipe.isEmpty()) {
            guiGraphics.text(font, Component.literal("Select a recipe"), leftPos + RedstoneTableScreenLayout.RESULT_PANEL_X + 30, topPos + RedstoneTableScreenLayout.RESULT_NAME_Y, palette.mutedText(), false);
            guiGraphics.text(font, Component.literal("to preview"), leftPos + RedstoneTableScreenLayout.RESULT_PANEL_X + 30, topPos + RedstoneTableScreenLayout.RESULT_STATUS_Y, palette.mutedText(), false);
            return;
        }
        if (!isSelectedRecipeVisible()) {
            guiGraphics.text(font, Component.literal("Recipe hidden"), leftPos + RedstoneTableScreenLayout.RESULT_PANEL_X + 30, topPos + RedstoneTableScreenLayout.RESULT_NAME_Y, palette.mutedText(), false);
            guiGraphics.text(font, Component.literal("by search/filter"), leftPos + RedstoneTableScreenLayout.RESULT_PANEL_X + 30, topPos + RedstoneTableScreenLayout.RESULT_STATUS_Y, palette.mutedText(), false);
            return;
        }

        RedstoneTableRecipe recipe = selectedRecipe.get();
        ItemStack resultStack = menu.resultStack(recipe, 1);
        // Total shown is result per craft times max crafts, for example 4 per craft and 3 crafts
        // give "12".
        String craftableResultCount = overlayCount(recipe.resultCount(), menu.selectedUncappedMaxCraftCount());
        int slotX = leftPos + RedstoneTableScreenLayout.RESULT_SLOT_X;
        int slotY = topPos + RedstoneTableScreenLayout.RESULT_SLOT_Y;
        guiGraphics.item(resultStack, slotX, slotY);
        guiGraphics.itemDecorations(font, resultStack, slotX, slotY, craftableResultCount);
        guiGraphics.text(font, font.plainSubstrByWidth(resultStack.getHoverName().getString(), 120), leftPos + RedstoneTableScreenLayout.RESULT_PANEL_X + 30, topPos + RedstoneTableScreenLayout.RESULT_NAME_Y, palette.text(), false);
    }

    /**
     * Draws only the thumb, and only when there are more recipes than rows; its height comes from
     * the eased progress, not directly from the offset.
     */
    private void drawScrollbar(GuiGraphicsExtractor guiGraphics, int recipeCount) {
        RedstoneTableUiPalette palette = palette();
        if (recipeCount <= RedstoneTableScreenLayout.RECIPE_VISIBLE_COUNT) {
            return;
        }

        guiGraphics.fill(scrollbarX(), scrollbarY(), scrollbarX() + SCROLLBAR_WIDTH, scrollbarY() + SCROLLBAR_HEIGHT, palette.scrollbar());
    }

    /**
     * Tooltip for the hovered recipe: result name, then one line per ingredient as
     * available/needed, then max crafts and whether intermediate crafting is used.
     */
    private void renderRecipeTooltip(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY) {
        RecipeListEntry hoveredRecipe = hoveredRecipeEntry(mouseX, mouseY);
        if (hoveredRecipe == null) {
            return;
        }

        RedstoneTableRecipe recipe = hoveredRecipe.recipe();
        RedstoneTableRecipeInput recipeInput = menu.recipeInput();
        ItemStack resultStack = menu.resultStack(recipe, 1);
        int uncappedMaxCraftCount = menu.uncappedMaxCraftCount(recipe);
        boolean usesIntermediateCrafting = menu.recipeUsesIntermediateCrafting(recipe);
        List<Component> tooltip = new ArrayList<>();
        tooltip.add(resultStack.getHoverName().copy().withStyle(ChatFormatting.GOLD));
        for (RedstoneTableIngredient ingredient : recipe.ingredients()) {
            // Item ingredients use the item's own name; tag ingredients use the name the
            // ingredient carries.
            Component ingredientName = ingredient.isItem()
                ? new ItemStack(resolveItem(ingredient.itemId().asString())).getHoverName()
                : Component.literal(ingredient.displayName());
            int available = recipeInput.countTotal(ingredient);
            // Green means enough on hand, yellow means short but the menu reports the ingredient
            // can be made from intermediates, red means neither.
            boolean craftableViaIntermediate = available < ingredient.count() && menu.ingredientCraftableWithIntermediates(ingredient);
            ChatFormatting ingredientStyle = available >= ingredient.count() ? ChatFormatting.GREEN : craftableViaIntermediate ? ChatFormatting.YELLOW : ChatFormatting.RED;
            Component line = Component.literal(available + "/" + ingredient.count() + " ")
                .append(ingredientName)
                .withStyle(ingredientStyle);
            tooltip.add(line);
        }
        tooltip.add(Component.literal("Max crafts: " + uncappedMaxCraftCount).withStyle(ChatFormatting.GRAY));
        if (usesIntermediateCrafting) {
            tooltip.add(Component.literal("Uses intermediate crafts").withStyle(ChatFormatting.AQUA));
        }

        guiGraphics.setComponentTooltipForNextFrame(font, tooltip, mouseX, mouseY);
    }

    /**
     * Tests each drawn row against the cursor and returns its entry, or null when the cursor is
     * over no row.
     */
    private RecipeListEntry hoveredRecipeEntry(double mouseX, double mouseY) {
        List<RecipeListEntry> recipes = visibleRecipes();
        int visibleCount = Math.min(RedstoneTableScreenLayout.RECIPE_VISIBLE_COUNT, recipes.size());
        for (int visibleIndex = 0; visibleIndex < visibleCount; visibleIndex++) {
            int entryX = leftPos + RedstoneTableScreenLayout.RECIPE_ENTRY_X;
            int entryY = topPos + RedstoneTableScreenLayout.RECIPE_ENTRY_Y + visibleIndex * RedstoneTableScreenLayout.RECIPE_ENTRY_HEIGHT;
            if (isWithin(mouseX, mouseY, entryX, entryY, RedstoneTableScreenLayout.RECIPE_ENTRY_WIDTH, RedstoneTableScreenLayout.RECIPE_ENTRY_HEIGHT)) {
                return recipes.get(recipeScrollOffset + visibleIndex);
            }
        }
        return null;
    }

    private boolean isHoveringCraftableCheckbox(double mouseX, double mouseY) {
        // The hit area spans the 14-pixel box and gap plus the label at 0.75 scale; a 60-pixel
        // label gives 14 + 45 = 59 pixels.
        int toggleWidth = 14 + Math.round(font.width(CRAFTABLE_ONLY_LABEL) * 0.75f);
        return isWithin(mouseX, mouseY, leftPos + RedstoneTableScreenLayout.RECIPE_FILTER_X, topPos + RedstoneTableScreenLayout.RECIPE_FILTER_Y, toggleWidth, RedstoneTableScreenLayout.RECIPE_FILTER_SIZE);
    }

    /**
     * The whole result panel counts as the craft button, not just the result slot.
     */
    private boolean isHoveringResult(double mouseX, double mouseY) {
        return isWithin(mouseX, mouseY, leftPos + RedstoneTableScreenLayout.RESULT_PANEL_X, topPos + RedstoneTableScreenLayout.RESULT_PANEL_Y, RedstoneTableScreenLayout.RESULT_PANEL_WIDTH, RedstoneTableScreenLayout.RESULT_PANEL_HEIGHT);
    }

    private int maxRecipeScrollOffset() {
        return maxRecipeScrollOffsetFor(visibleRecipes().size());
    }

    /**
     * Offset of the last full page, never negative; for example 12 recipes with 5 rows give 7, and
     * 3 recipes give 0.
     */
    private int maxRecipeScrollOffsetFor(int recipeCount) {
        return Math.max(0, recipeCount - RedstoneTableScreenLayout.RECIPE_VISIBLE_COUNT);
    }

    /**
     * Keeps the offset inside 0..max unless a scroll anchor is waiting on an empty scan; a list
     * that no longer scrolls also ends any scrollbar drag.
     */
    private void clampRecipeScrollOffset() {
        if (shouldDeferRecipeScrollClamp()) {
            return;
        }
        recipeScrollOffset = Math.max(0, Math.min(recipeScrollOffset, maxRecipeScrollOffset()));
        if (maxRecipeScrollOffset() <= 0) {
            draggingScrollbar = false;
        }
    }

    /**
     * Drops the cached visible list and cancels any running scan; the next visibleRecipes call
     * rebuilds from scratch. Scroll anchor fields are left untouched.
     */
    private void invalidateVisibleRecipes() {
        cachedVisibleRecipes = List.of();
        cachedVisibleRecipesSource = List.of();
        cachedVisibleRecipesCraftableStateId = Integer.MIN_VALUE;
        cachedVisibleRecipesSearch = "";
        pendingCraftableScanIndex = 0;
        pendingCraftableScanComplete = false;
        pendingCraftableScanActive = false;
        pendingCraftablePreserveBottom = false;
        pendingCraftableVisibleRecipes = List.of();
        pendingCraftableRecipesSource = List.of();
        pendingCraftableStateId = Integer.MIN_VALUE;
        pendingCraftableScanTicks = 0;
    }

    /**
     * The track hit area runs 100 pixels from the first row down, and exists only when the list
     * can scroll.
     */
    private boolean isHoveringScrollbarTrack(double mouseX, double mouseY) {
        if (maxRecipeScrollOffset() <= 0) {
            return false;
        }
        int inset = 2;
        return isWithin(mouseX, mouseY, scrollbarX() - inset, scrollbarTrackY(), SCROLLBAR_HITBOX_WIDTH, scrollbarTrackHeight());
    }

    /**
     * The thumb hit area is the drawn thumb, placed by the eased progress.
     */
    private boolean isHoveringScrollbarThumb(double mouseX, double mouseY) {
        if (maxRecipeScrollOffset() <= 0) {
            return false;
        }
        return isWithin(mouseX, mouseY, scrollbarX(), scrollbarY(), SCROLLBAR_WIDTH, SCROLLBAR_HEIGHT);
    }

    /**
     * Maps the thumb top to a fraction of the 88-pixel travel and rounds it to an offset; a thumb
     * 44 pixels down with a max offset of 10 gives 0.5 and offset 5.
     */
    private void updateRecipeScrollFromMouse(double mouseY) {
        int maxOffset = maxRecipeScrollOffset();
        int travelHeight = scrollbarTravelHeight();
        if (maxOffset <= 0 || travelHeight <= 0) {
            recipeScrollOffset = 0;
            return;
        }
        double thumbTop = mouseY - scrollbarGrabOffset;
        double normalized = (thumbTop - scrollbarTrackY()) / travelHeight;
        normalized = Math.max(0.0, Math.min(1.0, normalized));
        recipeScrollOffset = (int) Math.round(normalized * maxOffset);
        // Like the wheel, a drag cancels the bottom pin of a running scan.
        pendingCraftablePreserveBottom = false;
        clampRecipeScrollOffset();
        snapScrollbarProgressToTarget();
    }

    /**
     * The scrollbar sits 10 pixels in from the right edge of the recipe panel.
     */
    private int scrollbarX() {
        return leftPos + RedstoneTableScreenLayout.RECIPE_PANEL_X + RedstoneTableScreenLayout.RECIPE_PANEL_WIDTH - 10;
    }

    /**
     * The thumb top is the track top plus the eased fraction of the travel height.
     */
    private int scrollbarY() {
        return scrollbarTrackY() + (int) Math.round(scrollbarTravelHeight() * renderedScrollbarProgress);
    }

    private int scrollbarTrackY() {
        return topPos + RedstoneTableScreenLayout.RECIPE_ENTRY_Y;
    }

    /**
     * Fixed track height used for both drawing and hit testing.
     */
    private int scrollbarTrackHeight() {
        return 100;
    }

    private int scrollbarTravelHeight() {
        return scrollbarTrackHeight() - SCROLLBAR_HEIGHT;
    }

    /**
     * The first frame and active drags jump straight to the target; otherwise the thumb closes 20%
     * of the gap each frame (0 to 1 goes 0.2, 0.36, 0.488 and so on) and snaps once within 0.002.
     */
    private void updateRenderedScrollbarProgress() {
        double targetProgress = targetScrollbarProgress();
        if (!scrollbarProgressInitialized) {
            renderedScrollbarProgress = targetProgress;
            scrollbarProgressInitialized = true;
            return;
        }

        if (draggingScrollbar) {
            renderedScrollbarProgress = targetProgress;
            return;
        }

        renderedScrollbarProgress += (targetProgress - renderedScrollbarProgress) * 0.2;
        if (Math.abs(targetProgress - renderedScrollbarProgress) < 0.002) {
            renderedScrollbarProgress = targetProgress;
        }
    }

    /**
     * Used after wheel, drag, search and filter changes so the thumb moves at once instead of
     * easing.
     */
    private void snapScrollbarProgressToTarget() {
        renderedScrollbarProgress = targetScrollbarProgress();
        scrollbarProgressInitialized = true;
    }

    /**
     * Offset as a fraction of the max offset; offset 3 of a max of 12 gives 0.25, and a list that
     * does not scroll gives 0.
     */
    private double targetScrollbarProgress() {
        int maxOffset = maxRecipeScrollOffset();
        if (maxOffset <= 0) {
            return 0.0;
        }
        return recipeScrollOffset / (double) maxOffset;
    }

    /**
     * Border fill with the inner fill inset one pixel; in the vanilla style a light top and left
     * edge and a dark right and bottom edge give a raised look.
     */
    private void drawPanel(GuiGraphicsExtractor guiGraphics, int x, int y, int width, int height, int fillColor, int borderColor) {
        guiGraphics.fill(x, y, x + width, y + height, borderColor);
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, fillColor);
        if (palette().vanillaSlots()) {
            guiGraphics.fill(x + 1, y + 1, x + width - 1, y + 2, 0xFFFFFFFF);
            guiGraphics.fill(x + 1, y + 1, x + 2, y + height - 1, 0xFFFFFFFF);
            guiGraphics.fill(x + width - 2, y + 1, x + width - 1, y + height - 1, 0xFF373737);
            guiGraphics.fill(x + 1, y + height - 2, x + width - 1, y + height - 1, 0xFF373737);
        }
    }

    /**
     * Frame starts one pixel above and left of the slot position; in the vanilla style the dark
     * edges are on top and left, so the slot looks sunken, the reverse of drawPanel.
     */
    private void drawSlot(GuiGraphicsExtractor guiGraphics, int x, int y) {
        RedstoneTableUiPalette palette = palette();
        guiGraphics.fill(x - 1, y - 1, x + RedstoneTableScreenLayout.SLOT_SIZE - 1, y + RedstoneTableScreenLayout.SLOT_SIZE - 1, palette.slot());
        guiGraphics.fill(x, y, x + RedstoneTableScreenLayout.SLOT_SIZE - 2, y + RedstoneTableScreenLayout.SLOT_SIZE - 2, palette.slotInner());
        if (palette.vanillaSlots()) {
            guiGraphics.fill(x, y, x + RedstoneTableScreenLayout.SLOT_SIZE - 2, y + 1, 0xFF373737);
            guiGraphics.fill(x, y, x + 1, y + RedstoneTableScreenLayout.SLOT_SIZE - 2, 0xFF373737);
            guiGraphics.fill(x + RedstoneTableScreenLayout.SLOT_SIZE - 3, y, x + RedstoneTableScreenLayout.SLOT_SIZE - 2, y + RedstoneTableScreenLayout.SLOT_SIZE - 2, 0xFFFFFFFF);
            guiGraphics.fill(x, y + RedstoneTableScreenLayout.SLOT_SIZE - 3, x + RedstoneTableScreenLayout.SLOT_SIZE - 2, y + RedstoneTableScreenLayout.SLOT_SIZE - 2, 0xFFFFFFFF);
        }
    }

    /**
     * At scale 1 the text is drawn directly; otherwise the pose matrix is moved to the point and
     * scaled, and popped again so later drawing is unaffected.
     */
    private void drawScaledString(GuiGraphicsExtractor guiGraphics, Component text, int x, int y, int color, float scale) {
        if (scale == 1.0f) {
            guiGraphics.text(font, text, x, y, color, false);
            return;
        }

        guiGraphics.pose().pushMatrix();
        guiGraphics.pose().translate(x, y);
        guiGraphics.pose().scale(scale, scale);
        guiGraphics.text(font, text, 0, 0, color, false);
        guiGraphics.pose().popMatrix();
    }

    /**
     * Select-all puts the cursor at 0 and the highlight at the end so the whole text is marked;
     * empty text or no select-all just moves the cursor to the end.
     */
    private void focusSearchBox(boolean selectAll) {
        if (searchBox == null) {
            return;
        }
        searchBox.setFocused(true);
        if (selectAll && !searchBox.getValue().isEmpty()) {
            searchBox.setCursorPosition(0);
            searchBox.setHighlightPos(searchBox.getValue().length());
        } else {
            searchBox.moveCursorToEnd(false);
        }
        setFocused(searchBox);
    }

    /**
     * Writes the current search text to the client config; does nothing if init never ran.
     */
    private void persistSearchText() {
        if (searchBox == null) {
            return;
        }
        RedstoneTableConfigManager.setValue(RedstoneTableConfigSpec.CLIENT, RedstoneTableConfigSpec.PERSISTED_RECIPE_SEARCH, searchBox.getValue());
    }

    /**
     * Half-open rectangle test: the left and top edges are inside, the right and bottom edges are
     * not.
     */
    private static boolean isWithin(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * Unparseable ids and a null registry result both give air rather than null.
     */
    private static Item resolveItem(String itemId) {
        Identifier identifier = Identifier.tryParse(itemId);
        if (identifier == null) {
            return Items.AIR;
        }
        Item item = BuiltInRegistries.ITEM.getValue(identifier);
        return item == null ? Items.AIR : item;
    }

    /**
     * Returns null, so no count is drawn, when either factor is zero or less or the total is 1;
     * the product is taken in long so large counts cannot overflow int.
     */
    private static String overlayCount(int resultCountPerCraft, int maxCraftCount) {
        if (resultCountPerCraft <= 0 || maxCraftCount <= 0) {
            return null;
        }

        long total = (long) resultCountPerCraft * (long) maxCraftCount;
        return total > 1L ? Long.toString(total) : null;
    }

    /**
     * Re-reads the client config each call, so a style change shows on the next frame.
     */
    private RedstoneTableUiPalette palette() {
        return RedstoneTableConfigManager.client().vanillaUiStyle() ? RedstoneTableUiPalette.vanillaPalette() : RedstoneTableUiPalette.defaultPalette();
    }

    /**
     * Builds search entries keyed to each recipe's position in the available list; a new list
     * instance rebuilds them and also drops the visible list, since its indexes refer to the old
     * list.
     */
    private List<SearchableRecipeListEntry> searchableRecipes() {
        List<RedstoneTableRecipe> recipes = menu.availableRecipes();
        if (cachedSearchableRecipesSource == recipes) {
            return cachedSearchableRecipes;
        }

        List<SearchableRecipeListEntry> searchable = new ArrayList<>(recipes.size());
        for (int recipeIndex = 0; recipeIndex < recipes.size(); recipeIndex++) {
            RedstoneTableRecipe recipe = recipes.get(recipeIndex);
            searchable.add(new SearchableRecipeListEntry(recipe, recipeIndex, buildSearchText(recipe, menu.resultStack(recipe, 1))));
        }
        cachedSearchableRecipes = Collections.unmodifiableList(searchable);
        cachedSearchableRecipesSource = recipes;
        invalidateVisibleRecipes();
        return cachedSearchableRecipes;
    }

    /**
     * Returns the cached list when every key matches; otherwise picks a path: blank query with
     * filter goes to the incremental scan, blank query without filter lists every recipe, and any
     * query filters the search entries in one pass.
     */
    private List<RecipeListEntry> visibleRecipes() {
        String normalizedQuery = normalizedSearchQuery();
        List<RedstoneTableRecipe> recipesSource = menu.availableRecipes();
        // The menu's state signature is part of the key only while filtering, so inventory changes
        // do not rebuild an unfiltered list.
        int craftableStateId = craftableOnly ? menu.craftableFilterStateSignature() : Integer.MIN_VALUE;
        if (cachedVisibleRecipesSource == recipesSource
            && cachedVisibleRecipesCraftableStateId == craftableStateId
            && cachedVisibleRecipesCraftableOnly == craftableOnly
            && cachedVisibleRecipesSearch.equals(normalizedQuery)) {
            return cachedVisibleRecipes;
        }
        if (normalizedQuery.isBlank()) {
            if (craftableOnly) {
                // While a scan for this same source and state is running, the last finished list
                // stays shown, or an empty one if none was kept.
                if (pendingCraftableScanActive && pendingCraftableRecipesSource == recipesSource && pendingCraftableStateId == craftableStateId) {
                    return cachedVisibleRecipes;
                }
                advanceCraftableBlankScan();
                return cachedVisibleRecipes;
            }
            // Without a filter or query, every available recipe is shown in menu order with its
            // own index.
            List<RecipeListEntry> visible = new ArrayList<>(recipesSource.size());
            for (int recipeIndex = 0; recipeIndex < recipesSource.size(); recipeIndex++) {
                visible.add(new RecipeListEntry(recipesSource.get(recipeIndex), recipeIndex));
            }
            cachedVisibleRecipes = Collections.unmodifiableList(visible);
            cachedVisibleRecipesSource = recipesSource;
            cachedVisibleRecipesCraftableStateId = craftableStateId;
            cachedVisibleRecipesCraftableOnly = craftableOnly;
            cachedVisibleRecipesSearch = normalizedQuery;
            restoreRecipeScrollAnchorIfReady(cachedVisibleRecipes);
            return cachedVisibleRecipes;
        }

        // A query always filters synchronously, testing craftability along the way when the filter
        // is on.
        List<SearchableRecipeListEntry> recipes = searchableRecipes();
        List<RecipeListEntry> visible = new ArrayList<>(recipes.size());
        for (SearchableRecipeListEntry recipe : recipes) {
            if (recipe.matches(normalizedQuery) && (!craftableOnly || passesCraftableFilter(recipe.recipe()))) {
                visible.add(new RecipeListEntry(recipe.recipe(), recipe.recipeIndex()));
            }
        }
        cachedVisibleRecipes = Collections.unmodifiableList(visible);
        cachedVisibleRecipesSource = recipesSource;
        cachedVisibleRecipesCraftableStateId = craftableStateId;
        cachedVisibleRecipesCraftableOnly = craftableOnly;
        cachedVisibleRecipesSearch = normalizedQuery;
        restoreRecipeScrollAnchorIfReady(cachedVisibleRecipes);
        return cachedVisibleRecipes;
    }

    /**
     * Runs the filter-on, blank-query list as a scan spread over frames: starts or restarts it
     * when the source or state changes, tests one batch, and on completion publishes the list and
     * sets the scroll position.
     */
    private void advanceCraftableBlankScan() {
        if (!craftableOnly) {
            return;
        }
        String normalizedQuery = normalizedSearchQuery();
        if (!normalizedQuery.isBlank()) {
            return;
        }

        List<RedstoneTableRecipe> recipesSource = menu.availableRecipes();
        int craftableStateId = menu.craftableFilterStateSignature();
        // Nothing to do when no scan is running and the cache already matches this source and
        // state for a blank filtered list.
        if (!pendingCraftableScanActive
            && cachedVisibleRecipesSource == recipesSource
            && cachedVisibleRecipesCraftableStateId == craftableStateId
            && cachedVisibleRecipesCraftableOnly
            && cachedVisibleRecipesSearch.isEmpty()) {
            return;
        }

        // A scan restarts when none is running or its source list or state signature differs from
        // the menu's current ones.
        boolean targetChanged = !pendingCraftableScanActive
            || pendingCraftableRecipesSource != recipesSource
            || pendingCraftableStateId != craftableStateId;
        if (targetChanged) {
            // If a blank filtered list is already shown it stays up during the rescan; otherwise
            // the cache is cleared so nothing stale is shown.
            boolean preserveDisplayedCraftableResults = cachedVisibleRecipesCraftableOnly
                && cachedVisibleRecipesSearch.isEmpty()
                && !cachedVisibleRecipes.isEmpty();
            // Bottom pinning is decided from the list shown before the rescan, not from the empty
            // partial results.
            pendingCraftablePreserveBottom = isScrolledToBottom(cachedVisibleRecipes);
            if (!preserveDisplayedCraftableResults) {
                cachedVisibleRecipes = List.of();
                cachedVisibleRecipesSource = List.of();
                cachedVisibleRecipesCraftableStateId = Integer.MIN_VALUE;
                cachedVisibleRecipesCraftableOnly = true;
                cachedVisibleRecipesSearch = "";
            }
            pendingCraftableScanIndex = 0;
            pendingCraftableScanComplete = false;
            pendingCraftableScanActive = true;
            pendingCraftableVisibleRecipes = new ArrayList<>();
            pendingCraftableRecipesSource = recipesSource;
            pendingCraftableStateId = craftableStateId;
            pendingCraftableScanTicks = 0;
        }

        if (pendingCraftableScanComplete) {
            return;
        }

        // Only one batch per render pass; later calls in the same frame return here.
        if (!allowCraftableScanAdvance) {
            return;
        }
        allowCraftableScanAdvance = false;

        int processed = 0;
        // Tests up to eight recipes, recording each passing one with its position in the source
        // list as its recipe index.
        while (pendingCraftableScanIndex < recipesSource.size() && processed < CRAFTABLE_SCAN_BATCH_SIZE) {
            RedstoneTableRecipe recipe = recipesSource.get(pendingCraftableScanIndex);
            if (passesCraftableFilter(recipe)) {
                pendingCraftableVisibleRecipes.add(new RecipeListEntry(recipe, pendingCraftableScanIndex));
            }
            pendingCraftableScanIndex++;
            processed++;
        }

        // Once every recipe is tested, the partial results become the cached list and the scan is
        // marked inactive.
        pendingCraftableScanComplete = pendingCraftableScanIndex >= recipesSource.size();
        if (pendingCraftableScanComplete) {
            cachedVisibleRecipes = Collections.unmodifiableList(new ArrayList<>(pendingCraftableVisibleRecipes));
            cachedVisibleRecipesSource = recipesSource;
            cachedVisibleRecipesCraftableStateId = craftableStateId;
            cachedVisibleRecipesCraftableOnly = true;
            cachedVisibleRecipesSearch = "";
            pendingCraftableScanActive = false;
            pendingCraftableScanTicks = 0;
            // Scroll after a finished scan: a pending anchor wins, then a bottom pin jumps to the
            // new last page, otherwise the old offset is kept but capped to the new max.
            if (pendingRecipeScrollAnchorActive) {
                restoreRecipeScrollAnchorIfReady(cachedVisibleRecipes);
            } else if (pendingCraftablePreserveBottom) {
                recipeScrollOffset = maxRecipeScrollOffsetFor(cachedVisibleRecipes.size());
            } else {
                recipeScrollOffset = Math.min(recipeScrollOffset, maxRecipeScrollOffsetFor(cachedVisibleRecipes.size()));
            }
            snapScrollbarProgressToTarget();
        }
    }

    /**
     * True only while the filter is on, the query is blank and an unfinished scan is active.
     */
    private boolean isScanningCraftableRecipes() {
        return craftableOnly && normalizedSearchQuery().isBlank() && pendingCraftableScanActive && !pendingCraftableScanComplete;
    }

    /**
     * Records the top row's recipe index, the raw offset and whether the list was at its bottom;
     * an empty list or out-of-range offset records index -1.
     */
    private void captureRecipeScrollAnchor() {
        List<RecipeListEntry> recipes = visibleRecipes();
        pendingRecipeScrollAnchorActive = true;
        pendingRecipeScrollAnchorFromBottom = isScrolledToBottom(recipes);
        pendingRecipeScrollAnchorFallbackOffset = recipeScrollOffset;
        if (!recipes.isEmpty() && recipeScrollOffset >= 0 && recipeScrollOffset < recipes.size()) {
            pendingRecipeScrollAnchorRecipeIndex = recipes.get(recipeScrollOffset).recipeIndex();
        } else {
            pendingRecipeScrollAnchorRecipeIndex = -1;
        }
    }

    /**
     * Waits while a scan has nothing yet; otherwise applies the anchor once and clears it, so
     * later rebuilds do not move the view again.
     */
    private void restoreRecipeScrollAnchorIfReady(List<RecipeListEntry> recipes) {
        if (!pendingRecipeScrollAnchorActive || (recipes.isEmpty() && isScanningCraftableRecipes())) {
            return;
        }

        if (pendingRecipeScrollAnchorFromBottom) {
            recipeScrollOffset = maxRecipeScrollOffsetFor(recipes.size());
        } else {
            recipeScrollOffset = restoredRecipeScrollOffset(recipes);
        }
        pendingRecipeScrollAnchorActive = false;
        pendingRecipeScrollAnchorFromBottom = false;
        pendingRecipeScrollAnchorRecipeIndex = -1;
        pendingRecipeScrollAnchorFallbackOffset = 0;
    }

    /**
     * Prefers the first row whose recipe index is at or after the anchor, then the last one before
     * it, then the saved offset, each capped to the max offset. With anchor 7 and indexes [2, 5,
     * 9, 11], row 2 holding 9 is chosen.
     */
    private int restoredRecipeScrollOffset(List<RecipeListEntry> recipes) {
        if (pendingRecipeScrollAnchorRecipeIndex >= 0) {
            int exactOrAfter = indexOfRecipeAtOrAfterAnchor(recipes, pendingRecipeScrollAnchorRecipeIndex);
            if (exactOrAfter >= 0) {
                return Math.min(exactOrAfter, maxRecipeScrollOffsetFor(recipes.size()));
            }
            int nearestBefore = indexOfRecipeBeforeAnchor(recipes, pendingRecipeScrollAnchorRecipeIndex);
            if (nearestBefore >= 0) {
                return Math.min(nearestBefore, maxRecipeScrollOffsetFor(recipes.size()));
            }
        }
        return Math.min(pendingRecipeScrollAnchorFallbackOffset, maxRecipeScrollOffsetFor(recipes.size()));
    }

    /**
     * The list is in ascending recipe index order, so the first match is the nearest at or after
     * the anchor.
     */
    private int indexOfRecipeAtOrAfterAnchor(List<RecipeListEntry> recipes, int recipeIndexAnchor) {
        for (int index = 0; index < recipes.size(); index++) {
            if (recipes.get(index).recipeIndex() >= recipeIndexAnchor) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Scanned from the end, so it finds the largest recipe index below the anchor.
     */
    private int indexOfRecipeBeforeAnchor(List<RecipeListEntry> recipes, int recipeIndexAnchor) {
        for (int index = recipes.size() - 1; index >= 0; index--) {
            if (recipes.get(index).recipeIndex() < recipeIndexAnchor) {
                return index;
            }
        }
        return -1;
    }

    /**
     * While a filter anchor waits on a scan with no results yet, the offset is left as is rather
     * than forced to 0 against the empty list; the anchor sets it when the scan ends.
     */
    private boolean shouldDeferRecipeScrollClamp() {
        return pendingRecipeScrollAnchorActive
            && craftableOnly
            && normalizedSearchQuery().isBlank()
            && pendingCraftableScanActive
            && cachedVisibleRecipes.isEmpty();
    }

    /**
     * Checked in order: a long scan shows "Scanning", a short one shows nothing, then messages for
     * no search match, no craftable recipe or no recipes.
     */
    private Component emptyRecipeListMessage() {
        if (shouldShowCraftableScanMessage()) {
            return Component.literal("Scanning craftable recipes");
        }
        if (isScanningCraftableRecipes()) {
            return null;
        }
        if (!normalizedSearchQuery().isBlank()) {
            return Component.literal("No matching recipes");
        }
        if (craftableOnly) {
            return Component.literal("No craftable recipes");
        }
        return Component.literal("No recipes available");
    }

    /**
     * The scanning message needs at least four counted ticks, so it never shows on the first
     * frames of a scan.
     */
    private boolean shouldShowCraftableScanMessage() {
        return isScanningCraftableRecipes() && pendingCraftableScanTicks >= CRAFTABLE_SCAN_MESSAGE_DELAY_TICKS;
    }

    /**
     * A recipe passes when the menu reports at least one possible craft for it.
     */
    private boolean passesCraftableFilter(RedstoneTableRecipe recipe) {
        return menu.uncappedMaxCraftCount(recipe) > 0;
    }

    /**
     * An empty list is never at its bottom, so a scan that starts from nothing does not pin.
     */
    private boolean isScrolledToBottom(List<RecipeListEntry> recipes) {
        return !recipes.isEmpty() && recipeScrollOffset >= maxRecipeScrollOffsetFor(recipes.size());
    }

    /**
     * Needs a selection; during a craftable scan a selection that passes the filter counts as
     * visible, so the preview does not show "hidden" while the list is still being built.
     */
    private boolean isSelectedRecipeVisible() {
        int selectedIndex = menu.selectedRecipeIndex();
        if (selectedIndex < 0) {
            return false;
        }
        if (isSelectedRecipeVisibleDuringCraftableScan()) {
            return true;
        }
        return visibleRecipes().stream().anyMatch(entry -> entry.recipeIndex() == selectedIndex);
    }

    /**
     * Applies only to the blank-query filtered scan; checks the selected recipe directly instead
     * of the partial list.
     */
    private boolean isSelectedRecipeVisibleDuringCraftableScan() {
        if (!craftableOnly || !normalizedSearchQuery().isBlank() || !pendingCraftableScanActive) {
            return false;
        }
        Optional<RedstoneTableRecipe> selectedRecipe = menu.selectedRecipe();
        return selectedRecipe.isPresent() && passesCraftableFilter(selectedRecipe.get());
    }

    /**
     * The box's current text normalized; before init the query is blank.
     */
    private String normalizedSearchQuery() {
        return normalizeSearchText(searchBox == null ? "" : searchBox.getValue());
    }

    /**
     * Joins the result name, result id parts and each ingredient's text, then normalizes once;
     * item ingredients use cached item text, tag ingredients their name, id parts and member item
     * text.
     */
    private String buildSearchText(RedstoneTableRecipe recipe, ItemStack resultStack) {
        StringBuilder builder = new StringBuilder();
        appendSearchText(builder, resultStack.getHoverName().getString());
        appendSearchText(builder, recipe.resultItemId().namespace());
        appendSearchText(builder, recipe.resultItemId().path());
        for (RedstoneTableIngredient ingredient : recipe.ingredients()) {
            if (ingredient.isItem()) {
                appendItemSearchText(builder, ingredient.itemId().asString());
            } else {
                appendSearchText(builder, ingredient.displayName());
                appendSearchText(builder, ingredient.tagId().namespace());
                appendSearchText(builder, ingredient.tagId().path());
                appendTagSearchText(builder, ingredient.tagId().asString());
            }
        }
        return normalizeSearchText(builder.toString());
    }

    /**
     * Unparseable tag ids add nothing; parsed ones take their member text from the shared tag
     * cache.
     */
    private void appendTagSearchText(StringBuilder builder, String tagId) {
        Identifier resourceLocation = Identifier.tryParse(tagId);
        if (resourceLocation == null) {
            return;
        }
        appendSearchText(builder, TAG_SEARCH_TEXT_CACHE.computeIfAbsent(resourceLocation, this::computeTagSearchText));
    }

    /**
     * Unparseable item ids add nothing; parsed ones take name and id text from the shared item
     * cache.
     */
    private void appendItemSearchText(StringBuilder builder, String itemId) {
        Identifier resourceLocation = Identifier.tryParse(itemId);
        if (resourceLocation == null) {
            return;
        }
        appendSearchText(builder, ITEM_SEARCH_TEXT_CACHE.computeIfAbsent(resourceLocation, this::computeItemSearchText));
    }

    /**
     * Skips null or blank values and ends each value with a space, so adjacent values never join
     * into one word.
     */
    private static void appendSearchText(StringBuilder builder, String value) {
        if (value == null || value.isBlank()) {
            return;
        }
        builder.append(value).append(' ');
    }

    /**
     * Lowercases and collapses every run of non-letter, non-digit characters to one space,
     * dropping leading and trailing ones; "Redstone_Torch!!  x2" becomes "redstone torch x2".
     * Blank or null input gives an empty string.
     */
    private static String normalizeSearchText(String value) {
        if (value == null || value.isBlank()) {
            return "";
        }

        String lowerCase = value.toLowerCase(Locale.ROOT);
        StringBuilder normalized = new StringBuilder(lowerCase.length());
        boolean previousWasSpace = true;
        for (int index = 0; index < lowerCase.length(); index++) {
            char character = lowerCase.charAt(index);
            if (Character.isLetterOrDigit(character)) {
                normalized.append(character);
                previousWasSpace = false;
                continue;
            }

            if (!previousWasSpace) {
                normalized.append(' ');
                previousWasSpace = true;
            }
        }

        int length = normalized.length();
        if (length > 0 && normalized.charAt(length - 1) == ' ') {
            normalized.setLength(length - 1);
        }
        return normalized.toString();
    }

    /**
     * Collects item text for each registry member of the tag; if that yields nothing, uses the
     * item list the ingredient tag catalog holds for that tag id.
     */
    private String computeTagSearchText(Identifier tagId) {
        StringBuilder builder = new StringBuilder();
        for (Holder<Item> holder : BuiltInRegistries.ITEM.getTagOrEmpty(TagKey.create(Registries.ITEM, tagId))) {
            Identifier holderId = BuiltInRegistries.ITEM.getKey(holder.value());
            if (holderId != null) {
                appendSearchText(builder, ITEM_SEARCH_TEXT_CACHE.computeIfAbsent(holderId, this::computeItemSearchText));
            }
        }
        if (builder.length() == 0) {
            for (ResourceId itemId : RedstoneTableIngredientTagCatalog.itemsFor(ResourceId.parse(tagId.toString()))) {
                Identifier itemIdentifier = Identifier.parse(itemId.asString());
                appendSearchText(builder, ITEM_SEARCH_TEXT_CACHE.computeIfAbsent(itemIdentifier, this::computeItemSearchText));
            }
        }
        return normalizeSearchText(builder.toString());
    }

    /**
     * Name of a one-item stack plus namespace and path, normalized; ids that do not resolve give
     * air's name with the id parts.
     */
    private String computeItemSearchText(Identifier itemId) {
        Item item = resolveItem(itemId.toString());
        StringBuilder builder = new StringBuilder();
        appendSearchText(builder, new ItemStack(item).getHoverName().getString());
        appendSearchText(builder, itemId.getNamespace());
        appendSearchText(builder, itemId.getPath());
        return normalizeSearchText(builder.toString());
    }

    /**
     * A recipe with its position in menu.availableRecipes(); that position is what selection and
     * recipeButton use, whatever row the entry is drawn on.
     */
    private record RecipeListEntry(RedstoneTableRecipe recipe, int recipeIndex) {
    }

    /**
     * Adds the recipe's prebuilt normalized search text.
     */
    private record SearchableRecipeListEntry(RedstoneTableRecipe recipe, int recipeIndex, String searchText) {
        /**
         * Every space-separated query term must appear somewhere in the search text as a
         * substring, in any order; "red torch" matches "redstone torch".
         */
        private boolean matches(String normalizedQuery) {
            if (normalizedQuery.isBlank()) {
                return true;
            }
            for (String term : normalizedQuery.split(" ")) {
                if (!term.isBlank() && !searchText.contains(term)) {
                    return false;
                }
            }
            return true;
        }
    }
}
