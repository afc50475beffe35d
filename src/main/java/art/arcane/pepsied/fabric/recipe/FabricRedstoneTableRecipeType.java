/*
 * Recipe type that holds only its identifier, which toString renders as the type's printed name.
 */
package art.arcane.pepsied.fabric.recipe;

import art.arcane.pepsied.common.model.ResourceId;

import net.minecraft.world.item.crafting.RecipeType;

public final class FabricRedstoneTableRecipeType implements RecipeType<FabricRedstoneTableRecipe> {
    private final ResourceId id;

    public FabricRedstoneTableRecipeType(ResourceId id) {
        this.id = id;
    }

    public ResourceId id() {
        return id;
    }

    @Override
    public String toString() {
        return id.asString();
    }
}
