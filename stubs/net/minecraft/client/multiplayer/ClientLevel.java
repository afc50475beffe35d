// Stand-in for Minecraft's ClientLevel (net.minecraft.client.multiplayer.ClientLevel): not the real class, only what this mod calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    // The sounds this client has played, in order (no audio).
    public final List<SoundEvent> playedSounds = new ArrayList<>();

    public ClientLevel() {
        super(true);
    }

    @Override
    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playedSounds.add(sound);
    }
}
