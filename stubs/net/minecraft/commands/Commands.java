// Stand-in for Minecraft's Commands (net.minecraft.commands.Commands): not the real class, only what Fabric's callback names.
package net.minecraft.commands;

public final class Commands {
    private Commands() {
    }

    public enum CommandSelection {
        DEDICATED,
        INTEGRATED
    }
}
