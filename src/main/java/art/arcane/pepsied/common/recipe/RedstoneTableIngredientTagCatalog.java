/*
 * Built-in item membership for the two table tags, created once when the class loads. itemsFor
 * returns an empty list for unknown tags, so containsItem then returns false rather than throwing.
 * The map and lists are unmodifiable, so itemTags hands out the shared instance.
 */
package art.arcane.pepsied.common.recipe;

import art.arcane.pepsied.common.model.ResourceId;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RedstoneTableIngredientTagCatalog {
    private static final Map<ResourceId, List<ResourceId>> ITEM_TAGS = createItemTags();

    private RedstoneTableIngredientTagCatalog() {
    }

    public static Map<ResourceId, List<ResourceId>> itemTags() {
        return ITEM_TAGS;
    }

    /**
     * Unknown tags yield an empty list.
     */
    public static List<ResourceId> itemsFor(ResourceId tagId) {
        return ITEM_TAGS.getOrDefault(tagId, List.of());
    }

    public static boolean containsItem(ResourceId tagId, ResourceId itemId) {
        return itemsFor(tagId).contains(itemId);
    }

    private static Map<ResourceId, List<ResourceId>> createItemTags() {
        Map<ResourceId, List<ResourceId>> tags = new LinkedHashMap<>();
        tags.put(
            RedstoneTableIngredientTags.STONE_VARIANTS,
            List.of(
                ResourceId.parse("minecraft:stone"),
                ResourceId.parse("minecraft:smooth_stone"),
                ResourceId.parse("minecraft:andesite"),
                ResourceId.parse("minecraft:diorite"),
                ResourceId.parse("minecraft:granite")
            )
        );
        tags.put(
            RedstoneTableIngredientTags.QUARTZ_VARIANTS,
            List.of(ResourceId.parse("minecraft:quartz"))
        );
        // Map.copyOf makes the map unmodifiable but does not keep the LinkedHashMap insertion
        // order.
        return Map.copyOf(tags);
    }
}
