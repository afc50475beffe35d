// Stand-in for Minecraft's PermissionSet (net.minecraft.server.permissions.PermissionSet): not the real class, only what this mod calls.
// The permissions of an operator level (0 for a plain player, 4 for the owner).
package net.minecraft.server.permissions;

public record PermissionSet(int level) {
    public boolean hasPermission(Permission permission) {
        return level >= permission.level();
    }
}
