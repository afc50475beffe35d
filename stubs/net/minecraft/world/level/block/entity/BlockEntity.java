// Stand-in for Minecraft's BlockEntity (net.minecraft.world.level.block.entity.BlockEntity): not the real class, only what this mod calls.
// Saved to and loaded from a JSON object, the plain save form of this stand-in.
package net.minecraft.world.level.block.entity;

import com.google.gson.JsonObject;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    protected final BlockPos worldPosition;
    private BlockState blockState;
    protected Level level;
    protected boolean remove;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        this.worldPosition = pos;
        this.blockState = blockState;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public void setBlockState(BlockState blockState) {
        this.blockState = blockState;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public void setRemoved() {
        this.remove = true;
    }

    public void setChanged() {
    }

    // Called on the server before the block entity's block is replaced or removed.
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
    }

    // Takes the components of the item stack that placed the block.
    public final void applyComponentsFromItemStack(ItemStack stack) {
        applyImplicitComponents(stack);
    }

    protected void applyImplicitComponents(DataComponentGetter components) {
    }

    protected void saveAdditional(JsonObject tag) {
    }

    protected void loadAdditional(JsonObject tag) {
    }

    public final JsonObject saveWithoutMetadata() {
        JsonObject tag = new JsonObject();
        saveAdditional(tag);
        return tag;
    }

    public final void loadWithComponents(JsonObject tag) {
        loadAdditional(tag);
    }
}
