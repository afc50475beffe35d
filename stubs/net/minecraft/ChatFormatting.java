// Stand-in for Minecraft's ChatFormatting (net.minecraft.ChatFormatting): not the real class, only what this mod calls.
package net.minecraft;

public enum ChatFormatting {
    AQUA,
    GOLD,
    GRAY,
    GREEN,
    RED,
    YELLOW
}
