// Stand-in for JEI's IJeiHelpers (mezz.jei.api.helpers.IJeiHelpers): not the real interface, only what this mod calls.
package mezz.jei.api.helpers;

public interface IJeiHelpers {
    IGuiHelper getGuiHelper();
}
