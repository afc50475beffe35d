// Stand-in for JEI's IFocusGroup (mezz.jei.api.recipe.IFocusGroup): not the real interface; this mod only passes it along.
package mezz.jei.api.recipe;

public interface IFocusGroup {
}
