/*
 * Loads the mods as a dedicated server and fills a dispatcher from the server command registration
 * event. The test sets an option as a level 2 source and checks the loaded server config. It then
 * checks that a level 1 source is refused, and that the client command registration event adds no
 * command a level 2 source can run.
 */
package art.arcane.pepsied.forge.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import art.arcane.pepsied.common.config.RedstoneTableConfigManager;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.fml.ModLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ForgeConfigCommandRegistrationTest {
    @Test
    void serverConfigCommandNeedsPermissionLevelTwo(@TempDir Path gameDir) throws CommandSyntaxException {
        ModLoader.loadMods(gameDir, Dist.DEDICATED_SERVER);
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        RegisterCommandsEvent.BUS.post(new RegisterCommandsEvent(dispatcher));

        CommandSourceStack gamemaster = new CommandSourceStack(null, new PermissionSet(2));
        // Setting an option records one reply and updates the loaded server config straight away.
        dispatcher.execute("redstonetableconfig allow_hopper_routing false", gamemaster);
        assertEquals(List.of("success: Set allow_hopper_routing = false in server.toml."), gamemaster.messages);
        assertFalse(RedstoneTableConfigManager.server().allowHopperRouting());

        CommandSourceStack moderator = new CommandSourceStack(null, new PermissionSet(1));
        // Level 1 is refused even for the bare listing command, so level 2 is the lowest level
        // that works.
        assertThrows(CommandSyntaxException.class, () -> dispatcher.execute("redstonetableconfig", moderator));

        CommandDispatcher<CommandSourceStack> clientDispatcher = new CommandDispatcher<>();
        RegisterClientCommandsEvent.BUS.post(new RegisterClientCommandsEvent(clientDispatcher));
        // The source here is the level 2 one, so this failure can't come from permission; the
        // client command is simply absent when the mods are loaded as a dedicated server.
        assertThrows(CommandSyntaxException.class, () -> clientDispatcher.execute("redstonetableclientconfig", gamemaster));
    }
}
