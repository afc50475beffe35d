// Stand-in for Fabric API's CreativeModeTabEvents (net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents): not the real class,
// only what this mod calls. The host invokes a tab's event when it builds that tab's contents.
package net.fabricmc.fabric.api.creativetab.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;

public final class CreativeModeTabEvents {
    private static final Map<ResourceKey<CreativeModeTab>, Event<ModifyOutput>> MODIFY_OUTPUT_EVENTS = new HashMap<>();

    private CreativeModeTabEvents() {
    }

    public static Event<ModifyOutput> modifyOutputEvent(ResourceKey<CreativeModeTab> tab) {
        return MODIFY_OUTPUT_EVENTS.computeIfAbsent(tab, ignored -> new Event<>(listeners -> entries ->
                listeners.forEach(listener -> listener.modifyOutput(entries))));
    }

    @FunctionalInterface
    public interface ModifyOutput {
        void modifyOutput(Output entries);
    }

    @FunctionalInterface
    public interface Output {
        void accept(Item item);
    }
}
