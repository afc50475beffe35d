/*
 * Runs on both sides. It bootstraps platform services and registers every game object first. It
 * then adds villager trades, but only when the Redstoner profession was registered at startup.
 * Last, it hooks the server config commands.
 */
package art.arcane.pepsied.fabric;

import art.arcane.pepsied.fabric.command.FabricConfigCommandRegistration;
import art.arcane.pepsied.fabric.platform.FabricBootstrap;
import art.arcane.pepsied.fabric.platform.FabricGameRegistries;
import art.arcane.pepsied.fabric.villager.FabricRedstonerProfessionRegistration;

import net.fabricmc.api.ModInitializer;

public final class RedstoneTableFabricMod implements ModInitializer {
    @Override
    public void onInitialize() {
        FabricBootstrap.bootstrap();
        // REDSTONER_PROFESSION stays null when startup registration is off, so trades are skipped
        // rather than registered against a missing profession.
        if (FabricGameRegistries.REDSTONER_PROFESSION != null) {
            FabricRedstonerProfessionRegistration.registerTrades(FabricGameRegistries.REDSTONER_PROFESSION);
        }
        FabricConfigCommandRegistration.registerServerCommands();
    }
}
