// Stand-in for JEI's IRecipeSlotRichTooltipCallback (mezz.jei.api.gui.ingredient): not the real interface, only what this mod implements.
package mezz.jei.api.gui.ingredient;

import mezz.jei.api.gui.builder.ITooltipBuilder;

@FunctionalInterface
public interface IRecipeSlotRichTooltipCallback {
    void onRichTooltip(IRecipeSlotView recipeSlotView, ITooltipBuilder tooltip);
}
