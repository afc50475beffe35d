/*
 * Client-side setup for the Redstone Table. It registers SharedRedstoneTableScreen as the screen
 * for the table's menu type and registers the client commands. On disconnect it clears the
 * server-synced config and recipe catalog state, so values received from one server do not carry
 * into the next connection. After that, loadClientRecipeModels falls back to bundled recipes until
 * a new snapshot loads.
 */
package art.arcane.pepsied.fabric;

import art.arcane.pepsied.common.client.screen.SharedRedstoneTableScreen;
import art.arcane.pepsied.common.config.RedstoneTableRemoteServerConfigState;
import art.arcane.pepsied.common.recipe.RedstoneTableRemoteRecipeCatalogState;
import art.arcane.pepsied.fabric.client.FabricClientConfigCommandRegistration;
import art.arcane.pepsied.fabric.platform.FabricGameRegistries;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.gui.screens.MenuScreens;

public final class RedstoneTableFabricClientMod implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // REDSTONE_TABLE_MENU is assigned in FabricGameRegistries.register, which runs from the
        // main entrypoint; Fabric runs main entrypoints before client ones, so the field is set by
        // this point.
        MenuScreens.register(FabricGameRegistries.REDSTONE_TABLE_MENU, SharedRedstoneTableScreen::new);
        FabricClientConfigCommandRegistration.registerClientCommands();
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            RedstoneTableRemoteServerConfigState.clear();
            RedstoneTableRemoteRecipeCatalogState.clear();
        });
    }
}
