// Stand-in for Forge's Dist (net.minecraftforge.api.distmarker.Dist): not the real enum.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
