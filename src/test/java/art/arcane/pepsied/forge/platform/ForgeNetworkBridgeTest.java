/*
 * Loads mods, joins a test server, places and opens a redstone table, and sends craft requests
 * through the client-side networking entry point. It then checks the server-side table slots and
 * the levers the player holds. The first request, with false, must take one stick (3 to 2) and
 * give one lever. The second, with true, must empty both input slots and raise the held total to
 * 3.
 */
package art.arcane.pepsied.forge.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.common.blockentity.SharedRedstoneTableBlockEntity;
import art.arcane.pepsied.common.model.ResourceId;
import art.arcane.pepsied.common.network.RedstoneTableNetworking;
import art.arcane.pepsied.forge.ForgeTestGame;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ForgeNetworkBridgeTest {
    @Test
    void craftRequestsFromTheClientCraftInTheServerMenu(@TempDir Path gameDir) {
        ModLoader.loadMods(gameDir, Dist.CLIENT);
        ServerPlayer player = ForgeTestGame.joinNewServer(gameDir);
        SharedRedstoneTableBlockEntity table = ForgeTestGame.placeAndOpenTable(player, new BlockPos(0, 64, 0));
        table.setItem(0, new ItemStack(Items.STICK, 3));
        table.setItem(1, new ItemStack(Items.COBBLESTONE, 3));
        ResourceId lever = ResourceId.parse("redstone_table:lever");

        RedstoneTableNetworking.sendCraftRequest(lever, 1, false);
        assertEquals(2, table.getItem(0).getCount());
        assertEquals(1, leversHeld(player));

        RedstoneTableNetworking.sendCraftRequest(lever, 1, true);
        assertTrue(table.getItem(0).isEmpty() && table.getItem(1).isEmpty());
        assertEquals(3, leversHeld(player));
    }

    /**
     * Counts levers in the carried cursor stack (slot -1) and in every inventory slot, so the
     * total holds wherever the menu put the output.
     */
    private static int leversHeld(ServerPlayer player) {
        int count = 0;
        for (int slot = -1; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = slot < 0 ? player.containerMenu.getCarried() : player.getInventory().getItem(slot);
            count += stack.getItem() == Items.LEVER ? stack.getCount() : 0;
        }
        return count;
    }
}
