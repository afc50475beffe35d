// Stand-in for Minecraft's RecipeHolder (net.minecraft.world.item.crafting.RecipeHolder): not the real class, only what this mod calls.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceKey;

public record RecipeHolder<T extends Recipe<?>>(ResourceKey<Recipe<?>> id, T value) {
}
