// Stand-in for JEI's IRecipeExtrasBuilder (mezz.jei.api.gui.widgets.IRecipeExtrasBuilder): not the real interface, only what this mod calls.
package mezz.jei.api.gui.widgets;

import mezz.jei.api.gui.drawable.IDrawable;

public interface IRecipeExtrasBuilder {
    void addDrawable(IDrawable drawable, int xPos, int yPos);
}
