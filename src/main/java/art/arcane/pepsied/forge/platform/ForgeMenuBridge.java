/*
 * Adapts the shared MenuBridge to Forge. createMenuType accepts only an IContainerFactory and
 * wraps it with IForgeMenuType. openScreen opens a menu on the server and writes a block position
 * into the extra data the client factory reads. Both methods throw IllegalArgumentException on
 * arguments of the wrong type.
 */
package art.arcane.pepsied.forge.platform;

import art.arcane.pepsied.common.platform.MenuBridge;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.network.IContainerFactory;

public final class ForgeMenuBridge implements MenuBridge {
    @Override
    public Object createMenuType(String id, Object menuFactory) {
        if (menuFactory instanceof IContainerFactory<?> factory) {
            return IForgeMenuType.create(factory);
        }
        throw new IllegalArgumentException("Forge menu factory must implement IContainerFactory: id=" + id);
    }

    @Override
    public void openScreen(Object player, Object menuProvider) {
        if (player instanceof ServerPlayer serverPlayer && menuProvider instanceof MenuProvider provider) {
            // A block entity sends its own position; other providers send BlockPos.ZERO, so the
            // client factory always has a position to read.
            if (menuProvider instanceof BlockEntity blockEntity) {
                serverPlayer.openMenu(provider, blockEntity.getBlockPos());
                return;
            }
            serverPlayer.openMenu(provider, (Consumer<FriendlyByteBuf>) buffer -> buffer.writeBlockPos(BlockPos.ZERO));
            return;
        }
        throw new IllegalArgumentException("Forge openScreen requires ServerPlayer and MenuProvider");
    }
}
