// Stand-in for Minecraft's NonNullList (net.minecraft.core.NonNullList): not the real class, only what this mod calls.
package net.minecraft.core;

import java.util.ArrayList;

public final class NonNullList<E> extends ArrayList<E> {
    private NonNullList() {
    }

    public static <E> NonNullList<E> create() {
        return new NonNullList<>();
    }

    public static <E> NonNullList<E> withSize(int size, E defaultValue) {
        NonNullList<E> list = new NonNullList<>();
        for (int index = 0; index < size; index++) {
            list.add(defaultValue);
        }
        return list;
    }
}
