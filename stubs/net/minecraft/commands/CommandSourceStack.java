// Stand-in for Minecraft's CommandSourceStack (net.minecraft.commands.CommandSourceStack): not the real class, only what this mod calls.
// Carries the player and its permissions; feedback is printed and kept in `messages` ("success: ..." / "failure: ...").
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;

public class CommandSourceStack {
    public final List<String> messages = new ArrayList<>();
    private final ServerPlayer player;
    private final PermissionSet permissions;

    public CommandSourceStack(ServerPlayer player, PermissionSet permissions) {
        this.player = player;
        this.permissions = permissions;
    }

    public PermissionSet permissions() {
        return permissions;
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        record("success: " + message.get().getString());
    }

    public void sendFailure(Component message) {
        record("failure: " + message.getString());
    }

    private void record(String line) {
        messages.add(line);
        System.out.println(line);
    }
}
