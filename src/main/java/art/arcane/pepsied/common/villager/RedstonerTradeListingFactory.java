/*
 * Turns the platform-neutral trade catalog into Minecraft villager listings, keeping only trades
 * whose item exists in the built-in item registry at call time. It also supplies registry keys for
 * the five per-level trade sets.
 */
package art.arcane.pepsied.common.villager;

import art.arcane.pepsied.common.model.ResourceId;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.npc.villager.VillagerTrades;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.TradeSet;

public final class RedstonerTradeListingFactory {

    private RedstonerTradeListingFactory() {
    }

    /**
     * Creates keys in the TRADE_SET registry named redstone_table:redstoner/level_N; for example,
     * level 3 gives redstone_table:redstoner/level_3.
     */
    public static Int2ObjectMap<ResourceKey<TradeSet>> tradeSetsByLevel() {
        return Int2ObjectMap.ofEntries(
                Int2ObjectMap.entry(1, tradeSetKey(1)),
                Int2ObjectMap.entry(2, tradeSetKey(2)),
                Int2ObjectMap.entry(3, tradeSetKey(3)),
                Int2ObjectMap.entry(4, tradeSetKey(4)),
                Int2ObjectMap.entry(5, tradeSetKey(5))
        );
    }

    /**
     * Item availability is checked against BuiltInRegistries.ITEM at the moment of the call, so
     * trades for items not registered yet are dropped. The returned HashMap is mutable, but each
     * level's list is not.
     */
    public static Map<Integer, List<VillagerTrades.ItemListing>> tradesByLevel() {
        Map<Integer, List<VillagerTrades.ItemListing>> trades = new HashMap<>();
        RedstonerTradeCatalog.supportedBy(itemId -> BuiltInRegistries.ITEM.containsKey(identifier(itemId)))
                .forEach((level, definitions) -> trades.put(level, definitions.stream().map(RedstonerTradeListingFactory::listing).toList()));
        return trades;
    }

    /**
     * The direction is resolved once, outside the lambda, but the lambda builds new ItemStacks on
     * every invocation, so offers never share stacks. Example: buying redstone torches yields
     * MerchantOffer(16 torches as cost, 1 emerald as result, 16 uses, 2 XP, multiplier 0.05).
     */
    private static VillagerTrades.ItemListing listing(RedstonerTradeCatalog.TradeDefinition trade) {
        boolean buying = trade.direction() == RedstonerTradeCatalog.TradeDirection.BUY_FROM_PLAYER;
        return () -> {
            ItemStack item = new ItemStack(BuiltInRegistries.ITEM.getValue(identifier(trade.itemId())), trade.itemCount());
            ItemStack emeralds = new ItemStack(Items.EMERALD, trade.emeraldCount());
            return new MerchantOffer(buying ? item : emeralds, buying ? emeralds : item, trade.maxUses(), trade.villagerXp(), 0.05F);
        };
    }

    /**
     * Copies namespace and path across unchanged, and is used both for the availability check and
     * for the item lookup.
     */
    private static Identifier identifier(ResourceId id) {
        return Identifier.fromNamespaceAndPath(id.namespace(), id.path());
    }

    private static ResourceKey<TradeSet> tradeSetKey(int level) {
        return ResourceKey.create(
                Registries.TRADE_SET,
                Identifier.fromNamespaceAndPath("redstone_table", "redstoner/level_" + level)
        );
    }
}
