/*
 * A snapshot of what a recipe check can draw on: table inventory counts, player inventory counts
 * and a tag-to-items mapping. The compact constructor rebuilds all three as unmodifiable maps,
 * dropping non-positive counts and empty tags and removing duplicate tag members. Ingredient
 * counts sum over an item or over every tag member, and countTotal adds the table and player
 * figures.
 */
package art.arcane.pepsied.common.recipe;

import art.arcane.pepsied.common.model.ResourceId;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public record RedstoneTableRecipeInput(
    Map<ResourceId, Integer> tableInventory,
    Map<ResourceId, Integer> playerInventory,
    Map<ResourceId, List<ResourceId>> tagItems
) {
    /**
     * Without a tag mapping, tag ingredients match no items and count as 0.
     */
    public RedstoneTableRecipeInput(
        Map<ResourceId, Integer> tableInventory,
        Map<ResourceId, Integer> playerInventory
    ) {
        this(tableInventory, playerInventory, Map.of());
    }

    public RedstoneTableRecipeInput {
        // Sanitizing here means every accessor can rely on non-null keys and positive counts.
        tableInventory = sanitizeInventoryMap(tableInventory, "tableInventory");
        playerInventory = sanitizeInventoryMap(playerInventory, "playerInventory");
        tagItems = sanitizeTagItems(tagItems);
    }

    /**
     * An absent item counts as 0.
     */
    public int countInTable(ResourceId itemId) {
        return tableInventory.getOrDefault(itemId, 0);
    }

    public int countInPlayer(ResourceId itemId) {
        return playerInventory.getOrDefault(itemId, 0);
    }

    /**
     * Adds both sources; for example, 3 in the table and 5 carried gives 8.
     */
    public int countTotal(ResourceId itemId) {
        return countInTable(itemId) + countInPlayer(itemId);
    }

    public int countInTable(RedstoneTableIngredient ingredient) {
        return count(ingredient, tableInventory);
    }

    public int countInPlayer(RedstoneTableIngredient ingredient) {
        return count(ingredient, playerInventory);
    }

    public int countTotal(RedstoneTableIngredient ingredient) {
        return countInTable(ingredient) + countInPlayer(ingredient);
    }

    /**
     * An item yields a one-element list. A tag yields its members from this record's tagItems, not
     * from RedstoneTableIngredientTagCatalog, or an empty list when unmapped.
     */
    public List<ResourceId> matchingItemIds(RedstoneTableIngredient ingredient) {
        Objects.requireNonNull(ingredient, "ingredient");
        if (ingredient.isItem()) {
            return List.of(ingredient.itemId());
        }

        return tagItems.getOrDefault(ingredient.tagId(), List.of());
    }

    /**
     * For a tag, each member's count is summed. For example, a tag of stone and andesite with
     * stone 4 and andesite 2 gives 6. Because members were deduplicated, an item listed twice is
     * counted once.
     */
    private int count(RedstoneTableIngredient ingredient, Map<ResourceId, Integer> inventory) {
        Objects.requireNonNull(ingredient, "ingredient");
        Objects.requireNonNull(inventory, "inventory");
        if (ingredient.isItem()) {
            return inventory.getOrDefault(ingredient.itemId(), 0);
        }

        int total = 0;
        for (ResourceId itemId : matchingItemIds(ingredient)) {
            total += inventory.getOrDefault(itemId, 0);
        }
        return total;
    }

    private static Map<ResourceId, Integer> sanitizeInventoryMap(
        Map<ResourceId, Integer> inventoryMap,
        String mapName
    ) {
        // A null map, key or value throws NullPointerException naming the map.
        Objects.requireNonNull(inventoryMap, mapName);
        Map<ResourceId, Integer> sanitized = new LinkedHashMap<>();
        for (Map.Entry<ResourceId, Integer> entry : inventoryMap.entrySet()) {
            ResourceId itemId = Objects.requireNonNull(entry.getKey(), mapName + " key");
            Integer count = Objects.requireNonNull(entry.getValue(), mapName + " value");
            // Zero and negative counts are dropped, so lookups return the same 0 as for absent
            // items.
            if (count > 0) {
                sanitized.put(itemId, count);
            }
        }
        // The copy is unmodifiable and does not keep insertion order.
        return Map.copyOf(sanitized);
    }

    private static Map<ResourceId, List<ResourceId>> sanitizeTagItems(
        Map<ResourceId, List<ResourceId>> tagItems
    ) {
        Objects.requireNonNull(tagItems, "tagItems");
        Map<ResourceId, List<ResourceId>> sanitized = new LinkedHashMap<>();
        for (Map.Entry<ResourceId, List<ResourceId>> entry : tagItems.entrySet()) {
            ResourceId tagId = Objects.requireNonNull(entry.getKey(), "tagItems key");
            List<ResourceId> rawItems = Objects.requireNonNull(entry.getValue(), "tagItems value");
            // The LinkedHashSet drops repeated items while keeping first-seen order; a null item
            // throws.
            LinkedHashSet<ResourceId> uniqueItems = new LinkedHashSet<>();
            for (ResourceId itemId : rawItems) {
                uniqueItems.add(Objects.requireNonNull(itemId, "tagItems item"));
            }
            // Tags with no members are omitted; lookups then fall back to an empty list, which
            // gives the same result.
            if (!uniqueItems.isEmpty()) {
                sanitized.put(tagId, List.copyOf(new ArrayList<>(uniqueItems)));
            }
        }
        return Map.copyOf(sanitized);
    }
}
