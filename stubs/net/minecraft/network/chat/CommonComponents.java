// Stand-in for Minecraft's CommonComponents (net.minecraft.network.chat.CommonComponents): not the real class, only what this mod calls.
package net.minecraft.network.chat;

public final class CommonComponents {
    public static final Component GUI_DONE = Component.translatableWithFallback("gui.done", "Done");

    private CommonComponents() {
    }
}
