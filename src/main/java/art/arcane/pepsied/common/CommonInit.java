/*
 * Starts the shared part of the mod: it loads the config from the platform's config directory,
 * then registers the mod's networking.
 */
package art.arcane.pepsied.common;

import art.arcane.pepsied.common.config.RedstoneTableConfigManager;
import art.arcane.pepsied.common.network.RedstoneTableNetworking;
import art.arcane.pepsied.common.platform.PlatformServices;

public final class CommonInit {
    private CommonInit() {
    }

    public static void init() {
        RedstoneTableConfigManager.init(PlatformServices.platform().getConfigDir());
        RedstoneTableNetworking.register();
    }
}
