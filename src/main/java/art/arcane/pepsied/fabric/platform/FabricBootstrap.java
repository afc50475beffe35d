/*
 * Wires the Fabric implementations into the shared platform layer and then runs common and Fabric
 * registration. The order matters: FabricGameRegistries.register calls PlatformServices.platform()
 * to create the menu type, so the services must be bootstrapped first.
 */
package art.arcane.pepsied.fabric.platform;

import art.arcane.pepsied.common.CommonInit;
import art.arcane.pepsied.common.platform.PlatformServices;

public final class FabricBootstrap {
    private FabricBootstrap() {
    }

    public static void bootstrap() {
        FabricNetworkBridge networkBridge = new FabricNetworkBridge();
        FabricMenuBridge menuBridge = new FabricMenuBridge();
        FabricRegistryBridge registryBridge = new FabricRegistryBridge();

        // The same network and menu bridge instances are handed both to the platform helper and
        // directly to PlatformServices, so all lookups share one state.
        PlatformServices.bootstrap(
                new FabricPlatformHelper(networkBridge, menuBridge),
                registryBridge,
                menuBridge,
                networkBridge
        );
        CommonInit.init();
        FabricGameRegistries.register(registryBridge);
    }
}
