/*
 * Gives Mod Menu a config screen factory: the SharedRedstoneTableConfigScreen constructor, which
 * Mod Menu calls with the parent screen.
 */
package art.arcane.pepsied.fabric.client;

import art.arcane.pepsied.common.client.screen.SharedRedstoneTableConfigScreen;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public final class FabricModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return SharedRedstoneTableConfigScreen::new;
    }
}
