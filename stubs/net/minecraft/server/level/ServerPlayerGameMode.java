// Stand-in for Minecraft's ServerPlayerGameMode (net.minecraft.server.level.ServerPlayerGameMode): not the real class, only what this mod calls.
// What the server does when its player uses an item on a block or breaks one.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class ServerPlayerGameMode {
    private final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    // Uses the clicked block; if that does nothing, places the held block item against the clicked face.
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hitResult) {
        InteractionResult result = level.getBlockState(hitResult.getBlockPos()).useWithoutItem(level, player, hitResult);
        if (result.consumesAction()) {
            return result;
        }
        if (stack.getItem() instanceof BlockItem blockItem) {
            return blockItem.place(new BlockPlaceContext(player, hand, stack, hitResult));
        }
        return InteractionResult.PASS;
    }

    public boolean destroyBlock(BlockPos pos) {
        return player.level().removeBlock(pos, false);
    }
}
