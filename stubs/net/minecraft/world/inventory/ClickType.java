// Stand-in for Minecraft's ClickType (net.minecraft.world.inventory.ClickType): not the real enum, only what this mod calls.
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP,
    QUICK_MOVE
}
