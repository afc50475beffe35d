package art.arcane.pepsied.forge.client.command;

import art.arcane.pepsied.common.client.screen.SharedRedstoneTableConfigScreen;
import art.arcane.pepsied.common.command.RedstoneTableConfigCommands;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;

public final class ForgeClientConfigCommandRegistration {
    private static final RedstoneTableConfigCommands.Feedback<CommandSourceStack> FEEDBACK =
            new RedstoneTableConfigCommands.Feedback<>() {
                @Override
                public void info(CommandSourceStack source, String message) {
                    source.sendSuccess(() -> Component.literal(message), false);
                }

                @Override
                public void error(CommandSourceStack source, String message) {
                    source.sendFailure(Component.literal(message));
                }
            };

    private ForgeClientConfigCommandRegistration() {
    }

    public static void register() {
        RegisterClientCommandsEvent.BUS.addListener(ForgeClientConfigCommandRegistration::onRegisterClientCommands);
    }

    public static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        event.getDispatcher().register(
                RedstoneTableConfigCommands.clientRoot(FEEDBACK)
                        .then(LiteralArgumentBuilder.<CommandSourceStack>literal("open")
                                .executes(context -> openConfigScreen()))
        );
    }

    private static int openConfigScreen() {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.setScreen(new SharedRedstoneTableConfigScreen(minecraft.screen));
        return 1;
    }
}
