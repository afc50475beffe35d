// Stand-in for JEI's IIngredientType (mezz.jei.api.ingredients.IIngredientType): not the real interface; this mod only passes it.
package mezz.jei.api.ingredients;

public interface IIngredientType<T> {
}
