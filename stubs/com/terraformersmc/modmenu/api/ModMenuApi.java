// Stand-in for ModMenu's ModMenuApi (com.terraformersmc.modmenu.api.ModMenuApi): not the real interface, only what this mod calls.
// ModMenu finds it through the "modmenu" entrypoint of fabric.mod.json.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    ConfigScreenFactory<?> getModConfigScreenFactory();
}
