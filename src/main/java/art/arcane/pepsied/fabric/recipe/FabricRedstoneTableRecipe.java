/*
 * Adapts a platform-neutral redstone table recipe model to the game's Recipe interface. Both
 * codecs carry only the model: they convert through fromModel on read and model() on write. The
 * derived ingredient list and placement info are therefore rebuilt in the constructor on every
 * decode rather than serialized. Matching, result creation and group lookup all delegate to the
 * shared support class using the held model. Registry lookups supply the serializer and type.
 */
package art.arcane.pepsied.fabric.recipe;

import art.arcane.pepsied.common.recipe.RedstoneTableRecipe;
import art.arcane.pepsied.common.recipe.SharedRedstoneTableRecipeSupport;
import art.arcane.pepsied.fabric.platform.FabricGameRegistries;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

public final class FabricRedstoneTableRecipe implements Recipe<RecipeInput> {
    /**
     * Decoding a map builds a fresh recipe through fromModel, and encoding writes back just the
     * wrapped model.
     */
    public static final MapCodec<FabricRedstoneTableRecipe> CODEC = SharedRedstoneTableRecipeSupport.MODEL_CODEC.xmap(FabricRedstoneTableRecipe::fromModel, FabricRedstoneTableRecipe::model);
    public static final StreamCodec<RegistryFriendlyByteBuf, FabricRedstoneTableRecipe> STREAM_CODEC = SharedRedstoneTableRecipeSupport.MODEL_STREAM_CODEC.map(FabricRedstoneTableRecipe::fromModel, FabricRedstoneTableRecipe::model);

    private final RedstoneTableRecipe model;
    private final NonNullList<Ingredient> vanillaIngredients;
    private final PlacementInfo placementInfo;

    /**
     * Private so that every instance comes from fromModel, which keeps the placement info derived
     * from the same ingredients as the model.
     */
    private FabricRedstoneTableRecipe(RedstoneTableRecipe model) {
        this.model = model;
        this.vanillaIngredients = SharedRedstoneTableRecipeSupport.buildVanillaIngredients(model.ingredients());
        // Computed once from the converted ingredients and cached here, so placementInfo() returns
        // this same object on each call.
        this.placementInfo = PlacementInfo.create(vanillaIngredients);
    }

    public static FabricRedstoneTableRecipe fromModel(RedstoneTableRecipe model) {
        return new FabricRedstoneTableRecipe(model);
    }

    public RedstoneTableRecipe model() {
        return model;
    }

    @Override
    public boolean matches(RecipeInput input, Level level) {
        return SharedRedstoneTableRecipeSupport.matches(input, model);
    }

    @Override
    public ItemStack assemble(RecipeInput input) {
        // The input is ignored, so the result depends only on the model.
        return SharedRedstoneTableRecipeSupport.createResultStack(model);
    }

    @Override
    public String group() {
        return model.category();
    }

    @Override
    public PlacementInfo placementInfo() {
        return placementInfo;
    }

    @Override
    public RecipeBookCategory recipeBookCategory() {
        return new RecipeBookCategory();
    }

    @Override
    public boolean showNotification() {
        return false;
    }

    @Override
    public boolean isSpecial() {
        return true;
    }

    @Override
    public RecipeSerializer<? extends Recipe<RecipeInput>> getSerializer() {
        return FabricGameRegistries.REDSTONE_TABLE_RECIPE_SERIALIZER;
    }

    @Override
    public RecipeType<? extends Recipe<RecipeInput>> getType() {
        return FabricGameRegistries.REDSTONE_TABLE_RECIPE_TYPE;
    }

    /**
     * Returns the model bound to the given recipe key, while this recipe keeps its unbound model,
     * so callers must use the returned value.
     */
    public RedstoneTableRecipe modelWithId(ResourceKey<Recipe<?>> recipeKey) {
        return SharedRedstoneTableRecipeSupport.bindRecipeId(model, recipeKey);
    }
}
