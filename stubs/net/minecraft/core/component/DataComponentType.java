// Stand-in for Minecraft's DataComponentType (net.minecraft.core.component.DataComponentType): not the real class, only what this mod calls.
// Plain: a key for one kind of data an item stack carries.
package net.minecraft.core.component;

public final class DataComponentType<T> {
    DataComponentType() {
    }
}
