/*
 * Plays a redstone table through a server level the way a player would: placing the block item on
 * stone, using it to open the menu, closing it, saving and reloading the block entity, and
 * breaking it. placeUseAndClose and saveLoadAndBreak are static and take the level, player and
 * block, so another platform's test can replay the same steps; the two tests here pass Fabric's
 * registries. The place, reopen, hit and load helpers are shared by both scenarios. load always
 * builds a fresh block entity from the saved JSON, so checks on it see only what was saved.
 */
package art.arcane.pepsied.common.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.common.blockentity.SharedRedstoneTableBlockEntity;
import art.arcane.pepsied.common.menu.RedstoneTableMenuAction;
import art.arcane.pepsied.common.menu.SharedRedstoneTableMenu;
import art.arcane.pepsied.common.persistence.RedstoneTablePersistence;
import art.arcane.pepsied.fabric.FabricTestGame;
import art.arcane.pepsied.fabric.platform.FabricGameRegistries;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

// The table as Fabric's registries build it; SharedRedstoneTableBlockForgeTest plays the same on Forge's.
class SharedRedstoneTableBlockTest {
    @Test
    void placedTableOpensOnUseAndClosesWithItsMenu() {
        placeUseAndClose(FabricTestGame.SERVER.overworld(), FabricTestGame.PLAYER, FabricGameRegistries.REDSTONE_TABLE_BLOCK);
    }

    @Test
    void namedTableKeepsStorageSelectionAndNameAcrossSaveAndReopenAndDropsStorageWhenBroken() {
        saveLoadAndBreak(FabricTestGame.SERVER.overworld(), FabricTestGame.PLAYER, FabricGameRegistries.REDSTONE_TABLE_BLOCK);
    }

    // The player south of the spot, looking north, places the table on stone and uses it.
    static void placeUseAndClose(ServerLevel level, ServerPlayer player, Block table) {
        BlockPos pos = new BlockPos(0, 64, 0);
        SharedRedstoneTableBlockEntity blockEntity = place(level, player, table, pos, null);
        // With no custom name the title comes from the translated container key.
        assertEquals("Redstone Table", blockEntity.getDisplayName().getString());
        BlockState placed = level.getBlockState(pos);
        // The player looks north (yaw 180) from the south, so the placed table faces south, toward
        // them.
        assertEquals(Direction.SOUTH, placed.getValue(SharedRedstoneTableBlock.FACING));
        // No one has the menu open yet, so OPEN starts false.
        assertFalse(placed.getValue(SharedRedstoneTableBlock.OPEN));

        // Using the table with an empty hand opens its menu.
        assertEquals(InteractionResult.SUCCESS, player.gameMode.useItemOn(player, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND, hit(pos)));
        SharedRedstoneTableMenu menu = assertInstanceOf(SharedRedstoneTableMenu.class, player.containerMenu);
        // The menu's first slot is backed by the placed block entity itself.
        assertSame(blockEntity, menu.getSlot(0).container);
        // startOpen raised the viewer count to one, so the block state now shows the table open.
        assertTrue(level.getBlockState(pos).getValue(SharedRedstoneTableBlock.OPEN));
        assertTrue(menu.stillValid(player));

        // Closing runs stopOpen, which brings the count back to zero and OPEN back to false.
        player.closeContainer();
        assertFalse(level.getBlockState(pos).getValue(SharedRedstoneTableBlock.OPEN));
        // Changing OPEN through setBlock must not replace the block entity.
        assertSame(blockEntity, level.getBlockEntity(pos));
    }

    static void saveLoadAndBreak(ServerLevel level, ServerPlayer player, Block table) {
        BlockPos pos = new BlockPos(5, 64, 0);
        SharedRedstoneTableBlockEntity blockEntity = place(level, player, table, pos, "Lab Bench");
        // Seven redstone in slot 3 give a stack that the reload and the drops on breaking can both
        // be checked against.
        blockEntity.setItem(3, new ItemStack(Items.REDSTONE, 7));
        player.gameMode.useItemOn(player, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND, hit(pos));
        // Selects recipe index 1, so there is a selection to save.
        player.containerMenu.clickMenuButton(player, RedstoneTableMenuAction.recipeButton(1));
        // The closed menu is kept to compare its selected id with the reloaded ones.
        SharedRedstoneTableMenu menu = (SharedRedstoneTableMenu) player.containerMenu;
        player.closeContainer();

        JsonObject saved = blockEntity.saveWithoutMetadata();
        SharedRedstoneTableBlockEntity loaded = load(level, pos, saved);
        assertEquals("minecraft:redstone x7", loaded.getItem(3).getItem() + " x" + loaded.getItem(3).getCount());
        // Compared as strings because the block entity holds an Identifier and the menu may hold
        // another id type.
        assertEquals(menu.selectedRecipeId().map(Object::toString), loaded.selectedRecipe().map(Object::toString));
        assertEquals(1, loaded.selectedRecipeIndex());
        assertEquals("Lab Bench", loaded.getDisplayName().getString());
        // The reopened menu gets the saved selection through createMenu's replay.
        SharedRedstoneTableMenu reopened = reopen(level, player, loaded);
        assertEquals(menu.selectedRecipeId(), reopened.selectedRecipeId());
        assertEquals(1, reopened.selectedRecipeIndex());

        // Puts a well-formed id that names no recipe in the save; the reopened menu drops the
        // selection and its index.
        saved.addProperty(RedstoneTablePersistence.TAG_SELECTED_RECIPE, "redstone_table:removed");
        SharedRedstoneTableMenu removed = reopen(level, player, load(level, pos, saved));
        assertEquals(Optional.empty(), removed.selectedRecipeId());
        assertEquals(-1, removed.selectedRecipeIndex());
        player.closeContainer();

        // A string that is not a valid resource id is already dropped while loading, before any
        // menu is built.
        saved.addProperty(RedstoneTablePersistence.TAG_SELECTED_RECIPE, "Not A Recipe");
        SharedRedstoneTableBlockEntity unknown = load(level, pos, saved);
        assertEquals(Optional.empty(), unknown.selectedRecipe());
        assertEquals(-1, unknown.selectedRecipeIndex());

        assertTrue(player.gameMode.destroyBlock(pos));
        assertSame(Blocks.AIR, level.getBlockState(pos).getBlock());
        assertNull(level.getBlockEntity(pos));
        // Counts only item entities exactly at the table's position, so items elsewhere in the
        // level are ignored.
        List<String> drops = level.getAllEntities().stream()
                .filter(entity -> entity instanceof ItemEntity && entity.blockPosition().equals(pos))
                .map(entity -> ((ItemEntity) entity).getItem().getItem() + " x" + ((ItemEntity) entity).getItem().getCount())
                .toList();
        // Exactly one item entity, holding the stored seven redstone, is expected.
        assertEquals(List.of("minecraft:redstone x7"), drops);
    }

    // The table item, named when name is not null, placed as the player places it.
    private static SharedRedstoneTableBlockEntity place(ServerLevel level, ServerPlayer player, Block table, BlockPos pos, String name) {
        // Stone under the spot gives the table a top face to be placed on.
        level.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        // Standing at z + 2.5 and turning to yaw 180 puts the player south of the spot and facing
        // north.
        player.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 2.5);
        player.setYRot(180);
        // Two table items are made so that the check below can see that exactly one was used; the
        // item is looked up under the block's registry key.
        ItemStack tableItem = new ItemStack(BuiltInRegistries.ITEM.getValue(BuiltInRegistries.BLOCK.getKey(table)), 2);
        if (name != null) {
            tableItem.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        }
        // Clicking the top of the stone places the table in the block above it, at pos.
        assertEquals(InteractionResult.SUCCESS, player.gameMode.useItemOn(player, level, tableItem, InteractionHand.MAIN_HAND, hit(pos.below())));
        assertEquals(1, tableItem.getCount());
        assertSame(table, level.getBlockState(pos).getBlock());
        return assertInstanceOf(SharedRedstoneTableBlockEntity.class, level.getBlockEntity(pos));
    }

    // The loaded block entity put in the level, as after a world reload, and used by the player.
    private static SharedRedstoneTableMenu reopen(ServerLevel level, ServerPlayer player, SharedRedstoneTableBlockEntity loaded) {
        // Swaps the loaded instance in at its position, so the use below opens the menu on it.
        level.setBlockEntity(loaded);
        player.gameMode.useItemOn(player, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND, hit(loaded.getBlockPos()));
        return assertInstanceOf(SharedRedstoneTableMenu.class, player.containerMenu);
    }

    private static BlockHitResult hit(BlockPos pos) {
        // A hit on the top face at the block's centre.
        return new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
    }

    // A block entity made by the registered type, loaded from the saved data.
    private static SharedRedstoneTableBlockEntity load(ServerLevel level, BlockPos pos, JsonObject saved) {
        BlockState state = level.getBlockState(pos);
        // The block entity type is looked up under the block's own key, so this requires both to
        // be registered under the same id.
        SharedRedstoneTableBlockEntity loaded = (SharedRedstoneTableBlockEntity) BuiltInRegistries.BLOCK_ENTITY_TYPE
                .getValue(BuiltInRegistries.BLOCK.getKey(state.getBlock()))
                .create(pos, state);
        // Fills the fresh entity from the saved JSON only.
        loaded.loadWithComponents(saved);
        return loaded;
    }
}
