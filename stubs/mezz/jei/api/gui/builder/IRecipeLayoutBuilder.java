// Stand-in for JEI's IRecipeLayoutBuilder (mezz.jei.api.gui.builder.IRecipeLayoutBuilder): not the real interface, only what this mod calls.
package mezz.jei.api.gui.builder;

import mezz.jei.api.recipe.RecipeIngredientRole;

public interface IRecipeLayoutBuilder {
    IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y);
}
