/*
 * Runs the client config command through the client dispatcher that FabricTestGame filled from
 * Fabric's client command event. The test sets an option, which must land in client.toml in the
 * shared game directory, then lists the options and opens the config screen.
 */
package art.arcane.pepsied.fabric.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.common.client.screen.SharedRedstoneTableConfigScreen;
import art.arcane.pepsied.fabric.FabricTestGame;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

class FabricClientConfigCommandRegistrationTest {
    @Test
    void clientConfigCommandSetsListsAndOpens() throws CommandSyntaxException, IOException {
        Minecraft minecraft = FabricTestGame.join(true);
        List<String> chat = new ArrayList<>();
        // Feedback and errors both go into one chat list, with errors given a prefix, so each
        // command's reply can be read by its index in order of execution.
        FabricClientCommandSource source = new FabricClientCommandSource() {
            @Override
            public void sendFeedback(Component message) {
                chat.add(message.getString());
            }

            @Override
            public void sendError(Component message) {
                chat.add("error: " + message.getString());
            }

            @Override
            public Minecraft getClient() {
                return minecraft;
            }
        };

        FabricTestGame.CLIENT_COMMANDS.execute("redstonetableclientconfig vanilla_ui_style false", source);
        // The value has to reach the file itself, client.toml under config/redstone_table in the
        // game directory, and not only be reported in chat.
        assertTrue(Files.readString(FabricTestGame.GAME_DIR.resolve("config/redstone_table/client.toml")).contains("vanilla_ui_style = false"));
        assertEquals("Set vanilla_ui_style = false in client.toml.", chat.get(0));

        FabricTestGame.CLIENT_COMMANDS.execute("redstonetableclientconfig", source);
        // The second reply, from the bare command, must name the options in this order and also
        // point to the open subcommand.
        assertTrue(chat.get(1).contains("vanilla_ui_style, only_craftable_filter"));
        assertTrue(chat.get(1).contains("/redstonetableclientconfig open"));

        // The screen is cleared first so the later check can only pass if the open subcommand set
        // the screen.
        minecraft.setScreen(null);
        FabricTestGame.CLIENT_COMMANDS.execute("redstonetableclientconfig open", source);
        assertInstanceOf(SharedRedstoneTableConfigScreen.class, minecraft.screen);
    }
}
