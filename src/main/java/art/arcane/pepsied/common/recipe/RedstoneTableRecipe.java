/*
 * An immutable recipe definition: ingredients, result item and count, plus category and sortOrder,
 * which drive display ordering. It also carries hidden and prepOnly flags and an optional config
 * gate. The shorter constructors default both flags to false and the gate to null, which means
 * always enabled. withId copies every field except the id.
 */
package art.arcane.pepsied.common.recipe;

import art.arcane.pepsied.common.config.RedstoneTableServerConfig;
import art.arcane.pepsied.common.model.ResourceId;

import java.util.List;
import java.util.Objects;

public record RedstoneTableRecipe(
    ResourceId id,
    List<RedstoneTableIngredient> ingredients,
    ResourceId resultItemId,
    int resultCount,
    String category,
    int sortOrder,
    boolean hidden,
    boolean prepOnly,
    RecipeConfigGate requiredServerConfigGate
) {
    public RedstoneTableRecipe(
        ResourceId id,
        List<RedstoneTableIngredient> ingredients,
        ResourceId resultItemId,
        int resultCount,
        String category,
        int sortOrder
    ) {
        this(id, ingredients, resultItemId, resultCount, category, sortOrder, false, false, null);
    }

    public RedstoneTableRecipe(
        ResourceId id,
        List<RedstoneTableIngredient> ingredients,
        ResourceId resultItemId,
        int resultCount,
        String category,
        int sortOrder,
        boolean hidden,
        boolean prepOnly
    ) {
        this(id, ingredients, resultItemId, resultCount, category, sortOrder, hidden, prepOnly, null);
    }

    public RedstoneTableRecipe {
        id = Objects.requireNonNull(id, "id");
        // Copying detaches the record from later changes to the caller's list.
        ingredients = List.copyOf(Objects.requireNonNull(ingredients, "ingredients"));
        resultItemId = Objects.requireNonNull(resultItemId, "resultItemId");
        // A null category becomes "" and whitespace is trimmed, so the catalog comparator never
        // sees null.
        category = category == null ? "" : category.trim();

        if (ingredients.isEmpty()) {
            throw new IllegalArgumentException("Recipe must contain at least one ingredient");
        }

        if (ingredients.stream().anyMatch(Objects::isNull)) {
            throw new IllegalArgumentException("Recipe ingredients cannot contain null entries");
        }

        // Only the result count is range-checked; sortOrder may be any int.
        if (resultCount <= 0) {
            throw new IllegalArgumentException("Result count must be greater than zero");
        }
    }

    /**
     * A null gate means unconditionally enabled; otherwise the matching config boolean decides.
     */
    public boolean enabledFor(RedstoneTableServerConfig serverConfig) {
        return requiredServerConfigGate == null || requiredServerConfigGate.isEnabled(serverConfig);
    }

    public RedstoneTableRecipe withId(ResourceId replacementId) {
        return new RedstoneTableRecipe(
            Objects.requireNonNull(replacementId, "replacementId"),
            ingredients,
            resultItemId,
            resultCount,
            category,
            sortOrder,
            hidden,
            prepOnly,
            requiredServerConfigGate
        );
    }

}
