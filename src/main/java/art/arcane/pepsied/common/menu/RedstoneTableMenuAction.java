/*
 * Encodes menu button action ids. Ids 0 to 999 select the recipe at that index, and 1000 and 1001
 * are the single-craft and maximum-craft buttons.
 */
package art.arcane.pepsied.common.menu;

public final class RedstoneTableMenuAction {
    public static final int RECIPE_BUTTON_BASE = 0;
    public static final int RECIPE_BUTTON_MAX = 999;
    public static final int CRAFT_ONCE_BUTTON = 1000;
    public static final int CRAFT_MAX_BUTTON = 1001;

    private RedstoneTableMenuAction() {
    }

    public static boolean isRecipeButton(int actionId) {
        return actionId >= RECIPE_BUTTON_BASE && actionId <= RECIPE_BUTTON_MAX;
    }

    /**
     * With a base of 0 the id and the index are the same, so id 12 maps to recipe 12. The craft
     * button ids throw here.
     */
    public static int recipeIndex(int actionId) {
        if (!isRecipeButton(actionId)) {
            throw new IllegalArgumentException("Action id does not represent a recipe button: " + actionId);
        }
        return actionId - RECIPE_BUTTON_BASE;
    }

    public static int recipeButton(int recipeIndex) {
        if (recipeIndex < 0 || recipeIndex > RECIPE_BUTTON_MAX) {
            throw new IllegalArgumentException("Recipe index out of supported range: " + recipeIndex);
        }
        return RECIPE_BUTTON_BASE + recipeIndex;
    }
}
