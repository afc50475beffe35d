/*
 * Drives the table screen in single player. It places a table, empties the player's own slots,
 * puts two sticks and two redstone in the table and opens it. It then checks the recipe list,
 * searches for lever, turns on the craftable-only filter, selects Redstone Torch and crafts it
 * from the stored items. Along the way it checks the selection sound, the server menu's recipe,
 * the result preview and the search and filter saved to client.toml. All clicks are offsets from
 * the Recipes label.
 */
package art.arcane.pepsied.common.client.screen;

import static art.arcane.pepsied.common.client.screen.ScreenFrame.render;
import static art.arcane.pepsied.common.client.screen.ScreenFrame.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.common.menu.SharedRedstoneTableMenu;
import art.arcane.pepsied.fabric.platform.FabricGameRegistries;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SharedRedstoneTableScreenTest {
    @TempDir
    Path configDir;

    @Test
    void listsSearchesFiltersSelectsAndCraftsThenRemembersSearchAndFilter() throws Exception {
        ServerPlayer player = ScreenFrame.joinSinglePlayer(configDir);
        BlockPos table = new BlockPos(32, 0, 32);
        player.level().setBlock(table, FabricGameRegistries.REDSTONE_TABLE_BLOCK.defaultBlockState(), 3);
        player.setPos(32.5, 1, 33.5);
        // With the player's own slots emptied, the table's two stacks are the only items present.
        Collections.fill(player.getInventory().getNonEquipmentItems(), ItemStack.EMPTY);
        Container storage = (Container) player.level().getBlockEntity(table);
        storage.setItem(0, new ItemStack(Items.STICK, 2));
        storage.setItem(1, new ItemStack(Items.REDSTONE, 2));
        player.openMenu((MenuProvider) storage);
        SharedRedstoneTableScreen screen = (SharedRedstoneTableScreen) Minecraft.getInstance().screen;

        DrawnText recipes = text(render(screen), "Recipes");
        // With nothing typed, all five recipes are listed.
        assertEquals(List.of("Redstone Torch", "Repeater", "Comparator", "Lever", "Stone Button"), listed(render(screen), recipes));

        // This click below the label lands in the search box, so the characters typed next filter
        // the list.
        screen.mouseClicked(click(recipes, 5, 17), false);
        "lever".chars().forEach(character -> screen.charTyped(new CharacterEvent(character)));
        assertEquals(List.of("Lever"), listed(render(screen), recipes));
        for (int i = 0; i < 5; i++) {
            // Five presses of key 259 (Backspace) erase the five letters of lever.
            screen.keyPressed(new KeyEvent(259));
        }

        screen.mouseClicked(click(recipes, 90, 2), false);
        // Three frames give room for up to 24 recipes at eight a frame, more than the five listed.
        for (int frame = 0; frame < 3; frame++) { // the craftable scan takes eight recipes a frame
            render(screen);
        }
        // Two sticks and two redstone leave only the torch craftable.
        assertEquals(List.of("Redstone Torch"), listed(render(screen), recipes));
        // The filter choice is written to client.toml as soon as it is switched on.
        assertTrue(clientToml().contains("only_craftable_filter = true"));

        // Clicks the first and only row, the torch.
        screen.mouseClicked(click(recipes, 10, 38), false);
        // Exactly one sound, the stonecutter selection sound, plays for the selection.
        assertEquals(List.of(SoundEvents.UI_STONECUTTER_SELECT_RECIPE), Minecraft.getInstance().level.playedSounds);
        SharedRedstoneTableMenu serverMenu = (SharedRedstoneTableMenu) player.containerMenu;
        // The client click reached the server menu, which now holds the torch recipe.
        assertEquals("minecraft:redstone_torch", serverMenu.selectedRecipe().orElseThrow().resultItemId().asString());
        GuiGraphicsExtractor preview = render(screen);
        assertTrue(shownAt(preview, "Redstone Torch", recipes.x() + 22, recipes.y() + 162));
        // Each torch takes one stick and one redstone, so two of each give a craftable count of 2.
        assertTrue(shownAt(preview, "2", recipes.x() + 11, recipes.y() + 169));

        // Clicking the result slot crafts one torch, which leaves one stick in slot 0 and one
        // redstone in slot 1.
        screen.mouseClicked(click(recipes, 10, 160), false);
        assertEquals(1, storage.getItem(0).getCount());
        assertEquals(1, storage.getItem(1).getCount());
        // The crafted torch goes to the cursor of the client's menu.
        assertEquals(Items.REDSTONE_TORCH, Minecraft.getInstance().player.containerMenu.getCarried().getItem());

        screen.mouseClicked(click(recipes, 5, 17), false);
        "torch".chars().forEach(character -> screen.charTyped(new CharacterEvent(character)));
        // Escape is key 256; after two presses no screen is open.
        screen.keyPressed(new KeyEvent(256));
        screen.keyPressed(new KeyEvent(256));
        assertNull(Minecraft.getInstance().screen);
        // The search typed before closing, torch, is what client.toml keeps.
        assertTrue(clientToml().contains("persisted_recipe_search = \"torch\""));
    }

    // The recipe names the list shows, top to bottom (they are drawn 24 to the right of the "Recipes" label).
    private static List<String> listed(GuiGraphicsExtractor frame, DrawnText recipes) {
        // Only texts drawn exactly 24 to the right of the label are counted, so the label and
        // other widgets are left out.
        return frame.texts.stream().filter(drawn -> drawn.x() == recipes.x() + 24)
            .sorted(Comparator.comparingInt(DrawnText::y)).map(DrawnText::text).toList();
    }

    // The result preview's name and craftable count sit beside and on its slot (the slot is 160 below the "Recipes" label).
    private static boolean shownAt(GuiGraphicsExtractor frame, String text, int x, int y) {
        return frame.texts.stream().anyMatch(drawn -> drawn.text().equals(text) && drawn.x() == x && drawn.y() == y);
    }

    private static MouseButtonEvent click(DrawnText anchor, int dx, int dy) {
        return new MouseButtonEvent(anchor.x() + dx, anchor.y() + dy, 0, false);
    }

    private String clientToml() throws Exception {
        return Files.readString(configDir.resolve("redstone_table/client.toml"));
    }
}
