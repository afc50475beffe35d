/*
 * Client-only setup, subscribed on the mod bus for the physical client. On client setup it adds a
 * logout listener that clears the cached remote server config and recipe catalog state, so values
 * from one server don't carry into the next session. It then queues main-thread work that binds
 * the redstone table menu type to its screen and registers the config screen factory.
 */
package art.arcane.pepsied.forge.client;

import art.arcane.pepsied.RedstoneTableMod;
import art.arcane.pepsied.common.client.screen.SharedRedstoneTableConfigScreen;
import art.arcane.pepsied.common.client.screen.SharedRedstoneTableScreen;
import art.arcane.pepsied.common.config.RedstoneTableRemoteServerConfigState;
import art.arcane.pepsied.common.menu.SharedRedstoneTableMenu;
import art.arcane.pepsied.common.recipe.RedstoneTableRemoteRecipeCatalogState;
import art.arcane.pepsied.forge.platform.ForgeGameRegistries;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(
        modid = RedstoneTableMod.MODID,
        bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT
)
public final class RedstoneTableForgeClient {
    private RedstoneTableForgeClient() {
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Added once per client setup, and the listener then runs on every logout for the rest of
        // the session.
        ClientPlayerNetworkEvent.LoggingOut.BUS.addListener(e -> {
            RedstoneTableRemoteServerConfigState.clear();
            RedstoneTableRemoteRecipeCatalogState.clear();
        });

        // Deferred to the main thread after parallel loading; REDSTONE_TABLE_MENU.get() is only
        // resolved here, once registries are populated.
        event.enqueueWork(() -> {
            MenuScreens.register(
                    ForgeGameRegistries.REDSTONE_TABLE_MENU.get(),
                    (SharedRedstoneTableMenu menu, Inventory inventory, Component title) ->
                            new SharedRedstoneTableScreen(menu, inventory, title)
            );
            MinecraftForge.registerConfigScreen(SharedRedstoneTableConfigScreen::new);
        });
    }
}
