// Stand-in for Fabric Loader's ClientModInitializer (net.fabricmc.api.ClientModInitializer): not the real interface, only what this mod calls.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
