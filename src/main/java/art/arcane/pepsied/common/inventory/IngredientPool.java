/*
 * Works out how much of each item a redstone table recipe input can supply, and plans which items
 * a craft would take from the table and which from the player. The counting methods read the
 * input's table and player maps directly. consumeForRecipe instead works on private copies of both
 * maps, and every ingredient of the recipe draws those copies down in turn, so an item that two
 * ingredients share is never counted twice. The result lists what is taken from each item and any
 * shortfalls, and canCraft runs the same planning and only checks whether the shortfall list is
 * empty.
 */
package art.arcane.pepsied.common.inventory;

import art.arcane.pepsied.common.model.ResourceId;
import art.arcane.pepsied.common.recipe.RedstoneTableIngredient;
import art.arcane.pepsied.common.recipe.RedstoneTableRecipe;
import art.arcane.pepsied.common.recipe.RedstoneTableRecipeInput;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class IngredientPool {
    private final RedstoneTableRecipeInput recipeInput;
    /**
     * Map from item id to count on the table side. This class only reads it and never writes to
     * it.
     */
    private final Map<ResourceId, Integer> tableInventory;
    private final Map<ResourceId, Integer> playerInventory;

    private IngredientPool(RedstoneTableRecipeInput recipeInput) {
        this.recipeInput = recipeInput;
        this.tableInventory = recipeInput.tableInventory();
        this.playerInventory = recipeInput.playerInventory();
    }

    public static IngredientPool fromInput(RedstoneTableRecipeInput recipeInput) {
        return new IngredientPool(Objects.requireNonNull(recipeInput, "recipeInput"));
    }

    /**
     * Counts one exact item id, and an absent id counts as zero. Both ordered policies add the two
     * sides together, because the order only matters when items are taken, not when they are
     * counted.
     */
    public int countAvailable(ResourceId itemId, SourcePolicy sourcePolicy) {
        Objects.requireNonNull(itemId, "itemId");
        Objects.requireNonNull(sourcePolicy, "sourcePolicy");

        int tableCount = tableInventory.getOrDefault(itemId, 0);
        int playerCount = playerInventory.getOrDefault(itemId, 0);
        return switch (sourcePolicy) {
            case TABLE_FIRST_THEN_PLAYER, PLAYER_FIRST_THEN_TABLE -> tableCount + playerCount;
            case TABLE_ONLY -> tableCount;
            case PLAYER_ONLY -> playerCount;
        };
    }

    /**
     * Splits the count by policy in the same way, but leaves the matching of items to the
     * ingredient to the recipe input's own count methods.
     */
    public int countAvailable(RedstoneTableIngredient ingredient, SourcePolicy sourcePolicy) {
        Objects.requireNonNull(ingredient, "ingredient");
        Objects.requireNonNull(sourcePolicy, "sourcePolicy");

        return switch (sourcePolicy) {
            case TABLE_FIRST_THEN_PLAYER, PLAYER_FIRST_THEN_TABLE -> recipeInput.countTotal(ingredient);
            case TABLE_ONLY -> recipeInput.countInTable(ingredient);
            case PLAYER_ONLY -> recipeInput.countInPlayer(ingredient);
        };
    }

    /**
     * Gives the number of whole crafts this one ingredient allows. With 7 available and a count of
     * 2, 7 / 2 gives 3 and the remainder is dropped.
     */
    public int maxCraftCount(RedstoneTableIngredient ingredient, SourcePolicy sourcePolicy) {
        int available = countAvailable(ingredient, sourcePolicy);
        return available / ingredient.count();
    }

    public ConsumptionPlan consumeForRecipe(
            RedstoneTableRecipe recipe,
            int craftCount,
            SourcePolicy sourcePolicy
    ) {
        Objects.requireNonNull(recipe, "recipe");
        Objects.requireNonNull(sourcePolicy, "sourcePolicy");
        // A craft count of zero or less gives an empty plan with no shortfalls, which is why
        // canCraft checks the count itself before it trusts this result.
        if (craftCount <= 0) {
            return new ConsumptionPlan(List.of(), List.of());
        }

        // Works on copies so that planning never changes the pool's own maps, and so that each
        // ingredient only sees what earlier ingredients left behind.
        Map<ResourceId, Integer> remainingTable = new LinkedHashMap<>(tableInventory);
        Map<ResourceId, Integer> remainingPlayer = new LinkedHashMap<>(playerInventory);

        List<ConsumptionEntry> entries = new ArrayList<>();
        List<MissingIngredient> missingIngredients = new ArrayList<>();

        for (RedstoneTableIngredient ingredient : recipe.ingredients()) {
            // Example: a count of 2 with craftCount 3 needs 6. A product beyond the int range is
            // capped at Integer.MAX_VALUE instead of wrapping to a negative number.
            int requiredCount = multiplyWithCap(ingredient.count(), craftCount);
            // A new map is made for each ingredient, so an item used by two ingredients gives two
            // separate entries.
            LinkedHashMap<ResourceId, MutableConsumption> allocated = new LinkedHashMap<>();
            int remainingRequired = switch (sourcePolicy) {
                // With 4 matching items on the table and 5 with the player, a need of 6 takes 4
                // from the table and then 2 from the player, which leaves 0 still owed.
                case TABLE_FIRST_THEN_PLAYER -> consumeFromSources(
                        ingredient,
                        requiredCount,
                        allocated,
                        remainingTable,
                        remainingPlayer,
                        true,
                        false
                );
                case PLAYER_FIRST_THEN_TABLE -> consumeFromSources(
                        ingredient,
                        requiredCount,
                        allocated,
                        remainingPlayer,
                        remainingTable,
                        false,
                        true
                );
                case TABLE_ONLY -> consumeFromSingleSource(
                        ingredient,
                        requiredCount,
                        allocated,
                        remainingTable,
                        true
                );
                case PLAYER_ONLY -> consumeFromSingleSource(
                        ingredient,
                        requiredCount,
                        allocated,
                        remainingPlayer,
                        false
                );
            };

            // Whatever could not be taken counts as a shortfall. With 5 on hand for a need of 6,
            // the record stores required 6 and available 5, and the partial takes are still listed
            // in entries.
            int availableCount = requiredCount - remainingRequired;
            if (availableCount < requiredCount) {
                missingIngredients.add(new MissingIngredient(ingredient, requiredCount, availableCount));
            }

            for (MutableConsumption consumption : allocated.values()) {
                entries.add(new ConsumptionEntry(consumption.itemId, consumption.fromTable, consumption.fromPlayer));
            }
        }

        return new ConsumptionPlan(List.copyOf(entries), List.copyOf(missingIngredients));
    }

    public ConsumptionPlan consumePlanFor(RedstoneTableRecipe recipe, int craftCount, SourcePolicy sourcePolicy) {
        return consumeForRecipe(recipe, craftCount, sourcePolicy);
    }

    public boolean canCraft(RedstoneTableRecipe recipe, int craftCount, SourcePolicy sourcePolicy) {
        if (craftCount <= 0) {
            return false;
        }

        return consumeForRecipe(recipe, craftCount, sourcePolicy).missingIngredients().isEmpty();
    }

    /**
     * Drains the first source, then asks the second source only for what is still owed. The flags
     * decide which counter each take is added to.
     */
    private int consumeFromSources(
            RedstoneTableIngredient ingredient,
            int requiredCount,
            LinkedHashMap<ResourceId, MutableConsumption> allocated,
            Map<ResourceId, Integer> firstSource,
            Map<ResourceId, Integer> secondSource,
            boolean firstIsTable,
            boolean secondIsTable
    ) {
        int remaining = consumeFromSingleSource(
                ingredient,
                requiredCount,
                allocated,
                firstSource,
                firstIsTable
        );
        if (remaining > 0) {
            remaining = consumeFromSingleSource(
                    ingredient,
                    remaining,
                    allocated,
                    secondSource,
                    secondIsTable
            );
        }
        return remaining;
    }

    private int consumeFromSingleSource(
            RedstoneTableIngredient ingredient,
            int requiredCount,
            LinkedHashMap<ResourceId, MutableConsumption> allocated,
            Map<ResourceId, Integer> sourceInventory,
            boolean fromTable
    ) {
        int remaining = requiredCount;
        // Walks the input's matching ids in the order given, so earlier ids are used up before
        // later ones are touched.
        for (ResourceId itemId : recipeInput.matchingItemIds(ingredient)) {
            if (remaining <= 0) {
                break;
            }

            int available = sourceInventory.getOrDefault(itemId, 0);
            if (available <= 0) {
                continue;
            }

            int taken = Math.min(remaining, available);
            if (taken <= 0) {
                continue;
            }

            int leftover = available - taken;
            // An id drained to zero is removed, so the map never holds zero counts.
            if (leftover > 0) {
                sourceInventory.put(itemId, leftover);
            } else {
                sourceInventory.remove(itemId);
            }

            // Keyed by id, so the takes of one item from the table and from the player merge into
            // a single entry.
            MutableConsumption consumption = allocated.computeIfAbsent(itemId, MutableConsumption::new);
            if (fromTable) {
                consumption.fromTable += taken;
            } else {
                consumption.fromPlayer += taken;
            }

            remaining -= taken;
        }

        return remaining;
    }

    /**
     * Multiplies in long so that overflow can be seen. For example, 64 × 100000000 is 6400000000,
     * which is above the int limit, so MAX_VALUE is returned.
     */
    private static int multiplyWithCap(int left, int right) {
        long result = (long) left * right;
        if (result > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        return (int) result;
    }

    /**
     * Keeps the running table and player totals for one item while one ingredient is being
     * allocated.
     */
    private static final class MutableConsumption {
        private final ResourceId itemId;
        private int fromTable;
        private int fromPlayer;

        private MutableConsumption(ResourceId itemId) {
            this.itemId = itemId;
        }
    }

    public record ConsumptionEntry(ResourceId itemId, int fromTable, int fromPlayer) {
    }

    /**
     * Whenever this record is created, available is lower than required.
     */
    public record MissingIngredient(RedstoneTableIngredient ingredient, int required, int available) {
    }

    public record ConsumptionPlan(List<ConsumptionEntry> entries, List<MissingIngredient> missingIngredients) {
    }
}
