/*
 * Loads the Forge mod as a dedicated server and posts VillagerTradesEvent for two professions,
 * checking that the mod's listener adds trades only for the redstoner. At each level from 1 to 5
 * the redstoner gets as many listings as RedstonerTradeCatalog.byLevel holds for that level. Two
 * listings are checked field by field: the first level-1 buy and the eleventh level-3 sale. The
 * farmer's lists stay empty.
 */
package art.arcane.pepsied.common.villager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.npc.villager.VillagerTrades;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.village.VillagerTradesEvent;
import net.minecraftforge.fml.ModLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RedstonerTradeListingFactoryTest {
    @Test
    void villagerTradesEventGivesTheRedstonerItsCatalogTradesPerLevel(@TempDir Path gameDir) {
        ModLoader.loadMods(gameDir, Dist.DEDICATED_SERVER);

        Int2ObjectOpenHashMap<List<VillagerTrades.ItemListing>> redstoner = post(Identifier.fromNamespaceAndPath("redstone_table", "redstoner"));
        for (int level = 1; level <= 5; level++) {
            assertEquals(RedstonerTradeCatalog.byLevel().get(level).size(), redstoner.get(level).size());
        }
        // The first level-1 listing takes 16 redstone torches for 1 emerald, with 16 uses, 2 xp
        // and a price multiplier of 0.05.
        MerchantOffer buy = redstoner.get(1).get(0).getOffer();
        assertSame(Items.REDSTONE_TORCH, buy.costA().getItem());
        assertEquals(16, buy.costA().getCount());
        assertSame(Items.EMERALD, buy.result().getItem());
        assertEquals(List.of(1, 16, 2, 0.05F), List.of(buy.result().getCount(), buy.maxUses(), buy.xp(), buy.priceMultiplier()));
        // Index 10 is the eleventh level-3 listing, so this check depends on the catalog's order:
        // 6 emeralds for a jukebox, 8 uses, 10 xp.
        MerchantOffer sell = redstoner.get(3).get(10).getOffer();
        assertSame(Items.EMERALD, sell.costA().getItem());
        assertEquals(6, sell.costA().getCount());
        assertSame(Items.JUKEBOX, sell.result().getItem());
        assertEquals(List.of(1, 8, 10), List.of(sell.result().getCount(), sell.maxUses(), sell.xp()));

        // The farmer is a vanilla profession; its lists start empty and must stay that way after
        // the mod's listener runs.
        Int2ObjectOpenHashMap<List<VillagerTrades.ItemListing>> farmer = post(Identifier.withDefaultNamespace("farmer"));
        for (int level = 1; level <= 5; level++) {
            assertEquals(List.of(), farmer.get(level));
        }
    }

    private static Int2ObjectOpenHashMap<List<VillagerTrades.ItemListing>> post(Identifier profession) {
        // All five levels are filled with empty mutable lists because listeners add to them, and
        // get on a missing level would return null.
        Int2ObjectOpenHashMap<List<VillagerTrades.ItemListing>> trades = new Int2ObjectOpenHashMap<>();
        for (int level = 1; level <= 5; level++) {
            trades.put(level, new ArrayList<>());
        }
        ResourceKey<VillagerProfession> type = ResourceKey.create(Registries.VILLAGER_PROFESSION, profession);
        // Posting runs every registered listener before it returns, so trades already holds their
        // additions.
        VillagerTradesEvent.BUS.post(new VillagerTradesEvent(trades, type));
        return trades;
    }
}
