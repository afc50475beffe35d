// Stand-in for JEI's IRecipeSlotView (mezz.jei.api.gui.ingredient.IRecipeSlotView): not the real interface; this mod only receives it.
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotView {
}
