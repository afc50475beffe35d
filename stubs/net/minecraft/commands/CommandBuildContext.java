// Stand-in for Minecraft's CommandBuildContext (net.minecraft.commands.CommandBuildContext): not the real class; the mod's
// commands take no registry-bound arguments, so it carries nothing.
package net.minecraft.commands;

public interface CommandBuildContext {
}
