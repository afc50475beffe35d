/*
 * Forge client tests that share one temporary game directory, into which the mods are loaded once
 * before any test runs. The first test places the table and uses it, then checks that the server
 * and client opened the same menu and that the mod's screen and config screen factory are in
 * place. The second test has the server send its config snapshot and recipe catalog to the client
 * and checks that logging out clears both.
 */
package art.arcane.pepsied.forge.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.RedstoneTableMod;
import art.arcane.pepsied.common.client.screen.SharedRedstoneTableConfigScreen;
import art.arcane.pepsied.common.client.screen.SharedRedstoneTableScreen;
import art.arcane.pepsied.common.config.RedstoneTableRemoteServerConfigState;
import art.arcane.pepsied.common.menu.SharedRedstoneTableMenu;
import art.arcane.pepsied.common.network.RedstoneTableNetworking;
import art.arcane.pepsied.common.recipe.RedstoneTableRecipe;
import art.arcane.pepsied.common.recipe.RedstoneTableRemoteRecipeCatalogState;
import art.arcane.pepsied.forge.ForgeTestGame;
import art.arcane.pepsied.forge.platform.ForgeGameRegistries;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RedstoneTableForgeClientTest {
    @TempDir
    static Path gameDir;

    @BeforeAll
    static void loadMods() {
        ModLoader.loadMods(gameDir, Dist.CLIENT);
    }

    @Test
    void usingThePlacedTableOpensItsScreenAndTheModListHasTheConfigScreen() {
        ServerPlayer player = ForgeTestGame.joinNewServer(gameDir);
        // The helper places the table on the block below this position and then uses the table,
        // which opens its menu.
        ForgeTestGame.placeAndOpenTable(player, new BlockPos(0, 64, 0));

        Minecraft minecraft = Minecraft.getInstance();
        assertTrue(player.containerMenu instanceof SharedRedstoneTableMenu);
        assertTrue(minecraft.screen instanceof SharedRedstoneTableScreen);
        assertSame(ForgeGameRegistries.REDSTONE_TABLE_MENU.get(), minecraft.player.containerMenu.getType());
        // Matching container ids show that the client's menu is the one the server opened, not a
        // separate one.
        assertEquals(player.containerMenu.containerId, minecraft.player.containerMenu.containerId);
        assertEquals(56, minecraft.player.containerMenu.slots.size());

        // The config screen factory registered for the mod id is called with the current screen as
        // the parent.
        assertTrue(MinecraftForge.getConfigScreen(RedstoneTableMod.MODID).apply(minecraft.screen) instanceof SharedRedstoneTableConfigScreen);
    }

    @Test
    void leavingTheServerClearsTheRemoteSettingsAndRecipeCatalog() {
        ServerPlayer player = ForgeTestGame.joinNewServer(gameDir);
        // This request makes the client's remote config state loaded; "?" is only the fallback if
        // the key is missing, so getting "true" proves the hopper routing value arrived.
        RedstoneTableNetworking.requestServerConfigSnapshot();
        List<RedstoneTableRecipe> catalog = ForgeGameRegistries.loadClientRecipeModels();
        // The catalog is sent to this player, and it has to reach the client's remote catalog
        // state equal to the list loaded here.
        RedstoneTableNetworking.sendRecipeCatalogSnapshot(player, catalog);
        assertTrue(RedstoneTableRemoteServerConfigState.snapshot().loaded());
        assertEquals("true", RedstoneTableRemoteServerConfigState.snapshot().value("allow_hopper_routing", "?"));
        assertEquals(catalog, RedstoneTableRemoteRecipeCatalogState.snapshot().recipes());

        // Logging out is simulated by posting the event to its bus.
        ClientPlayerNetworkEvent.LoggingOut.BUS.post(new ClientPlayerNetworkEvent.LoggingOut());

        assertFalse(RedstoneTableRemoteServerConfigState.snapshot().loaded());
        assertFalse(RedstoneTableRemoteRecipeCatalogState.snapshot().loaded());
    }
}
