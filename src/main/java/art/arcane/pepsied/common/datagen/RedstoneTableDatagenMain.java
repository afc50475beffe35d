/*
 * Builds the JSON resource files for the redstone table block, its item tags and the redstoner
 * villager trades, and writes them under the single directory named on the command line. main
 * wipes and recreates that directory and then calls resources(). resources() fills an
 * insertion-ordered map from a path relative to the output root to a JSON tree. Each entry is then
 * pretty-printed and written with a trailing newline. Trade data comes from RedstonerTradeCatalog,
 * tag contents from RedstoneTableTagDefinitions, and translation aliases from
 * RedstonerProfessionData. The block models are written as formatted text templates and parsed
 * back into JSON, so every file goes out through the same Gson instance.
 */
package art.arcane.pepsied.common.datagen;

import art.arcane.pepsied.common.model.ResourceId;
import art.arcane.pepsied.common.villager.RedstonerProfessionData;
import art.arcane.pepsied.common.villager.RedstonerTradeCatalog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public final class RedstoneTableDatagenMain {
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    /**
     * Only static members exist, so instances are not needed.
     */
    private RedstoneTableDatagenMain() {
    }

    /**
     * Exactly one argument is required, and the check runs before anything on disk is touched.
     */
    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            throw new IllegalArgumentException("Expected a single output directory argument");
        }
        Path outputRoot = Path.of(args[0]);
        // Clearing the root first means files whose paths are no longer produced by resources() do
        // not remain beside the fresh output.
        recreateDirectory(outputRoot);
        // The LinkedHashMap gives a fixed write order, and each path appears once because a
        // repeated key in resources() replaces the earlier value.
        for (Map.Entry<String, JsonElement> entry : resources().entrySet()) {
            Path outputPath = outputRoot.resolve(entry.getKey());
            // Needed for nested keys such as
            // data/redstone_table/villager_trade/redstoner/level_1/..., whose parent folders do
            // not exist after the root was recreated.
            Files.createDirectories(outputPath.getParent());
            Files.writeString(outputPath, GSON.toJson(entry.getValue()) + "\n", StandardCharsets.UTF_8);
        }
    }

    /**
     * Keys are paths relative to the output root and values are the JSON to write. If two builders
     * produce the same path, the later put wins, so the order of these calls decides which content
     * survives.
     */
    private static Map<String, JsonElement> resources() {
        Map<String, JsonElement> resources = new LinkedHashMap<>();
        resources.put(assetPath("blockstates/redstone_table.json"), blockstate());
        resources.put(assetPath("models/block/redstone_table.json"), blockModel(false));
        resources.put(assetPath("models/block/redstone_table_open.json"), blockModel(true));
        resources.put(assetPath("models/item/redstone_table.json"), itemModel());
        resources.put(assetPath("lang/en_us.json"), lang());
        resources.put(dataPath("loot_table/blocks/redstone_table.json"), blockLootTable());
        // This path is hard-coded under the minecraft namespace instead of going through dataPath,
        // because the tag it adds to lives in that namespace.
        resources.put("data/minecraft/tags/block/mineable/pickaxe.json", pickaxeMineableTag());
        // Each tag id becomes its own file at the tag's own namespace, e.g. ns:foo/bar maps to
        // data/ns/tags/item/foo/bar.json.
        for (Map.Entry<ResourceId, List<ResourceId>> entry : RedstoneTableTagDefinitions.itemTags().entrySet()) {
            resources.put(tagPath(entry.getKey()), itemTag(entry.getValue()));
        }
        addRedstonerTradeResources(resources);
        return resources;
    }

    /**
     * For each level, one villager_trade file is written per trade, plus one trade_set file that
     * lists the ids of those trades. Example: a level 1 sell trade for minecraft:redstone gives
     * the file data/redstone_table/villager_trade/redstoner/level_1/sell_redstone.json and the id
     * "redstone_table:redstoner/level_1/sell_redstone".
     */
    private static void addRedstonerTradeResources(Map<String, JsonElement> resources) {
        for (Map.Entry<Integer, List<RedstonerTradeCatalog.TradeDefinition>> entry : RedstonerTradeCatalog.byLevel().entrySet()) {
            int level = entry.getKey();
            JsonArray tradeIds = new JsonArray();
            for (RedstonerTradeCatalog.TradeDefinition trade : entry.getValue()) {
                String tradePath = redstonerTradePath(level, trade);
                resources.put(dataPath("villager_trade/" + tradePath + ".json"), villagerTrade(trade));
                // The id reuses tradePath with the redstone_table namespace that dataPath writes
                // under, so each listed id points at the file written on the line above.
                tradeIds.add("redstone_table:" + tradePath);
            }
            // A level with an empty trade list still gets a set file, whose trades array is empty.
            resources.put(dataPath("trade_set/redstoner/level_" + level + ".json"), redstonerTradeSet(level, tradeIds));
        }
    }

    /**
     * The item's namespace is dropped and any '/' in its path becomes '_', so the result is one
     * file name segment, e.g. level 2, BUY_FROM_PLAYER, item path "foo/bar" gives
     * "redstoner/level_2/buy_foo_bar".
     */
    private static String redstonerTradePath(int level, RedstonerTradeCatalog.TradeDefinition trade) {
        // This switch expression over the enum has no default, so a new TradeDirection constant
        // stops compilation here until it is mapped.
        String direction = switch (trade.direction()) {
            case BUY_FROM_PLAYER -> "buy";
            case SELL_TO_PLAYER -> "sell";
        };
        return "redstoner/level_" + level + "/" + direction + "_" + trade.itemId().path().replace('/', '_');
    }

    /**
     * The direction decides which side holds the emeralds. With BUY_FROM_PLAYER, itemCount 4 and
     * emeraldCount 1, the villager wants 4 of the item and gives one emerald. A SELL_TO_PLAYER
     * trade swaps the two sides.
     */
    private static JsonObject villagerTrade(RedstonerTradeCatalog.TradeDefinition trade) {
        ResourceId wantedItem;
        int wantedCount;
        ResourceId givenItem;
        int givenCount;
        if (trade.direction() == RedstonerTradeCatalog.TradeDirection.BUY_FROM_PLAYER) {
            wantedItem = trade.itemId();
            wantedCount = trade.itemCount();
            givenItem = ResourceId.parse("minecraft:emerald");
            givenCount = trade.emeraldCount();
        } else {
            wantedItem = ResourceId.parse("minecraft:emerald");
            wantedCount = trade.emeraldCount();
            givenItem = trade.itemId();
            givenCount = trade.itemCount();
        }
        JsonObject root = new JsonObject();
        root.add("wants", tradeItem(wantedItem, wantedCount));
        root.add("gives", tradeItem(givenItem, givenCount));
        root.addProperty("max_uses", trade.maxUses());
        // Unlike the counts, uses and xp taken from the catalog, this discount is the same fixed
        // 0.05 for every trade.
        root.addProperty("reputation_discount", 0.05F);
        root.addProperty("xp", trade.villagerXp());
        return root;
    }

    /**
     * Only a count other than 1 is written, so a single item comes out as just {"id": ...}. Zero
     * or negative counts are written unchanged.
     */
    private static JsonObject tradeItem(ResourceId itemId, int count) {
        JsonObject item = new JsonObject();
        item.addProperty("id", itemId.asString());
        if (count != 1) {
            item.addProperty("count", count);
        }
        return item;
    }

    /**
     * The caller's array is attached as it is, not copied. The amount is a fixed 2.0 for every
     * level, and the random_sequence id follows the level, e.g. level 3 gives
     * "redstone_table:trade_set/redstoner/level_3".
     */
    private static JsonObject redstonerTradeSet(int level, JsonArray tradeIds) {
        JsonObject root = new JsonObject();
        root.add("trades", tradeIds);
        root.addProperty("amount", 2.0F);
        root.addProperty("random_sequence", "redstone_table:trade_set/redstoner/level_" + level);
        return root;
    }

    /**
     * Produces eight variants, four facings for each open state. Closed states use the
     * redstone_table model and open states use the redstone_table_open model.
     */
    private static JsonObject blockstate() {
        JsonObject variants = new JsonObject();
        addFacingVariants(variants, false, "redstone_table:block/redstone_table");
        addFacingVariants(variants, true, "redstone_table:block/redstone_table_open");
        JsonObject root = new JsonObject();
        root.add("variants", variants);
        return root;
    }

    /**
     * The open flag picks the textures and the geometry. %1$s is the top texture (also used for
     * particles), %2$s the core texture, %3$s the top section, and %4$s and %5$s the extra parts
     * that only the open model has. The legs, feet and body in the template are shared by both
     * states.
     */
    private static JsonObject blockModel(boolean open) {
        String topTexture = open ? "redstone_table:block/redstone_table_top_open" : "redstone_table:block/redstone_table_top";
        String coreTexture = open ? "redstone_table:block/redstone_table_core_open" : "redstone_table:block/redstone_table_core";
        // Closed: a single 16x5x16 slab from y 11 to 16. Open: rim pieces around a recessed 12x12
        // surface that ends at y 14. The south rim is split into x 0-4 and 12-16, leaving a gap
        // that the mechanism fills. The elements in this text are separated by commas but have no
        // leading or trailing comma, because the template puts one after %3$s.
        String topSection = open
                ? """
                {
                  "from": [0, 11, 0],
                  "to": [16, 16, 2],
                  "faces": {
                    "down": { "texture": "#bottom" },
                    "up": { "texture": "#rim_top" },
                    "north": { "texture": "#rim_side" },
                    "south": { "texture": "#rim_side" },
                    "west": { "texture": "#rim_side" },
                    "east": { "texture": "#rim_side" }
                  }
                },
                {
                  "from": [0, 11, 2],
                  "to": [2, 16, 16],
                  "faces": {
                    "down": { "texture": "#bottom" },
                    "up": { "texture": "#rim_top" },
                    "north": { "texture": "#rim_side" },
                    "south": { "texture": "#rim_side" },
                    "west": { "texture": "#rim_side" },
                    "east": { "texture": "#rim_side" }
                  }
                },
                {
                  "from": [14, 11, 2],
                  "to": [16, 16, 16],
                  "faces": {
                    "down": { "texture": "#bottom" },
                    "up": { "texture": "#rim_top" },
                    "north": { "texture": "#rim_side" },
                    "south": { "texture": "#rim_side" },
                    "west": { "texture": "#rim_side" },
                    "east": { "texture": "#rim_side" }
                  }
                },
                {
                  "from": [0, 11, 14],
                  "to": [4, 16, 16],
                  "faces": {
                    "down": { "texture": "#bottom" },
                    "up": { "texture": "#rim_top" },
                    "north": { "texture": "#rim_side" },
                    "south": { "texture": "#rim_side" },
                    "west": { "texture": "#rim_side" },
                    "east": { "texture": "#rim_side" }
                  }
                },
                {
                  "from": [12, 11, 14],
                  "to": [16, 16, 16],
                  "faces": {
                    "down": { "texture": "#bottom" },
                    "up": { "texture": "#rim_top" },
                    "north": { "texture": "#rim_side" },
                    "south": { "texture": "#rim_side" },
                    "west": { "texture": "#rim_side" },
                    "east": { "texture": "#rim_side" }
                  }
                },
                {
                  "from": [2, 11, 2],
                  "to": [14, 14, 14],
                  "faces": {
                    "down": { "texture": "#bottom" },
                    "up": { "uv": [0, 0, 16, 16], "texture": "#top" },
                    "north": { "texture": "#rim_side" },
                    "south": { "texture": "#rim_side" },
                    "west": { "texture": "#rim_side" },
                    "east": { "texture": "#rim_side" }
                  }
                }
                """
                : """
                {
                  "from": [0, 11, 0],
                  "to": [16, 16, 16],
                  "faces": {
                    "down": { "texture": "#bottom" },
                    "up": { "uv": [0, 0, 16, 16], "texture": "#top" },
                    "north": { "texture": "#rim_side" },
                    "south": { "texture": "#rim_side" },
                    "west": { "texture": "#rim_side" },
                    "east": { "texture": "#rim_side" }
                  }
                }
                """;
        // The text starts with a comma because the template places %4$s directly after the last
        // fixed element's closing brace. The closed value is empty, so no dangling comma appears
        // in the array.
        String mechanismSection = open
                ? """
                ,
                {
                  "from": [4, 12, 10],
                  "to": [12, 13, 14],
                  "faces": {
                    "down": { "texture": "#housing" },
                    "up": { "texture": "#housing" },
                    "north": { "texture": "#housing" },
                    "south": { "texture": "#housing" },
                    "west": { "texture": "#housing" },
                    "east": { "texture": "#housing" }
                  }
                },
                {
                  "from": [4, 13, 11],
                  "to": [6, 16, 14],
                  "faces": {
                    "down": { "texture": "#housing" },
                    "up": { "texture": "#housing" },
                    "north": { "texture": "#housing" },
                    "south": { "texture": "#housing" },
                    "west": { "texture": "#housing" },
                    "east": { "texture": "#housing" }
                  }
                },
                {
                  "from": [10, 13, 11],
                  "to": [12, 16, 14],
                  "faces": {
                    "down": { "texture": "#housing" },
                    "up": { "texture": "#housing" },
                    "north": { "texture": "#housing" },
                    "south": { "texture": "#housing" },
                    "west": { "texture": "#housing" },
                    "east": { "texture": "#housing" }
                  }
                },
                {
                  "from": [6, 14, 11],
                  "to": [10, 16, 14],
                  "faces": {
                    "down": { "texture": "#housing" },
                    "up": { "texture": "#housing" },
                    "north": { "texture": "#housing" },
                    "south": { "texture": "#housing" },
                    "west": { "texture": "#housing" },
                    "east": { "texture": "#housing" }
                  }
                },
                {
                  "from": [6, 12, 10],
                  "to": [10, 14, 11],
                  "faces": {
                    "down": { "texture": "#housing" },
                    "up": { "texture": "#housing" },
                    "north": { "uv": [0, 0, 16, 16], "texture": "#core" },
                    "south": { "texture": "#housing" },
                    "west": { "texture": "#housing" },
                    "east": { "texture": "#housing" }
                  }
                }
                """
                : "";
        // Uses the same leading-comma rule as mechanismSection, since %5$s directly follows %4$s.
        // The crystal is a 2x1x2 cube at the centre, textured with the core texture.
        String openCrystal = open
                ? """
                ,
                {
                  "from": [7, 14, 7],
                  "to": [9, 15, 9],
                  "faces": {
                    "down": { "texture": "#core" },
                    "up": { "texture": "#core" },
                    "north": { "texture": "#core" },
                    "south": { "texture": "#core" },
                    "west": { "texture": "#core" },
                    "east": { "texture": "#core" }
                  }
                }
                """
                : "";
        // formatted fills the five placeholders in order, and parseObject turns the text into a
        // tree. Text that Gson cannot parse therefore fails here, while the program generates
        // files, and the parsed result is re-printed in the same style as the other resources.
        return parseObject("""
                {
                  "parent": "block/block",
                  "textures": {
                    "particle": "%1$s",
                    "bottom": "redstone_table:block/redstone_table_bottom",
                    "top": "%1$s",
                    "rim_top": "redstone_table:block/redstone_table_rim_top",
                    "rim_side": "redstone_table:block/redstone_table_rim_side",
                    "front": "redstone_table:block/redstone_table_front",
                    "side": "redstone_table:block/redstone_table_side",
                    "back": "redstone_table:block/redstone_table_back",
                    "wood": "redstone_table:block/redstone_table_wood",
                    "metal": "redstone_table:block/redstone_table_metal",
                    "housing": "redstone_table:block/redstone_table_housing",
                    "core": "%2$s"
                  },
                  "elements": [
                    %3$s,
                    {
                      "from": [2, 1, 2],
                      "to": [14, 11, 14],
                      "faces": {
                        "down": { "texture": "#bottom" },
                        "up": { "texture": "#bottom" },
                        "north": { "uv": [0, 0, 16, 16], "texture": "#front" },
                        "south": { "uv": [0, 0, 16, 16], "texture": "#back" },
                        "west": { "uv": [0, 0, 16, 16], "texture": "#side" },
                        "east": { "uv": [0, 0, 16, 16], "texture": "#side" }
                      }
                    },
                    {
                      "from": [1, 2, 1],
                      "to": [3, 11, 3],
                      "faces": {
                        "down": { "texture": "#wood" },
                        "up": { "texture": "#wood" },
                        "north": { "texture": "#wood" },
                        "south": { "texture": "#wood" },
                        "west": { "texture": "#wood" },
                        "east": { "texture": "#wood" }
                      }
                    },
                    {
                      "from": [13, 2, 1],
                      "to": [15, 11, 3],
                      "faces": {
                        "down": { "texture": "#wood" },
                        "up": { "texture": "#wood" },
                        "north": { "texture": "#wood" },
                        "south": { "texture": "#wood" },
                        "west": { "texture": "#wood" },
                        "east": { "texture": "#wood" }
                      }
                    },
                    {
                      "from": [1, 2, 13],
                      "to": [3, 11, 15],
                      "faces": {
                        "down": { "texture": "#wood" },
                        "up": { "texture": "#wood" },
                        "north": { "texture": "#wood" },
                        "south": { "texture": "#wood" },
                        "west": { "texture": "#wood" },
                        "east": { "texture": "#wood" }
                      }
                    },
                    {
                      "from": [13, 2, 13],
                      "to": [15, 11, 15],
                      "faces": {
                        "down": { "texture": "#wood" },
                        "up": { "texture": "#wood" },
                        "north": { "texture": "#wood" },
                        "south": { "texture": "#wood" },
                        "west": { "texture": "#wood" },
                        "east": { "texture": "#wood" }
                      }
                    },
                    {
                      "from": [1, 0, 1],
                      "to": [3, 2, 3],
                      "faces": {
                        "down": { "texture": "#metal" },
                        "up": { "texture": "#metal" },
                        "north": { "texture": "#metal" },
                        "south": { "texture": "#metal" },
                        "west": { "texture": "#metal" },
                        "east": { "texture": "#metal" }
                      }
                    },
                    {
                      "from": [13, 0, 1],
                      "to": [15, 2, 3],
                      "faces": {
                        "down": { "texture": "#metal" },
                        "up": { "texture": "#metal" },
                        "north": { "texture": "#metal" },
                        "south": { "texture": "#metal" },
                        "west": { "texture": "#metal" },
                        "east": { "texture": "#metal" }
                      }
                    },
                    {
                      "from": [1, 0, 13],
                      "to": [3, 2, 15],
                      "faces": {
                        "down": { "texture": "#metal" },
                        "up": { "texture": "#metal" },
                        "north": { "texture": "#metal" },
                        "south": { "texture": "#metal" },
                        "west": { "texture": "#metal" },
                        "east": { "texture": "#metal" }
                      }
                    },
                    {
                      "from": [13, 0, 13],
                      "to": [15, 2, 15],
                      "faces": {
                        "down": { "texture": "#metal" },
                        "up": { "texture": "#metal" },
                        "north": { "texture": "#metal" },
                        "south": { "texture": "#metal" },
                        "west": { "texture": "#metal" },
                        "east": { "texture": "#metal" }
                      }
                    }%4$s%5$s
                  ]
                }
                """.formatted(topTexture, coreTexture, topSection, mechanismSection, openCrystal));
    }

    /**
     * The item has no model of its own and only inherits the closed block model.
     */
    private static JsonObject itemModel() {
        JsonObject root = new JsonObject();
        root.addProperty("parent", "redstone_table:block/redstone_table");
        return root;
    }

    private static JsonObject parseObject(String json) {
        return GSON.fromJson(json, JsonObject.class);
    }

    /**
     * Three fixed keys name the block, item and container, then every profession alias is added.
     * addProperty replaces an existing key, so an alias that appears in both lists ends up as
     * "Zombie Redstoner", because the zombie loop runs second.
     */
    private static JsonObject lang() {
        JsonObject root = new JsonObject();
        root.addProperty("block.redstone_table.redstone_table", "Redstone Table");
        root.addProperty("item.redstone_table.redstone_table", "Redstone Table");
        root.addProperty("container.redstone_table.redstone_table", "Redstone Table");
        for (String translationKey : RedstonerProfessionData.translationKeyAliases()) {
            root.addProperty(translationKey, "Redstoner");
        }
        for (String translationKey : RedstonerProfessionData.zombieTranslationKeyAliases()) {
            root.addProperty(translationKey, "Zombie Redstoner");
        }
        return root;
    }

    /**
     * Builds one pool with one roll and one entry, which drops the table item. copy_name takes the
     * name from the block entity, and the pool-level survives_explosion condition applies to the
     * whole pool.
     */
    private static JsonObject blockLootTable() {
        JsonObject root = new JsonObject();
        root.addProperty("type", "minecraft:block");

        JsonObject entry = new JsonObject();
        entry.addProperty("type", "minecraft:item");
        entry.addProperty("name", "redstone_table:redstone_table");

        JsonObject copyName = new JsonObject();
        copyName.addProperty("function", "minecraft:copy_name");
        copyName.addProperty("source", "block_entity");
        JsonArray functions = new JsonArray();
        functions.add(copyName);
        entry.add("functions", functions);

        JsonObject survivesExplosion = new JsonObject();
        survivesExplosion.addProperty("condition", "minecraft:survives_explosion");
        JsonArray entries = new JsonArray();
        entries.add(entry);
        JsonArray conditions = new JsonArray();
        conditions.add(survivesExplosion);
        JsonObject pool = new JsonObject();
        pool.addProperty("rolls", 1);
        pool.add("entries", entries);
        pool.add("conditions", conditions);
        JsonArray pools = new JsonArray();
        pools.add(pool);
        root.add("pools", pools);
        return root;
    }

    /**
     * With replace set to false, the single value is added to the existing tag contents rather
     * than replacing them.
     */
    private static JsonObject pickaxeMineableTag() {
        JsonObject root = new JsonObject();
        root.addProperty("replace", false);
        JsonArray values = new JsonArray();
        values.add("redstone_table:redstone_table");
        root.add("values", values);
        return root;
    }

    /**
     * Values keep the list's order, and an empty list yields an empty values array.
     */
    private static JsonObject itemTag(List<ResourceId> values) {
        JsonObject root = new JsonObject();
        root.addProperty("replace", false);
        JsonArray entries = new JsonArray();
        for (ResourceId value : values) {
            entries.add(value.asString());
        }
        root.add("values", entries);
        return root;
    }

    /**
     * Each facing maps to a y rotation in degrees: north none, east 90, south 180, west 270, all
     * using the same model for the given open state.
     */
    private static void addFacingVariants(JsonObject variants, boolean open, String model) {
        String openValue = open ? "true" : "false";
        variants.add("facing=north,open=" + openValue, variant(model, null));
        variants.add("facing=east,open=" + openValue, variant(model, 90));
        variants.add("facing=south,open=" + openValue, variant(model, 180));
        variants.add("facing=west,open=" + openValue, variant(model, 270));
    }

    /**
     * A null rotation leaves out the "y" key entirely rather than writing 0, which is what north
     * uses.
     */
    private static JsonObject variant(String model, Integer yRotation) {
        JsonObject variant = new JsonObject();
        variant.addProperty("model", model);
        if (yRotation != null) {
            variant.addProperty("y", yRotation);
        }
        return variant;
    }

    /**
     * uv must have at least four elements, or indexing throws ArrayIndexOutOfBoundsException. A
     * null cullFace leaves out the "cullface" key.
     */
    private static JsonObject face(int[] uv, String texture, String cullFace) {
        JsonObject face = new JsonObject();
        face.add("uv", intArray(uv[0], uv[1], uv[2], uv[3]));
        face.addProperty("texture", texture);
        if (cullFace != null) {
            face.addProperty("cullface", cullFace);
        }
        return face;
    }

    private static JsonArray intArray(int... values) {
        JsonArray array = new JsonArray();
        for (int value : values) {
            array.add(value);
        }
        return array;
    }

    private static String assetPath(String relativePath) {
        return "assets/redstone_table/" + relativePath;
    }

    private static String dataPath(String relativePath) {
        return "data/redstone_table/" + relativePath;
    }

    /**
     * Unlike dataPath, the namespace comes from the tag id, so tags can extend other namespaces,
     * such as minecraft.
     */
    private static String tagPath(ResourceId tagId) {
        return "data/" + tagId.namespace() + "/tags/item/" + tagId.path() + ".json";
    }

    /**
     * A missing root is simply created. Otherwise Files.walk also returns the root itself, so the
     * root is deleted along with its contents and then recreated below.
     */
    private static void recreateDirectory(Path root) throws IOException {
        if (Files.exists(root)) {
            try (Stream<Path> stream = Files.walk(root)) {
                // Deepest paths first, so each directory is empty by the time it is deleted.
                stream.sorted((left, right) -> right.getNameCount() - left.getNameCount())
                        .forEach(path -> {
                            // The forEach lambda cannot throw the checked IOException, so the
                            // failure is wrapped with the path in its message and the original
                            // exception as its cause.
                            try {
                                Files.delete(path);
                            } catch (IOException exception) {
                                throw new RuntimeException("Failed to delete " + path, exception);
                            }
                        });
            } catch (RuntimeException exception) {
                // Unwrapping gives callers the original IOException. This covers both the wrapper
                // above and the UncheckedIOException that Files.walk throws while iterating. A
                // runtime exception with any other cause is rethrown unchanged.
                if (exception.getCause() instanceof IOException ioException) {
                    throw ioException;
                }
                throw exception;
            }
        }
        // createDirectories also creates missing parents and does nothing if the directory already
        // exists.
        Files.createDirectories(root);
    }
}
