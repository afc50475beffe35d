/*
 * Tests for the Fabric side of the mod. Two of the three tests run in the one game that
 * FabricTestGame starts for the whole JVM, and they share its server, player and command
 * dispatchers. The first test joins single player and walks the mod's registrations: registry
 * entries, creative tab output, the villager point of interest and profession, the permission gate
 * on the server config command, and the menu screen. The second test launches FabricLoader again
 * inside an isolated class loader, with a server.toml that turns off profession loading. The third
 * test fills the client's remote config and recipe states and checks that a disconnect empties
 * them.
 */
package art.arcane.pepsied.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.common.block.SharedRedstoneTableBlock;
import art.arcane.pepsied.common.client.screen.SharedRedstoneTableScreen;
import art.arcane.pepsied.common.config.RedstoneTableRemoteServerConfigState;
import art.arcane.pepsied.common.network.RecipeCatalogSnapshotPayload;
import art.arcane.pepsied.common.network.ServerConfigSnapshotPayload;
import art.arcane.pepsied.common.recipe.RedstoneTableRemoteRecipeCatalogState;
import art.arcane.pepsied.fabric.platform.FabricGameRegistries;
import art.arcane.pepsied.fabric.recipe.FabricRedstoneTableRecipeType;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RedstoneTableFabricModTest {
    /**
     * The block, item, block entity type, menu, recipe serializer and recipe type are all looked
     * up under this one id; the point of interest type and villager profession share REDSTONER
     * instead.
     */
    private static final Identifier ID = Identifier.fromNamespaceAndPath("redstone_table", "redstone_table");
    private static final Identifier REDSTONER = Identifier.fromNamespaceAndPath("redstone_table", "redstoner");

    @Test
    void entrypointsRegisterEverything() throws CommandSyntaxException {
        // Single player is joined first so that the Minecraft instance returned here is the one
        // whose screen is checked at the end of the test.
        Minecraft minecraft = FabricTestGame.join(true);

        assertInstanceOf(SharedRedstoneTableBlock.class, BuiltInRegistries.BLOCK.getValue(ID));
        assertInstanceOf(BlockItem.class, BuiltInRegistries.ITEM.getValue(ID));
        assertSame(FabricGameRegistries.REDSTONE_TABLE_BLOCK_ENTITY, BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(ID));
        assertSame(FabricGameRegistries.REDSTONE_TABLE_MENU, BuiltInRegistries.MENU.getValue(ID));
        assertSame(FabricGameRegistries.REDSTONE_TABLE_RECIPE_SERIALIZER, BuiltInRegistries.RECIPE_SERIALIZER.getValue(ID));
        assertInstanceOf(FabricRedstoneTableRecipeType.class, BuiltInRegistries.RECIPE_TYPE.getValue(ID));
        List<Item> redstoneTab = new ArrayList<>();
        // The tab's modify-output event is invoked with the list's add method as the output, so
        // whatever the mod's listeners add ends up in the list. The equality then requires exactly
        // one entry, the table item, and nothing else.
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.REDSTONE_BLOCKS).invoker().modifyOutput(redstoneTab::add);
        assertEquals(List.of(BuiltInRegistries.ITEM.getValue(ID)), redstoneTab);
        // Both sides are sets, so order and duplicates don't matter, but the point of interest
        // must match every possible state of the block, not just its default state.
        assertEquals(Set.copyOf(BuiltInRegistries.BLOCK.getValue(ID).getStateDefinition().getPossibleStates()),
                BuiltInRegistries.POINT_OF_INTEREST_TYPE.getValue(REDSTONER).matchingStates());
        assertNotNull(BuiltInRegistries.VILLAGER_PROFESSION.getValue(REDSTONER));

        // Permission level 2 lets the bare command run; its reply is recorded in the source's
        // messages with a "success: " prefix, which the next line checks for.
        CommandSourceStack operator = new CommandSourceStack(FabricTestGame.PLAYER, new PermissionSet(2));
        FabricTestGame.SERVER_COMMANDS.execute("redstonetableconfig", operator);
        assertTrue(operator.messages.get(0).startsWith("success: Available server config options"));
        // At level 0 the command is rejected while parsing, so the dispatcher throws instead of
        // recording an error message.
        assertThrows(CommandSyntaxException.class, () -> FabricTestGame.SERVER_COMMANDS.execute(
                "redstonetableconfig", new CommandSourceStack(FabricTestGame.PLAYER, new PermissionSet(0))));

        // Opening through MenuScreens with the mod's menu type only yields the mod's screen if a
        // screen factory was registered for that type on the client.
        MenuScreens.create(FabricGameRegistries.REDSTONE_TABLE_MENU, minecraft, 1, Component.literal("Redstone Table"));
        assertInstanceOf(SharedRedstoneTableScreen.class, minecraft.screen);
    }

    // Started in a class loader of its own, so the mod starts anew (its registries and settings are process-wide).
    @Test
    void professionNotLoadedWhenDisabledAtStartup(@TempDir Path gameDir) throws Exception {
        // The file sits under config/redstone_table in the temporary game directory, and it is
        // written before launch so the flag is already set when the mod starts.
        Path serverToml = Files.createDirectories(gameDir.resolve("config/redstone_table")).resolve("server.toml");
        Files.writeString(serverToml, "disable_redstoner_profession_loading = true\n");
        // Classes loaded through this loader are separate copies of FabricLoader and
        // FabricGameRegistries with their own static fields, so this launch neither reuses nor
        // disturbs the state FabricTestGame has already set up.
        ClassLoader fresh = new FreshClassLoader(getClass().getClassLoader());
        // Reflection is needed because the class returned by fresh.loadClass is not the
        // FabricLoader imported here, so a direct call would reach the shared copy.
        fresh.loadClass(FabricLoader.class.getName()).getMethod("launch", Path.class, boolean.class).invoke(null, gameDir, false);
        Class<?> registries = fresh.loadClass(FabricGameRegistries.class.getName());
        // The block is still registered while both redstoner fields stay null, so the flag skips
        // only the point of interest and the profession.
        assertNotNull(registries.getField("REDSTONE_TABLE_BLOCK").get(null));
        assertNull(registries.getField("REDSTONER_POI").get(null));
        assertNull(registries.getField("REDSTONER_PROFESSION").get(null));
    }

    @Test
    void disconnectClearsRemoteState() {
        // This test joins as the client of a remote server rather than single player, then puts
        // snapshots into both remote states itself.
        Minecraft minecraft = FabricTestGame.join(false);
        // Snapshots are applied first so the disconnect has something to clear; empty lists are
        // enough because only loaded() is checked afterwards.
        RedstoneTableRemoteServerConfigState.apply(new ServerConfigSnapshotPayload(true, "", List.of()));
        RedstoneTableRemoteRecipeCatalogState.apply(new RecipeCatalogSnapshotPayload(List.of()));

        // Invoking the event runs every registered disconnect listener; the handler argument is
        // null and only the client is passed.
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(null, minecraft);

        assertFalse(RedstoneTableRemoteServerConfigState.snapshot().loaded());
        assertFalse(RedstoneTableRemoteRecipeCatalogState.snapshot().loaded());
    }

    // Defines anew every class of the class path (all but the JDK's), reading the bytes through the given loader.
    private static final class FreshClassLoader extends ClassLoader {
        /**
         * The loader that class bytes are read through; it is also the parent that ordinary
         * delegation falls back to.
         */
        private final ClassLoader source;

        FreshClassLoader(ClassLoader source) {
            super(source);
            this.source = source;
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            String file = name.replace('.', '/') + ".class";
            if (ClassLoader.getPlatformClassLoader().getResource(file) != null || source.getResource(file) == null) {
                return super.loadClass(name, resolve);
            }
            // The per-name lock and the findLoadedClass check stop the same class from being
            // defined twice, which defineClass would reject with a LinkageError.
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                if (loaded != null) {
                    return loaded;
                }
                try (InputStream in = source.getResourceAsStream(file)) {
                    byte[] bytes = in.readAllBytes();
                    // Because the class is defined in this loader, it gets its own static state,
                    // and classes it refers to are loaded through this method too.
                    return defineClass(name, bytes, 0, bytes.length);
                } catch (IOException exception) {
                    throw new ClassNotFoundException(name, exception);
                }
            }
        }
    }
}
