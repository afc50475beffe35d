// Stand-in for Minecraft's AbstractContainerMenu (net.minecraft.world.inventory.AbstractContainerMenu): not the real class, only what this mod calls.
// A server menu given a synchronizer (ServerPlayer.openMenu) sends what changed to the client's menu on broadcastChanges.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    private final List<ItemStack> remoteSlots = new ArrayList<>();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private final List<Integer> remoteDataSlots = new ArrayList<>();
    private final MenuType<?> menuType;
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;
    private ItemStack remoteCarried = ItemStack.EMPTY;
    private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected static boolean stillValid(ContainerLevelAccess access, Player player, Block block) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).is(block) && player.canInteractWithBlock(pos, 4.0), true);
    }

    protected static void checkContainerSize(Container container, int minSize) {
        if (container.getContainerSize() < minSize) {
            throw new IllegalArgumentException("Container size " + container.getContainerSize() + " is smaller than expected " + minSize);
        }
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        remoteSlots.add(ItemStack.EMPTY);
        return slot;
    }

    protected DataSlot addDataSlot(DataSlot dataSlot) {
        dataSlots.add(dataSlot);
        remoteDataSlots.add(0);
        return dataSlot;
    }

    public Slot getSlot(int slotId) {
        return slots.get(slotId);
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack carried) {
        this.carried = carried;
    }

    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        sendAllDataToRemote();
    }

    public void sendAllDataToRemote() {
        for (int slot = 0; slot < slots.size(); slot++) {
            remoteSlots.set(slot, null);
        }
        remoteCarried = null;
        for (int id = 0; id < dataSlots.size(); id++) {
            remoteDataSlots.set(id, null);
        }
        broadcastChanges();
    }

    public void broadcastChanges() {
        for (int slot = 0; slot < slots.size(); slot++) {
            ItemStack stack = slots.get(slot).getItem();
            if (remoteSlots.get(slot) == null || !matches(remoteSlots.get(slot), stack)) {
                remoteSlots.set(slot, stack.copy());
                if (synchronizer != null) {
                    synchronizer.sendSlotChange(this, slot, stack.copy());
                }
            }
        }
        if (remoteCarried == null || !matches(remoteCarried, carried)) {
            remoteCarried = carried.copy();
            if (synchronizer != null) {
                synchronizer.sendCarriedChange(this, carried.copy());
            }
        }
        for (int id = 0; id < dataSlots.size(); id++) {
            int value = dataSlots.get(id).get();
            if (!Integer.valueOf(value).equals(remoteDataSlots.get(id))) {
                remoteDataSlots.set(id, value);
                if (synchronizer != null) {
                    synchronizer.sendDataChange(this, id, value);
                }
            }
        }
    }

    // What the client does with the server's slot and data updates.
    public void setItem(int slotId, int stateId, ItemStack stack) {
        // The state id is ignored here, while the game's client menu stores it to match later
        // clicks against.
        getSlot(slotId).set(stack);
    }

    public void setData(int id, int value) {
        dataSlots.get(id).set(value);
    }

    public void slotsChanged(Container container) {
        broadcastChanges();
    }

    public void removed(Player player) {
        // Leftover carried items are only offered to Inventory.add here, whereas the game drops
        // whatever the inventory cannot hold.
        if (!player.level().isClientSide() && !carried.isEmpty()) {
            player.getInventory().add(carried);
            setCarried(ItemStack.EMPTY);
        }
    }

    // A click on a slot: left (button 0) picks up, places or swaps whole stacks, right (1) takes half or places one;
    // a quick move moves the slot's stack through quickMoveStack while it keeps moving.
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // A click outside the window, which the game sends as slot -999 to drop the carried stack,
        // throws here at getSlot.
        Slot slot = getSlot(slotId);
        // Every click type except QUICK_MOVE is treated as a plain pickup click, whereas the game
        // also handles swap, clone, throw, drag and pick-all clicks.
        if (clickType == ClickType.QUICK_MOVE) {
            ItemStack moved = quickMoveStack(player, slotId);
            while (!moved.isEmpty() && ItemStack.isSameItemSameComponents(slot.getItem(), moved)) {
                moved = quickMoveStack(player, slotId);
            }
            return;
        }
        ItemStack slotStack = slot.getItem();
        if (carried.isEmpty()) {
            if (!slotStack.isEmpty()) {
                // Unlike the game, this takes from the slot without asking whether it allows
                // pickup.
                setCarried(slot.remove(button == 0 ? slotStack.getCount() : (slotStack.getCount() + 1) / 2));
                slot.onTake(player, carried);
            }
        } else if (slot.mayPlace(carried) && (slotStack.isEmpty() || ItemStack.isSameItemSameComponents(slotStack, carried))) {
            int moved = Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(carried) - slotStack.getCount());
            if (moved > 0) {
                ItemStack placed = carried.copy();
                placed.setCount(slotStack.getCount() + moved);
                carried.shrink(moved);
                slot.set(placed);
                if (carried.isEmpty()) {
                    setCarried(ItemStack.EMPTY);
                }
            }
        } else if (slot.mayPlace(carried) && carried.getCount() <= slot.getMaxStackSize(carried)) {
            slot.set(carried);
            setCarried(slotStack);
        }
    }

    // Minecraft's rules: first merge into stacks of the same item in the range, then fill the first empty slot.
    protected boolean moveItemStackTo(ItemStack stack, int startIndex, int endIndex, boolean reverseDirection) {
        boolean moved = false;
        if (stack.getMaxStackSize() > 1) {
            for (int step = 0; step < endIndex - startIndex && !stack.isEmpty(); step++) {
                Slot slot = slots.get(reverseDirection ? endIndex - 1 - step : startIndex + step);
                ItemStack target = slot.getItem();
                if (!target.isEmpty() && ItemStack.isSameItemSameComponents(stack, target)) {
                    int room = slot.getMaxStackSize(target) - target.getCount();
                    if (room > 0) {
                        int count = Math.min(room, stack.getCount());
                        target.grow(count);
                        stack.shrink(count);
                        slot.setChanged();
                        moved = true;
                    }
                }
            }
        }
        for (int step = 0; step < endIndex - startIndex && !stack.isEmpty(); step++) {
            Slot slot = slots.get(reverseDirection ? endIndex - 1 - step : startIndex + step);
            if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                ItemStack placed = stack.copy();
                placed.setCount(Math.min(stack.getCount(), slot.getMaxStackSize(stack)));
                stack.shrink(placed.getCount());
                slot.set(placed);
                moved = true;
                break;
            }
        }
        return moved;
    }

    private static boolean matches(ItemStack first, ItemStack second) {
        return first.getCount() == second.getCount() && ItemStack.isSameItemSameComponents(first, second);
    }
}
