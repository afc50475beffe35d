// Stand-in for Minecraft's CreativeModeTab (net.minecraft.world.item.CreativeModeTab): not the real class; the mod only names tabs by key.
package net.minecraft.world.item;

public final class CreativeModeTab {
    private CreativeModeTab() {
    }
}
