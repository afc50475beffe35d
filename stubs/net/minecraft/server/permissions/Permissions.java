// Stand-in for Minecraft's Permissions (net.minecraft.server.permissions.Permissions): not the real class, only what this mod calls.
package net.minecraft.server.permissions;

public final class Permissions {
    public static final Permission COMMANDS_MODERATOR = new Permission("commands_moderator", 1);
    public static final Permission COMMANDS_GAMEMASTER = new Permission("commands_gamemaster", 2);
    public static final Permission COMMANDS_ADMIN = new Permission("commands_admin", 3);
    public static final Permission COMMANDS_OWNER = new Permission("commands_owner", 4);

    private Permissions() {
    }
}
