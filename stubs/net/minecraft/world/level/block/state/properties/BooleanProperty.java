// Stand-in for Minecraft's BooleanProperty (net.minecraft.world.level.block.state.properties.BooleanProperty): not the real class, only what this mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public final class BooleanProperty extends Property<Boolean> {
    private BooleanProperty(String name) {
        super(name, List.of(true, false));
    }

    public static BooleanProperty create(String name) {
        return new BooleanProperty(name);
    }
}
