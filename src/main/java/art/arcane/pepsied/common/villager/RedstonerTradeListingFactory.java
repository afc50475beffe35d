package art.arcane.pepsied.common.villager;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.trading.TradeSet;

public final class RedstonerTradeListingFactory {

    private RedstonerTradeListingFactory() {
    }

    public static Int2ObjectMap<ResourceKey<TradeSet>> tradeSetsByLevel() {
        return Int2ObjectMap.ofEntries(
                Int2ObjectMap.entry(1, tradeSetKey(1)),
                Int2ObjectMap.entry(2, tradeSetKey(2)),
                Int2ObjectMap.entry(3, tradeSetKey(3)),
                Int2ObjectMap.entry(4, tradeSetKey(4)),
                Int2ObjectMap.entry(5, tradeSetKey(5))
        );
    }

    private static ResourceKey<TradeSet> tradeSetKey(int level) {
        return ResourceKey.create(
                Registries.TRADE_SET,
                Identifier.fromNamespaceAndPath("redstone_table", "redstoner/level_" + level)
        );
    }
}
