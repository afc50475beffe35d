package art.arcane.pepsied.common.client.screen;

import art.arcane.pepsied.common.config.RedstoneTableConfigManager;
import art.arcane.pepsied.fabric.FabricTestGame;

import java.nio.file.Path;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;

// Plays single player in the Fabric test game with the config files in the given folder, and reads what a screen draws.
final class ScreenFrame {
    private ScreenFrame() {
    }

    static ServerPlayer joinSinglePlayer(Path configDir) {
        // Joins as single player, then points the config manager at the given folder, so
        // client.toml and server.toml are written there.
        FabricTestGame.join(true);
        RedstoneTableConfigManager.init(configDir);
        return FabricTestGame.PLAYER;
    }

    static GuiGraphicsExtractor render(Screen screen) {
        GuiGraphicsExtractor frame = new GuiGraphicsExtractor();
        // Mouse at 0, 0 with a partial tick of 0.
        screen.extractRenderState(frame, 0, 0, 0.0f);
        return frame;
    }

    static GuiGraphicsExtractor.DrawnText text(GuiGraphicsExtractor frame, String text) {
        // The first text drawn exactly equal to text; throws if none was drawn.
        return frame.texts.stream().filter(drawn -> drawn.text().equals(text)).findFirst().orElseThrow();
    }
}
