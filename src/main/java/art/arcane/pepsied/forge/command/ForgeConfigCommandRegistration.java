/*
 * Hooks the shared config command tree into Forge command registration, supplying Forge-specific
 * chat feedback and a permission check. register() only subscribes to RegisterCommandsEvent. Each
 * time that event fires, the server root command is built with a predicate requiring level 2 and
 * added to the dispatcher.
 */
package art.arcane.pepsied.forge.command;

import art.arcane.pepsied.common.command.RedstoneTableConfigCommands;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.permissions.Permission;
import net.minecraft.server.permissions.Permissions;
import net.minecraftforge.event.RegisterCommandsEvent;

public final class ForgeConfigCommandRegistration {
    /**
     * Adapts shared feedback to chat: info is sent as success with broadcasting to operators
     * turned off (false), and error as a failure message.
     */
    public static final RedstoneTableConfigCommands.Feedback<CommandSourceStack> FEEDBACK =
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

    private ForgeConfigCommandRegistration() {
    }

    public static void register() {
        RegisterCommandsEvent.BUS.addListener(ForgeConfigCommandRegistration::onRegisterCommands);
    }

    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                RedstoneTableConfigCommands.serverRoot(source -> hasPermissionLevel(source, 2), FEEDBACK)
        );
    }

    /**
     * Maps numeric levels to permission constants: 0 or below passes without a check, 1 is
     * moderator, 2 gamemaster, 3 admin, and anything above 3 falls to owner; for example, the
     * level 2 used above asks the source for COMMANDS_GAMEMASTER.
     */
    private static boolean hasPermissionLevel(CommandSourceStack source, int requiredLevel) {
        if (requiredLevel <= 0) {
            return true;
        }

        Permission permission = switch (requiredLevel) {
            case 1 -> Permissions.COMMANDS_MODERATOR;
            case 2 -> Permissions.COMMANDS_GAMEMASTER;
            case 3 -> Permissions.COMMANDS_ADMIN;
            default -> Permissions.COMMANDS_OWNER;
        };
        return source.permissions().hasPermission(permission);
    }
}
