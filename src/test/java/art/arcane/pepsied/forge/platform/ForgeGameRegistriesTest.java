/*
 * Boots Forge mod loading into a temporary game directory as a client and checks that the mod's
 * objects landed in the vanilla registries under the redstone_table namespace. Most lookups
 * compare the registry entry by identity with the object held by ForgeGameRegistries or with the
 * recipe serializer singleton, so an equal but separate instance would fail. It then posts
 * creative-tab events to check that the table item appears in the redstone tab and nowhere in
 * building_blocks. Finally it reads Forge's block-state-to-POI map to check that every table state
 * points at the redstoner workstation, and that the redstoner profession is registered.
 */
package art.arcane.pepsied.forge.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.common.block.SharedRedstoneTableBlock;
import art.arcane.pepsied.common.registry.CommonRegistryCatalog;
import art.arcane.pepsied.common.villager.RedstonerProfessionData;
import art.arcane.pepsied.forge.recipe.RedstoneTableForgeRecipe;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.GameData;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ForgeGameRegistriesTest {
    @Test
    void forgeLoadingRegistersTheTableItsRecipeTypeAndTheRedstonerWorkstation(@TempDir Path gameDir) {
        // Every assertion below reads state that this call fills in, so it has to run first.
        ModLoader.loadMods(gameDir, Dist.CLIENT);

        // Checks the block's class on its own terms, before the next line ties it to the exact
        // object ForgeGameRegistries holds.
        assertTrue(BuiltInRegistries.BLOCK.getValue(id(CommonRegistryCatalog.REDSTONE_TABLE_BLOCK.path())) instanceof SharedRedstoneTableBlock);
        assertSame(ForgeGameRegistries.REDSTONE_TABLE_BLOCK.get(), BuiltInRegistries.BLOCK.getValue(id(CommonRegistryCatalog.REDSTONE_TABLE_BLOCK.path())));
        assertSame(ForgeGameRegistries.REDSTONE_TABLE_BLOCK_ITEM.get(), BuiltInRegistries.ITEM.getValue(id(CommonRegistryCatalog.REDSTONE_TABLE_BLOCK_ITEM.path())));
        assertSame(ForgeGameRegistries.REDSTONE_TABLE_BLOCK_ENTITY.get(), BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(id(CommonRegistryCatalog.REDSTONE_TABLE_BLOCK_ENTITY.path())));
        assertSame(ForgeGameRegistries.REDSTONE_TABLE_MENU.get(), BuiltInRegistries.MENU.getValue(id(CommonRegistryCatalog.REDSTONE_TABLE_MENU.path())));
        assertSame(RedstoneTableForgeRecipe.Serializer.INSTANCE, BuiltInRegistries.RECIPE_SERIALIZER.getValue(id(CommonRegistryCatalog.REDSTONE_TABLE_RECIPE_SERIALIZER.path())));
        // The recipe type is matched through its toString(), which must equal the catalog's
        // namespaced string form.
        assertEquals(CommonRegistryCatalog.REDSTONE_TABLE_RECIPE_TYPE.asString(),
                BuiltInRegistries.RECIPE_TYPE.getValue(id(CommonRegistryCatalog.REDSTONE_TABLE_RECIPE_TYPE.path())).toString());

        // post hands back the event after listeners have run, so its entries show what the mod
        // added to that tab.
        BuildCreativeModeTabContentsEvent redstoneTab = BuildCreativeModeTabContentsEvent.BUS.post(new BuildCreativeModeTabContentsEvent(CreativeModeTabs.REDSTONE_BLOCKS));
        BuildCreativeModeTabContentsEvent otherTab = BuildCreativeModeTabContentsEvent.BUS.post(new BuildCreativeModeTabContentsEvent(
                ResourceKey.create(Registries.CREATIVE_MODE_TAB, Identifier.withDefaultNamespace("building_blocks"))));
        // The redstone tab must hold exactly one stack, the table item; an extra or duplicated
        // entry breaks the list equality.
        assertEquals(List.of(ForgeGameRegistries.REDSTONE_TABLE_BLOCK_ITEM.get()), redstoneTab.getEntries().stream().map(ItemStack::getItem).toList());
        assertEquals(List.of(), otherTab.getEntries());

        List<BlockState> states = ForgeGameRegistries.REDSTONE_TABLE_BLOCK.get().getStateDefinition().getPossibleStates();
        Map<BlockState, Holder<PoiType>> stateToPoi = GameData.PoiTypeCallbacks.getStateToPoi();
        // The loop requires each of these eight states to map to the redstoner POI, so a state
        // added to the block but left out of the POI registration fails.
        assertEquals(8, states.size());
        for (BlockState state : states) {
            // Checks the POI's key here and, on the next line, that its holder wraps the very
            // object ForgeGameRegistries registered.
            assertTrue(stateToPoi.get(state).is(ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, id(RedstonerProfessionData.ID.path()))));
            assertSame(ForgeGameRegistries.REDSTONER_POI.get(), stateToPoi.get(state).value());
        }
        assertSame(ForgeGameRegistries.REDSTONER_PROFESSION.get(), BuiltInRegistries.VILLAGER_PROFESSION.getValue(id(RedstonerProfessionData.ID.path())));
    }

    /**
     * Builds ids in the mod's redstone_table namespace from the catalog paths.
     */
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("redstone_table", path);
    }
}
