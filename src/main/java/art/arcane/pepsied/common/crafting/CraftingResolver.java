/*
 * Plans crafts at a redstone table in two ways. The first is a pool-based estimate over a recipe
 * input: it binary-searches the largest craft count and returns consumption entries. The second
 * simulates table, player and carried slots, crafts missing ingredients recursively from a recipe
 * catalog, and checks that every output fits. Each tentative step in the simulation runs on a
 * copied MutablePlanningState and is committed with copyFrom only on success, so a failed step
 * leaves its caller's state unchanged. Intermediate outputs are held as virtual items, used before
 * real slots, and flushed into storage when an execution plan is built; the OutputTarget then
 * decides where the final result goes.
 */
package art.arcane.pepsied.common.crafting;

import art.arcane.pepsied.common.inventory.IngredientPool;
import art.arcane.pepsied.common.inventory.SourcePolicy;
import art.arcane.pepsied.common.model.ResourceId;
import art.arcane.pepsied.common.recipe.RedstoneTableIngredient;
import art.arcane.pepsied.common.recipe.RedstoneTableRecipe;
import art.arcane.pepsied.common.recipe.RedstoneTableRecipeInput;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class CraftingResolver {
    /**
     * Used both as the capacity of the default empty carried slot and as the per-item stack limit
     * when itemStackLimits has no entry for an item.
     */
    private static final int DEFAULT_STACK_LIMIT = 64;

    /**
     * Chooses where buildExecutionPlan places the crafted result. DEFERRED_RESULT places nothing,
     * so only the flushing of intermediate items has to fit.
     */
    public enum OutputTarget {
        PLAYER_INVENTORY,
        CURSOR,
        STORAGE_THEN_PLAYER,
        DEFERRED_RESULT
    }

    private CraftingResolver() {
    }

    /**
     * Pool-based resolution: it works out counts and consumption entries from an IngredientPool,
     * never subcrafts, and always returns a null execution plan.
     */
    public static CraftingResolution resolve(
            RedstoneTableRecipeInput recipeInput,
            RedstoneTableRecipe recipe,
            int requestedCraftCount,
            SourcePolicy sourcePolicy
    ) {
        Objects.requireNonNull(recipeInput, "recipeInput");
        Objects.requireNonNull(recipe, "recipe");
        Objects.requireNonNull(sourcePolicy, "sourcePolicy");

        if (requestedCraftCount <= 0) {
            throw new IllegalArgumentException("requestedCraftCount must be greater than zero");
        }

        // Both the maximum-count search and the two consumption plans below read from this one
        // pool.
        IngredientPool ingredientPool = IngredientPool.fromInput(recipeInput);
        // The largest count the pool supports. The requested count is then clamped to it, so
        // granted never exceeds what the pool allows.
        int maxCraftCount = computeMaxCraftCount(recipe, ingredientPool, sourcePolicy);
        int grantedCraftCount = Math.min(requestedCraftCount, maxCraftCount);

        // Consumption entries come from the granted count, but missing ingredients come from the
        // full requested count. The caller therefore learns what the grant uses and also what
        // blocks the whole request.
        IngredientPool.ConsumptionPlan grantedPlan = ingredientPool.consumeForRecipe(recipe, grantedCraftCount, sourcePolicy);
        IngredientPool.ConsumptionPlan requestedPlan = ingredientPool.consumeForRecipe(recipe, requestedCraftCount, sourcePolicy);

        // craftable asks the pool again for the full requested count rather than comparing granted
        // with requested.
        return new CraftingResolution(
                ingredientPool.canCraft(recipe, requestedCraftCount, sourcePolicy),
                requestedCraftCount,
                maxCraftCount,
                grantedCraftCount,
                grantedPlan.entries(),
                requestedPlan.missingIngredients(),
                null
        );
    }

    /**
     * Same slot simulation as the six-argument overload, with the result sent to the player
     * inventory.
     */
    public static CraftingResolution resolve(
            CraftingInventoryState inventoryState,
            List<RedstoneTableRecipe> recipeCatalog,
            RedstoneTableRecipe recipe,
            int requestedCraftCount,
            SourcePolicy sourcePolicy
    ) {
        return resolve(inventoryState, recipeCatalog, recipe, requestedCraftCount, sourcePolicy, OutputTarget.PLAYER_INVENTORY);
    }

    /**
     * Slot simulation that runs up to requestedCraftCount crafts one after another. Each craft may
     * subcraft missing ingredients from recipeCatalog, and the simulation keeps the last craft
     * count whose output fits under outputTarget.
     */
    public static CraftingResolution resolve(
            CraftingInventoryState inventoryState,
            List<RedstoneTableRecipe> recipeCatalog,
            RedstoneTableRecipe recipe,
            int requestedCraftCount,
            SourcePolicy sourcePolicy,
            OutputTarget outputTarget
    ) {
        Objects.requireNonNull(inventoryState, "inventoryState");
        Objects.requireNonNull(recipeCatalog, "recipeCatalog");
        Objects.requireNonNull(recipe, "recipe");
        Objects.requireNonNull(sourcePolicy, "sourcePolicy");
        Objects.requireNonNull(outputTarget, "outputTarget");

        if (requestedCraftCount <= 0) {
            throw new IllegalArgumentException("requestedCraftCount must be greater than zero");
        }

        // Working copy of the caller's inventory. The caller's record is never changed.
        MutablePlanningState progression = new MutablePlanningState(inventoryState);
        int grantedCraftCount = 0;
        CraftingExecutionPlan grantedPlan = null;
        List<IngredientPool.MissingIngredient> missingIngredients = List.of();

        // Each pass tries one more full craft on top of the state left by the previous successes,
        // so ingredients used by earlier crafts are not available to later ones.
        for (int operation = 1; operation <= requestedCraftCount; operation++) {
            OperationAttempt attempt = attemptOperation(progression, recipeCatalog, recipe, sourcePolicy);
            if (!attempt.success()) {
                missingIngredients = attempt.missingIngredients();
                break;
            }

            // The ingredient consumption is committed even when the output check below fails.
            // Later passes can then free room by using up more ingredients.
            progression = attempt.state();
            // attemptOperation does not store the recipe's own result, so the plan places every
            // result so far in one insert. For example, resultCount 4 at the third operation
            // places 12 items.
            CraftingExecutionPlan executionPlan = progression.buildExecutionPlan(recipe.resultItemId(), multiplyWithCap(recipe.resultCount(), operation), outputTarget);
            // A null plan means the results or leftover intermediates do not fit. The granted
            // count and plan then stay at the last operation that did fit.
            if (executionPlan != null) {
                grantedCraftCount = operation;
                grantedPlan = executionPlan;
            }
        }

        // The granted count fills both maxCraftCount and grantedCraftCount. consumptionPlan is
        // empty because this path reports slot layouts through the execution plan instead.
        return new CraftingResolution(
                grantedCraftCount == requestedCraftCount,
                requestedCraftCount,
                grantedCraftCount,
                grantedCraftCount,
                List.of(),
                missingIngredients,
                grantedPlan
        );
    }

    /**
     * Shortcut for one pool-based craft. The one-craft overloads below do the same for the slot
     * simulation.
     */
    public static CraftingResolution resolveSingle(
            RedstoneTableRecipeInput recipeInput,
            RedstoneTableRecipe recipe,
            SourcePolicy sourcePolicy
    ) {
        return resolve(recipeInput, recipe, 1, sourcePolicy);
    }

    public static CraftingResolution resolveSingle(
            CraftingInventoryState inventoryState,
            List<RedstoneTableRecipe> recipeCatalog,
            RedstoneTableRecipe recipe,
            SourcePolicy sourcePolicy
    ) {
        return resolve(inventoryState, recipeCatalog, recipe, 1, sourcePolicy);
    }

    public static CraftingResolution resolveSingle(
            CraftingInventoryState inventoryState,
            List<RedstoneTableRecipe> recipeCatalog,
            RedstoneTableRecipe recipe,
            SourcePolicy sourcePolicy,
            OutputTarget outputTarget
    ) {
        return resolve(inventoryState, recipeCatalog, recipe, 1, sourcePolicy, outputTarget);
    }

    /**
     * Pool-based maximum: the binary-searched count becomes the requested, maximum and granted
     * count alike, and is reported craftable only when above zero.
     */
    public static CraftingResolution resolveCraftMax(
            RedstoneTableRecipeInput recipeInput,
            RedstoneTableRecipe recipe,
            SourcePolicy sourcePolicy
    ) {
        Objects.requireNonNull(recipeInput, "recipeInput");
        Objects.requireNonNull(recipe, "recipe");
        Objects.requireNonNull(sourcePolicy, "sourcePolicy");

        IngredientPool ingredientPool = IngredientPool.fromInput(recipeInput);
        int maxCraftCount = computeMaxCraftCount(recipe, ingredientPool, sourcePolicy);
        // With a maximum of zero, the plan is asked for zero crafts.
        IngredientPool.ConsumptionPlan plan = ingredientPool.consumeForRecipe(recipe, maxCraftCount, sourcePolicy);

        // Missing ingredients stay empty here because nothing beyond the maximum was requested.
        return new CraftingResolution(
                maxCraftCount > 0,
                maxCraftCount,
                maxCraftCount,
                maxCraftCount,
                plan.entries(),
                List.of(),
                null
        );
    }

    /**
     * Slot-simulated maximum with the result sent to the player inventory.
     */
    public static CraftingResolution resolveCraftMax(
            CraftingInventoryState inventoryState,
            List<RedstoneTableRecipe> recipeCatalog,
            RedstoneTableRecipe recipe,
            SourcePolicy sourcePolicy
    ) {
        return resolveCraftMax(inventoryState, recipeCatalog, recipe, sourcePolicy, OutputTarget.PLAYER_INVENTORY);
    }

    /**
     * Slot-simulated maximum: crafts repeat until an operation fails for lack of ingredients. The
     * result is the highest count whose output still fit.
     */
    public static CraftingResolution resolveCraftMax(
            CraftingInventoryState inventoryState,
            List<RedstoneTableRecipe> recipeCatalog,
            RedstoneTableRecipe recipe,
            SourcePolicy sourcePolicy,
            OutputTarget outputTarget
    ) {
        Objects.requireNonNull(inventoryState, "inventoryState");
        Objects.requireNonNull(recipeCatalog, "recipeCatalog");
        Objects.requireNonNull(recipe, "recipe");
        Objects.requireNonNull(sourcePolicy, "sourcePolicy");
        Objects.requireNonNull(outputTarget, "outputTarget");

        MutablePlanningState progression = new MutablePlanningState(inventoryState);
        int achievedCraftCount = 0;
        int maxCraftCount = 0;
        CraftingExecutionPlan maxPlan = null;
        List<IngredientPool.MissingIngredient> missingIngredients = List.of();

        // This loop ends only when attemptOperation fails. The missing ingredients reported are
        // the ones that stopped the next craft after the maximum.
        while (true) {
            OperationAttempt attempt = attemptOperation(progression, recipeCatalog, recipe, sourcePolicy);
            if (!attempt.success()) {
                missingIngredients = attempt.missingIngredients();
                break;
            }

            progression = attempt.state();
            achievedCraftCount++;
            // achievedCraftCount counts every committed craft, even when its output check failed.
            // The result total therefore matches all ingredients used so far.
            CraftingExecutionPlan executionPlan = progression.buildExecutionPlan(recipe.resultItemId(), multiplyWithCap(recipe.resultCount(), achievedCraftCount), outputTarget);
            if (executionPlan != null) {
                maxCraftCount = achievedCraftCount;
                maxPlan = executionPlan;
            }
        }

        // maxCraftCount can be smaller than achievedCraftCount when the later crafts consumed
        // ingredients but their results did not fit.
        return new CraftingResolution(
                maxCraftCount > 0,
                maxCraftCount,
                maxCraftCount,
                maxCraftCount,
                List.of(),
                missingIngredients,
                maxPlan
        );
    }

    /**
     * Reports whether one ingredient at its full count can be covered from the slots, by
     * subcrafting if needed. It never builds an execution plan or checks whether output fits.
     */
    public static boolean canSatisfyIngredient(
            CraftingInventoryState inventoryState,
            List<RedstoneTableRecipe> recipeCatalog,
            RedstoneTableIngredient ingredient,
            SourcePolicy sourcePolicy
    ) {
        Objects.requireNonNull(inventoryState, "inventoryState");
        Objects.requireNonNull(recipeCatalog, "recipeCatalog");
        Objects.requireNonNull(ingredient, "ingredient");
        Objects.requireNonNull(sourcePolicy, "sourcePolicy");

        MutablePlanningState working = new MutablePlanningState(inventoryState);
        // Starts with an empty recursion stack, so any recipe in the catalog may be tried as a
        // subcraft.
        IngredientAttempt attempt = fulfillIngredient(working, recipeCatalog, ingredient, ingredient.count(), sourcePolicy, new ArrayDeque<>());
        return attempt.success();
    }

    /**
     * One top-level craft tried on a copy of baseState. On failure baseState is untouched and only
     * the missing ingredients come back.
     */
    private static OperationAttempt attemptOperation(
            MutablePlanningState baseState,
            List<RedstoneTableRecipe> recipeCatalog,
            RedstoneTableRecipe recipe,
            SourcePolicy sourcePolicy
    ) {
        MutablePlanningState attemptState = baseState.copy();
        List<IngredientPool.MissingIngredient> missingIngredients = new ArrayList<>();
        // storeOutput is false, so the top-level result is not added as a virtual item;
        // buildExecutionPlan places it separately.
        boolean success = craftRecipe(attemptState, recipeCatalog, recipe, sourcePolicy, new ArrayDeque<>(), false, missingIngredients);
        return success ? OperationAttempt.success(attemptState) : OperationAttempt.failure(List.copyOf(missingIngredients));
    }

    /**
     * Crafts one recipe into state. It fulfills the ingredients in order and commits only when all
     * succeed, so a failure leaves state as it was. recursionStack holds the recipe ids currently
     * being crafted; it is shared across the recursion and used to block cycles.
     */
    private static boolean craftRecipe(
            MutablePlanningState state,
            List<RedstoneTableRecipe> recipeCatalog,
            RedstoneTableRecipe recipe,
            SourcePolicy sourcePolicy,
            ArrayDeque<ResourceId> recursionStack,
            boolean storeOutput,
            List<IngredientPool.MissingIngredient> missingIngredients
    ) {
        // Each ingredient receives the state left by the ones before it, so two ingredients never
        // count the same items.
        MutablePlanningState working = state.copy();
        // Pushed before the ingredients are resolved so that fulfillIngredient skips this recipe
        // as its own subcraft. The finally block pops it on every exit path.
        recursionStack.addLast(recipe.id());
        try {
            for (RedstoneTableIngredient ingredient : recipe.ingredients()) {
                IngredientAttempt attempt = fulfillIngredient(
                        working,
                        recipeCatalog,
                        ingredient,
                        ingredient.count(),
                        sourcePolicy,
                        recursionStack
                );
                if (!attempt.success()) {
                    missingIngredients.addAll(attempt.missingIngredients());
                    return false;
                }
                // attempt.state() is a new copy made inside fulfillIngredient, so reassigning here
                // threads the progress forward without touching earlier snapshots.
                working = attempt.state();
            }

            // Subcrafts store their result as a virtual item so the ingredient that needed it can
            // consume it straight away. Any surplus stays virtual.
            if (storeOutput) {
                working.addVirtual(recipe.resultItemId(), recipe.resultCount());
            }

            // Copies into the caller's object in place, so references the caller already holds see
            // the committed result.
            state.copyFrom(working);
            return true;
        } finally {
            recursionStack.removeLast();
        }
    }

    /**
     * Covers requiredCount of one ingredient: first from virtual items and slots, then by
     * repeatedly subcrafting candidate recipes until enough has been consumed. Returns a new state
     * on success; the input state is never changed.
     */
    private static IngredientAttempt fulfillIngredient(
            MutablePlanningState state,
            List<RedstoneTableRecipe> recipeCatalog,
            RedstoneTableIngredient ingredient,
            int requiredCount,
            SourcePolicy sourcePolicy,
            ArrayDeque<ResourceId> recursionStack
    ) {
        MutablePlanningState working = state.copy();
        // Takes from virtual items first, then from slots according to sourcePolicy.
        int remaining = working.consumeAvailable(ingredient, requiredCount, sourcePolicy);
        if (remaining <= 0) {
            return IngredientAttempt.success(working);
        }

        // Candidates are computed once, in catalog order. The order decides which subcraft is
        // tried first.
        List<RedstoneTableRecipe> candidates = candidateRecipesFor(ingredient, recipeCatalog, working);
        while (remaining > 0) {
            boolean crafted = false;
            for (RedstoneTableRecipe candidate : candidates) {
                // Skips any recipe already being crafted higher up the chain, which prevents
                // endless loops such as two recipes that each make the other's input.
                if (recursionStack.contains(candidate.id())) {
                    continue;
                }

                MutablePlanningState attemptState = working.copy();
                List<IngredientPool.MissingIngredient> ignoredChildFailure = new ArrayList<>();
                // Why a child craft failed is thrown away. Only the top-level ingredient is
                // reported as missing.
                if (!craftRecipe(attemptState, recipeCatalog, candidate, sourcePolicy, recursionStack, true, ignoredChildFailure)) {
                    continue;
                }

                // Consumes from the fresh output (virtual first). For example, if 2 planks are
                // still needed and the subcraft yields 4, then 2 are taken, remaining becomes 0,
                // and 2 stay virtual.
                int afterCraftRemaining = attemptState.consumeAvailable(ingredient, remaining, sourcePolicy);
                // A candidate is accepted only if it made progress. The scan then restarts from
                // the first candidate with the updated state, so one recipe can be repeated
                // several times.
                if (afterCraftRemaining < remaining) {
                    working = attemptState;
                    remaining = afterCraftRemaining;
                    crafted = true;
                    break;
                }
            }

            // No candidate made progress on this pass. The missing entry carries the required
            // count and the amount already covered, which is requiredCount minus remaining.
            if (!crafted) {
                return IngredientAttempt.failure(List.of(
                        new IngredientPool.MissingIngredient(ingredient, requiredCount, requiredCount - remaining)
                ));
            }
        }

        return IngredientAttempt.success(working);
    }

    /**
     * Finds the recipes whose result satisfies the ingredient: an exact item match for item
     * ingredients, or membership of the result in the tag for tag ingredients.
     */
    private static List<RedstoneTableRecipe> candidateRecipesFor(
            RedstoneTableIngredient ingredient,
            List<RedstoneTableRecipe> recipeCatalog,
            MutablePlanningState state
    ) {
        List<RedstoneTableRecipe> candidates = new ArrayList<>();
        for (RedstoneTableRecipe candidate : recipeCatalog) {
            if (ingredient.isItem() && candidate.resultItemId().equals(ingredient.itemId())) {
                candidates.add(candidate);
                continue;
            }
            // Tag membership comes from the inventory state's tag map. A tag absent from that map
            // matches no recipe.
            if (ingredient.isTag() && state.matchesTag(candidate.resultItemId(), ingredient.tagId())) {
                candidates.add(candidate);
            }
        }
        return List.copyOf(candidates);
    }

    /**
     * Binary search for the largest count the pool accepts in canCraft, between 0 and the
     * estimated upper bound. This relies on canCraft being true for every count below a passing
     * one.
     */
    private static int computeMaxCraftCount(RedstoneTableRecipe recipe, IngredientPool ingredientPool, SourcePolicy sourcePolicy) {
        int upperBound = estimateUpperBound(recipe, ingredientPool, sourcePolicy);
        if (upperBound <= 0) {
            return 0;
        }

        int low = 0;
        int high = upperBound;
        while (low < high) {
            // Rounding mid upward keeps the loop progressing when low is set to mid. For example,
            // with upper bound 5 and crafts possible up to 3: mid 3 passes, so low becomes 3; mid
            // 4 fails, so high becomes 3; the search returns 3.
            int mid = low + ((high - low + 1) / 2);
            if (ingredientPool.canCraft(recipe, mid, sourcePolicy)) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }
        return low;
    }

    /**
     * Upper bound is the smallest per-ingredient count the pool can cover. The search then
     * confirms the true maximum, since ingredients can compete for the same items.
     */
    private static int estimateUpperBound(RedstoneTableRecipe recipe, IngredientPool ingredientPool, SourcePolicy sourcePolicy) {
        int maxCraftCount = Integer.MAX_VALUE;
        for (RedstoneTableIngredient ingredient : recipe.ingredients()) {
            maxCraftCount = Math.min(maxCraftCount, ingredientPool.maxCraftCount(ingredient, sourcePolicy));
            if (maxCraftCount == 0) {
                return 0;
            }
        }
        // A recipe with no ingredients leaves the bound at Integer.MAX_VALUE, which is turned into
        // 0 crafts.
        return maxCraftCount == Integer.MAX_VALUE ? 0 : maxCraftCount;
    }

    /**
     * Multiplies in long arithmetic and caps at Integer.MAX_VALUE. For example, 64 times
     * 40,000,000 is 2,560,000,000, which returns 2,147,483,647. Only the upper end is capped.
     */
    private static int multiplyWithCap(int left, int right) {
        long result = (long) left * right;
        if (result > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        return (int) result;
    }

    /**
     * Immutable view of one slot. variantKey separates stacks of the same item that must not
     * merge, and defaults to the item id's string form.
     */
    public record InventorySlotState(ResourceId itemId, int count, int slotCapacity, String variantKey) {
        public InventorySlotState(ResourceId itemId, int count, int slotCapacity) {
            // Keeps the variant null for a null item, so the compact constructor sees an empty
            // slot instead of failing inside defaultVariantKey.
            this(itemId, count, slotCapacity, itemId == null ? null : defaultVariantKey(itemId));
        }

        /**
         * Capacity is checked first, then count. An empty slot is normalized to null item and null
         * variant whatever was passed, and the count-to-capacity limit is checked last.
         */
        public InventorySlotState {
            if (slotCapacity <= 0) {
                throw new IllegalArgumentException("slotCapacity must be positive");
            }
            if (count < 0) {
                throw new IllegalArgumentException("count cannot be negative");
            }
            // A zero count wins over any item id passed in, so empty slots always compare the same
            // way.
            if (count == 0) {
                itemId = null;
                variantKey = null;
            } else {
                if (itemId == null) {
                    throw new IllegalArgumentException("itemId is required when count is greater than zero");
                }
                // A blank variant counts as missing and is replaced by the default key. Stacks
                // built that way match results inserted by the planner, which uses the default key
                // too.
                if (variantKey == null || variantKey.isBlank()) {
                    variantKey = defaultVariantKey(itemId);
                }
            }
            if (count > slotCapacity) {
                throw new IllegalArgumentException("count cannot exceed slot capacity");
            }
        }

        public static String defaultVariantKey(ResourceId itemId) {
            return Objects.requireNonNull(itemId, "itemId").asString();
        }

        public static InventorySlotState empty(int slotCapacity) {
            return new InventorySlotState(null, 0, slotCapacity, null);
        }

        public boolean isEmpty() {
            return itemId == null || count <= 0;
        }
    }

    /**
     * Input snapshot for the slot simulation: table, player and carried slots, tag membership used
     * for tag ingredients and tag recipes, and per-item stack limits.
     */
    public record CraftingInventoryState(
            List<InventorySlotState> tableSlots,
            List<InventorySlotState> playerSlots,
            InventorySlotState carriedSlot,
            Map<ResourceId, List<ResourceId>> tagMembers,
            Map<ResourceId, Integer> itemStackLimits
    ) {
        public CraftingInventoryState(
                List<InventorySlotState> tableSlots,
                List<InventorySlotState> playerSlots,
                Map<ResourceId, List<ResourceId>> tagMembers,
                Map<ResourceId, Integer> itemStackLimits
        ) {
            // Without a carried slot, an empty one with capacity DEFAULT_STACK_LIMIT is used.
            this(tableSlots, playerSlots, InventorySlotState.empty(DEFAULT_STACK_LIMIT), tagMembers, itemStackLimits);
        }

        public CraftingInventoryState {
            tableSlots = List.copyOf(Objects.requireNonNull(tableSlots, "tableSlots"));
            playerSlots = List.copyOf(Objects.requireNonNull(playerSlots, "playerSlots"));
            carriedSlot = Objects.requireNonNull(carriedSlot, "carriedSlot");
            tagMembers = sanitizeTagMembers(tagMembers);
            itemStackLimits = sanitizeStackLimits(itemStackLimits);
        }

        /**
         * Copies the tag map with duplicate members removed. Each list keeps the first-seen order
         * of its members, and null keys, values and members are rejected.
         */
        private static Map<ResourceId, List<ResourceId>> sanitizeTagMembers(Map<ResourceId, List<ResourceId>> tagMembers) {
            Objects.requireNonNull(tagMembers, "tagMembers");
            Map<ResourceId, List<ResourceId>> sanitized = new LinkedHashMap<>();
            for (Map.Entry<ResourceId, List<ResourceId>> entry : tagMembers.entrySet()) {
                ResourceId tagId = Objects.requireNonNull(entry.getKey(), "tagMembers key");
                List<ResourceId> rawMembers = Objects.requireNonNull(entry.getValue(), "tagMembers value");
                // A LinkedHashSet drops repeats while keeping the order of first appearance.
                LinkedHashSet<ResourceId> uniqueMembers = new LinkedHashSet<>();
                for (ResourceId member : rawMembers) {
                    uniqueMembers.add(Objects.requireNonNull(member, "tag member"));
                }
                sanitized.put(tagId, List.copyOf(uniqueMembers));
            }
            return Map.copyOf(sanitized);
        }

        /**
         * Copies the stack limits and rejects null keys and values.
         */
        private static Map<ResourceId, Integer> sanitizeStackLimits(Map<ResourceId, Integer> itemStackLimits) {
            Objects.requireNonNull(itemStackLimits, "itemStackLimits");
            Map<ResourceId, Integer> sanitized = new LinkedHashMap<>();
            for (Map.Entry<ResourceId, Integer> entry : itemStackLimits.entrySet()) {
                ResourceId itemId = Objects.requireNonNull(entry.getKey(), "itemStackLimits key");
                Integer stackLimit = Objects.requireNonNull(entry.getValue(), "itemStackLimits value");
                // Zero or negative limits are dropped, so stackLimit falls back to
                // DEFAULT_STACK_LIMIT for those items.
                if (stackLimit > 0) {
                    sanitized.put(itemId, stackLimit);
                }
            }
            return Map.copyOf(sanitized);
        }
    }

    /**
     * Slot layout after the planned crafts: ingredients removed, intermediates and the result
     * placed.
     */
    public record CraftingExecutionPlan(
            List<InventorySlotState> tableSlots,
            List<InventorySlotState> playerSlots,
            InventorySlotState carriedSlot
    ) {
        public CraftingExecutionPlan {
            tableSlots = List.copyOf(Objects.requireNonNull(tableSlots, "tableSlots"));
            playerSlots = List.copyOf(Objects.requireNonNull(playerSlots, "playerSlots"));
            carriedSlot = Objects.requireNonNull(carriedSlot, "carriedSlot");
        }
    }

    /**
     * Outcome of a resolve call. consumptionPlan is filled only by the pool-based methods and
     * executionPlan only by the slot simulation; executionPlan is null when nothing fit.
     */
    public record CraftingResolution(
            boolean craftable,
            int requestedCraftCount,
            int maxCraftCount,
            int grantedCraftCount,
            List<IngredientPool.ConsumptionEntry> consumptionPlan,
            List<IngredientPool.MissingIngredient> missingIngredients,
            CraftingExecutionPlan executionPlan
    ) {
        public CraftingResolution {
            consumptionPlan = List.copyOf(Objects.requireNonNull(consumptionPlan, "consumptionPlan"));
            missingIngredients = List.copyOf(Objects.requireNonNull(missingIngredients, "missingIngredients"));
        }
    }

    /**
     * Result of one top-level craft. The state is set only on success.
     */
    private record OperationAttempt(
            boolean success,
            MutablePlanningState state,
            List<IngredientPool.MissingIngredient> missingIngredients
    ) {
        private static OperationAttempt success(MutablePlanningState state) {
            return new OperationAttempt(true, Objects.requireNonNull(state, "state"), List.of());
        }

        private static OperationAttempt failure(List<IngredientPool.MissingIngredient> missingIngredients) {
            return new OperationAttempt(false, null, List.copyOf(missingIngredients));
        }
    }

    private record IngredientAttempt(
            boolean success,
            MutablePlanningState state,
            List<IngredientPool.MissingIngredient> missingIngredients
    ) {
        private static IngredientAttempt success(MutablePlanningState state) {
            return new IngredientAttempt(true, Objects.requireNonNull(state, "state"), List.of());
        }

        private static IngredientAttempt failure(List<IngredientPool.MissingIngredient> missingIngredients) {
            return new IngredientAttempt(false, null, List.copyOf(missingIngredients));
        }
    }

    /**
     * Mutable slot model used during planning. Each tentative step works on a copy(), and the step
     * is committed into the parent with copyFrom.
     */
    private static final class MutablePlanningState {
        private final List<MutableSlot> tableSlots;
        private final List<MutableSlot> playerSlots;
        private final MutableSlot carriedSlot;
        /**
         * Both maps come from the sanitized, unmodifiable record maps, so copies share them
         * instead of duplicating them.
         */
        private final Map<ResourceId, List<ResourceId>> tagMembers;
        private final Map<ResourceId, Integer> itemStackLimits;
        /**
         * Items crafted during planning but not yet in any slot. They are consumed before real
         * slots and flushed into storage by buildExecutionPlan.
         */
        private final LinkedHashMap<ResourceId, Integer> virtualItems;

        private MutablePlanningState(CraftingInventoryState inventoryState) {
            this(
                    copyInventorySlots(inventoryState.tableSlots()),
                    copyInventorySlots(inventoryState.playerSlots()),
                    copySlot(inventoryState.carriedSlot()),
                    inventoryState.tagMembers(),
                    inventoryState.itemStackLimits(),
                    new LinkedHashMap<>()
            );
        }

        private MutablePlanningState(
                List<MutableSlot> tableSlots,
                List<MutableSlot> playerSlots,
                MutableSlot carriedSlot,
                Map<ResourceId, List<ResourceId>> tagMembers,
                Map<ResourceId, Integer> itemStackLimits,
                LinkedHashMap<ResourceId, Integer> virtualItems
        ) {
            this.tableSlots = tableSlots;
            this.playerSlots = playerSlots;
            this.carriedSlot = carriedSlot;
            this.tagMembers = tagMembers;
            this.itemStackLimits = itemStackLimits;
            this.virtualItems = virtualItems;
        }

        /**
         * Deep-copies the slots and the virtual map so changes to the copy never reach this state.
         */
        private MutablePlanningState copy() {
            return new MutablePlanningState(
                    copyMutableSlots(tableSlots),
                    copyMutableSlots(playerSlots),
                    carriedSlot.copy(),
                    tagMembers,
                    itemStackLimits,
                    new LinkedHashMap<>(virtualItems)
            );
        }

        /**
         * Overwrites the contents instead of swapping references, because the fields are final and
         * callers hold this object. carriedSlot is copied field by field for the same reason.
         */
        private void copyFrom(MutablePlanningState other) {
            tableSlots.clear();
            tableSlots.addAll(copyMutableSlots(other.tableSlots));
            playerSlots.clear();
            playerSlots.addAll(copyMutableSlots(other.playerSlots));
            // slotCapacity is final and not copied, so both states are expected to come from the
            // same original slots.
            carriedSlot.itemId = other.carriedSlot.itemId;
            carriedSlot.count = other.carriedSlot.count;
            carriedSlot.variantKey = other.carriedSlot.variantKey;
            virtualItems.clear();
            virtualItems.putAll(other.virtualItems);
        }

        /**
         * Returns how many are still needed after taking from virtual items and then from the
         * slots allowed by sourcePolicy. Returns 0 once covered.
         */
        private int consumeAvailable(RedstoneTableIngredient ingredient, int requiredCount, SourcePolicy sourcePolicy) {
            int remaining = consumeFromVirtual(ingredient, requiredCount);
            if (remaining <= 0) {
                return 0;
            }

            // The two-source policies drain the first list fully before touching the second. The
            // single-source policies never look at the other list.
            return switch (sourcePolicy) {
                case TABLE_FIRST_THEN_PLAYER -> consumeFromSlotSources(ingredient, remaining, tableSlots, playerSlots);
                case PLAYER_FIRST_THEN_TABLE -> consumeFromSlotSources(ingredient, remaining, playerSlots, tableSlots);
                case TABLE_ONLY -> consumeFromSlots(ingredient, remaining, tableSlots);
                case PLAYER_ONLY -> consumeFromSlots(ingredient, remaining, playerSlots);
            };
        }

        /**
         * Adds to any existing virtual count of the same item. Zero or negative counts are
         * ignored.
         */
        private void addVirtual(ResourceId itemId, int count) {
            if (count <= 0) {
                return;
            }
            virtualItems.merge(itemId, count, Integer::sum);
        }

        private boolean matchesTag(ResourceId itemId, ResourceId tagId) {
            List<ResourceId> members = tagMembers.get(tagId);
            return members != null && members.contains(itemId);
        }

        /**
         * Builds the slot layout on a copy. Leftover virtual items are flushed into table slots
         * and then player slots, and then the result is placed by outputTarget. Returns null if
         * anything does not fit.
         */
        private CraftingExecutionPlan buildExecutionPlan(ResourceId resultItemId, int resultCount, OutputTarget outputTarget) {
            MutablePlanningState finalized = copy();
            // Intermediates are placed before the result, so they take slot room first and can
            // stop the result from fitting.
            for (Map.Entry<ResourceId, Integer> entry : finalized.virtualItems.entrySet()) {
                if (!finalized.insertIntoStorage(entry.getKey(), entry.getValue())) {
                    return null;
                }
            }
            finalized.virtualItems.clear();

            // STORAGE_THEN_PLAYER uses the same table-then-player order as the intermediates.
            boolean inserted = switch (outputTarget) {
                case PLAYER_INVENTORY -> finalized.insertIntoPlayer(resultItemId, resultCount);
                case CURSOR -> finalized.insertIntoCursor(resultItemId, resultCount);
                case STORAGE_THEN_PLAYER -> finalized.insertIntoStorage(resultItemId, resultCount);
                case DEFERRED_RESULT -> true;
            };
            if (!inserted) {
                return null;
            }

            return new CraftingExecutionPlan(
                    finalized.snapshotTableSlots(),
                    finalized.snapshotPlayerSlots(),
                    finalized.snapshotCarriedSlot()
            );
        }

        /**
         * Removes up to requiredCount matching virtual items and returns the shortfall. Entries
         * that reach zero are removed from the map.
         */
        private int consumeFromVirtual(RedstoneTableIngredient ingredient, int requiredCount) {
            int remaining = requiredCount;
            // For tag ingredients the members are visited in sorted id order, so which virtual
            // item is used first does not depend on map order.
            for (ResourceId itemId : matchingItemIds(ingredient)) {
                if (remaining <= 0) {
                    break;
                }

                int available = virtualItems.getOrDefault(itemId, 0);
                if (available <= 0) {
                    continue;
                }

                int taken = Math.min(remaining, available);
                // Taking the whole amount removes the key, so no zero-count entries remain.
                if (taken == available) {
                    virtualItems.remove(itemId);
                } else {
                    virtualItems.put(itemId, available - taken);
                }
                remaining -= taken;
            }
            return remaining;
        }

        private int consumeFromSlotSources(
                RedstoneTableIngredient ingredient,
                int requiredCount,
                List<MutableSlot> firstSlots,
                List<MutableSlot> secondSlots
        ) {
            int remaining = consumeFromSlots(ingredient, requiredCount, firstSlots);
            if (remaining > 0) {
                remaining = consumeFromSlots(ingredient, remaining, secondSlots);
            }
            return remaining;
        }

        /**
         * Walks the slots in list order and takes from every matching slot until covered. A
         * drained slot is reset to empty, which lets later inserts reuse it.
         */
        private int consumeFromSlots(RedstoneTableIngredient ingredient, int requiredCount, List<MutableSlot> slots) {
            int remaining = requiredCount;
            for (MutableSlot slot : slots) {
                if (remaining <= 0) {
                    break;
                }
                // Item ingredients match by item id only, whatever the slot's variant key. Tag
                // ingredients match by tag membership.
                if (!matchesIngredient(slot, ingredient)) {
                    continue;
                }

                int taken = Math.min(remaining, slot.count);
                slot.count -= taken;
                if (slot.count <= 0) {
                    slot.itemId = null;
                    slot.count = 0;
                    slot.variantKey = null;
                }
                remaining -= taken;
            }
            return remaining;
        }

        /**
         * Fills table slots first and then player slots. Succeeds only if every item was placed,
         * and may leave a partial fill on failure, which callers discard with the copy.
         */
        private boolean insertIntoStorage(ResourceId itemId, int count) {
            String variantKey = InventorySlotState.defaultVariantKey(itemId);
            int remaining = insertIntoSlots(tableSlots, itemId, variantKey, count);
            if (remaining > 0) {
                remaining = insertIntoSlots(playerSlots, itemId, variantKey, remaining);
            }
            return remaining <= 0;
        }

        private boolean insertIntoPlayer(ResourceId itemId, int count) {
            return insertIntoSlots(playerSlots, itemId, InventorySlotState.defaultVariantKey(itemId), count) <= 0;
        }

        /**
         * All-or-nothing for the carried slot: the whole count must fit within the smaller of the
         * slot capacity and the item's stack limit.
         */
        private boolean insertIntoCursor(ResourceId itemId, int count) {
            if (count <= 0) {
                return true;
            }

            String variantKey = InventorySlotState.defaultVariantKey(itemId);
            // For example, a carried slot with capacity 64 and a stack limit of 16 accepts at most
            // 16.
            int allowed = Math.min(carriedSlot.slotCapacity, stackLimit(itemId));
            if (carriedSlot.isEmpty()) {
                if (count > allowed) {
                    return false;
                }
                carriedSlot.itemId = itemId;
                carriedSlot.count = count;
                carriedSlot.variantKey = variantKey;
                return true;
            }

            // Merges only with the same item and the default variant key. A carried stack with
            // another variant rejects the result.
            if (!carriedSlot.matches(itemId, variantKey)) {
                return false;
            }

            int room = allowed - carriedSlot.count;
            if (count > room) {
                return false;
            }

            carriedSlot.count += count;
            return true;
        }

        /**
         * Inserts in two passes and returns the count that did not fit. The first pass tops up
         * matching stacks; the second fills empty slots.
         */
        private int insertIntoSlots(List<MutableSlot> slots, ResourceId itemId, String variantKey, int count) {
            int remaining = count;
            int stackLimit = stackLimit(itemId);
            // Topping up existing stacks first keeps items together. For example, with a limit of
            // 16 and slots holding 10, empty, empty, inserting 20 raises the first slot to 16 and
            // puts 14 in the second.
            for (MutableSlot slot : slots) {
                if (remaining <= 0) {
                    return 0;
                }
                if (!slot.matches(itemId, variantKey)) {
                    continue;
                }

                int allowed = Math.min(slot.slotCapacity, stackLimit);
                int room = allowed - slot.count;
                if (room <= 0) {
                    continue;
                }

                int inserted = Math.min(remaining, room);
                slot.count += inserted;
                remaining -= inserted;
            }

            // Empty slots are filled in list order, each up to the smaller of its capacity and the
            // stack limit.
            for (MutableSlot slot : slots) {
                if (remaining <= 0) {
                    return 0;
                }
                if (!slot.isEmpty()) {
                    continue;
                }

                int allowed = Math.min(slot.slotCapacity, stackLimit);
                if (allowed <= 0) {
                    continue;
                }

                int inserted = Math.min(remaining, allowed);
                slot.itemId = itemId;
                slot.count = inserted;
                slot.variantKey = variantKey;
                remaining -= inserted;
            }

            return remaining;
        }

        /**
         * Looks up the per-item limit with a default of DEFAULT_STACK_LIMIT, and never returns
         * less than 1.
         */
        private int stackLimit(ResourceId itemId) {
            return Math.max(1, itemStackLimits.getOrDefault(itemId, DEFAULT_STACK_LIMIT));
        }

        /**
         * Empty slots never match. Tag matching uses this state's tag map.
         */
        private boolean matchesIngredient(MutableSlot slot, RedstoneTableIngredient ingredient) {
            if (slot.isEmpty()) {
                return false;
            }
            if (ingredient.isItem()) {
                return ingredient.itemId().equals(slot.itemId);
            }
            return matchesTag(slot.itemId, ingredient.tagId());
        }

        /**
         * An item ingredient gives just its id. A tag gives its members sorted, or an empty list
         * when the tag is unknown.
         */
        private List<ResourceId> matchingItemIds(RedstoneTableIngredient ingredient) {
            if (ingredient.isItem()) {
                return List.of(ingredient.itemId());
            }

            List<ResourceId> members = tagMembers.getOrDefault(ingredient.tagId(), List.of());
            List<ResourceId> sorted = new ArrayList<>(members);
            // Sorting is done on a copy because the stored member lists are unmodifiable.
            sorted.sort(ResourceId::compareTo);
            return List.copyOf(sorted);
        }

        private List<InventorySlotState> snapshotTableSlots() {
            return snapshotSlots(tableSlots);
        }

        private List<InventorySlotState> snapshotPlayerSlots() {
            return snapshotSlots(playerSlots);
        }

        private InventorySlotState snapshotCarriedSlot() {
            return carriedSlot.snapshot();
        }

        private static List<MutableSlot> copyInventorySlots(List<InventorySlotState> slots) {
            List<MutableSlot> copy = new ArrayList<>(slots.size());
            for (InventorySlotState slot : slots) {
                copy.add(new MutableSlot(slot.itemId(), slot.count(), slot.slotCapacity(), slot.variantKey()));
            }
            return copy;
        }

        private static MutableSlot copySlot(InventorySlotState slot) {
            return new MutableSlot(slot.itemId(), slot.count(), slot.slotCapacity(), slot.variantKey());
        }

        private static List<MutableSlot> copyMutableSlots(List<MutableSlot> slots) {
            List<MutableSlot> copy = new ArrayList<>(slots.size());
            for (MutableSlot slot : slots) {
                copy.add(slot.copy());
            }
            return copy;
        }

        private static List<InventorySlotState> snapshotSlots(List<MutableSlot> slots) {
            List<InventorySlotState> snapshot = new ArrayList<>(slots.size());
            for (MutableSlot slot : slots) {
                snapshot.add(slot.snapshot());
            }
            return List.copyOf(snapshot);
        }
    }

    /**
     * Mutable counterpart of InventorySlotState. Capacity is fixed, while item, count and variant
     * change as planning takes and places items.
     */
    private static final class MutableSlot {
        private ResourceId itemId;
        private int count;
        private final int slotCapacity;
        private String variantKey;

        private MutableSlot(ResourceId itemId, int count, int slotCapacity, String variantKey) {
            this.itemId = itemId;
            this.count = count;
            this.slotCapacity = slotCapacity;
            this.variantKey = variantKey;
        }

        private boolean isEmpty() {
            return itemId == null || count <= 0;
        }

        /**
         * Requires a non-empty slot holding the same item with an equal variant key. This rule
         * decides which stacks the inserts may top up.
         */
        private boolean matches(ResourceId expectedItemId, String expectedVariantKey) {
            return !isEmpty() && expectedItemId.equals(itemId) && Objects.equals(expectedVariantKey, variantKey);
        }

        private MutableSlot copy() {
            return new MutableSlot(itemId, count, slotCapacity, variantKey);
        }

        /**
         * Converts back to the immutable record. Empty slots become InventorySlotState.empty so
         * they pass the record's validation.
         */
        private InventorySlotState snapshot() {
            return isEmpty()
                    ? InventorySlotState.empty(slotCapacity)
                    : new InventorySlotState(itemId, count, slotCapacity, variantKey);
        }
    }
}
