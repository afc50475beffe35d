// Stand-in for FML's FMLEnvironment (net.minecraftforge.fml.loading.FMLEnvironment): not the real class; the host sets the side it runs.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {
    /**
     * Writable, CLIENT by default; Forge's is final, set by the loader.
     */
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
