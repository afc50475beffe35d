// Stand-in for Minecraft's Player (net.minecraft.world.entity.player.Player): not the real class, only what this mod calls.
package net.minecraft.world.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;

public class Player extends Entity {
    private static final double BLOCK_INTERACTION_RANGE = 4.5;

    private final Inventory inventory = new Inventory(this);
    // The open menu; null while the player has none open.
    public AbstractContainerMenu containerMenu;

    public Player(Level level) {
        super(level);
    }

    public Inventory getInventory() {
        return inventory;
    }

    // Whether the block's centre is within reach of the player's eyes, with the given extra distance.
    public boolean canInteractWithBlock(BlockPos pos, double buffer) {
        double dx = pos.getX() + 0.5 - getX();
        double dy = pos.getY() + 0.5 - (getY() + 1.62);
        double dz = pos.getZ() + 0.5 - getZ();
        double reach = BLOCK_INTERACTION_RANGE + buffer;
        return dx * dx + dy * dy + dz * dz < reach * reach;
    }

    public void closeContainer() {
        if (containerMenu != null) {
            containerMenu.removed(this);
            containerMenu = null;
        }
    }
}
