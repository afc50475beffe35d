/*
 * Decodes one recipe JSON two ways, through MODEL_CODEC.decode and through parseModel with a
 * recipe id and a logger, and checks that both give the same recipe. Missing ingredient and result
 * counts default to 1, the two flags default to false, and required_server_config becomes a
 * RecipeConfigGate. The JSON holds no id, so the codec result gets one through withId before the
 * two are compared. An unknown result item makes the codec return no result and makes parseModel
 * throw JsonParseException.
 */
package art.arcane.pepsied.common.recipe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.common.model.ResourceId;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.List;

import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

class SharedRedstoneTableRecipeSupportTest {
    /**
     * The redstone ingredient and the result both omit "count", which exercises the default of 1.
     */
    private static final String REPEATER_JSON = """
        {"type": "redstone_table:redstone_table",
         "ingredients": [{"item": "minecraft:redstone_torch", "count": 2}, {"item": "minecraft:redstone"},
                         {"tag": "redstone_table:stone_variants", "count": 3}],
         "result": {"item": "minecraft:repeater"},
         "category": "redstone", "sort_order": 2, "required_server_config": "allow_quartz_block_uncrafting"}
        """;

    @Test
    void decodesRecipeJsonThroughCodecAndParserAndRefusesUnknownItems() {
        JsonObject json = JsonParser.parseString(REPEATER_JSON).getAsJsonObject();
        Identifier recipeId = Identifier.parse("redstone_table:repeater");

        RedstoneTableRecipe decoded = SharedRedstoneTableRecipeSupport.MODEL_CODEC.decode(json).getOrThrow();
        RedstoneTableRecipe parsed = SharedRedstoneTableRecipeSupport.parseModel(recipeId, json, LoggerFactory.getLogger("test"));

        assertEquals(List.of(
            RedstoneTableIngredient.item(ResourceId.parse("minecraft:redstone_torch"), 2),
            RedstoneTableIngredient.item(ResourceId.parse("minecraft:redstone"), 1),
            RedstoneTableIngredient.tag(ResourceId.parse("redstone_table:stone_variants"), 3)
        ), decoded.ingredients());
        // Besides the explicit fields, this pins the defaults: a result count of 1 and both flags
        // false.
        assertEquals(new RedstoneTableRecipe(ResourceId.parse("redstone_table:repeater"), decoded.ingredients(),
            ResourceId.parse("minecraft:repeater"), 1, "redstone", 2, false, false, RecipeConfigGate.tryParse("allow_quartz_block_uncrafting").orElseThrow()), parsed);
        assertEquals(parsed, decoded.withId(parsed.id()));

        // Works on a deep copy so the original json object stays unchanged.
        JsonObject unknownResult = json.deepCopy();
        unknownResult.getAsJsonObject("result").addProperty("item", "minecraft:no_such_item");
        // An unknown item surfaces as an error result from the codec, not as a thrown exception.
        assertTrue(SharedRedstoneTableRecipeSupport.MODEL_CODEC.decode(unknownResult).result().isEmpty());
        assertThrows(JsonParseException.class, () -> SharedRedstoneTableRecipeSupport.parseModel(recipeId, unknownResult, LoggerFactory.getLogger("test")));
    }
}
