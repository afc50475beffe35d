// Stand-in for JEI's ITooltipBuilder (mezz.jei.api.gui.builder.ITooltipBuilder): not the real interface, only what this mod calls.
package mezz.jei.api.gui.builder;

import net.minecraft.network.chat.Component;

public interface ITooltipBuilder {
    void add(Component line);
}
