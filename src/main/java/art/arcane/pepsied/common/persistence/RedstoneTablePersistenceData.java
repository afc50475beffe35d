/*
 * An immutable load result for a table's recipe selection and craft limit. The compact constructor
 * keeps the id and index paired: either both are set, or the id is empty and the index is -1.
 */
package art.arcane.pepsied.common.persistence;

import art.arcane.pepsied.common.model.ResourceId;

import java.util.Objects;
import java.util.Optional;

public record RedstoneTablePersistenceData(
    Optional<ResourceId> selectedRecipeId,
    int selectedRecipeIndex,
    int maxCraftCount
) {
    /**
     * A mismatched id and index are reset rather than rejected, but a negative maxCraftCount
     * throws.
     */
    public RedstoneTablePersistenceData {
        selectedRecipeId = Objects.requireNonNull(selectedRecipeId, "selectedRecipeId");
        if (selectedRecipeId.isEmpty() || selectedRecipeIndex < 0) {
            selectedRecipeId = Optional.empty();
            selectedRecipeIndex = -1;
        }
        if (maxCraftCount < 0) {
            throw new IllegalArgumentException("maxCraftCount cannot be negative");
        }
    }

    public boolean hasSelectedRecipe() {
        return selectedRecipeId.isPresent() && selectedRecipeIndex >= 0;
    }
}
