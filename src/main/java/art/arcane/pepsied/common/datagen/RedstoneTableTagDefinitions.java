/*
 * Supplies the generator's item tag map, keyed by tag id with member item ids, by delegating
 * directly to RedstoneTableIngredientTagCatalog.
 */
package art.arcane.pepsied.common.datagen;

import art.arcane.pepsied.common.model.ResourceId;
import art.arcane.pepsied.common.recipe.RedstoneTableIngredientTagCatalog;

import java.util.List;
import java.util.Map;

public final class RedstoneTableTagDefinitions {
    private RedstoneTableTagDefinitions() {
    }

    public static Map<ResourceId, List<ResourceId>> itemTags() {
        return RedstoneTableIngredientTagCatalog.itemTags();
    }
}
