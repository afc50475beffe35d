/*
 * Registers the redstone table with JEI as one category, a transfer handler for the table's menu
 * and a clickable area on its screen. It also registers the client's recipe list without hidden or
 * prep-only entries, with the table's block item as catalyst. Each registration is keyed by
 * RedstoneTableJeiCategory.RECIPE_TYPE, so recipes, catalyst, transfer handler and click area all
 * resolve to the category added in registerCategories.
 */
package art.arcane.pepsied.forge.compat.jei;

import art.arcane.pepsied.common.client.screen.SharedRedstoneTableScreen;
import art.arcane.pepsied.common.compat.RedstoneTableViewerHooks;
import art.arcane.pepsied.common.menu.SharedRedstoneTableMenu;
import art.arcane.pepsied.common.recipe.RedstoneTableRecipe;
import art.arcane.pepsied.forge.platform.ForgeGameRegistries;

import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

@JeiPlugin
public final class RedstoneTableJeiPlugin implements IModPlugin {
    /**
     * JEI identifies this plugin by this fixed identifier.
     */
    private static final Identifier PLUGIN_ID = Identifier.parse("redstone_table:jei_plugin");

    @Override
    public Identifier getPluginUid() {
        return PLUGIN_ID;
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        // The category takes JEI's gui helper to build its blank background and item icon.
        registration.addRecipeCategories(new RedstoneTableJeiCategory(registration.getJeiHelpers().getGuiHelper()));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // A recipe is kept only when hidden and prepOnly are both false. For example, a recipe
        // with hidden false and prepOnly true is dropped.
        List<RedstoneTableRecipe> recipes = ForgeGameRegistries.loadClientRecipeModels()
                .stream()
                .filter(recipe -> !recipe.hidden() && !recipe.prepOnly())
                .toList();
        registration.addRecipes(RedstoneTableJeiCategory.RECIPE_TYPE, recipes);
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        registration.addRecipeCatalyst(
                new ItemStack(ForgeGameRegistries.REDSTONE_TABLE_BLOCK_ITEM.get()),
                RedstoneTableJeiCategory.RECIPE_TYPE);
    }

    @Override
    public void registerRecipeTransferHandlers(IRecipeTransferRegistration registration) {
        RedstoneTableViewerHooks.SlotRange inputSlots = RedstoneTableViewerHooks.INPUT_SLOT_RANGE;
        RedstoneTableViewerHooks.SlotRange playerSlots = RedstoneTableViewerHooks.PLAYER_SLOT_RANGE;
        // JEI moves ingredients into the menu slots from inputSlots.startInclusive for
        // inputSlots.slotCount slots, and takes them from the player slot range given by the last
        // two arguments. Both ranges come from the shared viewer hooks.
        registration.addRecipeTransferHandler(
                SharedRedstoneTableMenu.class,
                ForgeGameRegistries.REDSTONE_TABLE_MENU.get(),
                RedstoneTableJeiCategory.RECIPE_TYPE,
                inputSlots.startInclusive(),
                inputSlots.slotCount(),
                playerSlots.startInclusive(),
                playerSlots.slotCount());
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        // The clickable rectangle comes from the screen's own method, so it follows the screen's
        // layout, and clicking it opens this category.
        RedstoneTableViewerHooks.ScreenArea area = SharedRedstoneTableScreen.recipeTransferArea();
        registration.addRecipeClickArea(
                SharedRedstoneTableScreen.class,
                area.x(),
                area.y(),
                area.width(),
                area.height(),
                RedstoneTableJeiCategory.RECIPE_TYPE);
    }
}
