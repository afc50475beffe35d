// Stand-in for Minecraft's DataComponents (net.minecraft.core.component.DataComponents): not the real class, only what this mod calls.
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;

public final class DataComponents {
    public static final DataComponentType<Component> CUSTOM_NAME = new DataComponentType<>();

    private DataComponents() {
    }
}
