/*
 * Loads the Forge mod for the client into a temporary game folder and tests the recipes it
 * bundles. loadClientRecipeModels returns all 22 models; the sorted, enabled and non-hidden ones
 * are exactly the twelve table recipes in a fixed order. The craft helper builds a resolver state
 * the way the table's menu does and resolves one craft. It shows that the repeater chains prep
 * recipes starting from a log, and that gated prep recipes are used only when their server option
 * is on. Loading runs once in BeforeAll, and bundled is shared by every test.
 */
package art.arcane.pepsied.common.recipe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.common.config.RedstoneTableServerConfig;
import art.arcane.pepsied.common.crafting.CraftingResolver;
import art.arcane.pepsied.common.inventory.SourcePolicy;
import art.arcane.pepsied.common.model.ResourceId;
import art.arcane.pepsied.forge.platform.ForgeGameRegistries;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BundledRedstoneTableRecipesTest {
    private static final RedstoneTableServerConfig DEFAULTS = RedstoneTableServerConfig.defaults();
    private static List<RedstoneTableRecipe> bundled;

    @BeforeAll
    static void loadMod(@TempDir Path gameDir) {
        // The mod must be loaded before loadClientRecipeModels runs and before inTag looks items
        // up in the registry.
        ModLoader.loadMods(gameDir, Dist.CLIENT);
        bundled = ForgeGameRegistries.loadClientRecipeModels();
    }

    @Test
    void tableListsTheTwelveBundledRecipesInOrderAndNoPrepOne() {
        // Hidden recipes are filtered out after sortedEnabled, so the listed order is the
        // catalog's sort order.
        List<String> listed = RedstoneTableRecipeCatalog.sortedEnabled(bundled, DEFAULTS).stream()
                .filter(recipe -> !recipe.hidden())
                .map(recipe -> recipe.id().asString())
                .toList();
        assertEquals(List.of("redstone_torch", "repeater", "comparator", "lever", "stone_button", "redstone_lamp",
                "piston", "sticky_piston", "observer", "dropper", "dispenser", "hopper").stream().map(path -> "redstone_table:" + path).toList(), listed);
        // The ten models beyond the twelve listed are filtered out, either by their hidden flag or
        // by a gate that is off by default.
        assertEquals(22, bundled.size());
    }

    @Test
    void repeaterCraftsFromStoredOakLogRedstoneAndStoneThroughPrepRecipes() {
        // The stored pairs are 1 oak log, 3 redstone and 3 stone.
        CraftingResolver.CraftingResolution resolution = craft(DEFAULTS, "repeater", "oak_log", 1, "redstone", 3, "stone", 3);
        assertTrue(resolution.craftable());
        // 1 log -> 4 planks, 2 planks -> 4 sticks, 2 sticks -> 2 torches: 2 planks and 2 sticks go back to the table
        assertEquals(Map.of("minecraft:oak_planks", 2, "minecraft:stick", 2), contents(resolution.executionPlan().tableSlots()));
        // The repeater lands in the player slots, not in the table.
        assertEquals(Map.of("minecraft:repeater", 1), contents(resolution.executionPlan().playerSlots()));
    }

    @Test
    void gatedPrepRecipesServeOnlyWhenTheirServerOptionIsOn() {
        // Under the defaults a spruce log cannot become oak planks, so there are no sticks and no
        // torch; turning on withAllowUnknownLogsToOakPlanks enables the gated prep recipe that
        // makes the craft possible.
        assertFalse(craft(DEFAULTS, "redstone_torch", "spruce_log", 1, "redstone", 1).craftable());
        assertTrue(craft(DEFAULTS.withAllowUnknownLogsToOakPlanks(true), "redstone_torch", "spruce_log", 1, "redstone", 1).craftable());
        // The table holds no quartz, only 3 torches, 1 quartz block and 3 stone, so the comparator
        // depends on the quartz-block uncrafting prep recipe, which the defaults allow.
        Object[] comparatorFromBlock = {"redstone_torch", 3, "quartz_block", 1, "stone", 3};
        assertTrue(craft(DEFAULTS, "comparator", comparatorFromBlock).craftable());
        assertFalse(craft(DEFAULTS.withAllowQuartzBlockUncrafting(false), "comparator", comparatorFromBlock).craftable());
    }

    // One craft with the table holding the given (item, count) pairs; tag members gathered as the table's menu does.
    private static CraftingResolver.CraftingResolution craft(RedstoneTableServerConfig config, String recipePath, Object... stored) {
        List<RedstoneTableRecipe> catalog = RedstoneTableRecipeCatalog.sortedEnabled(bundled, config);
        List<CraftingResolver.InventorySlotState> tableSlots = new ArrayList<>();
        List<CraftingResolver.InventorySlotState> playerSlots = new ArrayList<>();
        List<ResourceId> items = new ArrayList<>();
        // Slot i holds pair i, with the item name at stored[2i] and the count at stored[2i+1];
        // past the last pair, slots are empty with a null id and 0 count. For example, ("oak_log",
        // 1, "redstone", 3, "stone", 3) fills slots 0 to 2. Counts are cast to Integer, so they
        // must be passed as ints.
        for (int index = 0; index < 20; index++) {
            ResourceId itemId = index * 2 < stored.length ? ResourceId.parse("minecraft:" + stored[index * 2]) : null;
            tableSlots.add(new CraftingResolver.InventorySlotState(itemId, itemId == null ? 0 : (Integer) stored[index * 2 + 1], 64));
            if (itemId != null) {
                items.add(itemId);
            }
        }
        for (int index = 0; index < 36; index++) {
            playerSlots.add(CraftingResolver.InventorySlotState.empty(64));
        }
        // Tag members are looked for among the stored items and every catalog result, so an
        // intermediate such as oak planks made by a prep craft can fill a planks-tag ingredient
        // even when none is stored.
        catalog.forEach(recipe -> items.add(recipe.resultItemId()));
        Map<ResourceId, List<ResourceId>> tagMembers = new LinkedHashMap<>();
        // Each tag id maps to the matching items in first-seen order without duplicates; a tag
        // used by several recipes is simply recomputed with the same result.
        catalog.forEach(recipe -> recipe.ingredients().stream().filter(RedstoneTableIngredient::isTag).forEach(ingredient ->
                tagMembers.put(ingredient.tagId(), items.stream().filter(item -> inTag(item, ingredient.tagId())).distinct().toList())));
        // Picks the recipe by path alone, taking the first match; it throws if the recipe is
        // absent from the config-filtered catalog.
        RedstoneTableRecipe recipe = catalog.stream().filter(candidate -> candidate.id().path().equals(recipePath)).findFirst().orElseThrow();
        return CraftingResolver.resolveSingle(new CraftingResolver.CraftingInventoryState(tableSlots, playerSlots, tagMembers, Map.of()),
                catalog, recipe, SourcePolicy.TABLE_FIRST_THEN_PLAYER);
    }

    /**
     * An item counts as a member if the game's item tag contains it or if the mod's own tag
     * catalog lists it, so ids the game tag does not cover can still match.
     */
    private static boolean inTag(ResourceId itemId, ResourceId tagId) {
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(itemId.asString())));
        return stack.is(TagKey.create(Registries.ITEM, Identifier.parse(tagId.asString())))
                || RedstoneTableIngredientTagCatalog.containsItem(tagId, itemId);
    }

    private static Map<String, Integer> contents(List<CraftingResolver.InventorySlotState> slots) {
        Map<String, Integer> contents = new LinkedHashMap<>();
        // Adds up counts per item id and skips empty slots; comparing against Map.of checks
        // contents only, so the order does not matter.
        slots.stream().filter(slot -> !slot.isEmpty()).forEach(slot -> contents.merge(slot.itemId().asString(), slot.count(), Integer::sum));
        return contents;
    }
}
