// Stand-in for Minecraft's MouseButtonEvent (net.minecraft.client.input.MouseButtonEvent): not the real class, only what this mod calls.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button, boolean hasShiftDown) {
}
