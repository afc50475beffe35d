/*
 * Presents redstone table recipes in JEI as a fixed 176 by 96 blank panel, with ingredient slots
 * in a five-column grid from the top-left and one output slot at (150, 40). JEI reads the type,
 * title, icon and size, then calls setRecipe for each recipe to place its slots and
 * createRecipeExtras to add the background. Item ids from a recipe are looked up in the Forge item
 * registry, and a failed lookup falls back to air, so an unregistered id shows an empty stack
 * instead of failing.
 */
package art.arcane.pepsied.forge.compat.jei;

import art.arcane.pepsied.common.compat.RedstoneTableViewerHooks;
import art.arcane.pepsied.common.model.ResourceId;
import art.arcane.pepsied.common.recipe.RedstoneTableIngredient;
import art.arcane.pepsied.common.recipe.RedstoneTableRecipe;
import art.arcane.pepsied.forge.platform.ForgeGameRegistries;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class RedstoneTableJeiCategory implements IRecipeCategory<RedstoneTableRecipe> {
    private static final int BACKGROUND_WIDTH = 176;
    private static final int BACKGROUND_HEIGHT = 96;
    private static final int INPUT_START_X = 4;
    private static final int INPUT_START_Y = 4;
    private static final int INPUT_COLUMNS = 5;
    private static final int SLOT_SPACING = 18;
    private static final int OUTPUT_X = 150;
    private static final int OUTPUT_Y = 40;

    /**
     * Built from the namespace and path of the shared category id; the plugin passes this same
     * constant when it registers recipes, the catalyst, the transfer handler and the click area,
     * so all four attach to this category.
     */
    public static final RecipeType<RedstoneTableRecipe> RECIPE_TYPE = RecipeType.create(
            RedstoneTableViewerHooks.CATEGORY_ID.namespace(),
            RedstoneTableViewerHooks.CATEGORY_ID.path(),
            RedstoneTableRecipe.class);

    private final IDrawable background;
    private final IDrawable icon;

    /**
     * The icon is the table's block item drawn as an ingredient, and the registry supplier is read
     * with get() here, when JEI constructs the category.
     */
    public RedstoneTableJeiCategory(IGuiHelper guiHelper) {
        this.background = guiHelper.createBlankDrawable(BACKGROUND_WIDTH, BACKGROUND_HEIGHT);
        this.icon = guiHelper.createDrawableIngredient(
                VanillaTypes.ITEM_STACK,
                new ItemStack(ForgeGameRegistries.REDSTONE_TABLE_BLOCK_ITEM.get()));
    }

    @Override
    public RecipeType<RedstoneTableRecipe> getRecipeType() {
        return RECIPE_TYPE;
    }

    @Override
    public net.minecraft.network.chat.Component getTitle() {
        return net.minecraft.network.chat.Component.literal("Redstone Table");
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public int getWidth() {
        return BACKGROUND_WIDTH;
    }

    @Override
    public int getHeight() {
        return BACKGROUND_HEIGHT;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, RedstoneTableRecipe recipe, IFocusGroup focuses) {
        for (int index = 0; index < recipe.ingredients().size(); index++) {
            RedstoneTableIngredient ingredient = recipe.ingredients().get(index);
            // Slots fill row by row, with the column from index modulo 5 and the row from index
            // divided by 5. For example, index 7 gives column 2 and row 1, so x = 4 + 36 = 40 and
            // y = 4 + 18 = 22.
            int x = INPUT_START_X + ((index % INPUT_COLUMNS) * SLOT_SPACING);
            int y = INPUT_START_Y + ((index / INPUT_COLUMNS) * SLOT_SPACING);
            if (ingredient.isItem()) {
                // For an item ingredient, the required count becomes the stack size, so JEI draws
                // it on the slot. An unknown id resolves to air.
                ItemStack stack = new ItemStack(resolveItem(ingredient.itemId()), ingredient.count());
                builder.addSlot(RecipeIngredientRole.INPUT, x, y).addItemStack(stack);
            } else {
                // Tag ingredients show every matching item (none for a tag the client does not know); the required count goes into the tooltip
                java.util.Optional<net.minecraft.world.item.crafting.Ingredient> tagIngredient = net.minecraft.core.registries.BuiltInRegistries.ITEM.get(
                        net.minecraft.tags.TagKey.create(
                                net.minecraft.core.registries.Registries.ITEM,
                                Identifier.parse(ingredient.tagId().asString()))).map(net.minecraft.world.item.crafting.Ingredient::of);
                // The slot is added whether or not the tag lookup produced anything, so it keeps
                // its grid position and its tooltip. The tag is reached by turning the ResourceId
                // into its string form and parsing it as an Identifier.
                mezz.jei.api.gui.builder.IRecipeSlotBuilder tagSlot = builder.addSlot(RecipeIngredientRole.INPUT, x, y);
                tagIngredient.ifPresent(tagSlot::addIngredients);
                // The lambda captures this loop's ingredient, so each tag slot's tooltip reports
                // its own count.
                tagSlot.addRichTooltipCallback((view, tooltip) -> tooltip.add(
                        net.minecraft.network.chat.Component.literal(
                                "Requires: " + ingredient.count())));
            }
        }
        // There is one output slot at a fixed position, sized by resultCount, and its item is
        // resolved the same way as the inputs.
        builder.addSlot(RecipeIngredientRole.OUTPUT, OUTPUT_X, OUTPUT_Y)
                .addItemStack(new ItemStack(resolveItem(recipe.resultItemId()), recipe.resultCount()));
    }

    @Override
    public void createRecipeExtras(IRecipeExtrasBuilder builder, RedstoneTableRecipe recipe, IFocusGroup focuses) {
        // The blank background is drawn at the origin and covers the category's full width and
        // height.
        builder.addDrawable(background, 0, 0);
    }

    /**
     * Bridges the mod's ResourceId to the game registry through its string form. A null result
     * becomes air, which keeps the ItemStack constructors above from receiving null.
     */
    private static Item resolveItem(ResourceId itemId) {
        Item item = ForgeRegistries.ITEMS.getValue(Identifier.parse(itemId.asString()));
        return item == null ? net.minecraft.world.item.Items.AIR : item;
    }
}
