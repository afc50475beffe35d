// Stand-in for Minecraft's FeatureFlags (net.minecraft.world.flag.FeatureFlags): not the real class, only what this mod calls.
package net.minecraft.world.flag;

public final class FeatureFlags {
    /**
     * An empty set here; Minecraft's default set enables vanilla.
     */
    public static final FeatureFlagSet DEFAULT_FLAGS = new FeatureFlagSet();

    private FeatureFlags() {
    }
}
