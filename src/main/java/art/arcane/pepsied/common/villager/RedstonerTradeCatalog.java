/*
 * Defines the redstoner villager's trades as plain data, grouped under levels 1 to 5, each trade
 * recording a direction, an item id, item and emerald counts, maximum uses and villager XP. The
 * whole table is built once in the static initializer. supportedBy returns a copy that keeps only
 * trades whose item passes a caller's test, which the Minecraft-side listing factory uses to drop
 * items the running game lacks.
 */
package art.arcane.pepsied.common.villager;

import art.arcane.pepsied.common.model.ResourceId;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

public final class RedstonerTradeCatalog {

    /**
     * Built during class initialization, so an invalid entry surfaces as
     * ExceptionInInitializerError the first time the class is used.
     */
    private static final Map<Integer, List<TradeDefinition>> TRADES_BY_LEVEL = createCatalog();

    private RedstonerTradeCatalog() {
    }

    /**
     * Returns the shared map; it and its List.of values are unmodifiable.
     */
    public static Map<Integer, List<TradeDefinition>> byLevel() {
        return TRADES_BY_LEVEL;
    }

    /**
     * Tests each trade's item id once per call. A level whose trades all fail keeps its key with
     * an empty list. Example: a predicate rejecting only minecraft:crafter leaves level 5 with 14
     * of its 15 trades. Each call builds a new unmodifiable map.
     */
    public static Map<Integer, List<TradeDefinition>> supportedBy(Predicate<ResourceId> itemAvailability) {
        Objects.requireNonNull(itemAvailability, "itemAvailability");
        Map<Integer, List<TradeDefinition>> trades = new LinkedHashMap<>();
        for (Map.Entry<Integer, List<TradeDefinition>> entry : TRADES_BY_LEVEL.entrySet()) {
            trades.put(
                    entry.getKey(),
                    entry.getValue().stream()
                            .filter(trade -> trade.isSupportedBy(itemAvailability))
                            .toList()
            );
        }
        // Map.copyOf does not keep the LinkedHashMap's insertion order, so callers cannot rely on
        // levels iterating from 1 upward.
        return Map.copyOf(trades);
    }

    /**
     * Keys 1 to 5 are the villager levels and are fixed here; the listing factory's trade set keys
     * cover the same five numbers.
     */
    private static Map<Integer, List<TradeDefinition>> createCatalog() {
        Map<Integer, List<TradeDefinition>> trades = new LinkedHashMap<>();
        trades.put(1, noviceTrades());
        trades.put(2, apprenticeTrades());
        trades.put(3, journeymanTrades());
        trades.put(4, expertTrades());
        trades.put(5, masterTrades());
        // As in supportedBy, Map.copyOf gives an unmodifiable map with unspecified iteration
        // order.
        return Map.copyOf(trades);
    }

    /**
     * Arguments are item id, item count, emerald count, max uses and XP. Example:
     * buy("minecraft:redstone_torch", 16, 1, 16, 2) means the player hands over 16 torches for 1
     * emerald, at most 16 times, for 2 XP. sell("minecraft:rail", 8, 1, 16, 1) means the player
     * pays 1 emerald for 8 rails.
     */
    private static List<TradeDefinition> noviceTrades() {
        return List.of(
                TradeDefinition.buy("minecraft:redstone_torch", 16, 1, 16, 2),
                TradeDefinition.buy("minecraft:lever", 16, 1, 16, 2),
                TradeDefinition.buy("minecraft:stone_button", 24, 1, 16, 2),
                TradeDefinition.buy("minecraft:stone_pressure_plate", 12, 1, 16, 2),
                TradeDefinition.buy("minecraft:rail", 24, 1, 16, 2),
                TradeDefinition.sell("minecraft:redstone_torch", 4, 1, 16, 1),
                TradeDefinition.sell("minecraft:lever", 4, 1, 16, 1),
                TradeDefinition.sell("minecraft:stone_button", 4, 1, 16, 1),
                TradeDefinition.sell("minecraft:stone_pressure_plate", 2, 1, 16, 1),
                TradeDefinition.sell("minecraft:rail", 8, 1, 16, 1),
                TradeDefinition.sell("minecraft:tripwire_hook", 2, 1, 12, 1)
        );
    }

    /**
     * Every apprentice trade has 12 uses and 5 XP; for example, the detector rail sale costs 3
     * emeralds for 4 rails.
     */
    private static List<TradeDefinition> apprenticeTrades() {
        return List.of(
                TradeDefinition.buy("minecraft:repeater", 4, 1, 12, 5),
                TradeDefinition.buy("minecraft:target", 3, 1, 12, 5),
                TradeDefinition.buy("minecraft:note_block", 6, 1, 12, 5),
                TradeDefinition.buy("minecraft:redstone_lamp", 3, 1, 12, 5),
                TradeDefinition.sell("minecraft:repeater", 1, 3, 12, 5),
                TradeDefinition.sell("minecraft:target", 1, 3, 12, 5),
                TradeDefinition.sell("minecraft:note_block", 1, 2, 12, 5),
                TradeDefinition.sell("minecraft:redstone_lamp", 1, 3, 12, 5),
                TradeDefinition.sell("minecraft:detector_rail", 4, 3, 12, 5),
                TradeDefinition.sell("minecraft:activator_rail", 4, 3, 12, 5)
        );
    }

    /**
     * Every journeyman trade gives 10 XP and has 12 uses, except the jukebox, which has 8.
     */
    private static List<TradeDefinition> journeymanTrades() {
        return List.of(
                TradeDefinition.buy("minecraft:comparator", 3, 1, 12, 10),
                TradeDefinition.buy("minecraft:piston", 4, 1, 12, 10),
                TradeDefinition.buy("minecraft:dropper", 4, 1, 12, 10),
                TradeDefinition.buy("minecraft:daylight_detector", 2, 1, 12, 10),
                TradeDefinition.sell("minecraft:comparator", 1, 4, 12, 10),
                TradeDefinition.sell("minecraft:observer", 1, 5, 12, 10),
                TradeDefinition.sell("minecraft:piston", 1, 4, 12, 10),
                TradeDefinition.sell("minecraft:dropper", 1, 4, 12, 10),
                TradeDefinition.sell("minecraft:daylight_detector", 1, 5, 12, 10),
                TradeDefinition.sell("minecraft:lectern", 1, 4, 12, 10),
                TradeDefinition.sell("minecraft:jukebox", 1, 6, 8, 10)
        );
    }

    /**
     * Every expert trade gives 15 XP. The minecart variants have fewer uses: 8 for chest and
     * furnace minecarts and 6 for hopper and TNT minecarts.
     */
    private static List<TradeDefinition> expertTrades() {
        return List.of(
                TradeDefinition.buy("minecraft:sticky_piston", 2, 1, 12, 15),
                TradeDefinition.buy("minecraft:dispenser", 3, 1, 12, 15),
                TradeDefinition.buy("minecraft:hopper", 2, 1, 12, 15),
                TradeDefinition.buy("minecraft:powered_rail", 8, 1, 12, 15),
                TradeDefinition.sell("minecraft:sticky_piston", 1, 6, 12, 15),
                TradeDefinition.sell("minecraft:dispenser", 1, 5, 12, 15),
                TradeDefinition.sell("minecraft:hopper", 1, 7, 12, 15),
                TradeDefinition.sell("minecraft:powered_rail", 4, 4, 12, 15),
                TradeDefinition.sell("minecraft:minecart", 1, 3, 12, 15),
                TradeDefinition.sell("minecraft:chest_minecart", 1, 6, 8, 15),
                TradeDefinition.sell("minecraft:furnace_minecart", 1, 6, 8, 15),
                TradeDefinition.sell("minecraft:hopper_minecart", 1, 8, 6, 15),
                TradeDefinition.sell("minecraft:tnt_minecart", 1, 8, 6, 15),
                TradeDefinition.sell("minecraft:trapped_chest", 1, 4, 12, 15)
        );
    }

    /**
     * Every master trade gives 30 XP. The buy entries pay the player emeralds, for example 4
     * emeralds for one calibrated sculk sensor or for 2 observers. Items such as the crafter stay
     * in the table even if the running game lacks them, because supportedBy filters them out
     * later.
     */
    private static List<TradeDefinition> masterTrades() {
        return List.of(
                TradeDefinition.buy("minecraft:calibrated_sculk_sensor", 1, 4, 8, 30),
                TradeDefinition.buy("minecraft:observer", 2, 4, 8, 30),
                TradeDefinition.buy("minecraft:lightning_rod", 6, 1, 12, 30),
                TradeDefinition.buy("minecraft:heavy_weighted_pressure_plate", 3, 1, 10, 30),
                TradeDefinition.sell("minecraft:calibrated_sculk_sensor", 1, 8, 6, 30),
                TradeDefinition.sell("minecraft:lightning_rod", 2, 3, 8, 30),
                TradeDefinition.sell("minecraft:redstone_block", 1, 4, 8, 30),
                TradeDefinition.sell("minecraft:tnt", 1, 4, 8, 30),
                TradeDefinition.sell("minecraft:bell", 1, 5, 8, 30),
                TradeDefinition.sell("minecraft:cauldron", 1, 5, 10, 30),
                TradeDefinition.sell("minecraft:composter", 1, 3, 10, 30),
                TradeDefinition.sell("minecraft:barrel", 1, 3, 10, 30),
                TradeDefinition.sell("minecraft:crafter", 1, 8, 6, 30),
                TradeDefinition.sell("minecraft:heavy_weighted_pressure_plate", 1, 5, 8, 30),
                TradeDefinition.sell("minecraft:light_weighted_pressure_plate", 1, 4, 8, 30)
        );
    }

    /**
     * Decides which side of the offer is the item: with BUY_FROM_PLAYER the player gives the item
     * and receives emeralds, and with SELL_TO_PLAYER it is the reverse.
     */
    public enum TradeDirection {
        BUY_FROM_PLAYER,
        SELL_TO_PLAYER
    }

    public record TradeDefinition(
            TradeDirection direction,
            ResourceId itemId,
            int itemCount,
            int emeraldCount,
            int maxUses,
            int villagerXp
    ) {

        /**
         * Counts and uses must be at least 1, and XP at least 0. Because every entry is built in
         * the static catalog, a zero count in any table line stops the class from loading.
         */
        public TradeDefinition {
            if (itemCount <= 0) {
                throw new IllegalArgumentException("itemCount must be positive");
            }
            if (emeraldCount <= 0) {
                throw new IllegalArgumentException("emeraldCount must be positive");
            }
            if (maxUses <= 0) {
                throw new IllegalArgumentException("maxUses must be positive");
            }
            if (villagerXp < 0) {
                throw new IllegalArgumentException("villagerXp must be non-negative");
            }
        }

        /**
         * Fixes the direction to BUY_FROM_PLAYER and converts the string through ResourceId.parse
         * before validation runs.
         */
        public static TradeDefinition buy(String itemId, int itemCount, int emeraldCount, int maxUses, int villagerXp) {
            return new TradeDefinition(
                    TradeDirection.BUY_FROM_PLAYER,
                    ResourceId.parse(itemId),
                    itemCount,
                    emeraldCount,
                    maxUses,
                    villagerXp
            );
        }

        public static TradeDefinition sell(String itemId, int itemCount, int emeraldCount, int maxUses, int villagerXp) {
            return new TradeDefinition(
                    TradeDirection.SELL_TO_PLAYER,
                    ResourceId.parse(itemId),
                    itemCount,
                    emeraldCount,
                    maxUses,
                    villagerXp
            );
        }

        /**
         * Only the item id reaches the predicate; counts, uses and direction play no part in
         * availability. A null predicate throws.
         */
        public boolean isSupportedBy(Predicate<ResourceId> itemAvailability) {
            return Objects.requireNonNull(itemAvailability, "itemAvailability").test(itemId);
        }
    }
}
