/*
 * Immutable request to craft a recipe some number of times, or as many as possible, checked when
 * it is built.
 */
package art.arcane.pepsied.common.network;

import art.arcane.pepsied.common.model.ResourceId;

import java.util.Objects;

public record CraftRequestPayload(ResourceId recipeId, int craftCount, boolean craftMax) {
    public CraftRequestPayload {
        recipeId = Objects.requireNonNull(recipeId, "recipeId");
        // A count of zero or less throws, even when craftMax is set.
        if (craftCount <= 0) {
            throw new IllegalArgumentException("craftCount must be greater than zero");
        }
    }
}
