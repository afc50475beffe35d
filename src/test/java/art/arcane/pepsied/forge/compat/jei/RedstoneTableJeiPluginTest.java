/*
 * Loads the mods for the client and starts a JEI runtime, then reads back what the mod's JEI
 * plugin registered for its recipe type. That covers the category title, the catalyst, the listed
 * recipes in order, the slot layout of the first recipe, the transfer handler and the screen click
 * area, each compared with an exact expected value.
 */
package art.arcane.pepsied.forge.compat.jei;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import art.arcane.pepsied.common.client.screen.SharedRedstoneTableScreen;
import art.arcane.pepsied.common.menu.SharedRedstoneTableMenu;
import art.arcane.pepsied.common.recipe.RedstoneTableRecipe;
import art.arcane.pepsied.forge.platform.ForgeGameRegistries;

import java.nio.file.Path;
import java.util.List;

import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.runtime.JeiRuntime;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RedstoneTableJeiPluginTest {
    @Test
    void jeiRunsThePluginOfTheForgeLoadedMod(@TempDir Path gameDir) {
        ModLoader.loadMods(gameDir, Dist.CLIENT);
        JeiRuntime jei = JeiRuntime.start();
        RecipeType<RedstoneTableRecipe> type = RedstoneTableJeiCategory.RECIPE_TYPE;

        assertEquals("Redstone Table", jei.categories.get(type).getTitle().getString());
        assertSame(ForgeGameRegistries.REDSTONE_TABLE_BLOCK_ITEM.get(), jei.catalysts.get(type).get(0).getItem());
        // Recipes are compared by their id path and in list order, so a change to the sort order
        // would fail this test even with the same set of recipes.
        List<String> listed = jei.recipes.get(type).stream().map(recipe -> ((RedstoneTableRecipe) recipe).id().path()).toList();
        assertEquals(List.of("comparator", "dispenser", "dropper", "hopper", "lever", "observer", "piston", "redstone_lamp",
                "redstone_torch", "repeater", "sticky_piston", "stone_button"), listed);

        // The first listed recipe is the comparator, so this lays out the comparator recipe: three
        // input slots followed by one output slot.
        List<JeiRuntime.Slot> slots = jei.layout(type, (RedstoneTableRecipe) jei.recipes.get(type).get(0)).slots;
        assertEquals(List.of(RecipeIngredientRole.INPUT, RecipeIngredientRole.INPUT, RecipeIngredientRole.INPUT, RecipeIngredientRole.OUTPUT),
                slots.stream().map(slot -> slot.role).toList());
        assertSame(Items.REDSTONE_TORCH, slots.get(0).itemStacks.get(0).getItem());
        // An input slot carries the full ingredient count, here 3 redstone torches, on its item
        // stack.
        assertEquals(3, slots.get(0).itemStacks.get(0).getCount());
        assertEquals(1, slots.get(2).ingredients.size());
        // The third input has a single ingredient, and its required count appears as a tooltip
        // line, "Requires: 3".
        assertEquals(List.of("Requires: 3"), slots.get(2).tooltip().stream().map(Component::getString).toList());
        assertSame(Items.COMPARATOR, slots.get(3).itemStacks.get(0).getItem());

        // Exactly one transfer handler and one click area are registered, and each is compared
        // whole with its record, so any change to the registration values fails the test.
        assertEquals(List.of(new JeiRuntime.TransferHandler(SharedRedstoneTableMenu.class, ForgeGameRegistries.REDSTONE_TABLE_MENU.get(),
                type, 0, 20, 20, 36)), jei.transferHandlers);
        assertEquals(List.of(new JeiRuntime.ClickArea(SharedRedstoneTableScreen.class, 204, 22, 56, 12, List.of(type))), jei.clickAreas);
    }
}
