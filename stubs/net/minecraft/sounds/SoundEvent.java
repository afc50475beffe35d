// Stand-in for Minecraft's SoundEvent (net.minecraft.sounds.SoundEvent): not the real class, only what this mod calls.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public record SoundEvent(Identifier location) {
}
