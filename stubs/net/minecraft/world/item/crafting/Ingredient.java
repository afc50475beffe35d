// Stand-in for Minecraft's Ingredient (net.minecraft.world.item.crafting.Ingredient): not the real class, only what this mod calls.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.world.item.Item;

public final class Ingredient {
    private final List<Item> items;

    private Ingredient(List<Item> items) {
        this.items = items;
    }

    /**
     * Accepts an empty item list, which Minecraft refuses for an ingredient built from a direct
     * list.
     */
    public static Ingredient of(Item... items) {
        return new Ingredient(List.of(items));
    }

    public static Ingredient of(HolderSet<Item> items) {
        List<Item> values = new java.util.ArrayList<>();
        for (Holder<Item> holder : items) {
            values.add(holder.value());
        }
        return new Ingredient(values);
    }
}
