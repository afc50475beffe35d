/*
 * Runs the shared table scenarios on the block from Forge's registry. It loads the mods for a
 * dedicated server in a temporary game folder, starts a server and adds a player to its overworld.
 * It then passes that level, player and block first to placeUseAndClose and then to
 * saveLoadAndBreak.
 */
package art.arcane.pepsied.common.block;

import art.arcane.pepsied.forge.platform.ForgeGameRegistries;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The table as Forge's registries build it, played as SharedRedstoneTableBlockTest plays Fabric's.
class SharedRedstoneTableBlockForgeTest {
    @Test
    void forgeTableOpensKeepsAndDropsItsStorage(@TempDir Path gameDir) {
        ModLoader.loadMods(gameDir, Dist.DEDICATED_SERVER);
        MinecraftServer server = new MinecraftServer(gameDir);
        ServerPlayer player = new ServerPlayer(server, server.overworld());
        server.overworld().addNewPlayer(player);

        // Both scenarios run in one level, and they use different positions, (0, 64, 0) and (5,
        // 64, 0), so neither one's table gets in the other's way.
        SharedRedstoneTableBlockTest.placeUseAndClose(server.overworld(), player, ForgeGameRegistries.REDSTONE_TABLE_BLOCK.get());
        SharedRedstoneTableBlockTest.saveLoadAndBreak(server.overworld(), player, ForgeGameRegistries.REDSTONE_TABLE_BLOCK.get());
    }
}
