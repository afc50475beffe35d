/*
 * Tests the crafting resolver on plain slot snapshots, with no game running. The torch recipe
 * needs a stick, and the table holds none, so the resolver must first run the prep recipe that
 * turns two planks-tag items into four sticks. resolveSingle returns an execution plan holding the
 * table and player slots as they stand after the craft. resolveCraftMax reports how many crafts
 * fit in one batch. When an ingredient cannot be met, it shows up in missingIngredients. The state
 * helper pads the table to 20 slots and the player inventory to 36 empty slots, each with a stack
 * limit of 64.
 */
package art.arcane.pepsied.common.crafting;

import art.arcane.pepsied.common.crafting.CraftingResolver.CraftingInventoryState;
import art.arcane.pepsied.common.crafting.CraftingResolver.CraftingResolution;
import art.arcane.pepsied.common.crafting.CraftingResolver.InventorySlotState;
import art.arcane.pepsied.common.inventory.SourcePolicy;
import art.arcane.pepsied.common.model.ResourceId;
import art.arcane.pepsied.common.recipe.RedstoneTableIngredient;
import art.arcane.pepsied.common.recipe.RedstoneTableRecipe;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CraftingResolverTest {
    private static final ResourceId PLANKS_TAG = ResourceId.parse("minecraft:planks");
    private static final ResourceId OAK_PLANKS = ResourceId.parse("minecraft:oak_planks");
    private static final ResourceId STICK = ResourceId.parse("minecraft:stick");
    private static final ResourceId REDSTONE = ResourceId.parse("minecraft:redstone");
    private static final ResourceId TORCH = ResourceId.parse("minecraft:redstone_torch");

    /**
     * Two items from the planks tag yield four sticks; the recipe is filed under the prep
     * category.
     */
    private static final RedstoneTableRecipe STICK_PREP = new RedstoneTableRecipe(ResourceId.parse("redstone_table:prep/stick"),
            List.of(RedstoneTableIngredient.tag(PLANKS_TAG, 2)), STICK, 4, "prep", 0, true, true);
    /**
     * One stick and one redstone make one torch; it uses the shorter constructor, without the
     * trailing flags.
     */
    private static final RedstoneTableRecipe TORCH_RECIPE = new RedstoneTableRecipe(ResourceId.parse("redstone_table:redstone_torch"),
            List.of(RedstoneTableIngredient.item(STICK, 1), RedstoneTableIngredient.item(REDSTONE, 1)), TORCH, 1, "redstone", 1);

    @Test
    void craftsThroughAnIntermediateRecipeAndReportsWhatIsMissing() {
        CraftingInventoryState state = state(new InventorySlotState(OAK_PLANKS, 2, 64), new InventorySlotState(REDSTONE, 3, 64));
        List<RedstoneTableRecipe> catalog = List.of(STICK_PREP, TORCH_RECIPE);

        // The table holds no sticks, so the craft only succeeds by chaining STICK_PREP first: 2
        // oak planks become 4 sticks, then 1 stick and 1 redstone become the torch.
        CraftingResolution single = CraftingResolver.resolveSingle(state, catalog, TORCH_RECIPE, SourcePolicy.TABLE_FIRST_THEN_PLAYER);
        assertTrue(single.craftable());
        // Table and player slots are merged, so the totals are checked without tying the test to
        // which side each item lands on.
        List<InventorySlotState> after = new ArrayList<>(single.executionPlan().tableSlots());
        after.addAll(single.executionPlan().playerSlots());
        assertEquals(1, count(after, TORCH));
        assertEquals(0, count(after, OAK_PLANKS));
        assertEquals(3, count(after, STICK), "the prep craft makes four sticks and the torch takes one");
        assertEquals(2, count(after, REDSTONE));

        // The 2 planks allow only one prep craft, giving 4 sticks, so at most 4 torches. The 3
        // redstone cap that at min(4, 3) = 3.
        CraftingResolution max = CraftingResolver.resolveCraftMax(state, catalog, TORCH_RECIPE, SourcePolicy.TABLE_FIRST_THEN_PLAYER);
        assertEquals(3, max.maxCraftCount(), "three redstone bound the batch");

        // Same planks but no redstone: sticks can still be made, but no recipe yields redstone, so
        // redstone is the first missing ingredient reported.
        CraftingResolution missing = CraftingResolver.resolveSingle(state(new InventorySlotState(OAK_PLANKS, 2, 64)), catalog,
                TORCH_RECIPE, SourcePolicy.TABLE_FIRST_THEN_PLAYER);
        assertFalse(missing.craftable());
        assertEquals(REDSTONE, missing.missingIngredients().get(0).ingredient().itemId());
    }

    private static CraftingInventoryState state(InventorySlotState... tableContents) {
        List<InventorySlotState> table = new ArrayList<>(List.of(tableContents));
        while (table.size() < 20) {
            table.add(InventorySlotState.empty(64));
        }
        List<InventorySlotState> player = new ArrayList<>();
        for (int i = 0; i < 36; i++) {
            player.add(InventorySlotState.empty(64));
        }
        // The tag map lists oak planks as the only member of the planks tag; the resolver matches
        // tag ingredients to stored items through this map.
        return new CraftingInventoryState(table, player, Map.of(PLANKS_TAG, List.of(OAK_PLANKS)), Map.of());
    }

    private static int count(List<InventorySlotState> slots, ResourceId itemId) {
        // Sums the counts of every slot holding the item, so stacks split across several slots
        // count together.
        return slots.stream().filter(slot -> itemId.equals(slot.itemId())).mapToInt(InventorySlotState::count).sum();
    }
}
