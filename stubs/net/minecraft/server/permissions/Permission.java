// Stand-in for Minecraft's Permission (net.minecraft.server.permissions.Permission): not the real class, only what this mod calls.
// The command permissions, each granted from an operator level on.
package net.minecraft.server.permissions;

public record Permission(String name, int level) {
}
