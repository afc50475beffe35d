/*
 * Builds the recipe serializer from the recipe's map codec and network stream codec, so data files
 * and network sync share one model format.
 */
package art.arcane.pepsied.fabric.recipe;

import net.minecraft.world.item.crafting.RecipeSerializer;

public final class FabricRedstoneTableRecipeSerializer {
    private FabricRedstoneTableRecipeSerializer() {
    }

    public static RecipeSerializer<FabricRedstoneTableRecipe> create() {
        return new RecipeSerializer<>(FabricRedstoneTableRecipe.CODEC, FabricRedstoneTableRecipe.STREAM_CODEC);
    }
}
