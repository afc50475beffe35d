/*
 * Defines the table block that both loaders share. Each state holds a horizontal facing and an
 * open flag, and their defaults come from a definition object given at construction. The block
 * entity is built by a factory the caller supplies. An empty-hand use on the server passes that
 * entity to the platform layer, which opens its screen.
 */
package art.arcane.pepsied.common.block;

import art.arcane.pepsied.common.blockentity.SharedRedstoneTableBlockEntity;
import art.arcane.pepsied.common.platform.PlatformServices;

import java.util.Locale;
import java.util.Objects;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

public class SharedRedstoneTableBlock extends Block implements EntityBlock {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;

    /**
     * The loader-specific block entity constructor; newBlockEntity only forwards to it.
     */
    private final BiFunction<BlockPos, BlockState, ? extends SharedRedstoneTableBlockEntity> blockEntityFactory;

    public SharedRedstoneTableBlock(
            BlockBehaviour.Properties properties,
            RedstoneTableBlock definition,
            BiFunction<BlockPos, BlockState, ? extends SharedRedstoneTableBlockEntity> blockEntityFactory
    ) {
        super(properties);
        // The definition is only read for defaults here and is not kept.
        Objects.requireNonNull(definition, "definition");
        this.blockEntityFactory = Objects.requireNonNull(blockEntityFactory, "blockEntityFactory");
        // The definition's facing name is upper-cased with Locale.ROOT, so "north" becomes NORTH.
        // A name that is not a Direction throws IllegalArgumentException.
        registerDefaultState(this.defaultBlockState()
                .setValue(FACING, Direction.valueOf(definition.defaultFacing().toUpperCase(Locale.ROOT)))
                .setValue(OPEN, definition.defaultOpen()));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, OPEN);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The table faces the player, so someone looking north places it facing south; OPEN keeps
        // its default.
        return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return this.blockEntityFactory.apply(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Only the server side opens the screen, and only when the entity at pos is the shared
        // type. SUCCESS is returned on both sides either way.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof SharedRedstoneTableBlockEntity blockEntity) {
            PlatformServices.platform().openScreen(player, blockEntity);
        }
        return InteractionResult.SUCCESS;
    }
}
