/*
 * Implements the common PlatformHelper on Fabric. Loader queries go to FabricLoader, packet
 * registration goes to the injected NetworkBridge, and menu creation and opening go to the
 * injected MenuBridge. Recipe-manager lookup and permission checks are resolved directly against
 * Minecraft server types, and both bridges are required at construction.
 */
package art.arcane.pepsied.fabric.platform;

import art.arcane.pepsied.common.platform.MenuBridge;
import art.arcane.pepsied.common.platform.NetworkBridge;
import art.arcane.pepsied.common.platform.PlatformHelper;

import java.nio.file.Path;
import java.util.Objects;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permission;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.level.Level;

public final class FabricPlatformHelper implements PlatformHelper {
    private final NetworkBridge networkBridge;
    private final MenuBridge menuBridge;

    public FabricPlatformHelper(NetworkBridge networkBridge, MenuBridge menuBridge) {
        this.networkBridge = Objects.requireNonNull(networkBridge, "networkBridge");
        this.menuBridge = Objects.requireNonNull(menuBridge, "menuBridge");
    }

    @Override
    public boolean isModLoaded(String modId) {
        return FabricLoader.getInstance().isModLoaded(modId);
    }

    @Override
    public Path getConfigDir() {
        return FabricLoader.getInstance().getConfigDir();
    }

    @Override
    public void registerPacket(NetworkBridge.PacketRegistration<?> packetRegistration) {
        this.networkBridge.registerPacket(packetRegistration);
    }

    @Override
    public void openScreen(Object player, Object menuProvider) {
        this.menuBridge.openScreen(player, menuProvider);
    }

    @Override
    public Object createMenuType(String id, Object menuFactory) {
        return this.menuBridge.createMenuType(id, menuFactory);
    }

    @Override
    public Object getRecipeManager(Object recipeAccessObject) {
        // Accepts a server level, any other level, or the server itself; any other object,
        // including null, yields null rather than an exception.
        if (recipeAccessObject instanceof ServerLevel serverLevel) {
            return serverLevel.recipeAccess();
        }

        if (recipeAccessObject instanceof Level level) {
            return level.recipeAccess();
        }

        if (recipeAccessObject instanceof MinecraftServer server) {
            return server.getRecipeManager();
        }

        return null;
    }

    @Override
    public boolean hasPermission(Object actor, int level) {
        // Only server players can pass; any other actor, including null, is denied.
        if (!(actor instanceof ServerPlayer serverPlayer)) {
            return false;
        }
        return hasPermissionLevel(serverPlayer.permissions(), level);
    }

    private static boolean hasPermissionLevel(PermissionSet permissionSet, int level) {
        // Non-positive levels need no permission, so level 0 passes for every server player.
        if (level <= 0) {
            return true;
        }
        // Levels 1 to 3 map one-to-one, and anything above 3 falls back to the owner permission;
        // for example, level 4 and level 7 both require COMMANDS_OWNER.
        Permission requiredPermission = switch (level) {
            case 1 -> Permissions.COMMANDS_MODERATOR;
            case 2 -> Permissions.COMMANDS_GAMEMASTER;
            case 3 -> Permissions.COMMANDS_ADMIN;
            default -> Permissions.COMMANDS_OWNER;
        };
        return permissionSet.hasPermission(requiredPermission);
    }
}
