/*
 * Adapts the shared config command tree to Fabric. Each time the command callback fires, the
 * serverRoot tree is built and registered on the dispatcher. It is gated at permission level 2,
 * and replies go through Brigadier success and failure messages.
 */
package art.arcane.pepsied.fabric.command;

import art.arcane.pepsied.common.command.RedstoneTableConfigCommands;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.permissions.Permission;
import net.minecraft.server.permissions.Permissions;

public final class FabricConfigCommandRegistration {
    /**
     * Routes the shared command feedback to the invoking source; sendSuccess with false keeps info
     * replies from being broadcast to other operators.
     */
    private static final RedstoneTableConfigCommands.Feedback<CommandSourceStack> SERVER_FEEDBACK = new RedstoneTableConfigCommands.Feedback<>() {
        @Override
        public void info(CommandSourceStack source, String message) {
            source.sendSuccess(() -> Component.literal(message), false);
        }

        @Override
        public void error(CommandSourceStack source, String message) {
            source.sendFailure(Component.literal(message));
        }
    };

    private FabricConfigCommandRegistration() {
    }

    public static void registerServerCommands() {
        // Level 2 maps to COMMANDS_GAMEMASTER through hasPermissionLevel below.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(
                RedstoneTableConfigCommands.serverRoot(
                        source -> hasPermissionLevel(source, 2),
                        SERVER_FEEDBACK
                )
        ));
    }

    /**
     * Maps numeric levels to permissions: 0 or below always passes, 1 moderator, 2 gamemaster, 3
     * admin, and 4 or above owner. For example, level 7 falls to the default and requires
     * COMMANDS_OWNER.
     */
    private static boolean hasPermissionLevel(CommandSourceStack source, int level) {
        if (level <= 0) {
            return true;
        }
        Permission permission = switch (level) {
            case 1 -> Permissions.COMMANDS_MODERATOR;
            case 2 -> Permissions.COMMANDS_GAMEMASTER;
            case 3 -> Permissions.COMMANDS_ADMIN;
            default -> Permissions.COMMANDS_OWNER;
        };
        return source.permissions().hasPermission(permission);
    }
}
