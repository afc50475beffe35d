/*
 * Writes a data pack recipe into the game directory before the mods load, then opens a placed
 * table as the player. The test checks that the server menu lists the data pack recipe after the
 * bundled ones and that the client's remote catalog holds it exactly once.
 */
package art.arcane.pepsied.forge.platform;

import art.arcane.pepsied.common.menu.SharedRedstoneTableMenu;
import art.arcane.pepsied.common.recipe.RedstoneTableRecipe;
import art.arcane.pepsied.common.recipe.RedstoneTableRemoteRecipeCatalogState;
import art.arcane.pepsied.forge.ForgeTestGame;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ForgeDataPackRecipesTest {
    @Test
    void dataPackRecipeJoinsTheBundledCatalogAndReachesTheClient(@TempDir Path gameDir) throws Exception {
        // The data pack is named rails, and the file sits under data/rails/recipe, which gives the
        // recipe the id rails:rail.
        Path recipe = gameDir.resolve("datapacks/rails/data/rails/recipe/rail.json");
        Files.createDirectories(recipe.getParent());
        Files.writeString(recipe, """
                {"type": "redstone_table:redstone_table", "category": "redstone", "sort_order": 13,
                 "ingredients": [{"item": "minecraft:iron_ingot", "count": 6}, {"item": "minecraft:stick"}],
                 "result": {"item": "minecraft:rail", "count": 16}}""");
        // The pack must be on disk before loadMods and the new server, because those are what read
        // the recipes.
        ModLoader.loadMods(gameDir, Dist.CLIENT);
        ServerPlayer player = ForgeTestGame.joinNewServer(gameDir);
        ForgeTestGame.placeAndOpenTable(player, new BlockPos(0, 64, 0));

        List<String> listed = ((SharedRedstoneTableMenu) player.containerMenu).availableRecipes().stream()
                .map(listedRecipe -> listedRecipe.id().asString())
                .toList();
        // Thirteen means the twelve bundled recipes listed in the JEI test plus this one.
        assertEquals(13, listed.size());
        // The redstone torch comes first and the rail, with sort_order 13, comes last at index 12.
        assertEquals(List.of("redstone_table:redstone_torch", "rails:rail"), List.of(listed.get(0), listed.get(12)));
        // Counting the rail id shows that it reached the client exactly once, so it was neither
        // dropped nor sent twice.
        assertEquals(1, RedstoneTableRemoteRecipeCatalogState.snapshot().recipes().stream()
                .map(RedstoneTableRecipe::id)
                .filter(id -> id.asString().equals("rails:rail"))
                .count());
    }
}
