// Stand-in for Fabric Loader's ModInitializer (net.fabricmc.api.ModInitializer): not the real interface, only what this mod calls.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
