// Stand-in for FML's ModList (net.minecraftforge.fml.ModList): not the real class; holds the mods the host's ModLoader found.
package net.minecraftforge.fml;

import java.util.List;
import java.util.Map;

import net.minecraftforge.forgespi.language.IModFileInfo;

public final class ModList {
    /**
     * Until set runs, get here gives a list with no mods loaded; FML's get returns null before
     * then.
     */
    private static ModList instance = new ModList(Map.of());
    private final Map<String, IModFileInfo> modFiles;

    ModList(Map<String, IModFileInfo> modFiles) {
        this.modFiles = Map.copyOf(modFiles);
    }

    static void set(ModList modList) {
        instance = modList;
    }

    public static ModList get() {
        return instance;
    }

    public boolean isLoaded(String modId) {
        return modFiles.containsKey(modId);
    }

    public IModFileInfo getModFileById(String modId) {
        return modFiles.get(modId);
    }

    public List<IModFileInfo> getModFiles() {
        return List.copyOf(modFiles.values());
    }
}
