/*
 * Immutable recipe list, copied when it is built so that later changes to the caller's list do not
 * show through.
 */
package art.arcane.pepsied.common.network;

import art.arcane.pepsied.common.recipe.RedstoneTableRecipe;

import java.util.List;
import java.util.Objects;

public record RecipeCatalogSnapshotPayload(List<RedstoneTableRecipe> recipes) {
    public RecipeCatalogSnapshotPayload {
        // The copy is unmodifiable, and a null list throws with the message "recipes".
        recipes = List.copyOf(Objects.requireNonNull(recipes, "recipes"));
        if (recipes.stream().anyMatch(Objects::isNull)) {
            throw new IllegalArgumentException("recipes cannot contain null entries");
        }
    }
}
