// Stand-in for Forge's MinecraftForge (net.minecraftforge.common.MinecraftForge): not the real class; keeps each mod's config screen for the mods list.
package net.minecraftforge.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.fml.ModLoader;

public final class MinecraftForge {
    private static final Map<String, Function<Screen, Screen>> CONFIG_SCREENS = new ConcurrentHashMap<>();

    private MinecraftForge() {
    }

    public static void registerConfigScreen(Function<Screen, Screen> screenFunction) {
        CONFIG_SCREENS.put(ModLoader.activeModId(), screenFunction);
    }

    public static Function<Screen, Screen> getConfigScreen(String modId) {
        return CONFIG_SCREENS.get(modId);
    }
}
