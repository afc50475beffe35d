// Stand-in for Minecraft's SoundSource (net.minecraft.sounds.SoundSource): not the real class, only what this mod calls.
package net.minecraft.sounds;

public enum SoundSource {
    BLOCKS,
    PLAYERS
}
