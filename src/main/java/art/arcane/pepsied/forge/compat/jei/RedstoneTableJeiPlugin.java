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

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;

@JeiPlugin
public final class RedstoneTableJeiPlugin implements IModPlugin {
    private static final ResourceLocation PLUGIN_ID = ResourceLocation.parse("redstone_table:jei_plugin");

    @Override
    public ResourceLocation getPluginUid() {
        return PLUGIN_ID;
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        registration.addRecipeCategories(new RedstoneTableJeiCategory(registration.getJeiHelpers().getGuiHelper()));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        Minecraft minecraft = Minecraft.m_91087_();
        RecipeManager recipeManager = resolveRecipeManager(minecraft);
        if (recipeManager == null) {
            return;
        }
        List<RedstoneTableRecipe> recipes = recipeManager.m_44013_(ForgeGameRegistries.REDSTONE_TABLE_RECIPE_TYPE.get())
                .stream()
                .map(recipe -> recipe.model())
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
        RedstoneTableViewerHooks.ScreenArea area = SharedRedstoneTableScreen.recipeTransferArea();
        registration.addRecipeClickArea(
                SharedRedstoneTableScreen.class,
                area.x(),
                area.y(),
                area.width(),
                area.height(),
                RedstoneTableJeiCategory.RECIPE_TYPE);
    }

    // Prefers the loaded level's recipes, falling back to the connection's when no level exists yet
    private static RecipeManager resolveRecipeManager(Minecraft minecraft) {
        if (minecraft.f_91073_ != null) {
            return minecraft.f_91073_.m_7465_();
        }
        ClientPacketListener connection = minecraft.m_91403_();
        if (connection != null) {
            return connection.m_105141_();
        }
        return null;
    }
}
