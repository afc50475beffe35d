/*
 * Drives the Mod Menu config screen as a remote client. The screen comes from the first "modmenu"
 * entrypoint, and the test flips the hopper routing option by clicking its cycle button. With the
 * player at permission level 2 the server value changes and the screen shows a confirmation. After
 * dropping to level 0 a second click leaves the value alone, shows a refusal, puts the button back
 * to the stored value and deactivates it.
 */
package art.arcane.pepsied.fabric.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.common.config.RedstoneTableConfigManager;
import art.arcane.pepsied.common.config.RedstoneTableConfigSpec;
import art.arcane.pepsied.fabric.FabricTestGame;

import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.server.permissions.PermissionSet;

import org.junit.jupiter.api.Test;

class FabricModMenuIntegrationTest {
    @Test
    void remoteServerOptionIsAppliedOnlyWithPermissionLevelTwo() {
        Minecraft minecraft = FabricTestGame.join(false);
        FabricTestGame.PLAYER.setPermissions(new PermissionSet(2));
        ModMenuApi modMenu = FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).get(0);
        // The screen factory is given null as the parent screen.
        minecraft.setScreen(modMenu.getModConfigScreenFactory().create(null));
        // The current value is read first, so the test expects the opposite of it and works
        // whatever the default is.
        boolean before = hopperRouting();

        clickHopperRouting(minecraft.screen);
        assertEquals(!before, hopperRouting());
        assertTrue(renderedText(minecraft.screen).contains("Updated allow_hopper_routing to " + !before + "."));

        FabricTestGame.PLAYER.setPermissions(new PermissionSet(0));
        CycleButton<?> button = clickHopperRouting(minecraft.screen);
        // The screen is ticked before the checks, so whatever it does on a tick has already
        // happened.
        minecraft.screen.tick();
        assertEquals(!before, hopperRouting());
        assertTrue(renderedText(minecraft.screen).contains("You do not have permission to edit server settings."));
        // The button's value is one of the option's choices, and its token is the boolean written
        // as text, for example "true" when before was false.
        assertEquals(String.valueOf(!before), ((RedstoneTableConfigSpec.ValueChoice<?>) button.getValue()).token());
        assertFalse(button.active);
    }

    private static boolean hopperRouting() {
        return RedstoneTableConfigManager.getValue(RedstoneTableConfigSpec.SERVER, RedstoneTableConfigSpec.ALLOW_HOPPER_ROUTING);
    }

    private static CycleButton<?> clickHopperRouting(Screen screen) {
        // The button is found by its current value being one of the hopper routing choices; the
        // first widget that matches is used, and the lookup throws if none does.
        CycleButton<?> button = screen.children().stream()
                .filter(widget -> widget instanceof CycleButton<?> cycle && RedstoneTableConfigSpec.ALLOW_HOPPER_ROUTING.valueType().choices().contains(cycle.getValue()))
                .map(widget -> (CycleButton<?>) widget)
                .findFirst().orElseThrow();
        // The click lands one pixel inside the button's top-left corner, with button 0.
        screen.mouseClicked(new MouseButtonEvent(button.getX() + 1, button.getY() + 1, 0, false), false);
        return button;
    }

    private static String renderedText(Screen screen) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        screen.extractRenderState(graphics, 0, 0, 0);
        // All drawn texts are joined with newlines after an empty start, so the result begins with
        // a newline, which the contains checks don't mind.
        return graphics.texts.stream().map(GuiGraphicsExtractor.DrawnText::text).reduce("", (left, right) -> left + "\n" + right);
    }
}
