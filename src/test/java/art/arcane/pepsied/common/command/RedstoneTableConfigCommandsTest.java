/*
 * Checks the config commands on a plain Brigadier dispatcher whose source is a small record
 * holding a permission level and the messages it received. The server root requires level 2 or
 * more. An operator sets an option; a level-0 source is refused with a syntax error. Reading an
 * option lists its choices, and an unknown choice fails without a message or a change. The client
 * root takes free text for persisted_recipe_search and writes it to client.toml.
 */
package art.arcane.pepsied.common.command;

import art.arcane.pepsied.common.config.CraftResultDeliveryMode;
import art.arcane.pepsied.common.config.RedstoneTableConfigManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RedstoneTableConfigCommandsTest {
    /**
     * Collects info messages as sent and prefixes errors with error:, so a test can tell which
     * kind arrived.
     */
    private static final RedstoneTableConfigCommands.Feedback<Source> FEEDBACK = new RedstoneTableConfigCommands.Feedback<>() {
        @Override
        public void info(Source source, String message) {
            source.messages().add(message);
        }

        @Override
        public void error(Source source, String message) {
            source.messages().add("error: " + message);
        }
    };

    @TempDir
    Path configDir;

    private record Source(int permissionLevel, List<String> messages) {
        Source(int permissionLevel) {
            // A mutable list, so the feedback can append to it.
            this(permissionLevel, new ArrayList<>());
        }
    }

    @Test
    void serverCommandSetsShowsAndRefusesOptions() throws Exception {
        RedstoneTableConfigManager.init(configDir);
        CommandDispatcher<Source> dispatcher = new CommandDispatcher<>();
        // Operators are sources whose level is 2 or higher.
        dispatcher.register(RedstoneTableConfigCommands.serverRoot(source -> source.permissionLevel() >= 2, FEEDBACK));
        Source operator = new Source(2);

        dispatcher.execute("redstonetableconfig allow_hopper_routing false", operator);
        assertEquals(List.of("Set allow_hopper_routing = false in server.toml."), operator.messages());
        assertTrue(Files.readString(configDir.resolve("redstone_table/server.toml")).contains("allow_hopper_routing = false"));
        assertFalse(RedstoneTableConfigManager.server().allowHopperRouting());

        Source player = new Source(0);
        // The requirement hides the command from a level-0 source, so Brigadier fails to parse it;
        // nothing is sent, and the option stays false.
        assertThrows(CommandSyntaxException.class, () -> dispatcher.execute("redstonetableconfig allow_hopper_routing true", player));
        assertTrue(player.messages().isEmpty());
        assertFalse(RedstoneTableConfigManager.server().allowHopperRouting());

        dispatcher.execute("redstonetableconfig craft_result_delivery_mode", operator);
        // With no value given, the command reports the current value and the choices; it is the
        // second message after the earlier set.
        assertEquals("craft_result_delivery_mode = contextual (options: contextual, cursor, inventory)", operator.messages().get(1));

        // sideways is not a delivery mode, so parsing fails: no third message is added and the
        // mode stays contextual.
        assertThrows(CommandSyntaxException.class, () -> dispatcher.execute("redstonetableconfig craft_result_delivery_mode sideways", operator));
        assertEquals(2, operator.messages().size());
        assertEquals(CraftResultDeliveryMode.CONTEXTUAL, RedstoneTableConfigManager.server().craftResultDeliveryMode());
    }

    @Test
    void clientFreeTextOptionTakesTheRestOfTheLine() throws Exception {
        RedstoneTableConfigManager.init(configDir);
        CommandDispatcher<Source> dispatcher = new CommandDispatcher<>();
        dispatcher.register(RedstoneTableConfigCommands.clientRoot(FEEDBACK));
        Source source = new Source(0);

        // Everything after the option name, spaces included, becomes the value.
        dispatcher.execute("redstonetableclientconfig persisted_recipe_search some words", source);
        assertEquals(List.of("Set persisted_recipe_search = some words in client.toml."), source.messages());
        assertEquals("some words", RedstoneTableConfigManager.client().persistedRecipeSearch());
        // The value is written to the file as a quoted string.
        assertTrue(Files.readString(configDir.resolve("redstone_table/client.toml")).contains("persisted_recipe_search = \"some words\""));
    }
}
