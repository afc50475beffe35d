/*
 * The Forge client counterpart. Once register has added the listener, each client command
 * registration event receives the shared client tree plus an open subcommand that shows the config
 * screen over the current one.
 */
package art.arcane.pepsied.forge.client.command;

import art.arcane.pepsied.common.client.screen.SharedRedstoneTableConfigScreen;
import art.arcane.pepsied.common.command.RedstoneTableConfigCommands;
import art.arcane.pepsied.forge.command.ForgeConfigCommandRegistration;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;

public final class ForgeClientConfigCommandRegistration {
    private ForgeClientConfigCommandRegistration() {
    }

    public static void register() {
        RegisterClientCommandsEvent.BUS.addListener(ForgeClientConfigCommandRegistration::onRegisterClientCommands);
    }

    public static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        // Forge client commands run on CommandSourceStack, so the feedback adapter from the
        // server-side registration is reused here.
        event.getDispatcher().register(
                RedstoneTableConfigCommands.clientRoot(ForgeConfigCommandRegistration.FEEDBACK)
                        .then(LiteralArgumentBuilder.<CommandSourceStack>literal("open")
                                .executes(context -> openConfigScreen()))
        );
    }

    /**
     * Works from the client singleton rather than the command source, and returns 1 as one
     * success.
     */
    private static int openConfigScreen() {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.setScreen(new SharedRedstoneTableConfigScreen(minecraft.screen));
        return 1;
    }
}
