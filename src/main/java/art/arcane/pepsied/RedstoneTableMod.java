/*
 * Forge entry point that wires the mod up when it is constructed. It first bootstraps the shared
 * platform services, then registers game content on the mod bus group and queues point-of-interest
 * state registration for common setup. Config commands are always registered. The villager
 * profession is registered only when the redstoner registration exists, and client config commands
 * only on the physical client.
 */
package art.arcane.pepsied;

import art.arcane.pepsied.forge.client.command.ForgeClientConfigCommandRegistration;
import art.arcane.pepsied.forge.command.ForgeConfigCommandRegistration;
import art.arcane.pepsied.forge.platform.ForgeBootstrap;
import art.arcane.pepsied.forge.platform.ForgeGameRegistries;
import art.arcane.pepsied.forge.villager.ForgeRedstonerProfessionRegistration;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

@Mod(RedstoneTableMod.MODID)
public class RedstoneTableMod {
    public static final String MODID = "redstone_table";

    public RedstoneTableMod(FMLJavaModLoadingContext context) {
        // Runs before anything else, so common initialisation has finished before any registry or
        // command setup.
        ForgeBootstrap.bootstrap();
        BusGroup modEventBus = context.getModBusGroup();
        ForgeGameRegistries.register(modEventBus);
        FMLCommonSetupEvent.getBus(modEventBus)
                .addListener(RedstoneTableMod::onCommonSetup);

        ForgeConfigCommandRegistration.register();
        // The same check guards the POI work in onCommonSetup, so the profession and its POI
        // states are added together or not at all.
        if (ForgeGameRegistries.hasRedstonerRegistration()) {
            ForgeRedstonerProfessionRegistration.register();
        }

        if (FMLEnvironment.dist == Dist.CLIENT) {
            ForgeClientConfigCommandRegistration.register();
        }
    }

    private static void onCommonSetup(FMLCommonSetupEvent event) {
        if (ForgeGameRegistries.hasRedstonerRegistration()) {
            // enqueueWork defers this to the main thread after parallel setup, instead of running
            // it on the setup worker.
            event.enqueueWork(ForgeGameRegistries::registerRedstonerPoiStates);
        }
    }
}
