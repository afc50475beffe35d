// Stand-in for ModMenu's ConfigScreenFactory (com.terraformersmc.modmenu.api.ConfigScreenFactory): not the real interface, only what this mod calls.
package com.terraformersmc.modmenu.api;

import net.minecraft.client.gui.screens.Screen;

@FunctionalInterface
public interface ConfigScreenFactory<S extends Screen> {
    // The mod's config screen, returning to the parent screen when closed.
    S create(Screen parent);
}
