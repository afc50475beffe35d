package art.arcane.pepsied.fabric;

import com.mojang.brigadier.CommandDispatcher;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

// The game as a Fabric host starts it, once per JVM: the mod through FabricLoader (fabric.mod.json's main, then client
// entrypoints) in a fresh game directory, the integrated server with one player, and the server and client command
// dispatchers filled through Fabric's command events.
public final class FabricTestGame {
    /**
     * Fixed once per JVM by the static block below, so every test class shares this directory,
     * server, player and pair of dispatchers.
     */
    public static final Path GAME_DIR;
    public static final MinecraftServer SERVER;
    public static final ServerPlayer PLAYER;
    public static final CommandDispatcher<CommandSourceStack> SERVER_COMMANDS = new CommandDispatcher<>();
    public static final CommandDispatcher<FabricClientCommandSource> CLIENT_COMMANDS = new CommandDispatcher<>();

    static {
        try {
            // A new temporary directory on each run, so config files written by earlier runs are
            // never read back.
            GAME_DIR = Files.createTempDirectory("redstone-table-fabric");
            FabricLoader.launch(GAME_DIR, true);
        } catch (Exception exception) {
            // A static initializer cannot throw checked exceptions. Wrapping one here fails class
            // initialization, and every later use of this class then throws NoClassDefFoundError.
            throw new IllegalStateException(exception);
        }
        // Built only after the launch, so the mod's entrypoints have run before the world and the
        // player exist.
        SERVER = new MinecraftServer(GAME_DIR);
        PLAYER = new ServerPlayer(SERVER, SERVER.overworld());
        SERVER.overworld().addNewPlayer(PLAYER);
        // Both dispatchers are filled here and only here, so they stay the same objects for every
        // test.
        CommandRegistrationCallback.EVENT.invoker().register(SERVER_COMMANDS, new CommandBuildContext() {}, Commands.CommandSelection.INTEGRATED);
        ClientCommandRegistrationCallback.EVENT.invoker().register(CLIENT_COMMANDS, new CommandBuildContext() {});
    }

    private FabricTestGame() {
    }

    // The client joined to the server as PLAYER: single player (integrated server) or as a client of a remote server.
    public static Minecraft join(boolean singleplayer) {
        // Each call joins the same SERVER and PLAYER again, so state left by one test is still
        // there for the next.
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.joinServer(SERVER, PLAYER, singleplayer);
        return minecraft;
    }
}
