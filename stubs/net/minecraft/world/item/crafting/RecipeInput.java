// Stand-in for Minecraft's RecipeInput (net.minecraft.world.item.crafting.RecipeInput): not the real class, only what this mod calls.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public interface RecipeInput {
    ItemStack getItem(int slot);

    int size();
}
