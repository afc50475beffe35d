/*
 * Builds the Forge platform service implementations, hands them to the common layer, then runs
 * common initialisation.
 */
package art.arcane.pepsied.forge.platform;

import art.arcane.pepsied.common.CommonInit;
import art.arcane.pepsied.common.platform.PlatformServices;

public final class ForgeBootstrap {
    private ForgeBootstrap() {
    }

    public static void bootstrap() {
        ForgeNetworkBridge networkBridge = new ForgeNetworkBridge();
        ForgeMenuBridge menuBridge = new ForgeMenuBridge();

        // The same menu and network bridge instances back the platform helper and also fill their
        // own service slots.
        PlatformServices.bootstrap(
                new ForgePlatformHelper(networkBridge, menuBridge),
                new ForgeRegistryBridge(),
                menuBridge,
                networkBridge
        );
        CommonInit.init();
    }
}
