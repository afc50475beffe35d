/*
 * Ids of the two ingredient tags, both in the redstone_table namespace; these are the keys
 * RedstoneTableIngredientTagCatalog maps to items.
 */
package art.arcane.pepsied.common.recipe;

import art.arcane.pepsied.common.model.ResourceId;

public final class RedstoneTableIngredientTags {
    public static final ResourceId STONE_VARIANTS =
        new ResourceId("redstone_table", "stone_variants");
    public static final ResourceId QUARTZ_VARIANTS =
        new ResourceId("redstone_table", "quartz_variants");

    private RedstoneTableIngredientTags() {
    }

}
