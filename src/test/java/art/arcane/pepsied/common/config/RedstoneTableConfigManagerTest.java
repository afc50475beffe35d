/*
 * Tests the config manager against a temporary folder. init writes commented TOML files for server
 * and client, and reloadNow rereads hand edits into server(). An unrecognised enum value keeps the
 * value already in force. A file that cannot be decoded keeps the old values and is left
 * byte-for-byte as it was. A legacy server.json is migrated into TOML. The last test works without
 * files: a recipe carrying a config gate drops out of the sorted, enabled catalog once its server
 * option is off, and gate names parse after trimming and regardless of case.
 */
package art.arcane.pepsied.common.config;

import art.arcane.pepsied.common.model.ResourceId;
import art.arcane.pepsied.common.recipe.RecipeConfigGate;
import art.arcane.pepsied.common.recipe.RedstoneTableIngredient;
import art.arcane.pepsied.common.recipe.RedstoneTableRecipe;
import art.arcane.pepsied.common.recipe.RedstoneTableRecipeCatalog;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RedstoneTableConfigManagerTest {
    @TempDir
    Path configDir;

    @Test
    void writesCommentedFilesReadsEditsAndFallsBackOnUnknownValues() throws Exception {
        // init creates redstone_table/server.toml and redstone_table/client.toml under the given
        // folder, and every later step reads or edits those two paths.
        RedstoneTableConfigManager.init(configDir);
        Path server = configDir.resolve("redstone_table/server.toml");
        String written = Files.readString(server);
        assertTrue(written.contains("# Default: contextual"), written);
        assertTrue(written.contains("allow_hopper_routing = true"));
        assertTrue(Files.readString(configDir.resolve("redstone_table/client.toml")).contains("# Options:"));

        // Both replace calls rely on the exact text that init writes. If the key spacing or the
        // quoting changes, replace silently matches nothing and the assertions below fail.
        Files.writeString(server, written
                .replace("allow_hopper_routing = true", "allow_hopper_routing = false")
                .replace("craft_result_delivery_mode = \"contextual\"", "craft_result_delivery_mode = \"cursor\""));
        RedstoneTableConfigManager.reloadNow();
        assertFalse(RedstoneTableConfigManager.server().allowHopperRouting());
        assertEquals(CraftResultDeliveryMode.CURSOR, RedstoneTableConfigManager.server().craftResultDeliveryMode());

        // "sideways" is not a CraftResultDeliveryMode, so the reload must keep CURSOR from the
        // previous reload rather than fall back to the contextual default.
        Files.writeString(server, Files.readString(server).replace("\"cursor\"", "\"sideways\""));
        RedstoneTableConfigManager.reloadNow();
        assertEquals(CraftResultDeliveryMode.CURSOR, RedstoneTableConfigManager.server().craftResultDeliveryMode(),
                "an unknown value keeps the value in force");

        // The accented letter, encoded as one ISO-8859-1 byte, forms an invalid UTF-8 sequence,
        // which makes the whole file undecodable as UTF-8.
        byte[] unreadable = ("# r\u00e9glages\n" + Files.readString(server)).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        Files.write(server, unreadable);
        RedstoneTableConfigManager.reloadNow();
        assertEquals(CraftResultDeliveryMode.CURSOR, RedstoneTableConfigManager.server().craftResultDeliveryMode());
        assertArrayEquals(unreadable, Files.readAllBytes(server), "a file that cannot be read is not rewritten");
    }

    @Test
    void migratesLegacyJson() throws Exception {
        Files.createDirectories(configDir.resolve("redstone_table"));
        // The legacy keys differ from the TOML keys: hopperOutputRoutingMode "storage_then_player"
        // must come out as allow_hopper_routing false, and allowWoolToStringConversion carries
        // over as it is.
        Files.writeString(configDir.resolve("redstone_table/server.json"),
                "{\"hopperOutputRoutingMode\": \"storage_then_player\", \"allowWoolToStringConversion\": true}");
        RedstoneTableConfigManager.init(configDir);
        assertFalse(RedstoneTableConfigManager.server().allowHopperRouting());
        assertTrue(RedstoneTableConfigManager.server().allowWoolToStringConversion());
        // Migration also writes the converted value into a new server.toml, not just into the
        // in-memory config.
        assertTrue(Files.readString(configDir.resolve("redstone_table/server.toml")).contains("allow_hopper_routing = false"));
    }

    @Test
    void recipeGatesFollowTheServerConfig() {
        // The final argument attaches the quartz-uncrafting gate, which ties whether this recipe
        // is listed to that server flag.
        RedstoneTableRecipe quartz = new RedstoneTableRecipe(ResourceId.parse("redstone_table:prep/quartz"),
                List.of(RedstoneTableIngredient.item(ResourceId.parse("minecraft:quartz_block"), 1)),
                ResourceId.parse("minecraft:quartz"), 4, "prep", 0, true, true, RecipeConfigGate.ALLOW_QUARTZ_BLOCK_UNCRAFTING);
        RedstoneTableServerConfig defaults = RedstoneTableServerConfig.defaults();
        // The defaults have the quartz flag on, so the recipe survives; with the flag off,
        // sortedEnabled returns an empty list.
        assertEquals(List.of(quartz), RedstoneTableRecipeCatalog.sortedEnabled(List.of(quartz), defaults));
        assertEquals(List.of(), RedstoneTableRecipeCatalog.sortedEnabled(List.of(quartz), defaults.withAllowQuartzBlockUncrafting(false)));
        assertEquals(RecipeConfigGate.ALLOW_WOOL_TO_STRING_CONVERSION, RecipeConfigGate.tryParse(" Allow_Wool_To_String_Conversion ").orElseThrow());
    }
}
