/*
 * Runs the datagen entry point into a temporary folder and checks one sample of each kind of
 * resource it emits: block states, block and item models, language strings, a loot table, an item
 * tag, and the redstoner trade sets for levels 1 to 5. A stale.json placed there beforehand must
 * be gone afterwards, so main empties the folder before it writes.
 */
package art.arcane.pepsied.common.datagen;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RedstoneTableDatagenMainTest {
    @TempDir
    Path output;

    @Test
    void writesEveryKindOfResourceIntoAFreshFolder() throws Exception {
        Files.writeString(output.resolve("stale.json"), "{}");
        RedstoneTableDatagenMain.main(new String[]{output.toString()});

        assertFalse(Files.exists(output.resolve("stale.json")));
        // The table's block state must carry exactly eight variant keys.
        assertEquals(8, read("assets/redstone_table/blockstates/redstone_table.json").getAsJsonObject("variants").size());
        assertTrue(Files.exists(output.resolve("assets/redstone_table/models/block/redstone_table_open.json")));
        assertTrue(Files.exists(output.resolve("assets/redstone_table/models/item/redstone_table.json")));
        assertEquals("Redstone Table", read("assets/redstone_table/lang/en_us.json").get("container.redstone_table.redstone_table").getAsString());
        assertTrue(read("data/redstone_table/loot_table/blocks/redstone_table.json").toString().contains("copy_name"));
        assertTrue(read("data/redstone_table/tags/item/stone_variants.json").toString().contains("minecraft:andesite"));
        // Each of the five villager levels must have a trades array that is not empty.
        for (int level = 1; level <= 5; level++) {
            assertFalse(read("data/redstone_table/trade_set/redstoner/level_" + level + ".json").getAsJsonArray("trades").isEmpty());
        }
    }

    /**
     * Parses a generated file, found relative to the output folder, as a JSON object; it throws if
     * the file is missing or is not an object.
     */
    private JsonObject read(String path) throws Exception {
        return JsonParser.parseString(Files.readString(output.resolve(path))).getAsJsonObject();
    }
}
