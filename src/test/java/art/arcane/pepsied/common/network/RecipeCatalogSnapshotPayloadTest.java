/*
 * Sends a recipe list through the network path: sendRecipeCatalogSnapshot writes it to the
 * player's connection, and afterwards the client-side remote catalog state must hold an equal
 * list. One recipe mixes an item and a tag ingredient with counts; the other has a blank category,
 * both flags set and a config gate. Together they exercise what the payload encodes.
 */
package art.arcane.pepsied.common.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import art.arcane.pepsied.common.model.ResourceId;
import art.arcane.pepsied.common.recipe.RecipeConfigGate;
import art.arcane.pepsied.common.recipe.RedstoneTableIngredient;
import art.arcane.pepsied.common.recipe.RedstoneTableRecipe;
import art.arcane.pepsied.common.recipe.RedstoneTableRemoteRecipeCatalogState;
import art.arcane.pepsied.fabric.FabricTestGame;

import java.util.List;

import org.junit.jupiter.api.Test;

class RecipeCatalogSnapshotPayloadTest {
    // Hidden, prep-only and gated recipes (which the listed catalog leaves out) keep every field through the bytes.
    @Test
    void catalogWithTagsFlagsAndGatesSurvivesTheBufferWriterAndReader() {
        // Joining first gives FabricTestGame.PLAYER a live connection for the payload to travel
        // over.
        FabricTestGame.join(true);
        List<RedstoneTableRecipe> recipes = List.of(
            new RedstoneTableRecipe(ResourceId.parse("redstone_table:repeater"),
                List.of(RedstoneTableIngredient.item(ResourceId.parse("minecraft:redstone_torch"), 2),
                    RedstoneTableIngredient.tag(ResourceId.parse("redstone_table:stone_variants"), 3)),
                ResourceId.parse("minecraft:repeater"), 1, "redstone", 2),
            new RedstoneTableRecipe(ResourceId.parse("redstone_table:prep/quartz"),
                List.of(RedstoneTableIngredient.item(ResourceId.parse("minecraft:quartz_block"), 1)),
                ResourceId.parse("minecraft:quartz"), 4, "", 0, true, true,
                RecipeConfigGate.tryParse("allow_quartz_block_uncrafting").orElseThrow()));

        RedstoneTableNetworking.sendRecipeCatalogSnapshot(FabricTestGame.PLAYER, recipes);

        // The comparison covers the whole list in order, so a dropped, reordered or altered field
        // in either recipe fails it.
        assertEquals(recipes, RedstoneTableRemoteRecipeCatalogState.snapshot().recipes());
    }
}
