// Stand-in for Minecraft's client (net.minecraft.client.Minecraft): not the real class, only what this mod calls.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class Minecraft {
    // The GUI-scaled window: 1920x1080 at GUI scale 2.
    private static final int GUI_WIDTH = 960;
    private static final int GUI_HEIGHT = 540;
    private static final Minecraft INSTANCE = new Minecraft();

    public final Options options = new Options();
    public final Font font = new Font();
    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public Screen screen;
    private MinecraftServer singleplayerServer;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public void setScreen(Screen screen) {
        if (this.screen != null) {
            this.screen.removed();
        }
        this.screen = screen;
        if (screen != null) {
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    public void setScreenAndShow(Screen screen) {
        setScreen(screen);
    }

    // The integrated server when playing single player, null as a client of a remote server.
    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    // Joins a server as the given server player: a client level, a client player linked to it and the game mode.
    public void joinServer(MinecraftServer server, ServerPlayer serverPlayer, boolean singleplayer) {
        setScreen(null);
        level = new ClientLevel();
        player = new LocalPlayer(level);
        gameMode = new MultiPlayerGameMode(serverPlayer);
        singleplayerServer = singleplayer ? server : null;
    }
}
