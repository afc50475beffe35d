// Stand-in for Minecraft's Inventory (net.minecraft.world.entity.player.Inventory): not the real class, only what this mod calls.
// 36 slots: 0-8 the hotbar, 9-35 the main inventory.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final Player player;
    private final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);

    public Inventory(Player player) {
        this.player = player;
    }

    public NonNullList<ItemStack> getNonEquipmentItems() {
        return items;
    }

    /**
     * Counts only the 36 non-equipment slots, where Minecraft's Inventory also counts armour and
     * offhand slots.
     */
    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        return ContainerHelper.removeItem(items, slot, amount);
    }

    @Override
    public void setChanged() {
    }

    // Merges the stack into stacks of the same item, then into empty slots; returns whether all of it went in.
    public boolean add(ItemStack stack) {
        // Slots fill in plain index order, where Minecraft's Inventory first tries the selected
        // hotbar slot and the offhand.
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int slot = 0; slot < items.size() && !stack.isEmpty(); slot++) {
                ItemStack present = items.get(slot);
                boolean fits = pass == 0
                        ? !present.isEmpty() && ItemStack.isSameItemSameComponents(present, stack)
                        : present.isEmpty();
                if (!fits) {
                    continue;
                }
                int moved = Math.min(stack.getCount(), Math.min(getMaxStackSize(), stack.getMaxStackSize()) - present.getCount());
                if (moved <= 0) {
                    continue;
                }
                if (present.isEmpty()) {
                    present = stack.copy();
                    present.setCount(0);
                    items.set(slot, present);
                }
                present.grow(moved);
                stack.shrink(moved);
            }
        }
        return stack.isEmpty();
    }

    @Override
    public boolean isEmpty() {
        return items.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return ContainerHelper.takeItem(items, slot);
    }

    /**
     * Always true here, where Minecraft's Inventory checks the player's state.
     */
    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public void clearContent() {
        items.replaceAll(ignored -> ItemStack.EMPTY);
    }
}
