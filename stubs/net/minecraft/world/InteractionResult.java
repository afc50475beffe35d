// Stand-in for Minecraft's InteractionResult (net.minecraft.world.InteractionResult): not the real type, only what this mod calls.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    PASS,
    FAIL;

    public boolean consumesAction() {
        return this == SUCCESS;
    }
}
