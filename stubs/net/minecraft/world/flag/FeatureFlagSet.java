// Stand-in for Minecraft's FeatureFlagSet (net.minecraft.world.flag.FeatureFlagSet): not the real class; the mod only passes the default set.
package net.minecraft.world.flag;

/**
 * Holds no flags here; Minecraft's set carries a feature mask.
 */
public final class FeatureFlagSet {
    FeatureFlagSet() {
    }
}
