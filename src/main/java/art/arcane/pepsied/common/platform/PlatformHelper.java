/*
 * One platform facade covering mod-loaded checks, the config directory, packet registration, menu
 * creation and opening, recipe manager lookup per level, and permission-level checks. Game values
 * are typed as Object.
 */
package art.arcane.pepsied.common.platform;

import java.nio.file.Path;

public interface PlatformHelper {
    boolean isModLoaded(String modId);
    Path getConfigDir();
    void registerPacket(NetworkBridge.PacketRegistration<?> registration);
    void openScreen(Object player, Object menu);
    Object createMenuType(String id, Object factory);
    Object getRecipeManager(Object level);
    boolean hasPermission(Object player, int level);
}
