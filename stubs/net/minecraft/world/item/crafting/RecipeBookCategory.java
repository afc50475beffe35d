// Stand-in for Minecraft's RecipeBookCategory (net.minecraft.world.item.crafting.RecipeBookCategory): not the real class; the mod only creates one.
package net.minecraft.world.item.crafting;

public class RecipeBookCategory {
}
