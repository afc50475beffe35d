/*
 * Supplies the Forge-side platform services that common code asks for. Packet registration goes to
 * the given NetworkBridge and menu work to the given MenuBridge, while mod checks, the config
 * directory, recipe lookup and permission checks call Forge and Minecraft directly.
 */
package art.arcane.pepsied.forge.platform;

import art.arcane.pepsied.common.platform.MenuBridge;
import art.arcane.pepsied.common.platform.NetworkBridge;
import art.arcane.pepsied.common.platform.PlatformHelper;

import java.nio.file.Path;
import java.util.Objects;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permission;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;

public final class ForgePlatformHelper implements PlatformHelper {
    private final NetworkBridge networkBridge;
    private final MenuBridge menuBridge;

    public ForgePlatformHelper(NetworkBridge networkBridge, MenuBridge menuBridge) {
        // Both bridges are required at construction, so the delegating methods never see a null
        // bridge.
        this.networkBridge = Objects.requireNonNull(networkBridge, "networkBridge");
        this.menuBridge = Objects.requireNonNull(menuBridge, "menuBridge");
    }

    @Override
    public boolean isModLoaded(String modId) {
        return ModList.get().isLoaded(modId);
    }

    @Override
    public Path getConfigDir() {
        return FMLPaths.CONFIGDIR.get();
    }

    @Override
    public void registerPacket(NetworkBridge.PacketRegistration<?> packetRegistration) {
        networkBridge.registerPacket(packetRegistration);
    }

    @Override
    public void openScreen(Object player, Object menuProvider) {
        menuBridge.openScreen(player, menuProvider);
    }

    @Override
    public Object createMenuType(String id, Object menuFactory) {
        return menuBridge.createMenuType(id, menuFactory);
    }

    /**
     * Accepts a level or the server and returns its recipe access; any other object, null
     * included, yields null.
     */
    @Override
    public Object getRecipeManager(Object recipeAccessObject) {
        if (recipeAccessObject instanceof ServerLevel serverLevel) {
            return serverLevel.recipeAccess();
        }
        if (recipeAccessObject instanceof Level level) {
            return level.recipeAccess();
        }
        if (recipeAccessObject instanceof MinecraftServer minecraftServer) {
            return minecraftServer.getRecipeManager();
        }
        return null;
    }

    @Override
    public boolean hasPermission(Object actor, int level) {
        // Actors other than a ServerPlayer, null included, are refused even for level 0.
        return actor instanceof ServerPlayer serverPlayer && hasPermissionLevel(serverPlayer.permissions(), level);
    }

    private static boolean hasPermissionLevel(PermissionSet permissionSet, int level) {
        // Zero or negative levels need no permission at all.
        if (level <= 0) {
            return true;
        }
        // Levels 1 to 3 map to moderator, gamemaster and admin; anything above 3, such as 7,
        // requires owner.
        Permission requiredPermission = switch (level) {
            case 1 -> Permissions.COMMANDS_MODERATOR;
            case 2 -> Permissions.COMMANDS_GAMEMASTER;
            case 3 -> Permissions.COMMANDS_ADMIN;
            default -> Permissions.COMMANDS_OWNER;
        };
        return permissionSet.hasPermission(requiredPermission);
    }
}
