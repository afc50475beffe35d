/*
 * Fixed id and point-of-interest constants for the redstoner villager profession, plus a startup
 * switch read from the server config and the translation key strings built from the id.
 */
package art.arcane.pepsied.common.villager;

import art.arcane.pepsied.common.config.RedstoneTableConfigManager;
import art.arcane.pepsied.common.config.RedstoneTableServerConfig;
import art.arcane.pepsied.common.model.ResourceId;

import java.util.List;

public final class RedstonerProfessionData {

    public static final ResourceId ID = new ResourceId("redstone_table", "redstoner");
    public static final int POI_TICKET_COUNT = 1;
    public static final int POI_SEARCH_DISTANCE = 1;

    private RedstonerProfessionData() {
    }

    /**
     * Reads two flags from the startup config, and the disable flag wins: the profession registers
     * only when disable is false and enable is true.
     */
    public static boolean shouldRegisterAtStartup() {
        RedstoneTableServerConfig startupConfig = RedstoneTableConfigManager.startupServer();
        return !startupConfig.disableRedstonerProfessionLoading()
                && startupConfig.enableRedstonerProfession();
    }

    /**
     * Gives exactly the startup answer and re-reads the startup config on each call; there is no
     * separate runtime check.
     */
    public static boolean isEnabled() {
        return shouldRegisterAtStartup();
    }

    public static String translationKey() {
        return "entity.minecraft.villager." + ID.path();
    }

    public static String zombieTranslationKey() {
        return "entity.minecraft.zombie_villager." + ID.path();
    }

    /**
     * With ID redstone_table:redstoner this yields "entity.minecraft.villager.redstoner" first,
     * then "entity.redstone_table.villager.redstoner" and
     * "entity.minecraft.villager.redstone_table.redstoner".
     */
    public static List<String> translationKeyAliases() {
        return List.of(
                translationKey(),
                "entity." + ID.namespace() + ".villager." + ID.path(),
                "entity.minecraft.villager." + ID.namespace() + "." + ID.path()
        );
    }

    public static List<String> zombieTranslationKeyAliases() {
        return List.of(
                zombieTranslationKey(),
                "entity." + ID.namespace() + ".zombie_villager." + ID.path(),
                "entity.minecraft.zombie_villager." + ID.namespace() + "." + ID.path()
        );
    }
}
