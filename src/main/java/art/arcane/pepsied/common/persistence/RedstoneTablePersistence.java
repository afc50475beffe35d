/*
 * Turns raw saved values for a redstone table (recipe id text, recipe index, max craft count,
 * custom name JSON) into a RedstoneTablePersistenceData, and turns Optional values back into
 * strings for saving. On load, the recipe id text is trimmed and parsed, and an optional alias map
 * can remap it. The index is discarded when no id survives. The TAG_ constants give key names for
 * these four values.
 */
package art.arcane.pepsied.common.persistence;

import art.arcane.pepsied.common.model.ResourceId;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public final class RedstoneTablePersistence {
    public static final String TAG_SELECTED_RECIPE = "SelectedRecipe";
    public static final String TAG_SELECTED_RECIPE_INDEX = "SelectedRecipeIndex";
    public static final String TAG_MAX_CRAFT_COUNT = "MaxCraftCount";
    public static final String TAG_CUSTOM_NAME = "CustomName";

    private RedstoneTablePersistence() {
    }

    /**
     * Passes an empty alias map, so ids are parsed and given a default namespace but never
     * remapped.
     */
    public static RedstoneTablePersistenceData loadMetadata(String rawSelectedRecipeId, int rawSelectedRecipeIndex, int rawMaxCraftCount) {
        return loadMetadata(rawSelectedRecipeId, rawSelectedRecipeIndex, rawMaxCraftCount, Map.of());
    }

    public static RedstoneTablePersistenceData loadMetadata(String rawSelectedRecipeId,
                                                            int rawSelectedRecipeIndex,
                                                            int rawMaxCraftCount,
                                                            Map<ResourceId, ResourceId> recipeAliases) {
        Objects.requireNonNull(recipeAliases, "recipeAliases");
        Optional<ResourceId> selectedRecipeId = parseRecipeId(rawSelectedRecipeId, recipeAliases);
        // The index is kept only alongside a parsed id; for example, blank id text with index 3
        // yields -1.
        int selectedRecipeIndex = selectedRecipeId.isPresent() && rawSelectedRecipeIndex >= 0
            ? rawSelectedRecipeIndex
            : -1;
        // The craft count is clamped because the record constructor throws on negatives; for
        // example, -5 is stored as 0.
        return new RedstoneTablePersistenceData(selectedRecipeId, selectedRecipeIndex, Math.max(0, rawMaxCraftCount));
    }

    public static Optional<String> serializeSelectedRecipeId(Optional<ResourceId> selectedRecipeId) {
        Objects.requireNonNull(selectedRecipeId, "selectedRecipeId");
        return selectedRecipeId.map(ResourceId::asString);
    }

    /**
     * Null, empty or whitespace-only input gives empty; otherwise the trimmed text is returned
     * unvalidated.
     */
    public static Optional<String> loadCustomNameJson(String rawCustomNameJson) {
        if (rawCustomNameJson == null) {
            return Optional.empty();
        }

        String trimmed = rawCustomNameJson.trim();
        return trimmed.isEmpty() ? Optional.empty() : Optional.of(trimmed);
    }

    public static Optional<String> serializeCustomNameJson(Optional<String> customNameJson) {
        Objects.requireNonNull(customNameJson, "customNameJson");
        // Reuses the load rule, so a present but blank name serializes as empty.
        return customNameJson.flatMap(RedstoneTablePersistence::loadCustomNameJson);
    }

    /**
     * Null, blank or unparseable text yields empty rather than an exception.
     */
    private static Optional<ResourceId> parseRecipeId(String rawRecipeId, Map<ResourceId, ResourceId> recipeAliases) {
        if (rawRecipeId == null) {
            return Optional.empty();
        }

        String trimmed = rawRecipeId.trim();
        if (trimmed.isEmpty()) {
            return Optional.empty();
        }

        try {
            // Text without a colon gets the redstone_table namespace, so "foo" becomes
            // redstone_table:foo. An IllegalArgumentException from either branch is caught below.
            ResourceId parsed = trimmed.contains(":")
                ? ResourceId.parse(trimmed)
                : new ResourceId("redstone_table", trimmed);
            // The alias lookup is applied once, not chained: with A→B and B→C, A loads as B.
            return Optional.of(recipeAliases.getOrDefault(parsed, parsed));
        } catch (IllegalArgumentException ignored) {
            return Optional.empty();
        }
    }
}
