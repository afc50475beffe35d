// Stand-in for Minecraft's CharacterEvent (net.minecraft.client.input.CharacterEvent): not the real class, only what this mod calls.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint) {
}
