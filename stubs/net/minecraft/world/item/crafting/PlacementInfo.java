// Stand-in for Minecraft's PlacementInfo (net.minecraft.world.item.crafting.PlacementInfo): not the real class, only what this mod calls.
package net.minecraft.world.item.crafting;

import java.util.List;

public record PlacementInfo(List<Ingredient> ingredients) {
    public static PlacementInfo create(List<Ingredient> ingredients) {
        return new PlacementInfo(List.copyOf(ingredients));
    }
}
