// Stand-in for Minecraft's RecipeType (net.minecraft.world.item.crafting.RecipeType): not the real class; the mod implements it.
package net.minecraft.world.item.crafting;

public interface RecipeType<T extends Recipe<?>> {
}
