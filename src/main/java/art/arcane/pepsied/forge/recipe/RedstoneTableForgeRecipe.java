/*
 * Adapts the platform-neutral redstone table recipe model to the vanilla Recipe interface so Forge
 * can load, sync and match it. Both codecs decode into the model and wrap it through fromModel,
 * and encode by unwrapping with model(), so only the model is ever serialized. The constructor
 * derives the result stack, vanilla ingredients and placement info once from the model, and later
 * calls reuse them. Matching and id binding are delegated to the shared support class, and the
 * serializer and type come from the Forge registries.
 */
package art.arcane.pepsied.forge.recipe;

import art.arcane.pepsied.common.recipe.RedstoneTableRecipe;
import art.arcane.pepsied.common.recipe.SharedRedstoneTableRecipeSupport;
import art.arcane.pepsied.forge.platform.ForgeGameRegistries;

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

public final class RedstoneTableForgeRecipe implements Recipe<RecipeInput> {
    /**
     * Decoding turns JSON data into the shared model and then wraps it; encoding unwraps it again,
     * so the cached fields below are rebuilt rather than stored.
     */
    public static final MapCodec<RedstoneTableForgeRecipe> CODEC = SharedRedstoneTableRecipeSupport.MODEL_CODEC.xmap(RedstoneTableForgeRecipe::fromModel, RedstoneTableForgeRecipe::model);
    /**
     * The network form follows the same wrap and unwrap path, so a client rebuilds the same
     * derived fields from the synced model.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RedstoneTableForgeRecipe> STREAM_CODEC = SharedRedstoneTableRecipeSupport.MODEL_STREAM_CODEC.map(RedstoneTableForgeRecipe::fromModel, RedstoneTableForgeRecipe::model);

    private final RedstoneTableRecipe model;
    private final ItemStack resultStack;
    /**
     * Built from the model's ingredients; placementInfo is derived from this list, so it must be
     * assigned first.
     */
    private final NonNullList<Ingredient> vanillaIngredients;
    private final PlacementInfo placementInfo;

    private RedstoneTableForgeRecipe(RedstoneTableRecipe model) {
        this.model = model;
        this.resultStack = SharedRedstoneTableRecipeSupport.createResultStack(model);
        this.vanillaIngredients = SharedRedstoneTableRecipeSupport.buildVanillaIngredients(model.ingredients());
        this.placementInfo = PlacementInfo.create(this.vanillaIngredients);
    }

    public static RedstoneTableForgeRecipe fromModel(RedstoneTableRecipe model) {
        return new RedstoneTableForgeRecipe(model);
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
        // Returns a copy because ItemStack is mutable, and handing out the cached stack would let
        // a caller change the output of every later craft.
        return resultStack.copy();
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
    public boolean isSpecial() {
        return true;
    }

    @Override
    public RecipeSerializer<? extends Recipe<RecipeInput>> getSerializer() {
        return ForgeGameRegistries.REDSTONE_TABLE_RECIPE_SERIALIZER.get();
    }

    @Override
    public RecipeType<? extends Recipe<RecipeInput>> getType() {
        return ForgeGameRegistries.REDSTONE_TABLE_RECIPE_TYPE.get();
    }

    /**
     * Gives back a model carrying the given recipe key, built by the support class from the stored
     * model and that key.
     */
    public RedstoneTableRecipe modelWithId(ResourceKey<Recipe<?>> recipeKey) {
        return SharedRedstoneTableRecipeSupport.bindRecipeId(model, recipeKey);
    }

    /**
     * Registered through the Forge registries; both accessors return the same codec constants
     * passed to the super constructor.
     */
    public static final class Serializer extends RecipeSerializer<RedstoneTableForgeRecipe> {
        public static final Serializer INSTANCE = new Serializer();

        private Serializer() {
            super(CODEC, STREAM_CODEC);
        }

        @Override
        public MapCodec<RedstoneTableForgeRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, RedstoneTableForgeRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
