// Stand-in for Minecraft's SoundEvents (net.minecraft.sounds.SoundEvents): not the real class, only what this mod calls.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent UI_STONECUTTER_SELECT_RECIPE = event("ui.stonecutter.select_recipe");
    public static final SoundEvent UI_STONECUTTER_TAKE_RESULT = event("ui.stonecutter.take_result");
    public static final SoundEvent VILLAGER_WORK_TOOLSMITH = event("entity.villager.work_toolsmith");

    private SoundEvents() {
    }

    private static SoundEvent event(String name) {
        return new SoundEvent(Identifier.withDefaultNamespace(name));
    }
}
