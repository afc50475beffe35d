package art.arcane.pepsied.forge;

import art.arcane.pepsied.common.blockentity.SharedRedstoneTableBlockEntity;
import art.arcane.pepsied.forge.platform.ForgeGameRegistries;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

// The single-player game the Forge tests play in, after ModLoader.loadMods has loaded the mod.
public final class ForgeTestGame {
    private ForgeTestGame() {
    }

    /**
     * Each call creates a new server on gameDir and joins it as single player with a new player.
     */
    public static ServerPlayer joinNewServer(Path gameDir) {
        MinecraftServer server = new MinecraftServer(gameDir);
        ServerPlayer player = new ServerPlayer(server, server.overworld());
        server.overworld().addNewPlayer(player);
        Minecraft.getInstance().joinServer(server, player, true);
        return player;
    }

    // Places the table on the block below pos, as the player does with the table item, then uses it.
    public static SharedRedstoneTableBlockEntity placeAndOpenTable(ServerPlayer player, BlockPos pos) {
        // Clicking the top face of the block below pos places the table at pos.
        use(player, new ItemStack(ForgeGameRegistries.REDSTONE_TABLE_BLOCK_ITEM.get()), pos.below());
        // Using pos with an empty hand opens the table's menu.
        use(player, ItemStack.EMPTY, pos);
        // Null if nothing was placed. Throws ClassCastException if a different block entity is
        // there.
        return (SharedRedstoneTableBlockEntity) player.level().getBlockEntity(pos);
    }

    private static void use(ServerPlayer player, ItemStack stack, BlockPos clicked) {
        player.gameMode.useItemOn(player, player.level(), stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(clicked), Direction.UP, clicked, false));
    }
}
