// Stand-in for JEI's IGuiHandlerRegistration (mezz.jei.api.registration): not the real interface, only what this mod calls.
package mezz.jei.api.registration;

import mezz.jei.api.recipe.RecipeType;

public interface IGuiHandlerRegistration {
    void addRecipeClickArea(Class<?> containerScreenClass, int xPos, int yPos, int width, int height, RecipeType<?>... recipeTypes);
}
