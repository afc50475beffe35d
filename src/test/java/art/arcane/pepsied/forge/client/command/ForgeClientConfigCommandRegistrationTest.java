/*
 * Loads the mods for the client into their own temporary directory, then fills a new dispatcher by
 * posting the client command registration event. The test runs the client config command to set,
 * list and open. Closing the opened config screen has to return to the screen that was showing
 * before it.
 */
package art.arcane.pepsied.forge.client.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.common.client.screen.SharedRedstoneTableConfigScreen;
import art.arcane.pepsied.common.config.RedstoneTableConfigManager;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.fml.ModLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ForgeClientConfigCommandRegistrationTest {
    @Test
    void clientConfigCommandSetsListsAndOpensTheConfigScreen(@TempDir Path gameDir) throws CommandSyntaxException, IOException {
        ModLoader.loadMods(gameDir, Dist.CLIENT);
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        RegisterClientCommandsEvent.BUS.post(new RegisterClientCommandsEvent(dispatcher));
        // The source has no entity and permission level 0, so the client command needs no
        // permission.
        CommandSourceStack source = new CommandSourceStack(null, new PermissionSet(0));

        dispatcher.execute("redstonetableclientconfig vanilla_ui_style false", source);
        // Exactly one reply is recorded, with the "success: " prefix, and the new value also shows
        // up in the file and in the loaded client config.
        assertEquals(List.of("success: Set vanilla_ui_style = false in client.toml."), source.messages);
        assertTrue(Files.readString(gameDir.resolve("config/redstone_table/client.toml")).contains("vanilla_ui_style = false"));
        assertEquals(false, RedstoneTableConfigManager.client().vanillaUiStyle());

        dispatcher.execute("redstonetableclientconfig", source);
        // The list reply is the second message, because messages keeps every reply from this
        // source in order.
        assertTrue(source.messages.get(1).startsWith("success: Available client config options: vanilla_ui_style, "));
        assertTrue(source.messages.get(1).endsWith("Use /redstonetableclientconfig open to open the config screen."));

        // An empty anonymous screen serves as the parent, so closing the config screen can be
        // checked by identity.
        Screen parent = new Screen(Component.literal("Chat")) {
        };
        Minecraft.getInstance().setScreen(parent);
        dispatcher.execute("redstonetableclientconfig open", source);
        assertTrue(Minecraft.getInstance().screen instanceof SharedRedstoneTableConfigScreen);
        Minecraft.getInstance().screen.onClose();
        // Closing the config screen must bring back this exact parent screen, not another one or
        // none.
        assertSame(parent, Minecraft.getInstance().screen);
    }
}
