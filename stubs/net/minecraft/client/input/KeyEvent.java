// Stand-in for Minecraft's KeyEvent (net.minecraft.client.input.KeyEvent): not the real class, only what this mod calls.
package net.minecraft.client.input;

public record KeyEvent(int key) {
}
