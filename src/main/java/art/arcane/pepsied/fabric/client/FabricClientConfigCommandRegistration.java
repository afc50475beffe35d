/*
 * Registers the Fabric client-side config commands. The shared client command tree gets an extra
 * open subcommand, and messages from the shared commands go to the command source as feedback or
 * errors. registerClientCommands only adds a listener, so the commands appear when Fabric fires
 * its client command registration event.
 */
package art.arcane.pepsied.fabric.client;

import art.arcane.pepsied.common.client.screen.SharedRedstoneTableConfigScreen;
import art.arcane.pepsied.common.command.RedstoneTableConfigCommands;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class FabricClientConfigCommandRegistration {
    /**
     * The adapter the shared tree calls for messages: info becomes feedback and error becomes an
     * error line.
     */
    private static final RedstoneTableConfigCommands.Feedback<FabricClientCommandSource> CLIENT_FEEDBACK = new RedstoneTableConfigCommands.Feedback<>() {
        @Override
        public void info(FabricClientCommandSource source, String message) {
            source.sendFeedback(Component.literal(message));
        }

        @Override
        public void error(FabricClientCommandSource source, String message) {
            source.sendError(Component.literal(message));
        }
    };

    private FabricClientConfigCommandRegistration() {
    }

    public static void registerClientCommands() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(
                RedstoneTableConfigCommands.clientRoot(CLIENT_FEEDBACK)
                        .then(LiteralArgumentBuilder.<FabricClientCommandSource>literal("open")
                                .executes(context -> openConfigScreen(context.getSource().getClient())))
        ));
    }

    private static int openConfigScreen(Minecraft client) {
        // The screen open at that moment becomes the new screen's parent.
        client.setScreen(new SharedRedstoneTableConfigScreen(client.screen));
        // Returns 1, the usual success result for a command.
        return 1;
    }
}
