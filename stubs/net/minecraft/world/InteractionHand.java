// Stand-in for Minecraft's InteractionHand (net.minecraft.world.InteractionHand): not the real enum, only what this mod calls.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND
}
