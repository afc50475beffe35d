/*
 * Static helpers that order and merge recipe lists. sorted and sortedEnabled copy the input into a
 * list, sort it by DISPLAY_ORDER and return an immutable list. overlayById merges bundled and
 * datapack recipes so a datapack recipe replaces a bundled one with the same id.
 */
package art.arcane.pepsied.common.recipe;

import art.arcane.pepsied.common.config.RedstoneTableServerConfig;
import art.arcane.pepsied.common.model.ResourceId;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RedstoneTableRecipeCatalog {
    /**
     * Sorts by sortOrder ascending, then category, then result id text, then recipe id text. For
     * example, two recipes with sortOrder 10 in categories "b" and "a" put "a" first. The recipe
     * id last settles ties between distinct ids.
     */
    private static final Comparator<RedstoneTableRecipe> DISPLAY_ORDER = Comparator
        .comparingInt(RedstoneTableRecipe::sortOrder)
        .thenComparing(RedstoneTableRecipe::category)
        .thenComparing(recipe -> recipe.resultItemId().asString())
        .thenComparing(recipe -> recipe.id().asString());

    private RedstoneTableRecipeCatalog() {
    }

    public static List<RedstoneTableRecipe> sorted(Iterable<RedstoneTableRecipe> recipes) {
        List<RedstoneTableRecipe> sorted = new ArrayList<>();
        for (RedstoneTableRecipe recipe : recipes) {
            sorted.add(recipe);
        }

        sorted.sort(DISPLAY_ORDER);
        return List.copyOf(sorted);
    }

    public static List<RedstoneTableRecipe> sortedEnabled(
        Iterable<RedstoneTableRecipe> recipes,
        RedstoneTableServerConfig serverConfig
    ) {
        // Disabled recipes are filtered out before sorting.
        List<RedstoneTableRecipe> filtered = new ArrayList<>();
        for (RedstoneTableRecipe recipe : recipes) {
            if (recipe.enabledFor(serverConfig)) {
                filtered.add(recipe);
            }
        }

        filtered.sort(DISPLAY_ORDER);
        return List.copyOf(filtered);
    }

    public static List<RedstoneTableRecipe> overlayById(
        Iterable<RedstoneTableRecipe> bundledRecipes,
        Iterable<RedstoneTableRecipe> datapackRecipes
    ) {
        // Replacing an existing key keeps its first position in a LinkedHashMap, so a datapack
        // override sits where the bundled recipe was and new ids are appended. Within one input,
        // the last recipe with a given id wins.
        Map<ResourceId, RedstoneTableRecipe> recipesById = new LinkedHashMap<>();
        putById(recipesById, bundledRecipes);
        putById(recipesById, datapackRecipes);
        return List.copyOf(recipesById.values());
    }

    private static void putById(Map<ResourceId, RedstoneTableRecipe> recipesById, Iterable<RedstoneTableRecipe> recipes) {
        for (RedstoneTableRecipe recipe : recipes) {
            recipesById.put(recipe.id(), recipe);
        }
    }
}
