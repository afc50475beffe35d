/*
 * Drives the real table menu inside the game. openTable clears the player's main inventory, places
 * a table block and opens its menu on the server. Tests then click either through the client's
 * game mode, which goes over the connection and lets the client menu's synced values be checked,
 * or straight through clickMenuButton on the server menu. The cases cover recipe selection,
 * crafting once and crafting max from table storage before the player inventory, prep
 * intermediates, the three result delivery modes, settings reaching an open client menu, and
 * shift-clicking out of storage. Delivery mode is a global server setting, so the after-each hook
 * restores CONTEXTUAL and closes the menu.
 */
package art.arcane.pepsied.common.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.common.blockentity.SharedRedstoneTableBlockEntity;
import art.arcane.pepsied.common.config.CraftResultDeliveryMode;
import art.arcane.pepsied.common.config.RedstoneTableConfigManager;
import art.arcane.pepsied.common.config.RedstoneTableConfigSpec;
import art.arcane.pepsied.common.recipe.RedstoneTableRecipe;
import art.arcane.pepsied.fabric.FabricTestGame;
import art.arcane.pepsied.fabric.platform.FabricGameRegistries;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.HopperBlockEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

// The table's menu on the integrated server of the Fabric host, with the client joined as the player.
class SharedRedstoneTableMenuTest {
    /**
     * PLAYER and LEVEL are shared by every test, so each test opens its table at a different
     * position, and openTable wipes the inventory first.
     */
    private static final ServerPlayer PLAYER = FabricTestGame.PLAYER;
    private static final ServerLevel LEVEL = FabricTestGame.SERVER.overworld();

    private final Minecraft minecraft = FabricTestGame.join(true);

    @AfterEach
    void closeMenuAndResetDelivery() {
        PLAYER.closeContainer();
        setDeliveryMode(CraftResultDeliveryMode.CONTEXTUAL);
    }

    @Test
    void selectsRecipeThenCraftsOnceFromStorageFirstAndThenMax() {
        SharedRedstoneTableMenu menu = openTable(new BlockPos(0, 64, 0));
        Container table = tableOf(menu);
        table.setItem(0, new ItemStack(Items.STICK, 1));
        table.setItem(1, new ItemStack(Items.REDSTONE, 1));
        PLAYER.getInventory().setItem(9, new ItemStack(Items.STICK, 5));
        PLAYER.getInventory().setItem(0, new ItemStack(Items.REDSTONE, 5));

        // The click is sent from the client so it reaches the server menu. The maximum of 6 comes
        // from 1 stick and 1 redstone in the table plus 5 of each in the player inventory, with
        // one of each per torch.
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, RedstoneTableMenuAction.recipeButton(indexOf(menu, Items.REDSTONE_TORCH)));
        assertEquals(6, menu.maxCraftCount());
        // The client's own menu must show the same maximum and selection once the server state has
        // synced.
        SharedRedstoneTableMenu clientMenu = assertInstanceOf(SharedRedstoneTableMenu.class, minecraft.player.containerMenu);
        assertEquals(6, clientMenu.maxCraftCount());
        assertEquals(menu.selectedRecipeIndex(), clientMenu.selectedRecipeIndex());

        // Storage is used first: the table's stick and redstone are consumed while the player's 5
        // sticks stay. With no hopper below, CONTEXTUAL delivery puts the torch on the cursor.
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, RedstoneTableMenuAction.CRAFT_ONCE_BUTTON);
        assertStack(Items.REDSTONE_TORCH, 1, menu.getCarried());
        assertTrue(table.getItem(0).isEmpty() && table.getItem(1).isEmpty());
        assertStack(Items.STICK, 5, PLAYER.getInventory().getItem(9));
        assertEquals(5, menu.maxCraftCount());
        assertStack(Items.REDSTONE_TORCH, 1, clientMenu.getCarried());

        // Craft max uses the player's remaining 5 of each and stacks the results onto the carried
        // torch: 1 + 5 = 6, which leaves nothing to craft.
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, RedstoneTableMenuAction.CRAFT_MAX_BUTTON);
        assertStack(Items.REDSTONE_TORCH, 6, menu.getCarried());
        assertTrue(PLAYER.getInventory().getItem(9).isEmpty() && PLAYER.getInventory().getItem(0).isEmpty());
        assertEquals(0, menu.maxCraftCount());
    }

    @Test
    void craftsPrepIntermediatesAndDeliversByEachMode() {
        BlockPos pos = new BlockPos(10, 64, 0);
        // A hopper directly below the table; under CONTEXTUAL delivery the crafted torch goes into
        // it instead of onto the cursor.
        LEVEL.setBlock(pos.below(), Blocks.HOPPER.defaultBlockState(), 3);
        SharedRedstoneTableMenu menu = openTable(pos);
        Container table = tableOf(menu);
        table.setItem(0, new ItemStack(Items.OAK_PLANKS, 2));
        table.setItem(1, new ItemStack(Items.REDSTONE, 3));
        int torch = indexOf(menu, Items.REDSTONE_TORCH);
        // Clicks go straight to the server menu here, with no client round trip.
        menu.clickMenuButton(PLAYER, RedstoneTableMenuAction.recipeButton(torch));

        menu.clickMenuButton(PLAYER, RedstoneTableMenuAction.CRAFT_ONCE_BUTTON);
        HopperBlockEntity hopper = (HopperBlockEntity) LEVEL.getBlockEntity(pos.below());
        assertStack(Items.REDSTONE_TORCH, 1, hopper.getItem(0));
        // One prep craft turns both planks into four sticks and the torch uses one, leaving three
        // split between table and player.
        assertEquals(3, count(table, Items.STICK) + count(PLAYER.getInventory(), Items.STICK));
        assertEquals(0, count(table, Items.OAK_PLANKS));
        assertTrue(menu.getCarried().isEmpty());

        // CURSOR wins over the hopper: the new torch lands on the cursor while the hopper still
        // holds only the first one.
        setDeliveryMode(CraftResultDeliveryMode.CURSOR);
        menu.clickMenuButton(PLAYER, RedstoneTableMenuAction.CRAFT_ONCE_BUTTON);
        assertStack(Items.REDSTONE_TORCH, 1, menu.getCarried());
        assertStack(Items.REDSTONE_TORCH, 1, hopper.getItem(0));

        // INVENTORY puts the torch into the player's slots and leaves the cursor at 1; over the
        // two later crafts the sticks fall from 3 to 1.
        setDeliveryMode(CraftResultDeliveryMode.INVENTORY);
        menu.clickMenuButton(PLAYER, RedstoneTableMenuAction.CRAFT_ONCE_BUTTON);
        assertEquals(1, count(PLAYER.getInventory(), Items.REDSTONE_TORCH));
        assertStack(Items.REDSTONE_TORCH, 1, menu.getCarried());
        assertEquals(1, count(table, Items.STICK) + count(PLAYER.getInventory(), Items.STICK));
    }

    @Test
    void clientKeepsItsSelectionWhenTheServerSettingsChange() {
        SharedRedstoneTableMenu menu = openTable(new BlockPos(30, 64, 0));
        PLAYER.getInventory().setItem(0, new ItemStack(Items.STICK, 2));
        PLAYER.getInventory().setItem(1, new ItemStack(Items.REDSTONE, 2));
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, RedstoneTableMenuAction.recipeButton(indexOf(menu, Items.REDSTONE_TORCH)));
        SharedRedstoneTableMenu clientMenu = (SharedRedstoneTableMenu) minecraft.player.containerMenu;

        // Changing the config alone does not reach the client; broadcastChanges pushes the new
        // mode. The client must keep its selected recipe, and its maximum stays at 2 from the 2
        // sticks and 2 redstone.
        setDeliveryMode(CraftResultDeliveryMode.INVENTORY);
        menu.broadcastChanges();

        assertEquals(CraftResultDeliveryMode.INVENTORY, clientMenu.resultDeliveryMode());
        assertEquals(menu.selectedRecipe().map(RedstoneTableRecipe::id), clientMenu.selectedRecipe().map(RedstoneTableRecipe::id));
        assertEquals(menu.selectedRecipeIndex(), clientMenu.selectedRecipeIndex());
        assertEquals(2, clientMenu.maxCraftCount());
    }

    @Test
    void shiftClickMovesStorageStackIntoInventory() {
        SharedRedstoneTableMenu menu = openTable(new BlockPos(20, 64, 0));
        Container table = tableOf(menu);
        table.setItem(0, new ItemStack(Items.REDSTONE, 10));
        PLAYER.getInventory().setItem(9, new ItemStack(Items.REDSTONE, 60));

        // A quick move on menu slot 0, which is table slot 0, sends its 10 redstone to the player:
        // 4 top up inventory slot 9 from 60 to 64 and the other 6 go to slot 10.
        minecraft.gameMode.handleInventoryMouseClick(menu.containerId, 0, 0, ClickType.QUICK_MOVE, minecraft.player);

        assertTrue(table.getItem(0).isEmpty());
        assertStack(Items.REDSTONE, 64, PLAYER.getInventory().getItem(9));
        assertStack(Items.REDSTONE, 6, PLAYER.getInventory().getItem(10));
        // Read from the client's menu, so the move must also have synced; PLAYER_MAIN_START + 1 is
        // the menu slot showing inventory slot 10, as the line above it shows.
        assertStack(Items.REDSTONE, 6, minecraft.player.containerMenu.getSlot(RedstoneTableMenuLayout.PLAYER_MAIN_START + 1).getItem());
    }

    private static SharedRedstoneTableMenu openTable(BlockPos pos) {
        // Clears the inventory so leftovers from earlier tests cannot feed a craft or skew a
        // count.
        PLAYER.getInventory().getNonEquipmentItems().replaceAll(stack -> ItemStack.EMPTY);
        PLAYER.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 2.5);
        // Flag 3 updates neighbours and sends the change to clients.
        LEVEL.setBlock(pos, FabricGameRegistries.REDSTONE_TABLE_BLOCK.defaultBlockState(), 3);
        PLAYER.openMenu((SharedRedstoneTableBlockEntity) LEVEL.getBlockEntity(pos));
        return assertInstanceOf(SharedRedstoneTableMenu.class, PLAYER.containerMenu);
    }

    private static Container tableOf(SharedRedstoneTableMenu menu) {
        // Menu slot 0 is backed by the block entity itself, so setItem on this container writes
        // straight into the table's storage; the class check fails if a wrapper sits in between.
        Container table = menu.getSlot(0).container;
        assertSame(SharedRedstoneTableBlockEntity.class, table.getClass());
        return table;
    }

    private static int indexOf(SharedRedstoneTableMenu menu, Item result) {
        // The index is the recipe's position in availableRecipes, the same numbering that
        // recipeButton uses; recipes are told apart by the item resultStack returns.
        for (int index = 0; index < menu.availableRecipes().size(); index++) {
            RedstoneTableRecipe recipe = menu.availableRecipes().get(index);
            if (menu.resultStack(recipe, 1).getItem() == result) {
                return index;
            }
        }
        throw new AssertionError("No recipe for " + result);
    }

    private static int count(Container container, Item item) {
        int count = 0;
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            count += container.getItem(slot).getItem() == item ? container.getItem(slot).getCount() : 0;
        }
        return count;
    }

    private static void assertStack(Item item, int count, ItemStack stack) {
        // Compares item and count as one string, so a failure message shows both.
        assertEquals(item + " x" + count, stack.getItem() + " x" + stack.getCount());
    }

    private static void setDeliveryMode(CraftResultDeliveryMode mode) {
        // Goes through the config manager so the running server uses the new mode on the next
        // craft.
        RedstoneTableConfigManager.setValue(RedstoneTableConfigSpec.SERVER, RedstoneTableConfigSpec.CRAFT_RESULT_DELIVERY_MODE, mode);
    }
}
