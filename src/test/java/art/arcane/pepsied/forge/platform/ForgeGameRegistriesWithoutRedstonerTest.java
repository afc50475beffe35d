/*
 * Writes a server config that turns off redstoner profession loading, then loads mods and checks
 * that the table block still registers. The redstoner POI type, the profession and every
 * state-to-POI entry must all be absent. The trades check posts a VillagerTradesEvent for the
 * redstoner profession key with an empty level-1 list and expects it to stay empty, so any
 * listener that adds trades while the profession is disabled fails the test.
 */
package art.arcane.pepsied.forge.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.common.villager.RedstonerProfessionData;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.npc.villager.VillagerTrades;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.village.VillagerTradesEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.GameData;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ForgeGameRegistriesWithoutRedstonerTest {
    @Test
    void serverTomlDisablingProfessionLoadingKeepsTheRedstonerOut(@TempDir Path gameDir) throws IOException {
        // The file is written before loadMods so that loading sees the setting.
        Path serverToml = gameDir.resolve("config/redstone_table/server.toml");
        Files.createDirectories(serverToml.getParent());
        Files.writeString(serverToml, "disable_redstoner_profession_loading = true\n");

        ModLoader.loadMods(gameDir, Dist.CLIENT);

        Identifier redstoner = Identifier.fromNamespaceAndPath(RedstonerProfessionData.ID.namespace(), RedstonerProfessionData.ID.path());
        assertTrue(BuiltInRegistries.BLOCK.containsKey(Identifier.fromNamespaceAndPath("redstone_table", "redstone_table")));
        assertFalse(BuiltInRegistries.POINT_OF_INTEREST_TYPE.containsKey(redstoner));
        assertFalse(BuiltInRegistries.VILLAGER_PROFESSION.containsKey(redstoner));
        // The whole map must be empty, not just free of table states.
        assertEquals(0, GameData.PoiTypeCallbacks.getStateToPoi().size());

        Int2ObjectOpenHashMap<List<VillagerTrades.ItemListing>> trades = new Int2ObjectOpenHashMap<>();
        // Level 1 must already hold a list for listeners to add to; the event is posted with this
        // same map, so the assertion afterwards sees any additions.
        trades.put(1, new ArrayList<>());
        VillagerTradesEvent.BUS.post(new VillagerTradesEvent(trades, ResourceKey.create(Registries.VILLAGER_PROFESSION, redstoner)));
        assertEquals(List.of(), trades.get(1));
    }
}
