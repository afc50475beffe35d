// Stand-in for Minecraft's DataComponentGetter (net.minecraft.core.component.DataComponentGetter): not the real class, only what this mod calls.
package net.minecraft.core.component;

public interface DataComponentGetter {
    <T> T get(DataComponentType<? extends T> type);
}
