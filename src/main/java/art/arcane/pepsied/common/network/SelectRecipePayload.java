/*
 * Immutable choice of a recipe plus a zero-based index; an index of 0 is accepted, and -1 throws.
 */
package art.arcane.pepsied.common.network;

import art.arcane.pepsied.common.model.ResourceId;

import java.util.Objects;

public record SelectRecipePayload(ResourceId recipeId, int selectedIndex) {
    public SelectRecipePayload {
        recipeId = Objects.requireNonNull(recipeId, "recipeId");
        if (selectedIndex < 0) {
            throw new IllegalArgumentException("selectedIndex cannot be negative");
        }
    }
}
