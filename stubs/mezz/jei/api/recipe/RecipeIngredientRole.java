// Stand-in for JEI's RecipeIngredientRole (mezz.jei.api.recipe.RecipeIngredientRole): not the real enum, only what this mod uses.
package mezz.jei.api.recipe;

public enum RecipeIngredientRole {
    INPUT,
    OUTPUT
}
