/*
 * Mutable holder of the current recipe id and index, where -1 means no selection.
 */
package art.arcane.pepsied.common.recipe;

import art.arcane.pepsied.common.model.ResourceId;

import java.util.Optional;

public final class RecipeSelectionState {

    private ResourceId selectedRecipeId;
    private int selectedIndex = -1;

    /**
     * Stores values unchecked; a null id or negative index makes hasSelection false while
     * selectedIndex still returns what was passed.
     */
    public void select(ResourceId recipeId, int recipeIndex) {
        this.selectedRecipeId = recipeId;
        this.selectedIndex = recipeIndex;
    }

    public void clear() {
        this.selectedRecipeId = null;
        this.selectedIndex = -1;
    }

    public Optional<ResourceId> selectedRecipeId() {
        return Optional.ofNullable(selectedRecipeId);
    }

    public int selectedIndex() {
        return selectedIndex;
    }

    /**
     * Requires both an id and a non-negative index.
     */
    public boolean hasSelection() {
        return selectedRecipeId != null && selectedIndex >= 0;
    }
}
