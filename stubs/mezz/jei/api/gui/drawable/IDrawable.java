// Stand-in for JEI's IDrawable (mezz.jei.api.gui.drawable.IDrawable): not the real interface; this mod only creates and passes it.
package mezz.jei.api.gui.drawable;

public interface IDrawable {
}
